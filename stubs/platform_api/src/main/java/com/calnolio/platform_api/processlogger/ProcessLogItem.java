// Stand-in: an item of a process log, with additional data by class.
package com.calnolio.platform_api.processlogger;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface ProcessLogItem extends DeeplyImmutableBeamable {
    EntryType type();

    String textValue();

    boolean hasAdditionalData(Class<?> klass);

    default <T> T getAdditionalData(Class<T> klass) {
        throw new IllegalArgumentException(getClass().getSimpleName() + " has no additional data of " + klass.getName());
    }
}

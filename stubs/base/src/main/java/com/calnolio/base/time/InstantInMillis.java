// Stand-in: a point in time in milliseconds since the epoch.
package com.calnolio.base.time;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public record InstantInMillis(long millis) implements DeeplyImmutableBeamable {
    public static InstantInMillis now() {
        return new InstantInMillis(System.currentTimeMillis());
    }
}

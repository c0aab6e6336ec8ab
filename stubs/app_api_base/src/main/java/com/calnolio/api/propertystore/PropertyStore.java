// Stand-in: an app's properties of one namespace.
package com.calnolio.api.propertystore;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.scotty.Beamable;

public interface PropertyStore {
    <T extends Beamable> Promise<T> getProperty(String key);

    Promise<String> getStringProperty(String key);

    <T extends Beamable> Promise<Void> setProperty(String key, T value);

    Promise<Void> setProperty(String key, String value);

    Promise<Void> removeProperty(String key);

    Promise<Void> remove();
}

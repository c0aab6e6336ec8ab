// Stand-in: properties by app root object id, namespace and key.
package com.calnolio.platform_api;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.scotty.Beamable;

public interface Properties {
    Promise<Beamable> getProperty(long appRootObjectId, String namespace, String key);

    Promise<Void> setProperty(long appRootObjectId, String namespace, String key, Beamable value);

    Promise<Void> removeProperty(long appRootObjectId, String namespace, String key);

    Promise<Void> removeNamespace(long appRootObjectId, String namespace);

    Promise<Void> enableVirtualProperties(long appRootObjectId);
}

// Stand-in: the addresses of an app's components and the namespace of its workers.
package com.calnolio.platform_api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.app_base.AppContext;
import com.calnolio.base.io.Uri;

public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static ActorAddress computeActorAddressPrefixForApp(ActorAddress appsAddress, Uri appId, long appRootObjectId) {
        return appsAddress.actorAddressOf(appId.value).actorAddressOf(Long.toString(appRootObjectId));
    }

    /**
     * Workers of the app run at addresses whose text starts with this namespace and "/".
     */
    public static String getWorkerNamespace(AppContext appContext) {
        return appContext.getModelKey() + "/Workers/" + appContext.getYouniversalAppOid();
    }
}

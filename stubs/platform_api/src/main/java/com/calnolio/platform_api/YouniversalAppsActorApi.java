// Stand-in: the client API of the platform's apps actor.
package com.calnolio.platform_api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.platform_api.details.AppDetailsApi;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.parameters.InstallationConfiguration;
import com.calnolio.platform_api.permission.PermissionsApi;

@ActorApiId(vendorId = 779, classId = 4984)
public interface YouniversalAppsActorApi extends ActorApi {
    static ActorAddress createActorAddress(String platformId) {
        return ActorAddress.of(platformId, "YouniversalAppsActor");
    }

    static YouniversalAppsActorApi of(ActorAddress address) {
        return ActorApi.getOrCreateApi(address, YouniversalAppsActorApi.class, YouniversalAppsActorApiProxy::new);
    }

    Promise<Void> installApp(InstallationConfiguration installationConfiguration);

    Promise<Void> uninstallApp(long appRootObjectId);

    Promise<Void> updateApp(long appRootObjectId);

    Promise<Void> addIncident(long appRootObjectId, Incident incident, String message);

    Promise<Void> removeIncident(long appRootObjectId, Incident incident, String message);

    Properties properties();

    Promise<IList<AppDescriptor>> availableApps();

    PermissionsApi permissions();

    AppDetailsApi appDetails();

    <T extends DeeplyImmutableBeamable> Promise<Void> startDynamicActor(long appRootObjectId, String componentId, String actorId, T parameter);

    Promise<Void> stopDynamicActor(long appRootObjectId, String componentId, String actorId);
}

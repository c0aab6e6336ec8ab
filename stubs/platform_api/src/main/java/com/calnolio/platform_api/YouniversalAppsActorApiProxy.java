// Stand-in: the proxy of YouniversalAppsActorApi and its sub-APIs, calling the apps actor's
// operation ids ("779,4984/…").
package com.calnolio.platform_api;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.ObserveCallParameters;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.platform_api.details.AppDetailsApi;
import com.calnolio.platform_api.details.RunningActor;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.parameters.InstallationConfiguration;
import com.calnolio.platform_api.permission.Permission;
import com.calnolio.platform_api.permission.PermissionsApi;

final class YouniversalAppsActorApiProxy extends AbstractActorApiProxy implements YouniversalAppsActorApi, Properties, PermissionsApi, AppDetailsApi {
    YouniversalAppsActorApiProxy(ActorAddress targetAddress) {
        super(targetAddress);
    }

    private static ArgsWriter args(Object args) {
        return (ArgsWriter) args;
    }

    private static ReturnValueReader result(Object result) {
        return (ReturnValueReader) result;
    }

    @Override
    public Promise<Void> installApp(InstallationConfiguration configuration) {
        return call("779,4984/1", a -> args(a).writeBeamable(configuration), null);
    }

    @Override
    public Promise<Void> uninstallApp(long appRootObjectId) {
        return call("779,4984/2", a -> args(a).writeLong(appRootObjectId), null);
    }

    @Override
    public Promise<Void> updateApp(long appRootObjectId) {
        return call("779,4984/4", a -> args(a).writeLong(appRootObjectId), null);
    }

    @Override
    public Promise<Void> addIncident(long appRootObjectId, Incident incident, String message) {
        return call("779,4984/13", a -> args(a).writeLong(appRootObjectId).writeBeamable(incident).writeString(message), null);
    }

    @Override
    public Promise<Void> removeIncident(long appRootObjectId, Incident incident, String message) {
        return call("779,4984/14", a -> args(a).writeLong(appRootObjectId).writeBeamable(incident).writeString(message), null);
    }

    @Override
    public Properties properties() {
        return this;
    }

    @Override
    public Promise<Beamable> getProperty(long appRootObjectId, String namespace, String key) {
        return call("779,4984/3/1", a -> args(a).writeLong(appRootObjectId).writeString(namespace).writeString(key),
                r -> result(r).readNullable(reader -> reader.readBeamable(Beamable.class)));
    }

    @Override
    public Promise<Void> setProperty(long appRootObjectId, String namespace, String key, Beamable value) {
        return call("779,4984/3/2", a -> args(a).writeLong(appRootObjectId).writeString(namespace).writeString(key).writeBeamable(value), null);
    }

    @Override
    public Promise<Void> removeProperty(long appRootObjectId, String namespace, String key) {
        return call("779,4984/3/3", a -> args(a).writeLong(appRootObjectId).writeString(namespace).writeString(key), null);
    }

    @Override
    public Promise<Void> removeNamespace(long appRootObjectId, String namespace) {
        return call("779,4984/3/4", a -> args(a).writeLong(appRootObjectId).writeString(namespace), null);
    }

    @Override
    public Promise<Void> enableVirtualProperties(long appRootObjectId) {
        return call("779,4984/3/5", a -> args(a).writeLong(appRootObjectId), null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Promise<IList<AppDescriptor>> availableApps() {
        return call("779,4984/6", a -> { }, r -> result(r).readBeamable(IList.class));
    }

    @Override
    public PermissionsApi permissions() {
        return this;
    }

    @Override
    public Promise<Void> addAppPermission(long appRootObjectId, String namespace, String key, PermissionType permissionType) {
        return call("779,4984/7/1", a -> args(a).writeLong(appRootObjectId).writeString(namespace).writeString(key).writeBeamable(permissionType), null);
    }

    @Override
    public ObservePromise<RList<Permission>> getPermissionsForApp(long appRootObjectId) {
        return registerObservableList(new ObserveCallParameters(targetAddress, "779,4984/7/2", a -> args(a).writeLong(appRootObjectId)),
                reader -> reader.readBeamable(Permission.class));
    }

    @Override
    public AppDetailsApi appDetails() {
        return this;
    }

    @Override
    public ObservePromise<RList<InstalledYouniversalApp>> installedApps() {
        return registerObservableList(new ObserveCallParameters(targetAddress, "779,4984/9/1", a -> { }),
                reader -> reader.readBeamable(InstalledYouniversalApp.class));
    }

    @Override
    public Promise<InstalledYouniversalApp> getInstalledApp(long appRootObjectId) {
        return call("779,4984/9/2", a -> args(a).writeLong(appRootObjectId), r -> result(r).readBeamable(InstalledYouniversalApp.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Promise<IList<Incident>> getIncidents(long appRootObjectId) {
        return call("779,4984/9/3", a -> args(a).writeLong(appRootObjectId), r -> result(r).readBeamable(IList.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Promise<RList<RunningActor>> getRunningActors(long appRootObjectId) {
        return call("779,4984/9/4", a -> args(a).writeLong(appRootObjectId), r -> result(r).readBeamable(RList.class));
    }

    @Override
    public Promise<Boolean> isNewMajorVersionAvailable(long appRootObjectId) {
        return call("779,4984/9/5", a -> args(a).writeLong(appRootObjectId), r -> result(r).readBoolean());
    }

    @Override
    public <T extends DeeplyImmutableBeamable> Promise<Void> startDynamicActor(long appRootObjectId, String componentId, String actorId, T parameter) {
        return call("779,4984/10", a -> args(a).writeLong(appRootObjectId).writeString(componentId).writeString(actorId)
                .writeNullable(parameter, (out, value) -> out.writeBeamable(value)), null);
    }

    @Override
    public Promise<Void> stopDynamicActor(long appRootObjectId, String componentId, String actorId) {
        return call("779,4984/11", a -> args(a).writeLong(appRootObjectId).writeString(componentId).writeString(actorId), null);
    }
}

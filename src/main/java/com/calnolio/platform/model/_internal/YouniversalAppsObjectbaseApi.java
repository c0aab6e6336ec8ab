/*
 * Declares the actor API of the app objectbase under vendor 779, class 6307. The api covers
 * installing and removing apps, version and broken-state updates, incidents, permissions, and a
 * Properties sub-API. Each method carries a numeric id in its annotation: Command for changes,
 * Query for one-shot reads, Observe for reads returning an ObservePromise. Callers obtain an
 * instance through of, which wraps an actor address in a generated proxy.
 */
package com.calnolio.platform.model._internal;

import zenlatix.com.calnolio.platform.model._internal._YouniversalAppsObjectbaseApiProxy;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Command;
import com.calnolio.actor.annotation.Observe;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.annotation.SubApi;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.Properties;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.incident.IncidentType;
import com.calnolio.platform_api.permission.Permission;

@ActorApiId(vendorId = 779, classId = 6307)
@EnhancedBySuperJava
public interface YouniversalAppsObjectbaseApi extends ActorApi {
	@GeneratedBySuperJava
	static YouniversalAppsObjectbaseApi of(ActorAddress address) {
		// Reuses an existing api for the address if getOrCreateApi has one, otherwise builds it
		// with the proxy constructor.
		return ActorApi.getOrCreateApi(address, YouniversalAppsObjectbaseApi.class, _YouniversalAppsObjectbaseApiProxy::new);
	}

	/**
	 * Properties is the interface that PropertiesImplementation implements; its methods take the
	 * owner id plus namespace and key.
	 */
	@SubApi(1)
	Properties properties();

	@Command(2)
	Promise<InstalledYouniversalApp> install(AppDescriptor appDescriptor, long appRootObjectId, AppVersion version);

	@Command(3)
	Promise<InstalledYouniversalApp> removeYouniversalApp(long id);

	@Command(4)
	Promise<Void> updateAppVersion(InstalledYouniversalApp app, AppVersion version);

	@Command(5)
	Promise<Void> markAppAsBroken(InstalledYouniversalApp app);

	@Command(6)
	Promise<Void> addIncident(long appRootObjectId, Incident incident, String message);

	@Command(7)
	Promise<Void> removeIncident(long appRootObjectId, Incident incident, String message);

	@Observe(8)
	ObservePromise<RList<InstalledYouniversalApp>> installedApps();

	@Query(9)
	Promise<InstalledYouniversalApp> getInstalledApp(long appRootObjectId);

	@Query(10)
	Promise<IList<Incident>> getIncidents(long appRootObjectId);

	/**
	 * Overloads getIncidents under a separate id, 11, narrowed to one IncidentType.
	 */
	@Query(11)
	Promise<IList<Incident>> getIncidents(long appRootObjectId, IncidentType incidentType);

	@Observe(12)
	ObservePromise<RList<Permission>> getPermissionsForApp(long appRootObjectId);

	@Command(13)
	Promise<Void> addAppPermission(long appRootObjectId, String namespace, String name, PermissionType type);
}

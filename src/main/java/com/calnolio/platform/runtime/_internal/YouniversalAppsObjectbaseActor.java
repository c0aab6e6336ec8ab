/*
 * Keeps the set of installed apps inside a single persisted root object and serves the remote API
 * for installing, removing, versioning, breaking, incident tracking and permissions, each
 * returning a promise. Most operations resolve an app id to its node in the root through
 * youniversalAppPromise and, after changing the app, call refreshInstalledApps so observers of
 * installedApps see the new state. Properties are answered by a PropertiesImplementation that
 * reads the same root. On start, afterStartWithinTransaction compares every non-broken app against
 * the descriptor cache, marking apps with no descriptor as broken and upgrading those with a newer
 * version. The generated loadOperations binds each remote operation ID to one of these methods,
 * reads its arguments and picks the writer that serialises its result.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.actor.annotation.ObjectbaseRoot;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform.model.Node;
import com.calnolio.platform.model.YouniversalApp;
import com.calnolio.platform.model.YouniversalAppRoot;
import com.calnolio.platform.model._internal.PropertiesImplementation;
import com.calnolio.platform.model._internal.YouniversalAppsObjectbaseApi;
import com.calnolio.platform.runtime.underthehood.AppDescriptorCache;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.Properties;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.incident.IncidentType;
import com.calnolio.platform_api.permission.Permission;

import java.io.IOException;

/**
 * Actor whose persistent state is the root below; every public method reads or changes app nodes
 * held there.
 */
@EnhancedBySuperJava
public final class YouniversalAppsObjectbaseActor extends ObjectbaseActor implements YouniversalAppsObjectbaseApi {
    /**
     * Index 0 marks this as the objectbase root; every app node is stored in it and every id
     * lookup below goes through it.
     */
    @ObjectbaseRoot(0)
    private final YouniversalAppRoot root;
    private final PropertiesImplementation propertiesImplementation;


    public YouniversalAppsObjectbaseActor(final ObjectbaseActorConfiguration config) {
        super(config);
        this.root = new YouniversalAppRoot();
        // A supplier is passed instead of the root, so PropertiesImplementation reads the root
        // field each time it needs it.
        this.propertiesImplementation = new PropertiesImplementation(() -> this.root);
    }

    /**
     * Object ids are allocated by the root, so ids handed out here come from the same counter as
     * the stored nodes.
     */
    public long nextObjectId() {
        return root.nextObjectId();
    }

    @Override
    public Properties properties() {
        return propertiesImplementation;
    }

    @Override
    public Promise<InstalledYouniversalApp> install(final AppDescriptor appDescriptor, final long appRootObjectId, final AppVersion version) {
        // The appRootObjectId given here is the id that later calls pass back through
        // installedApp.appRootObjectId() to find this node.
        YouniversalApp youniversalApp = new YouniversalApp(appDescriptor, version, appRootObjectId);
        // Virtual properties are moved onto the new app before it is added to the root.
        propertiesImplementation.transferVirtualProperties(youniversalApp);
        root.add(youniversalApp);
        return Promise.of(youniversalApp.installedYouniversalApp());
    }

    @Override
    public Promise<InstalledYouniversalApp> removeYouniversalApp(final long id) {
        // Unknown ids fail here with notFound, while lookups through youniversalAppPromise fail
        // with badRequest.
        if (!root.hasNode(id)) {
            return Promise.failed(Failure.notFound("There was no Youniversal App with the ID " + id + "!"));
        }
        // The removed node is turned into its InstalledYouniversalApp view, so the caller gets the
        // entry that was removed.
        return Promise.of(root.remove(id).installedYouniversalApp());
    }

    @Override
    public Promise<Void> updateAppVersion(final InstalledYouniversalApp installedApp, final AppVersion version) {
        // The lookup fails with badRequest when the id is not an app; the version change and
        // refresh only run after it succeeds.
        return youniversalAppPromise(installedApp.appRootObjectId())
                .thenDontWait(app -> {
                    app.appVersion(version);
                    // Refreshing only this one entry lets observers of installedApps pick up the
                    // new version.
                    root.refreshInstalledApps(IList.of(installedApp));
                });
    }

    @Override
    public Promise<Void> markAppAsBroken(final InstalledYouniversalApp installedApp) {
        // The app is marked broken first and the installed-app list is refreshed in a second step,
        // so observers see the broken flag.
        return youniversalAppPromise(installedApp.appRootObjectId())
                .thenDontWait(YouniversalApp::markAsBroken)
                .thenDontWait(() -> root.refreshInstalledApps(IList.of(installedApp)));
    }

    @Override
    public Promise<Void> addIncident(final long youniversalAppId, final Incident incident, final String comment) {
        // Uses the same check as youniversalAppPromise but inline: a missing node or a node of
        // another type fails with badRequest.
        Node youniversalApp = root.getNode(youniversalAppId);
        if (!(youniversalApp instanceof YouniversalApp)) {
            return Promise.failed(Failure.badRequest("No Youniversal App found with ID " + youniversalAppId + "!"));
        }
        ((YouniversalApp) youniversalApp).addIncident(incident, comment);
        // Reached only after the incident has been added, so the promise is already complete.
        return Promise.okVoid();
    }

    @Override
    public Promise<Void> removeIncident(final long youniversalAppId, final Incident incident, final String comment) {
        // Failures from the lookup are passed on; the incident is removed only when the app
        // exists.
        return youniversalAppPromise(youniversalAppId)
                .thenDontWait(app -> app.removeIncident(incident, comment));
    }

    @Override
    public ObservePromise<RList<InstalledYouniversalApp>> installedApps() {
        // Wraps the root's list in an observable promise; loadOperations registers it as an
        // observed list and writes each element with writeInstalledAppValue.
        return ObservePromise.of(root.installedApps());
    }

    @Override
    public Promise<InstalledYouniversalApp> getInstalledApp(final long youniversalAppId) {
        // Maps the app node to its InstalledYouniversalApp view, the same value that install
        // returns.
        return youniversalAppPromise(youniversalAppId)
                .thenMap(YouniversalApp::installedYouniversalApp);
    }

    @Override
    public Promise<IList<Incident>> getIncidents(final long youniversalAppId) {
        return youniversalAppPromise(youniversalAppId)
                .thenMap(app -> app.getIncidents().collect(IList.collector()));
    }

    @Override
    public Promise<IList<Incident>> getIncidents(final long youniversalAppId, final IncidentType filteredByType) {
        return youniversalAppPromise(youniversalAppId)
                .thenMap(app -> app.getIncidents(filteredByType).collect(IList.collector()));
    }

    @Override
    public ObservePromise<RList<Permission>> getPermissionsForApp(final long youniversalAppId) {
        // The one-shot lookup is wrapped as an ObservePromise, so the remote side can observe the
        // app's permission list.
        return ObservePromise.of(youniversalAppPromise(youniversalAppId)
                .thenMap(YouniversalApp::getPermissions));
    }

    @Override
    public Promise<Void> addAppPermission(final long youniversalAppId,
                                          final String namespace, final String name, final PermissionType type) {
        return youniversalAppPromise(youniversalAppId)
                .thenAwait(app -> {
                    Permission permission = new Permission(namespace, name, type);
                    // For example, name "read" on an app named "Notes" gives "Created permission
                    // read for Notes.".
                    String comment = "Created permission " + name + " for " + app.name() + ".";
                    return app.addPermission(permission, comment);
                });
    }

    @Override
    protected Promise<Void> afterStartWithinTransaction() {
        // The cache comes from the running Context and is wrapped so descriptors can be handed to
        // apps as defensive copies.
        final DefensiveCopyAppDescriptorCache descriptorCache = new DefensiveCopyAppDescriptorCache(
                Context.get(AppDescriptorCache.class)
        );
        // Collects every app whose entry changed, so the installed-app list is refreshed once at
        // the end instead of per app.
        IListBuilder updatedInstalledApps = IListBuilder.of();

        // Broken apps are skipped, so they are neither upgraded nor checked again.
        for (InstalledYouniversalApp installedApp : root.installedApps().filter(app -> !app.isBroken())) {
            // check if app should be updated
            YouniversalApp youniversalApp = (YouniversalApp) root.getNode(installedApp.appRootObjectId());
            AppDescriptor latestAppDescriptor;
            try {
                // The cache is keyed by the app id value; the catch below relies on it throwing
                // IllegalArgumentException for an unknown id.
                latestAppDescriptor = descriptorCache.getAppDescriptor(installedApp.appDescriptor().getAppId().value);
            } catch (IllegalArgumentException e) {
                // mark the app as broken if there is no descriptor for it in the cache
                youniversalApp.markAsBroken();
                // Broken apps are also refreshed so observers see the broken state.
                updatedInstalledApps.inject(installedApp);
                continue;
            }
            // Only a strictly newer cached version counts: cached 2.1 against installed 2.0
            // updates, while 2.0 against 2.0 or an older cached version leaves the app alone.
            boolean shouldBeUpdated = latestAppDescriptor.getVersion()
                    .compareTo(installedApp.appDescriptor().getVersion()) > 0;
            if (shouldBeUpdated) {
                // remember which apps have been updated, so that we refresh all of them at once in refreshInstalledApps(..)
                updatedInstalledApps.inject(installedApp);
                // The descriptor is fetched again as a defensive copy by app id instead of reusing
                // latestAppDescriptor, so the app gets its own copy.
                youniversalApp.updateAppDescriptor(
                        descriptorCache.getDefensiveCopy(latestAppDescriptor.getAppId().value)
                );
            }
        }
        // One refresh covers both broken and upgraded apps; when nothing changed the list is
        // empty.
        root.refreshInstalledApps(updatedInstalledApps.build());
        return Promise.okVoid();
    }

    private Promise<YouniversalApp> youniversalAppPromise(final long youniversalAppId) {
        // A null result also fails the instanceof test, so missing ids and non-app nodes both end
        // in the same badRequest failure.
        Node youniversalApp = root.getNode(youniversalAppId);
        if (!(youniversalApp instanceof YouniversalApp)) {
            return Promise.failed(Failure.badRequest("No Youniversal App found with ID " + youniversalAppId + "!"));
        }
        return Promise.of((YouniversalApp) youniversalApp);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // GENERATED CODE. NOT TO BE EDITED BY HAND!
    // ///////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings({"unchecked", "rawtypes"})
    @GeneratedBySuperJava
    @Override
    protected com.calnolio.actor.async.Promise<?> loadOperations(
            final ActorApiContext context) {
        // Each string ID binds a remote operation to one method. Arguments are read in the order
        // _YouniversalAppsObjectbaseApiProxy and _PropertiesProxy write them.
        IListBuilder promises = IListBuilder.of();

        // getProperty
        promises.inject(context.injectOperation("779,6307/1/1",
                macroArgs -> {
                    // The reader is sequential: one long and then two strings must be read in
                    // exactly this order.
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // CallResult pairs the method's promise with the writer that serialises its
                    // result once the promise completes.
                    return CallResult.of(
                            this.properties().getProperty(argsReader.readLong(), argsReader.readString(), argsReader.readString()),
                            YouniversalAppsObjectbaseActor::writePropertyValue);
                }
            )
        );

        // setProperty
        promises.inject(context.injectOperation("779,6307/1/2",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // The writer is null because setProperty has no result to serialise.
                    return CallResult.of(
                            this.properties().setProperty(argsReader.readLong(), argsReader.readString(), argsReader.readString(), argsReader.readBeamable(Beamable.class)),
                            null);
                }
            )
        );

        // removeProperty
        promises.inject(context.injectOperation("779,6307/1/3",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.properties().removeProperty(argsReader.readLong(), argsReader.readString(), argsReader.readString()),
                            null);
                }
            )
        );

        // removeNamespace
        promises.inject(context.injectOperation("779,6307/1/4",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.properties().removeNamespace(argsReader.readLong(), argsReader.readString()),
                            null);
                }
            )
        );

        // enableVirtualProperties
        promises.inject(context.injectOperation("779,6307/1/5",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // Only the long id is read; the operation returns nothing, so no writer is
                    // given.
                    return CallResult.of(
                            this.properties().enableVirtualProperties(argsReader.readLong()),
                            null);
                }
            )
        );

        // install
        promises.inject(context.injectOperation("779,6307/2",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // Beamable values are read with their class so the reader can build the right
                    // type; the long sits between the two.
                    return CallResult.of(
                            this.install(argsReader.readBeamable(AppDescriptor.class), argsReader.readLong(), argsReader.readBeamable(AppVersion.class)),
                            YouniversalAppsObjectbaseActor::writeInstalledAppResult);
                }
            )
        );

        // removeYouniversalApp
        promises.inject(context.injectOperation("779,6307/3",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // The same writer as install is used, because both return a single
                    // InstalledYouniversalApp.
                    return CallResult.of(
                            this.removeYouniversalApp(argsReader.readLong()),
                            YouniversalAppsObjectbaseActor::writeInstalledAppResult);
                }
            )
        );

        // updateAppVersion
        promises.inject(context.injectOperation("779,6307/4",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // Both arguments are Beamables read in the order updateAppVersion declares
                    // them.
                    return CallResult.of(
                            this.updateAppVersion(argsReader.readBeamable(InstalledYouniversalApp.class), argsReader.readBeamable(AppVersion.class)),
                            null);
                }
            )
        );

        // markAppAsBroken
        promises.inject(context.injectOperation("779,6307/5",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.markAppAsBroken(argsReader.readBeamable(InstalledYouniversalApp.class)),
                            null);
                }
            )
        );

        // addIncident
        promises.inject(context.injectOperation("779,6307/6",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // Reads id, incident and comment in order; the empty result needs no writer.
                    return CallResult.of(
                            this.addIncident(argsReader.readLong(), argsReader.readBeamable(Incident.class), argsReader.readString()),
                            null);
                }
            )
        );

        // removeIncident
        promises.inject(context.injectOperation("779,6307/7",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.removeIncident(argsReader.readLong(), argsReader.readBeamable(Incident.class), argsReader.readString()),
                            null);
                }
            )
        );

        // installedApps
        promises.inject(context.injectObserveListOperation("779,6307/8",
                macroArgs -> {
                    // installedApps takes no arguments, so no reader is created.
                    return this.installedApps();
                },
                YouniversalAppsObjectbaseActor::writeInstalledAppValue)
        );

        // getInstalledApp
        promises.inject(context.injectOperation("779,6307/9",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // A failed lookup produces a failed promise, which the caller receives instead
                    // of a written value.
                    return CallResult.of(
                            this.getInstalledApp(argsReader.readLong()),
                            YouniversalAppsObjectbaseActor::writeInstalledAppResult);
                }
            )
        );

        // getIncidents
        promises.inject(context.injectOperation("779,6307/10",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // Both getIncidents variants share writeIncidents, since each returns an IList
                    // of incidents.
                    return CallResult.of(
                            this.getIncidents(argsReader.readLong()),
                            YouniversalAppsObjectbaseActor::writeIncidents);
                }
            )
        );

        // getIncidents of one type
        promises.inject(context.injectOperation("779,6307/11",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // The type filter follows the id, as in the two-argument getIncidents.
                    return CallResult.of(
                            this.getIncidents(argsReader.readLong(), argsReader.readBeamable(IncidentType.class)),
                            YouniversalAppsObjectbaseActor::writeIncidents);
                }
            )
        );

        // getPermissionsForApp
        promises.inject(context.injectObserveListOperation("779,6307/12",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // Registered as an observed list, so each permission is written with
                    // writePermission rather than as one result.
                    return this.getPermissionsForApp(argsReader.readLong());
                },
                YouniversalAppsObjectbaseActor::writePermission)
        );

        // addAppPermission
        promises.inject(context.injectOperation("779,6307/13",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.addAppPermission(argsReader.readLong(), argsReader.readString(), argsReader.readString(), argsReader.readBeamable(PermissionType.class)),
                            null);
                }
            )
        );

        // Combines all registration promises into one, which completes when every operation has
        // been registered.
        return promiseOfAll(promises.build());
    }

    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writePropertyValue(final Beamable result,
            final ReturnValueWriter output) throws IOException {
        // writeNullable lets getProperty return no value, for example for a key that has never
        // been set.
        output.writeNullable(result, ValueWriter::writeBeamable);
    }

    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeInstalledAppResult(
            final InstalledYouniversalApp result,
            final ReturnValueWriter output) throws IOException {
        // Single results are written through a ReturnValueWriter; the writers for observed list
        // elements below take a ValueWriter first instead.
        output.writeBeamable(result);
    }

    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeInstalledAppValue(
            final ValueWriter output,
            final InstalledYouniversalApp value) throws IOException {
        // Called once per element of the observed installed-app list.
        output.writeBeamable(value);
    }

    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeIncidents(
            final IList<Incident> result,
            final ReturnValueWriter output) throws IOException {
        // The list is written with writeIncident as the writer for each element.
        output.writeBeamable(result, YouniversalAppsObjectbaseActor::writeIncident);
    }

    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeIncident(
            final ValueWriter output,
            final Incident value) throws IOException {
        // Writes one incident as a Beamable, used only as the element writer of writeIncidents.
        output.writeBeamable(value);
    }

    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writePermission(
            final ValueWriter output,
            final Permission value) throws IOException {
        // Writes one permission each time it is sent to observers of getPermissionsForApp.
        output.writeBeamable(value);
    }
}

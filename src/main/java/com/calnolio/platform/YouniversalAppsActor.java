/*
 * Manages installed apps as running actors. Install, uninstall and update calls first change the
 * app record through a companion objectbase actor reached via objectbaseApi, then start or unload
 * the app's server components, which are tracked in loadedComponents by the app's root object id.
 * afterStart must start that objectbase actor before startAndPatchApps reads the installed apps
 * and brings each one to its target version, and beforeStop unloads every component before
 * stopping it. Each component or entry point is created while a RuntimeContextProvider is
 * registered under this actor's address, and that provider is cleared afterwards. Remote calls
 * reach the public methods through the operation table in loadOperations.
 */
package com.calnolio.platform;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base.entrypoint.ScriptEntryPoint;
import com.calnolio.app_base.entrypoint.UpdateEntryPoint;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.app_descriptor.ComponentType;
import com.calnolio.app_descriptor.EntryPoint;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.io.Uri;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.time.LocalTime;
import com.calnolio.file.DirectoryPath;
import com.calnolio.log.records.LogRecord;
import com.calnolio.platform.model._internal.YouniversalAppsObjectbaseApi;
import com.calnolio.platform.model.incidents.DynamicActorIncident;
import com.calnolio.platform.runtime._components.AbstractLoadedActorComponent;
import com.calnolio.platform.runtime._components.AbstractLoadedDynamicActorComponent;
import com.calnolio.platform.runtime._components.LoadedActorComponent;
import com.calnolio.platform.runtime._components.LoadedComponent;
import com.calnolio.platform.runtime._components.LoadedDynamicActorComponent;
import com.calnolio.platform.runtime._components.LoadedDynamicObjectbaseActorComponent;
import com.calnolio.platform.runtime._components.LoadedObjectbaseActorComponent;
import com.calnolio.platform.runtime._components.LoadedWorkerComponent;
import com.calnolio.platform.runtime._contextprovider.MinimalContextProvider;
import com.calnolio.platform.runtime._contextprovider.RuntimeContextProvider;
import com.calnolio.platform.runtime._internal.AppContextAdapter;
import com.calnolio.platform.runtime._internal.AppContextImplementation;
import com.calnolio.platform.runtime._internal.LoadedComponents;
import com.calnolio.platform.runtime._internal.WorkerTracker;
import com.calnolio.platform.runtime._internal.YouniversalAppsObjectbaseActor;
import com.calnolio.platform.runtime.underthehood.AppDescriptorCache;
import com.calnolio.platform.runtime.underthehood.ContextProviderRegistry;
import com.calnolio.platform.runtime.underthehood.ObjectbaseRegistry;
import com.calnolio.platform.runtime.underthehood.StageAccess;
import com.calnolio.platform.util.AppDescriptorUtil;
import com.calnolio.platform.util.PromiseCollector;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.PlatformUtils;
import com.calnolio.platform_api.Properties;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.platform_api.details.AppDetailsApi;
import com.calnolio.platform_api.details.RunningActor;
import com.calnolio.platform_api.incident.CoreIncidents;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.parameters.InstallationConfiguration;
import com.calnolio.platform_api.permission.Permission;
import com.calnolio.platform_api.permission.PermissionsApi;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One actor serves three APIs: app lifecycle, permissions and app details. permissions() and
 * appDetails() return this actor, so calls through either sub-API run on the same actor state.
 */
@EnhancedBySuperJava
public final class YouniversalAppsActor extends Actor
        implements YouniversalAppsActorApi, PermissionsApi, AppDetailsApi {

    /**
     * Instance id passed to the constructor; it names the objectbase actor and is the model key of
     * the minimal context provider used while registering the objectbase.
     */
    private final String id;
    /**
     * Base address combining the id with "Apps"; PlatformUtils derives from it the address prefix
     * under which an app's component actors are addressed.
     */
    private final ActorAddress address;
    /**
     * Root of the per-app data directories built by appDirectory.
     */
    private final DirectoryPath appsDir;
    /**
     * Storage directory of the companion objectbase actor's file-based database.
     */
    private final DirectoryPath platformDir;
    /**
     * Shared with every worker component so their work is tracked here; it is started in
     * afterStart and stopped in beforeStop after all components are unloaded.
     */
    private final WorkerTracker workerTracker;
    /**
     * Registry of running components per app root object id; dynamic components are additionally
     * found by component id and actor id.
     */
    private final LoadedComponents loadedComponents;
    /**
     * Proxy for the companion objectbase actor at objectbaseAddress(); every persisted app record,
     * incident, permission and property goes through it.
     */
    private final YouniversalAppsObjectbaseApi objectbaseApi;
    /**
     * Set in afterStart and reset to null once beforeStop has stopped it, so it is only non-null
     * while this actor runs.
     */
    private YouniversalAppsObjectbaseActor objectbaseActor;

    /**
     * Both data subdirectories are created eagerly, so a failure to create them surfaces as an
     * IOException from the constructor rather than at start.
     */
    public YouniversalAppsActor(final String id, final DirectoryPath dataDir) throws IOException {
        super(YouniversalAppsActorApi.createActorAddress(id), "Youniversal Apps Actor " + id);
        this.workerTracker = new WorkerTracker();
        this.loadedComponents = new LoadedComponents();
        this.id = id;
        this.address = ActorAddress.of(id, "Apps");
        this.appsDir = dataDir.directoryPathOf("apps").createIfNotExists();
        this.platformDir = dataDir.directoryPathOf("platform").createIfNotExists();
        this.objectbaseApi = YouniversalAppsObjectbaseApi.of(objectbaseAddress());
    }

    /**
     * Installs in three stages: the objectbase records the app, an optional INSTALLATION component
     * runs its ScriptEntryPoint with the caller's installation parameters, then the app's actors
     * are started. Any failure in these stages triggers uninstallApp as a rollback, and the
     * original failure is what the caller receives.
     */
    @Override
    public Promise<Void> installApp(final InstallationConfiguration installationConfiguration) {
        final AppDescriptor appDescriptor = installationConfiguration.appDescriptor();
        final long appRootObjectId = installationConfiguration.appRootObjectId();
        final AppVersion version = installationConfiguration.targetVersion();
        // The objectbase install must complete first because the returned app record is what the
        // installation script and startActors run against.
        return objectbaseApi.install(appDescriptor, appRootObjectId, version).thenAwait(app -> {
            // getComponentDescriptor returns null when the descriptor has no INSTALLATION
            // component; in that case the chain continues directly with the installed app.
            return Optional.ofNullable(appDescriptor.getComponentDescriptor(ComponentType.INSTALLATION, null)).map(installComponent -> {
                return executeEntryPoint(app, installComponent, ScriptEntryPoint.class, version, installationConfiguration.installationParameters(), ScriptEntryPoint::run).thenMap(() -> app);
            }).orElse(Promise.of(app));
        }).thenAwait(app -> {
            return startActors(app, version);
        }).catchThenAwait(ex -> {
            // Rollback removes the record and unloads whatever had started; the rollback's own
            // failure is only logged, and the chain then fails with ex.
            return uninstallApp(appRootObjectId).catchThenDontWait(uninstallEx -> {
                // log exception, but throw the exception for the actual problem instead
                logAdminRecord(LogRecord.Severity.RED_FLAG, "Failure during recovery from failed app installation",
                        uninstallEx.reason() + ": " + uninstallEx.message());
            }).thenAwait(() -> Promise.failed(ex));
        });
    }

    /**
     * Removes the app record first, then unloads the running components using the removed record
     * returned by the objectbase.
     */
    @Override
    public Promise<Void> uninstallApp(final long appRootObjectId) {
        return objectbaseApi.removeYouniversalApp(appRootObjectId).thenAwait(app -> {
            // Broken apps are skipped by startAndPatchApps and unloaded when marked broken, so
            // there is nothing left to unload for them.
            if (app.isBroken()) {
                return Promise.okVoid();
            }
            return unloadApp(app);
        });
    }

    /**
     * Walks the installed app through every major version up to the descriptor's major, one major
     * at a time. For example, installed major 1 and descriptor major 3 run two rounds, for majors
     * 2 and 3, each with the latest version of that major. If the installed major is above the
     * descriptor's, the loop runs zero times and the call succeeds without changes.
     */
    @Override
    public Promise<Void> updateApp(final long appRootObjectId) {
        return objectbaseApi.getInstalledApp(appRootObjectId).thenAwait(app -> {
            // Equal majors means only minor or patch changes, which startAndPatchApps applies at
            // startup, so this call rejects them as a bad request.
            if (app.appVersion().major() == app.appDescriptor().getVersion().major()) {
                return Promise.<Void>failed(Failure.badRequest("There was no major update for app " + app));
            }
            // Run patch for all versions between current version and new major version
            Promise<Void> updatePromise = Promise.okVoid();
            for (var major = app.appVersion().major() + 1; major <= app.appDescriptor().getVersion().major(); major++) {
                // Computed before the lambdas are built so each round captures its own target
                // version.
                var newVersion = AppDescriptorUtil.getLatestVersionForMajor(app.appDescriptor(), major);
                // Don't bind lambda parameter to 'major' here as its value may have changed!
                updatePromise = updatePromise
                        .thenAwait(() -> unloadApp(app))
                        .thenAwait(() -> startActors(app, newVersion))
                        .thenAwait(() -> objectbaseApi.getInstalledApp(appRootObjectId))
                        .thenAwait(current -> runUpdateEntryPoint(current, newVersion))
                        .thenAwait(() -> objectbaseApi.updateAppVersion(app, newVersion));
            }
            return updatePromise;
        });
    }

    @Override
    public Promise<Void> addIncident(final long appRootObjectId, final Incident incident, final String message) {
        // Incidents are persisted per app in the objectbase; startActors reads the DYNAMIC ones
        // back to restart dynamic actors.
        return objectbaseApi.addIncident(appRootObjectId, incident, message);
    }

    @Override
    public Promise<Void> removeIncident(final long appRootObjectId, final Incident incident, final String message) {
        return objectbaseApi.removeIncident(appRootObjectId, incident, message);
    }

    @Override
    public Properties properties() {
        // Property access is delegated entirely to the objectbase; the property operations in
        // loadOperations call through this object.
        return objectbaseApi.properties();
    }

    @Override
    public Promise<IList<AppDescriptor>> availableApps() {
        // Builds an immutable snapshot of every descriptor currently in the shared cache, whether
        // or not it is installed.
        final AppDescriptorCache appDescriptorCache = Context.get(AppDescriptorCache.class);
        final IList<AppDescriptor> all = appDescriptorCache.getAllAppDescriptors().stream().collect(IList.collector());
        return Promise.of(all);
    }

    @Override
    public PermissionsApi permissions() {
        // Returning this lets the permission operations run on this actor.
        return this;
    }

    @Override
    public AppDetailsApi appDetails() {
        // Returning this lets the app-details operations run on this actor.
        return this;
    }

    /**
     * Starts the dynamic actor at the app's currently installed version and persists a DYNAMIC
     * incident, so the actor is started again whenever startActors runs for the app.
     */
    @Override
    public <T extends DeeplyImmutableBeamable> Promise<Void> startDynamicActor(final long appRootObjectId,
                                                                               final @NotNull String componentId,
                                                                               final @NotNull String actorId,
                                                                               final @Nullable T parameter) {
        return objectbaseApi.getInstalledApp(appRootObjectId)
                .thenAwait(app -> startDynamicActorByComponentId(app, app.appVersion(), componentId, actorId, parameter, true));
    }

    /**
     * Removing the entry from the registry before unloading means a second stop for the same ids
     * already fails with notFound. The removed incident must equal the one persisted at start,
     * which is why it is rebuilt from the same component id, actor id and the component's
     * parameter.
     */
    @Override
    public Promise<Void> stopDynamicActor(final long appRootObjectId,
                                          final @NotNull String componentId,
                                          final @NotNull String actorId) {
        // The cast assumes that an entry found under component id and actor id is a dynamic
        // component.
        final AbstractLoadedDynamicActorComponent<?, ?> dynamicActorComponent = (AbstractLoadedDynamicActorComponent<?, ?>)loadedComponents.remove(appRootObjectId, componentId, actorId);
        if (dynamicActorComponent == null) {
            return Promise.failed(Failure.notFound("No dynamic actor found for app '" + appRootObjectId + "' with component '" + componentId + "' and actorId '" + actorId + "'."));
        }
        // The incident is removed only after a successful unload; if unloading fails, the incident
        // stays and the actor is restarted at the next startActors.
        return dynamicActorComponent.unload()
                .thenAwait(() -> {
                    return removeIncident(appRootObjectId, new DynamicActorIncident(componentId, actorId, dynamicActorComponent.parameter()), "Dynamic actor with ID '" + actorId + "' from component '" + componentId + "' stopped.");
                });
    }

    @Override
    public Promise<Void> addAppPermission(final long appRootObjectId, final String namespace, final String key, final PermissionType permissionType) {
        // Permissions are stored by the objectbase per app, namespace and key.
        return objectbaseApi.addAppPermission(appRootObjectId, namespace, key, permissionType);
    }

    @Override
    public ObservePromise<RList<Permission>> getPermissionsForApp(final long appRootObjectId) {
        // Observable list that keeps reporting changes to the app's permissions.
        return objectbaseApi.getPermissionsForApp(appRootObjectId);
    }

    @Override
    public ObservePromise<RList<InstalledYouniversalApp>> installedApps() {
        // Observable list of all installed apps, broken ones included; startAndPatchApps filters
        // out the broken ones itself.
        return objectbaseApi.installedApps();
    }

    @Override
    public Promise<InstalledYouniversalApp> getInstalledApp(long appRootObjectId) {
        // Fails through the objectbase promise when no app exists for the id.
        return objectbaseApi.getInstalledApp(appRootObjectId);
    }

    @Override
    public Promise<IList<Incident>> getIncidents(long appRootObjectId) {
        // All incidents of the app, of every type.
        return objectbaseApi.getIncidents(appRootObjectId);
    }

    /**
     * Reports only components that are AbstractLoadedActorComponent instances, as address plus
     * component id; other loaded components are skipped. An app with nothing loaded yields an
     * empty list rather than a failure.
     */
    @Override
    public Promise<RList<RunningActor>> getRunningActors(final long appRootObjectId) {
        if (loadedComponents.hasComponentsForApp(appRootObjectId)) {
            IListBuilder<RunningActor> builder = IListBuilder.of();
            for (LoadedComponent component : loadedComponents.getComponentsForApp(appRootObjectId)) {
                if (component instanceof AbstractLoadedActorComponent) {
                    final AbstractLoadedActorComponent actor = (AbstractLoadedActorComponent) component;
                    builder.inject(new RunningActor(actor.actorAddress(), actor.componentDescriptor().getComponentId()));
                }
            }
            return Promise.of(builder.build());
        }
        return Promise.of(IList.of());
    }

    @Override
    public Promise<Boolean> isNewMajorVersionAvailable(final long appRootObjectId) {
        // True only when the descriptor's major is strictly greater, which is when updateApp has
        // work to do; for example, installed 2.x with descriptor 3.0 gives true.
        return objectbaseApi.getInstalledApp(appRootObjectId).thenMap(app -> {
            return app.appVersion().major() < app.appDescriptor().getVersion().major();
        });
    }

    /**
     * Order matters here. The worker tracker runs before any worker component starts, the
     * objectbase actor is started before its registration, and startAndPatchApps runs last because
     * it reads the installed apps from that objectbase.
     */
    @Override
    protected Promise<Void> afterStart() {
        return super.afterStart().thenAwait(workerTracker::start).thenAwait(() -> {
            // The objectbase is file-based in platformDir, lives at objectbaseAddress() where
            // objectbaseApi already points, backs up daily at 23:55, and is configured to ignore a
            // corrupt database file.
            objectbaseActor = new YouniversalAppsObjectbaseActor(ObjectbaseActorConfiguration
                    .ofFileBased("Youniversal Apps Objectbase Actor " + this.id, platformDir)
                    .withActorAddress(objectbaseAddress())
                    .withFixedBackupTime(LocalTime.of(23, 55, 0))
                    .ignoreCorruptDatabaseFile()
                    .done());
            // A minimal provider whose only context is the model key, which is this actor's id; it
            // is active only while the objectbase is registered.
            final MinimalContextProvider minimalContextProvider = new MinimalContextProvider(new AppContextAdapter() {

                @Override
                public String getModelKey() {
                    return YouniversalAppsActor.this.id;
                }

            });
            // Registration runs after the start completes and does not delay the chain; the
            // finally block clears the provider even if registration throws, so it never stays
            // attached to this actor's address.
            return Context.get(StageAccess.class).startActor(objectbaseActor).thenDontWait(() -> {
                try {
                    Context.get(ContextProviderRegistry.class).registerContextProvider(this.actorAddress(), minimalContextProvider);
                    Context.get(ObjectbaseRegistry.class).registerObjectbase(objectbaseActor, this.platformDir);
                } finally {
                    Context.get(ContextProviderRegistry.class).clearContextProvider(actorAddress());
                }
            });
        }).thenAwait(this::startAndPatchApps);
    }

    /**
     * Shutdown in reverse order of startup: all components unload, then the worker tracker stops,
     * then the objectbase actor stops and the field is cleared.
     */
    @Override
    protected Promise<Void> beforeStop() {
        return super.beforeStop().thenAwait(() -> {
            final IListBuilder<Promise<Void>> unloadPromises = IListBuilder.of();
            for (LoadedComponent loadedComponent : loadedComponents.getAllComponents()) {
                // Each unload failure is logged and swallowed, so one failing component neither
                // stops the others from unloading nor blocks the later shutdown steps.
                unloadPromises.inject(loadedComponent.unload().catchThenDontWait(failure -> {
                    logAdminRecord(LogRecord.Severity.RED_FLAG, "Failure during shutdown of " + loadedComponent + "!", failure.reason() + ":" + failure.message());
                }));
            }
            // The registry is emptied right away, without waiting for the unloads to finish.
            loadedComponents.clear();
            return Promise.ofAll(unloadPromises.build());
        }).thenDontWait(workerTracker::stop).thenAwait(() -> {
            return Context.get(StageAccess.class).stopActor(objectbaseActor);
        }).thenDontWait(() -> {
            objectbaseActor = null;
        });
    }

    /**
     * Starts every non-broken installed app at the latest version of its target major and applies
     * any pending patch within that major. Apps run in parallel, and a failure in one app only
     * marks that app as broken.
     */
    private Promise<Void> startAndPatchApps() {
        return objectbaseApi.installedApps().thenAwait(installedApps -> {
            final IListBuilder<Promise<Void>> startPromises = IListBuilder.of();
            for (final InstalledYouniversalApp app : installedApps.filter(a -> !a.isBroken())) {
                // apps still on major 0 are started with major 1 if the descriptor offers a newer major
                int major = app.appVersion().major();
                if (major == 0 && app.appDescriptor().getVersion().major() != 0) {
                    major = 1;
                }
                var targetVersion = AppDescriptorUtil.getLatestVersionForMajor(app.appDescriptor(), major);
                // applyPatch runs after the actors are up and persists the new version only if its
                // update step succeeds.
                startPromises.inject(
                        startActors(app, targetVersion)
                                .thenAwait(() -> applyPatch(app, targetVersion))
                                .catchThenAwait(failure -> {
                                    // Failure is logged and then handled as a broken app, so the
                                    // promise for this app completes and Promise.ofAll does not
                                    // fail on its account.
                                    logAdminRecord(LogRecord.Severity.RED_FLAG, "Failure during start of " + app + "!", failure.reason() + ":" + failure.message());
                                    return recoverFromBrokenApp(app);
                                }));
            }
            return Promise.ofAll(startPromises.build()).asVoid();
        });
    }

    /**
     * Marks the app broken before unloading so it is skipped at the next start. Unload failures
     * are only logged, so the recovery itself always ends as a success for the caller.
     */
    private Promise<Void> recoverFromBrokenApp(final InstalledYouniversalApp app) {
        return objectbaseApi.markAppAsBroken(app)
                .thenAwait(() -> unloadApp(app))
                .catchThenDontWait(unloadFailure -> {
                    logAdminRecord(LogRecord.Severity.RED_FLAG, "Failure during shutdown of broken app " + app + "!", unloadFailure.reason() + " " + unloadFailure.message());
                });
    }

    /**
     * Starts every server component that has an entry point for the given version, then restarts
     * the dynamic actors recorded as DYNAMIC incidents. The returned promise completes when all of
     * them have started.
     */
    @NotNull
    private Promise<Void> startActors(final InstalledYouniversalApp app, final AppVersion version) {
        final AppDescriptor appDescriptor = app.appDescriptor();
        // Components are included, so the context maps each server or dynamic component id to its
        // actor address.
        final AppContextImplementation appContext = createContext(app, version, IMap.of(), true);
        try {
            ((DirectoryPath) appContext.get("appBaseDir")).createIfNotExists();
        } catch (IOException e) {
            // A base directory that cannot be created fails the start before any component is
            // created.
            return Promise.failed(Failure.error(logBug(e)));
        }
        IListBuilder<Promise<Void>> actors = IListBuilder.of();
        for (final AppComponentDescriptor componentDescriptor : app.appDescriptor().getComponentDescriptors()
                .filter(d -> d.getComponentType().isServer())) {
            // Components without an entry point for this version are left out of this version, not
            // treated as errors.
            if (!componentDescriptor.hasEntryPointForAppVersion(version)) {
                continue;
            }
            // A fresh provider is registered for each component because the finally below clears
            // it after each iteration; the component only finds it during construction and the
            // start call.
            final RuntimeContextProvider runtimeContextProvider = new RuntimeContextProvider(appContext, appDescriptor);
            Context.get(ContextProviderRegistry.class).registerContextProvider(this.actorAddress(), runtimeContextProvider);
            try {
                switch (componentDescriptor.getComponentType()) {
                    case ACTOR: {
                        final LoadedActorComponent component = new LoadedActorComponent(appDescriptor, componentDescriptor, version);
                        // A component is added to the registry only after its start succeeds, so
                        // unloadApp and getRunningActors never see a component that failed to
                        // start.
                        actors.inject(component.start(runtimeContextProvider).thenDontWait(() -> loadedComponents.add(app.appRootObjectId(), component)));
                        break;
                    }
                    case OBJECTBASE: {
                        final LoadedObjectbaseActorComponent component = new LoadedObjectbaseActorComponent(appDescriptor, componentDescriptor, version);
                        actors.inject(component.start(runtimeContextProvider).thenDontWait(() -> loadedComponents.add(app.appRootObjectId(), component)));
                        break;
                    }
                    case WORKER: {
                        final LoadedWorkerComponent component = new LoadedWorkerComponent(appDescriptor, componentDescriptor, version, workerTracker);
                        actors.inject(component.start(runtimeContextProvider).thenDontWait(() -> loadedComponents.add(app.appRootObjectId(), component)));
                        break;
                    }
                    default:
                        break;
                }
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // Reflection failures from component construction end the whole start immediately.
                return Promise.failed(Failure.error(logBug(e)));
            } finally {
                Context.get(ContextProviderRegistry.class).clearContextProvider(this.actorAddress());
            }
        }
        // persistIncident is false here because these actors come from already stored incidents;
        // persisting them again would duplicate the records.
        actors.inject(
                objectbaseApi.getIncidents(app.appRootObjectId(), CoreIncidents.DYNAMIC).thenAwait(incidents -> incidents
                        .filter(DynamicActorIncident.class::isInstance)
                        .map(DynamicActorIncident.class::cast)
                        .map(incident -> startDynamicActorByComponentId(app, version, incident.componentId(), incident.actorId(), incident.parameter(), false))
                        .collect(new PromiseCollector()))
        );
        // asVoid discards the per-component results; any single failure fails the whole start.
        return Promise.ofAll(actors.build()).asVoid();
    }

    /**
     * Runs the UPDATE component's entry point only if it has one for the target version and that
     * entry point is newer than the installed version; otherwise it completes immediately. For
     * example, installed 1.4 with an entry point at 2.0 runs the update, while an entry point at
     * 1.2 is skipped. The script receives the installed version so it can migrate from it.
     */
    private Promise<Void> runUpdateEntryPoint(final InstalledYouniversalApp installedApp, final AppVersion version) {
        final AppVersion installedVersion = installedApp.appVersion();
        return Optional.ofNullable(installedApp.appDescriptor().getComponentDescriptor(ComponentType.UPDATE, null))
                .filter(d -> d.hasEntryPointForAppVersion(version))
                .filter(d -> d.getEntryPointForAppVersion(version).getAppVersion().compareTo(installedVersion) > 0)
                .map(updateComponent -> executeEntryPoint(installedApp, updateComponent, UpdateEntryPoint.class,
                        version, IMap.of(), updateScript -> updateScript.updateApp(installedVersion)))
                .orElseGet(Promise::okVoid);
    }

    /**
     * Builds the context that app code sees at the requested version; includeComponents is false
     * for entry-point scripts, which then see no component addresses.
     */
    @NotNull
    private AppContextImplementation createContext(final InstalledYouniversalApp app, final AppVersion version,
                                                   final RMap<String, Beamable> parameters, final boolean includeComponents) {
        return new AppContextImplementation(id, version, buildContextParameters(app, parameters, includeComponents), app.appRootObjectId());
    }

    /**
     * Removes the app's components from the registry first, then unloads them in parallel; the
     * result fails if any unload fails.
     */
    @NotNull
    private Promise<Void> unloadApp(final InstalledYouniversalApp app) {
        final IListBuilder<Promise<Void>> stopPromises = IListBuilder.of();
        for (var loadedComponent : loadedComponents.removeAllComponentsForApp(app.appRootObjectId())) {
            stopPromises.inject(loadedComponent.unload());
        }
        return Promise.ofAll(stopPromises.build()).asVoid();
    }

    /**
     * Within a major, the version applyPatch receives is the latest one, so equal versions mean
     * nothing to patch. Otherwise the update entry point runs before the new version is stored, so
     * a failed update leaves the old version recorded.
     */
    private Promise<Void> applyPatch(final InstalledYouniversalApp installedApp, final AppVersion newVersion) {
        final AppVersion oldVersion = installedApp.appVersion();
        if (oldVersion.equals(newVersion)) {
            return Promise.okVoid();
        }
        return runUpdateEntryPoint(installedApp, newVersion).thenAwait(() -> objectbaseApi.updateAppVersion(installedApp, newVersion));
    }

    /**
     * Looks up the component by id in the app's descriptor; an unknown id fails with notFound
     * before anything is created.
     */
    @NotNull
    private <T extends DeeplyImmutableBeamable> Promise<Void> startDynamicActorByComponentId(
            final InstalledYouniversalApp app,
            final AppVersion requestedVersion,
            final @NotNull String componentId,
            final @NotNull String actorId,
            final @Nullable T parameter,
            final boolean persistIncident) {
        return app.appDescriptor().getComponentDescriptors()
                .filter(d -> d.getComponentId().equals(componentId))
                .firstAsOptional()
                .map(Promise::of)
                .orElseGet(() -> Promise.failed(Failure.notFound("No component found for component ID " + componentId + " in app " + app.appRootObjectId() + "!")))
                .thenAwait(componentDescriptor -> startDynamicActorComponent(app, componentDescriptor, requestedVersion, actorId, parameter, persistIncident));
    }

    /**
     * Shared by explicit starts, which persist an incident, and by restarts from stored incidents,
     * which do not. Only DYNAMIC_ACTOR and DYNAMIC_OBJECTBASE components can start here; other
     * types fail with badRequest.
     */
    @NotNull
    private <T extends DeeplyImmutableBeamable> Promise<Void> startDynamicActorComponent(
            final InstalledYouniversalApp app,
            final AppComponentDescriptor componentDescriptor,
            final AppVersion requestedVersion,
            final @NotNull String actorId,
            final @Nullable T parameter,
            final boolean persistIncident) {
        final AppDescriptor appDescriptor = app.appDescriptor();
        final AppContextImplementation appContext = createContext(app, requestedVersion, IMap.of(), true);
        final RuntimeContextProvider runtimeContextProvider = new RuntimeContextProvider(appContext, appDescriptor);
        try {
            // Checked before the provider is registered, so this early return leaves nothing
            // registered.
            if (!componentDescriptor.hasEntryPointForAppVersion(requestedVersion)) {
                return Promise.failed(Failure.notFound("Component " + componentDescriptor.getComponentId() + " provides no entry point for version " + app.appVersion() + "!"));
            }
            Context.get(ContextProviderRegistry.class).registerContextProvider(this.actorAddress(), runtimeContextProvider);
            // The incident is built only when it will be stored; when persistIncident is false it
            // stays null and the duplicate check below is skipped.
            final DynamicActorIncident incident = persistIncident ? new DynamicActorIncident(componentDescriptor.getComponentId(), actorId, parameter) : null;
            // A second explicit start for the same component id and actor id within the app is
            // rejected while the first one is loaded.
            if (persistIncident && loadedComponents.getComponentsForApp(app.appRootObjectId()).stream().filter(AbstractLoadedDynamicActorComponent.class::isInstance)
                    .anyMatch(component -> isMatchingDynamicActor(component, incident))) {
                return Promise.failed(Failure.badRequest("There is already a dynamic actor running for component '" + componentDescriptor.getComponentId() + "' and ID '" + actorId + "!"));
            }
            switch (componentDescriptor.getComponentType()) {
                case DYNAMIC_ACTOR: {
                    final LoadedDynamicActorComponent component = new LoadedDynamicActorComponent(appDescriptor, componentDescriptor, requestedVersion, actorId, parameter);
                    // As in startActors, the component enters the registry only after a successful
                    // start, and the incident is stored only after that.
                    return component.start(runtimeContextProvider).thenAwait(() -> {
                        this.loadedComponents.add(app.appRootObjectId(), component);
                        if (persistIncident) {
                            return objectbaseApi.addIncident(app.appRootObjectId(), incident, "Dynamic actor with ID '" + actorId + "' started from component '" + componentDescriptor.getComponentId() + "'.");
                        }
                        return Promise.okVoid();
                    });
                }
                case DYNAMIC_OBJECTBASE: {
                    final LoadedDynamicObjectbaseActorComponent component = new LoadedDynamicObjectbaseActorComponent(appDescriptor, componentDescriptor, requestedVersion, actorId, parameter);
                    return component.start(runtimeContextProvider).thenAwait(() -> {
                        this.loadedComponents.add(app.appRootObjectId(), component);
                        if (persistIncident) {
                            return objectbaseApi.addIncident(app.appRootObjectId(), incident, "Dynamic actor with ID '" + actorId + "' started from component '" + componentDescriptor.getComponentId() + "'.");
                        }
                        return Promise.okVoid();
                    });
                }
                default:
                    return Promise.failed(Failure.badRequest("startDynamicActor only allowed for dynamic components!"));
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return Promise.failed(Failure.error(logBug(e)));
        } finally {
            // Runs on every path, including the returns above; the provider is needed only while
            // the component is being constructed and started.
            Context.get(ContextProviderRegistry.class).clearContextProvider(this.actorAddress());
        }
    }

    /**
     * Matches when the incident is DYNAMIC and names the same actor id and component id as the
     * loaded dynamic component; the parameter is not compared.
     */
    private boolean isMatchingDynamicActor(final LoadedComponent component, final Incident incident) {
        return incident.getType() == CoreIncidents.DYNAMIC && component instanceof AbstractLoadedDynamicActorComponent
                && ((DynamicActorIncident) incident).actorId().equals(((AbstractLoadedDynamicActorComponent) component).actorId())
                && ((DynamicActorIncident) incident).componentId().equals(((AbstractLoadedDynamicActorComponent)component).componentDescriptor().getComponentId());
    }

    /**
     * Loads the entry point class named for the requested version, checks that it has the expected
     * type, creates it through its no-argument constructor and hands it to func. The provider
     * stays registered until func's promise completes, because the script can use the app context
     * for that whole time.
     */
    private <E, R> Promise<R> executeEntryPoint(final InstalledYouniversalApp installedApp,
                                                final AppComponentDescriptor entryPointComponent,
                                                final Class<E> expectedEntryPointType,
                                                final AppVersion requestedVersion,
                                                final RMap<String, Beamable> parameters,
                                                final Function<E, Promise<R>> func) {
        final ContextProviderRegistry contextProviderRegistry = Context.get(ContextProviderRegistry.class);
        final AppContextImplementation appContext = createContext(installedApp, requestedVersion, parameters, false);
        final RuntimeContextProvider runtimeContextProvider = new RuntimeContextProvider(appContext, installedApp.appDescriptor());
        contextProviderRegistry.registerContextProvider(this.actorAddress(), runtimeContextProvider);
        try {
            final EntryPoint entryPoint = entryPointComponent.getEntryPointForAppVersion(requestedVersion);
            final Object entryPointInstance = getClass().getClassLoader().loadClass(entryPoint.getJavaQualifiedClassName())
                    .asSubclass(expectedEntryPointType).getConstructor().newInstance();
            return func.apply((E) entryPointInstance)
                    .always(() -> contextProviderRegistry.clearContextProvider(actorAddress()));
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // Cleared here because the always() above is never attached when instantiation fails.
            contextProviderRegistry.clearContextProvider(actorAddress());
            return Promise.failed(Failure.error(logBug(e)));
        }
    }

    /**
     * Merges the fixed entries, the optional component addresses and the caller's parameters into
     * one map. A parameter whose key is already used fails the call; for example, an installation
     * parameter named appBaseDir throws a badRequest ActorRuntimeException.
     */
    @NotNull
    private Map<String, Object> buildContextParameters(final InstalledYouniversalApp installedApp, final RMap<String, Beamable> parameters, final boolean includeComponents) {
        final ActorAddress modelComponentAddressPrefix = PlatformUtils.computeActorAddressPrefixForApp(this.address,
                installedApp.appDescriptor().getAppId(), installedApp.appRootObjectId());
        final Map<String, Object> contextFields = new HashMap<>();
        contextFields.put("youniversalAppsActor", actorAddress());
        contextFields.put("appBaseDir", appDirectory(installedApp.appDescriptor().getAppId(), installedApp.appRootObjectId()));
        if (includeComponents) {
            // Both server and dynamic components are listed, so app code can address dynamic
            // actors by component id as well.
            installedApp.appDescriptor().getComponentDescriptors().filter(a -> a.getComponentType().isServer() || a.getComponentType().isDynamic())
                    .forEach(component -> {
                        contextFields.put(component.getComponentId(), modelComponentAddressPrefix.actorAddressOf(component.getComponentId()));
                    });
        }
        for (RMap.Entry<String, Beamable> param : parameters) {
            // put returns the previous value, so a non-null result means the key was already
            // taken.
            if (contextFields.put(param.key(), param.value()) != null) {
                throw new ActorRuntimeException(Failure.badRequest("Illegal parameter name '" + param.key() + "!"));
            }
        }
        return contextFields;
    }

    /**
     * For example, authority "store", path "/chat/core" and root object id 42 give
     * appsDir/store/chat/core/42. Including the root object id gives each installation of the same
     * app its own directory.
     */
    @NotNull
    private DirectoryPath appDirectory(final Uri appId, final long appRootObjectId) {
        // appDirPath = appDir / <appId.authority()> / <appId.path() (split into individual path elements)> / <appRootObjectId>
        DirectoryPath appDirPath = this.appsDir;
        if (appId.hasAuthority()) {
            appDirPath = appDirPath.directoryPathOf(appId.authority());
        }
        for (String path : appId.path().split("/")) {
            // Leading, trailing or doubled slashes produce empty segments, which are dropped
            // instead of becoming directories.
            if (path.isEmpty()) {
                continue;
            }
            appDirPath = appDirPath.directoryPathOf(path);
        }
        appDirPath = appDirPath.directoryPathOf(Long.toString(appRootObjectId));
        return appDirPath;
    }

    @NotNull
    private ActorAddress objectbaseAddress() {
        // Child of this actor's address; the constructor needs it for objectbaseApi and afterStart
        // for the objectbase actor, so both must agree.
        return actorAddress().actorAddressOf("ObjectbaseActor");
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // GENERATED CODE. NOT TO BE EDITED BY HAND!
    // ///////////////////////////////////////////////////////////////////////////////
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    @GeneratedBySuperJava
    @Override
    protected com.calnolio.actor.async.Promise<?> loadOperations(
            final ActorApiContext context) {
        // Registers each API method as a remote operation under a fixed key. The keys and the
        // order of the argument reads must match what callers send, since the arguments are read
        // one after the other in parameter order.
        IListBuilder promises = IListBuilder.of();

        // installApp
        promises.inject(context.injectOperation("779,4984/1",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // A null writer is used for operations whose result is Void, so no value is
                    // written back.
                    return CallResult.of(
                            this.installApp(argsReader.readBeamable(InstallationConfiguration.class)),
                            null);
                }
            )
        );

        // uninstallApp
        promises.inject(context.injectOperation("779,4984/2",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.uninstallApp(argsReader.readLong()),
                            null);
                }
            )
        );

        // addIncident
        promises.inject(context.injectOperation("779,4984/13",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.addIncident(argsReader.readLong(), argsReader.readBeamable(Incident.class), argsReader.readString()),
                            null);
                }
            )
        );

        // removeIncident
        promises.inject(context.injectOperation("779,4984/14",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.removeIncident(argsReader.readLong(), argsReader.readBeamable(Incident.class), argsReader.readString()),
                            null);
                }
            )
        );

        // getProperty
        promises.inject(context.injectOperation("779,4984/3/1",
                macroArgs -> {
                    // Property operations go through properties(), which delegates to the
                    // objectbase.
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.properties().getProperty(argsReader.readLong(), argsReader.readString(), argsReader.readString()),
                            YouniversalAppsActor::writePropertyValue);
                }
            )
        );

        // setProperty
        promises.inject(context.injectOperation("779,4984/3/2",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.properties().setProperty(argsReader.readLong(), argsReader.readString(), argsReader.readString(), argsReader.readBeamable(Beamable.class)),
                            null);
                }
            )
        );

        // removeProperty
        promises.inject(context.injectOperation("779,4984/3/3",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.properties().removeProperty(argsReader.readLong(), argsReader.readString(), argsReader.readString()),
                            null);
                }
            )
        );

        // removeNamespace
        promises.inject(context.injectOperation("779,4984/3/4",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.properties().removeNamespace(argsReader.readLong(), argsReader.readString()),
                            null);
                }
            )
        );

        // enableVirtualProperties
        promises.inject(context.injectOperation("779,4984/3/5",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.properties().enableVirtualProperties(argsReader.readLong()),
                            null);
                }
            )
        );

        // updateApp
        promises.inject(context.injectOperation("779,4984/4",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.updateApp(argsReader.readLong()),
                            null);
                }
            )
        );

        // availableApps
        promises.inject(context.injectOperation("779,4984/6",
                macroArgs -> {
                    // availableApps takes no arguments, so no reader is created.
                    return CallResult.of(
                            this.availableApps(),
                            YouniversalAppsActor::writeAvailableApps);
                }
            )
        );

        // addAppPermission
        promises.inject(context.injectOperation("779,4984/7/1",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.permissions().addAppPermission(argsReader.readLong(), argsReader.readString(), argsReader.readString(), argsReader.readBeamable(PermissionType.class)),
                            null);
                }
            )
        );

        // getPermissionsForApp
        promises.inject(context.injectObserveListOperation("779,4984/7/2",
                macroArgs -> {
                    // Observe operations return the observable list itself, with a per-element
                    // writer for each update.
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return this.permissions().getPermissionsForApp(argsReader.readLong());
                },
                YouniversalAppsActor::writePermission)
        );

        // installedApps
        promises.inject(context.injectObserveListOperation("779,4984/9/1",
                macroArgs -> {
                    return this.appDetails().installedApps();
                },
                YouniversalAppsActor::writeInstalledAppValue)
        );

        // getInstalledApp
        promises.inject(context.injectOperation("779,4984/9/2",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.appDetails().getInstalledApp(argsReader.readLong()),
                            YouniversalAppsActor::writeInstalledAppResult);
                }
            )
        );

        // getIncidents
        promises.inject(context.injectOperation("779,4984/9/3",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.appDetails().getIncidents(argsReader.readLong()),
                            YouniversalAppsActor::writeIncidents);
                }
            )
        );

        // getRunningActors
        promises.inject(context.injectOperation("779,4984/9/4",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.appDetails().getRunningActors(argsReader.readLong()),
                            YouniversalAppsActor::writeRunningActors);
                }
            )
        );

        // isNewMajorVersionAvailable
        promises.inject(context.injectOperation("779,4984/9/5",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.appDetails().isNewMajorVersionAvailable(argsReader.readLong()),
                            YouniversalAppsActor::writeBooleanResult);
                }
            )
        );

        // startDynamicActor
        promises.inject(context.injectOperation("779,4984/10",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    // The parameter is read as nullable, matching startDynamicActor's @Nullable
                    // parameter.
                    return CallResult.of(
                            this.startDynamicActor(argsReader.readLong(), argsReader.readString(), argsReader.readString(), argsReader.readNullable(valueReader -> valueReader.readBeamable(DeeplyImmutableBeamable.class))),
                            null);
                }
            )
        );

        // stopDynamicActor
        promises.inject(context.injectOperation("779,4984/11",
                macroArgs -> {
                    final ArgsReader argsReader = (ArgsReader) macroArgs;
                    return CallResult.of(
                            this.stopDynamicActor(argsReader.readLong(), argsReader.readString(), argsReader.readString()),
                            null);
                }
            )
        );

        // Completes once all operations are registered.
        return promiseOfAll(promises.build());
    }
    
    /**
     * A property may be absent, so the value is written as nullable.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writePropertyValue(final Beamable result,
            final ReturnValueWriter output) throws IOException {
        output.writeNullable(result, ValueWriter::writeBeamable);
    }

    /**
     * Writes the list with writeAppDescriptor for each element.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeAvailableApps(
            final IList<AppDescriptor> result,
            final ReturnValueWriter output) throws IOException {
        output.writeBeamable(result, YouniversalAppsActor::writeAppDescriptor);
    }

    /**
     * Element writer for the observable permission list.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writePermission(
            final ValueWriter output,
            final Permission value) throws IOException {
        output.writeBeamable(value);
    }

    /**
     * Element writer for the observable installed-apps list.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeInstalledAppValue(
            final ValueWriter output,
            final InstalledYouniversalApp value) throws IOException {
        output.writeBeamable(value);
    }

    /**
     * Writes the single app record returned by getInstalledApp.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeInstalledAppResult(
            final InstalledYouniversalApp result,
            final ReturnValueWriter output) throws IOException {
        output.writeBeamable(result);
    }

    /**
     * Writes the list with writeIncident for each element.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeIncidents(
            final IList<Incident> result,
            final ReturnValueWriter output) throws IOException {
        output.writeBeamable(result, YouniversalAppsActor::writeIncident);
    }

    /**
     * Writes the list with writeRunningActor for each element.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeRunningActors(
            final RList<RunningActor> result,
            final ReturnValueWriter output) throws IOException {
        output.writeBeamable(result, YouniversalAppsActor::writeRunningActor);
    }

    /**
     * Writes the result of isNewMajorVersionAvailable.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeBooleanResult(
            final Boolean result,
            final ReturnValueWriter output) throws IOException {
        output.writeBoolean(result);
    }

    /**
     * Element writer used by writeAvailableApps.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeAppDescriptor(
            final ValueWriter output,
            final AppDescriptor value) throws IOException {
        output.writeBeamable(value);
    }

    /**
     * Element writer used by writeIncidents.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeIncident(
            final ValueWriter output,
            final Incident value) throws IOException {
        output.writeBeamable(value);
    }

    /**
     * Element writer used by writeRunningActors.
     */
    @GeneratedBySuperJava
    @SuppressWarnings({"unused", "unchecked"})
    private static void writeRunningActor(
            final ValueWriter output,
            final RunningActor value) throws IOException {
        output.writeBeamable(value);
    }

}

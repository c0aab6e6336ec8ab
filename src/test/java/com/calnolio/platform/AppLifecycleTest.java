/*
 * Runs the install, uninstall, update, restart and stop flows of the platform against the test
 * apps, using the members inherited from PlatformTestBase. The static helpers rebuild the
 * addresses where the tests expect components and workers, and the exact Events.LOG lines they
 * should write, so each test compares whole logs and registry contents.
 */
package com.calnolio.platform;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Stage;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.io.Uri;
import com.calnolio.platform.runtime.underthehood.YouniversalAppObjectbase;
import com.calnolio.platform.runtime.underthehood.YouniversalObjectbaseRegistry;
import com.calnolio.platform_api.PlatformUtils;
import com.calnolio.testapp.EchoApi;
import com.calnolio.testapp.Events;
import com.calnolio.testapp.Label;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.calnolio.actor.async.Failure.Reason.BAD_REQUEST;
import static com.calnolio.actor.async.Failure.Reason.ERROR;
import static com.calnolio.actor.async.Failure.Reason.NOT_FOUND;
import static com.calnolio.testapp.TestApps.CHANGING;
import static com.calnolio.testapp.TestApps.FULL;
import static com.calnolio.testapp.TestApps.MISSING_CLASS;
import static com.calnolio.testapp.TestApps.TWO_WORKERS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppLifecycleTest extends PlatformTestBase {
    static final AppVersion V1 = AppVersion.of(1, 0, 0);

    static ActorAddress address(String appId, long rootId, String componentId) {
        // Builds the app prefix under (PLATFORM_ID, "Apps") from the app id and root id, then adds
        // the component id.
        return PlatformUtils.computeActorAddressPrefixForApp(ActorAddress.of(PLATFORM_ID, "Apps"), Uri.of(appId), rootId).actorAddressOf(componentId);
    }

    static String mainStarted(String appId, long rootId) {
        // Only FULL has a store component, so only its main actor sees a store address; other apps
        // log "store=null".
        return "main started " + address(appId, rootId, "main") + " store=" + (appId.equals(FULL) ? address(appId, rootId, "store") : null);
    }

    static ActorAddress workerAddress(long rootId) {
        // Workers are expected under the namespace PLATFORM_ID/Workers/<rootId> with the id "w1".
        return ActorAddress.of(PLATFORM_ID + "/Workers/" + rootId, "w1");
    }

    static String echo(long rootId) {
        return await(EchoApi.of(workerAddress(rootId)).echo("hi"));
    }

    static Actor actorAt(ActorAddress address) {
        final Actor[] actor = new Actor[1];
        // Reads Actor.current() from inside whatever actor runs at that address.
        Stage.runAt(address, () -> actor[0] = Actor.current());
        return actor[0];
    }

    static String objectbasePath(YouniversalObjectbaseRegistry registry, ActorAddress address) {
        // A linear scan of the registry that returns null when no objectbase runs at the address;
        // the null assertions depend on this.
        for (YouniversalAppObjectbase objectbase : registry.getObjectbases()) {
            if (objectbase.getRunningActor().actorAddress().equals(address)) {
                return objectbase.getSubPath().toString();
            }
        }
        return null;
    }

    List<String> installed() {
        return await(api.appDetails().installedApps()).stream()
                .map(app -> app.appRootObjectId() + " " + app.appVersion() + (app.isBroken() ? " broken" : "")).sorted().toList();
    }

    @Test
    void installStoresTheAppRunsItsScriptAndStartsItsComponents() {
        await(install(FULL, 42, V1, IMap.of("greeting", new Label("hi"))));

        assertEquals(List.of("42 1.0.0"), installed());
        // The install script logs before main starts. The greeting label prints as Label[text=hi].
        assertEquals(List.of("install 42 greeting=Label[text=hi]", mainStarted(FULL, 42)), Events.LOG);
        // The objectbase sub-path is apps/<id host>/<id path>/<root id>/<component id>.
        assertEquals("apps/calnolio.test/full/42/store", objectbasePath(platform.objectbaseRegistry, address(FULL, 42, "store")));
        assertTrue(Files.exists(dataDirectory.resolve("apps/calnolio.test/full/42/store/store.objectbase")));
    }

    @Test
    void aFailedInstallationIsUndoneAndTheCallerGetsTheFirstFailure() {
        // Three failures in turn: a missing class gives ERROR; the "fail" parameter fails the
        // script with its message; a parameter named appBaseDir, the context key the objectbase
        // tracker reads, gives BAD_REQUEST.
        assertEquals(ERROR, failure(install(MISSING_CLASS, 1, V1)).reason());
        assertEquals("install script failed", failure(install(FULL, 3, V1, IMap.of("fail", new Label("x")))).message());
        assertEquals(BAD_REQUEST, failure(install(FULL, 4, V1, IMap.of("appBaseDir", new Label("x")))).reason());

        assertEquals(List.of(), installed());
        // Only root 3 reached its install script; the other two failed before any script ran.
        assertEquals(List.of("install 3 greeting=null"), Events.LOG);
    }

    @Test
    void installingAnInstalledIdAgainIsUndoneAndTheRecordsAgreeAcrossARestart() throws IOException {
        await(install(FULL, 7, V1));
        // The second install of root 7 fails. The next assertions show that afterwards no app is
        // listed at all, not even the first root 7, and that this still holds after a restart.
        assertTrue(failure(install(FULL, 7, V1)).message().contains("Key 7 is already present"));

        assertEquals(List.of(), installed());
        assertEquals(BAD_REQUEST, failure(api.appDetails().getInstalledApp(7)).reason());
        restart();
        assertEquals(List.of(), installed());
    }

    @Test
    void uninstallRemovesTheRecordAndStopsTheComponentsObjectbaseAndWorkers() {
        await(install(FULL, 42, V1));
        // Calling echo here starts a worker, so the uninstall has a worker to stop.
        echo(42);
        await(api.uninstallApp(42));

        assertEquals(List.of(), installed());
        assertEquals("main stopped " + address(FULL, 42, "main"), Events.LOG.get(Events.LOG.size() - 1));
        assertNull(objectbasePath(platform.objectbaseRegistry, address(FULL, 42, "store")));
        // NOT_FOUND shows the worker is gone and is not started again for an uninstalled app.
        assertEquals(NOT_FOUND, failure(EchoApi.of(workerAddress(42)).echo("hi")).reason());
    }

    @Test
    void updateAppliesEachNewerMajorInOrderAndTheNextStartStartsTheApp() throws IOException {
        await(install(FULL, 42, V1));
        // Clearing the log leaves only the events of the update.
        Events.LOG.clear();
        await(api.updateApp(42));

        final String stopped = "main stopped " + address(FULL, 42, "main");
        // Each major step stops main, starts it again, and then runs the update script with the
        // old version: first 1.0.0 to 2.0.0, then 2.0.0 to 3.0.0.
        assertEquals(List.of(stopped, mainStarted(FULL, 42), "update from 1.0.0", stopped, mainStarted(FULL, 42), "update from 2.0.0"), Events.LOG);
        assertEquals(List.of("42 3.0.0"), installed());
        // Once the app is at 3.0.0 there is no newer major, so a further update is a bad request.
        assertEquals(BAD_REQUEST, failure(api.updateApp(42)).reason());
        restart();
        assertEquals(List.of("42 3.0.0"), installed());
        assertEquals(mainStarted(FULL, 42), Events.LOG.get(Events.LOG.size() - 1));
    }

    @Test
    void startStartsAnAppAtTheLatestVersionOfItsMajorWithANewerDescriptor() throws IOException {
        // The app is installed at 0.1.0 and restarted with the descriptor at 1.1.0. The record
        // then shows 1.0.0, while the descriptor reports 1.1.0.
        await(install(CHANGING, 1, AppVersion.of(0, 1, 0)));
        stopPlatform();
        System.setProperty("testapp.changing.version", "1.1.0");
        platform = Platform.start(dataDirectory, PLATFORM_ID);

        assertEquals(List.of("1 1.0.0"), installed());
        assertEquals(AppVersion.of(1, 1, 0), await(api.appDetails().getInstalledApp(1)).appDescriptor().getVersion());
        assertEquals(mainStarted(CHANGING, 1), Events.LOG.get(Events.LOG.size() - 1));
    }

    @Test
    void appsThatFailToStartOrLostTheirDescriptorAreMarkedBrokenAndSkipped() throws IOException {
        final String gone = "app://calnolio.test/gone";
        stopPlatform();
        // App 9 is installed under this id through the Changing descriptor. The test expects it to
        // be listed as broken after the restart.
        System.setProperty("testapp.changing.id", gone);
        platform = Platform.start(dataDirectory, PLATFORM_ID);
        await(install(gone, 9, V1));
        await(install(FULL, 7, V1));
        await(install(FULL, 8, V1));
        stopPlatform();
        // The blocker occupies the address of app 7's main actor, so starting app 7 fails during
        // the restart. The finally block stops the blocker even if the restart throws.
        final Actor blocker = new Actor(address(FULL, 7, "main"), "blocker") {
        };
        await(Stage.startActor(blocker));
        Events.LOG.clear();
        try {
            restart();
        } finally {
            await(Stage.stopActor(blocker));
        }

        assertEquals(List.of("7 1.0.0 broken", "8 1.0.0", "9 1.0.0 broken"), installed());
        // The broken app 7 has no registered store objectbase.
        assertNull(objectbasePath(platform.objectbaseRegistry, address(FULL, 7, "store")));
        restart();
        // Only app 8's main appears in the log: once at the first restart, then stopped and
        // started at the second. App 7 stays skipped even though the blocker is gone.
        assertEquals(List.of(mainStarted(FULL, 8), "main stopped " + address(FULL, 8, "main"), mainStarted(FULL, 8)), Events.LOG);
    }

    @Test
    void stopUnloadsEveryComponentWhenOneFailsThenTheObjectbaseActor() {
        await(install(FULL, 42, V1));
        echo(42);
        // main is stopped by hand first, so unloading it during the platform stop fails. The test
        // then checks that the stop still unloads the store, the worker and the apps' objectbase
        // actor.
        await(Stage.stopActor(actorAt(address(FULL, 42, "main"))));
        final YouniversalObjectbaseRegistry registry = platform.objectbaseRegistry;
        stopPlatform();

        assertNull(objectbasePath(registry, address(FULL, 42, "store")));
        assertFalse(Stage.runningActors().contains(workerAddress(42)));
        // The apps actor's own objectbase runs at its child address "ObjectbaseActor".
        assertFalse(Stage.runningActors().contains(ActorAddress.of(PLATFORM_ID, "YouniversalAppsActor").actorAddressOf("ObjectbaseActor")));
    }

    @Test
    void workersStartOnDemandInTheirAppsContextAndASecondTypeForTheSameApiIsRefused() {
        await(install(FULL, 42, V1));
        assertEquals("hi from app 42", echo(42));
        // After the running worker is stopped, the next echo call starts a new worker in the same
        // app context.
        await(Stage.stopActor(actorAt(workerAddress(42))));
        assertEquals("hi from app 42", echo(42));

        // The refusal is checked twice, so a failed attempt must not change the outcome of the
        // next one.
        for (int attempt = 0; attempt < 2; attempt++) {
            assertTrue(failure(install(TWO_WORKERS, 5, V1)).message().contains("SecondEchoWorker"));
        }
    }
}

/*
 * Exercises dynamic actors, incidents and the detail queries of the apps actor, always against the
 * full test app installed as root 42. Incidents are read in two ways: through the apps API, and
 * directly from the apps actor's objectbase by incident type. insideApp runs a call as the app's
 * main actor, so that Context lookups resolve to the app's own context.
 */
package com.calnolio.platform;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Stage;
import com.calnolio.actor.async.Failure.Reason;
import com.calnolio.actor.async.Promise;
import com.calnolio.api.dynamic.DynamicActorAccess;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.io.Uri;
import com.calnolio.file.DirectoryPath;
import com.calnolio.platform.model._internal.YouniversalAppsObjectbaseApi;
import com.calnolio.platform.model.incidents.ComponentObjectbaseIncident;
import com.calnolio.platform.model.incidents.DynamicActorIncident;
import com.calnolio.platform.model.incidents.PermissionIncident;
import com.calnolio.platform.runtime.underthehood.YouniversalAppObjectbase;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.PlatformUtils;
import com.calnolio.platform_api.details.RunningActor;
import com.calnolio.platform_api.incident.CoreIncidents;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.permission.Permission;
import com.calnolio.testapp.Events;
import com.calnolio.testapp.Label;
import com.calnolio.testapp.TestApps;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DynamicActorsIncidentsAndDetailsTest extends PlatformTestBase {
    static final long APP = 42;
    static final AppVersion V1 = AppVersion.of(1, 0, 0);
    /**
     * Reaches the apps actor's objectbase at its child address "ObjectbaseActor"; the incidents
     * helper reads by type through this proxy.
     */
    final YouniversalAppsObjectbaseApi objectbase = YouniversalAppsObjectbaseApi.of(ActorAddress.of(PLATFORM_ID, "YouniversalAppsActor").actorAddressOf("ObjectbaseActor"));

    static ActorAddress address(String componentId) {
        // The address of a component of app 42 of the full app; dynamic instances sit one level
        // below their component's address.
        return PlatformUtils.computeActorAddressPrefixForApp(ActorAddress.of(PLATFORM_ID, "Apps"), Uri.of(TestApps.FULL), APP).actorAddressOf(componentId);
    }

    static String started(String actorId, String label) {
        // For example, started("a1", "x") is the line DynamicCounter logs for the child a1 under
        // the dynamic component, ending in Label[text=x].
        return "dynamic started " + address("dynamic").actorAddressOf(actorId) + " " + new Label(label);
    }

    static boolean running(ActorAddress address) {
        return Stage.runningActors().stream().anyMatch(address::equals);
    }

    /** Runs the call as the app's "main" actor and gives its promise. */
    static <T> Promise<T> insideApp(Supplier<Promise<T>> call) {
        // The promise is created inside the main actor and handed out through the array. The cast
        // back to Promise<T> is unchecked.
        final Object[] promise = new Object[1];
        Stage.runAt(address("main"), () -> promise[0] = call.get());
        return (Promise<T>) promise[0];
    }

    IList<Incident> incidents(CoreIncidents type) {
        return await(objectbase.getIncidents(APP, type));
    }

    @Test
    void startDynamicActorStartsBothDynamicKindsWithTheParameter() {
        await(install(TestApps.FULL, APP, V1));
        // Both dynamic kinds are started. Each start records a DYNAMIC incident holding the
        // component, the instance id and the parameter, in start order.
        await(api.startDynamicActor(APP, "dynamic", "a1", new Label("x")));
        await(api.startDynamicActor(APP, "dynamicstore", "s1", new Label("y")));

        assertTrue(Events.LOG.contains(started("a1", "x")));
        assertTrue(running(address("dynamicstore").actorAddressOf("s1")));
        assertEquals(IList.of(new DynamicActorIncident("dynamic", "a1", new Label("x")), new DynamicActorIncident("dynamicstore", "s1", new Label("y"))),
                incidents(CoreIncidents.DYNAMIC));
    }

    @Test
    void startDynamicActorRefusesARunningIdAnUnknownComponentAndAComponentThatIsNotDynamic() {
        await(install(TestApps.FULL, APP, V1));
        await(api.startDynamicActor(APP, "dynamic", "a1", new Label("x")));

        // A running id gives BAD_REQUEST, an unknown component gives NOT_FOUND, and the
        // non-dynamic main component gives BAD_REQUEST. Only the one successful start leaves an
        // incident.
        assertEquals(Reason.BAD_REQUEST, failure(api.startDynamicActor(APP, "dynamic", "a1", new Label("other"))).reason());
        assertEquals(Reason.NOT_FOUND, failure(api.startDynamicActor(APP, "nosuch", "a2", null)).reason());
        assertEquals(Reason.BAD_REQUEST, failure(api.startDynamicActor(APP, "main", "a3", null)).reason());
        assertEquals(1, incidents(CoreIncidents.DYNAMIC).size());
    }

    @Test
    void stopDynamicActorStopsItForGoodAndASecondStopIsNotFound() throws Exception {
        await(install(TestApps.FULL, APP, V1));
        await(api.startDynamicActor(APP, "dynamic", "a1", new Label("x")));
        await(api.startDynamicActor(APP, "dynamicstore", "s1", new Label("y")));
        // The restart comes between starting and stopping, so the stops act on instances the
        // platform still knows about after a restart.
        restart();
        await(api.stopDynamicActor(APP, "dynamic", "a1"));
        await(api.stopDynamicActor(APP, "dynamicstore", "s1"));

        assertTrue(Events.LOG.contains("dynamic stopped " + address("dynamic").actorAddressOf("a1")));
        assertFalse(running(address("dynamicstore").actorAddressOf("s1")));
        assertEquals(IList.of(), incidents(CoreIncidents.DYNAMIC));
        assertEquals(Reason.NOT_FOUND, failure(api.stopDynamicActor(APP, "dynamic", "a1")).reason());
        Events.LOG.clear();
        // After a stop and another restart, neither instance is started again.
        restart();
        assertFalse(Events.LOG.contains(started("a1", "x")));
        assertFalse(running(address("dynamicstore").actorAddressOf("s1")));
    }

    @Test
    void anAppStartsAndStopsItsOwnDynamicActorThroughDynamicActorAccess() {
        await(install(TestApps.FULL, APP, V1));
        // This app-facing call takes the actor id first and the component id second, the reverse
        // of the apps API.
        await(insideApp(() -> Context.get(DynamicActorAccess.class).startDynamicActor("a1", "dynamic", new Label("x"))));
        assertTrue(Events.LOG.contains(started("a1", "x")));

        await(insideApp(() -> Context.get(DynamicActorAccess.class).stopDynamicActor("a1", "dynamic")));
        assertFalse(running(address("dynamic").actorAddressOf("a1")));
        assertEquals(IList.of(), incidents(CoreIncidents.DYNAMIC));
    }

    @Test
    void incidentsAreAddedRemovedAndListedGroupedByTypeWithTheObjectbaseComponentsFirst() {
        await(install(TestApps.FULL, APP, V1));
        final Incident permission = new PermissionIncident(new Permission("ns", "read", PermissionType.READ));
        final Incident dynamic = new DynamicActorIncident("dynamic", "a1", null);
        final Incident extra = new ComponentObjectbaseIncident("extra");
        final Incident store = new ComponentObjectbaseIncident("store");
        await(api.addIncident(APP, permission, "added"));
        await(api.addIncident(APP, dynamic, "added"));
        await(api.addIncident(APP, extra, "added"));

        // store is listed although only three incidents were added: the install added its
        // objectbase incident. The listing groups incidents by type, with objectbase incidents
        // first, then dynamic, then permission, even though the permission was added first.
        assertEquals(IList.of(store, extra, dynamic, permission), await(api.appDetails().getIncidents(APP)));
        assertEquals(IList.of(store, extra), incidents(CoreIncidents.OBJECTBASE));
        await(api.removeIncident(APP, extra, "removed"));
        assertEquals(IList.of(store, dynamic, permission), await(api.appDetails().getIncidents(APP)));
    }

    @Test
    void incidentsDescribeThemselvesInEnglishWithTheirValues() {
        // The English texts embed the values. A permission's technical name is its namespace and
        // name joined by a dot, here "ns.read".
        assertEquals("Objectbase actor defined by component 'store'", new ComponentObjectbaseIncident("store").getDescription("en"));
        assertEquals("Dynamic instantiation of an actor from the component 'dynamic' with the identifier 'a1'",
                new DynamicActorIncident("dynamic", "a1", null).getDescription("en"));
        assertEquals("Permission 'read' with technical name 'ns.read'",
                new PermissionIncident(new Permission("ns", "read", PermissionType.READ)).getDescription("en"));
    }

    @Test
    void undoingAComponentObjectbaseIncidentUnregistersThatComponentsObjectbase() {
        await(install(TestApps.FULL, APP, V1));
        final YouniversalAppObjectbase registered = registeredObjectbase(address("store"));

        // Undoing the store's objectbase incident, with a null argument and inside the app's
        // context, removes that objectbase from the registry.
        await(insideApp(() -> new ComponentObjectbaseIncident("store").undo(null)));
        assertNull(registeredObjectbase(address("store")));
        // back again, so that the platform's stop can unregister it as it stops the app
        platform.objectbaseRegistry.registerObjectbase(registered.getRunningActor(), DirectoryPath.of(dataDirectory.resolve(registered.getSubPath().toString())));
    }

    /**
     * Like objectbasePath in AppLifecycleTest, but it returns the registry entry itself, or null
     * when none runs at the address.
     */
    YouniversalAppObjectbase registeredObjectbase(ActorAddress address) {
        for (YouniversalAppObjectbase objectbase : platform.objectbaseRegistry.getObjectbases()) {
            if (objectbase.getRunningActor().actorAddress().equals(address)) {
                return objectbase;
            }
        }
        return null;
    }

    @Test
    void getRunningActorsListsTheActorComponentsOfAnAppAndNoneForAnAppWithoutAny() {
        await(install(TestApps.FULL, APP, V1));
        await(api.startDynamicActor(APP, "dynamic", "a1", new Label("x")));

        // Compared as sets, so the order does not matter. The dynamic instance is listed under its
        // component id "dynamic".
        assertEquals(Set.of(new RunningActor(address("main"), "main"), new RunningActor(address("store"), "store"),
                        new RunningActor(address("dynamic").actorAddressOf("a1"), "dynamic")),
                await(api.appDetails().getRunningActors(APP)).stream().collect(Collectors.toSet()));
        // An unknown root gives an empty list, not a failure.
        assertEquals(IList.of(), await(api.appDetails().getRunningActors(7)));
    }

    @Test
    void installedAppsObservedBeforeAnInstallShowsTheAppThatGetInstalledAppGives() {
        // The list is taken before the install, and the assertions below expect it to contain the
        // installed app afterwards.
        final RList<InstalledYouniversalApp> observed = await(api.appDetails().installedApps());
        await(install(TestApps.FULL, APP, V1));

        final InstalledYouniversalApp app = await(api.appDetails().getInstalledApp(APP));
        assertEquals(new InstalledYouniversalApp(APP, descriptor(TestApps.FULL), V1, false), app);
        assertEquals(IList.of(app), observed);
        // The result is unused; the call only has to fail for the unknown root 7.
        failure(api.appDetails().getInstalledApp(7));
    }

    @Test
    void isNewMajorVersionAvailableOnlyBelowTheDescriptorsMajor() {
        await(install(TestApps.FULL, APP, V1));
        await(install(TestApps.CHANGING, 43, V1));

        // The full app is installed at 1.0.0 below its descriptor's major 3, so a new major is
        // available. The changing app is expected to share its descriptor's major, so none is.
        assertTrue(await(api.appDetails().isNewMajorVersionAvailable(APP)));
        assertFalse(await(api.appDetails().isNewMajorVersionAvailable(43)));
    }

    @Test
    void availableAppsAreTheDescriptorsThatTheAppModulesProvide() {
        final IList<AppDescriptor> available = await(api.availableApps());

        // The four ids are the four nested descriptor services of TestApps.
        assertEquals(Set.of(TestApps.FULL, TestApps.MISSING_CLASS, TestApps.TWO_WORKERS, TestApps.CHANGING),
                available.stream().map(descriptor -> descriptor.getAppId().value).collect(Collectors.toSet()));
        assertTrue(available.contains(new TestApps.Full().providedAppDescriptor()));
    }
}

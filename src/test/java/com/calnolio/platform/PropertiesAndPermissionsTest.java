/*
 * Checks app properties and permissions through the platform API and from inside an installed app.
 * Properties are addressed by app root object id, namespace and key; an id needs an installed app
 * or enabled virtual properties. Virtual properties set before installation carry over to the app
 * installed under the same id. fromApp runs a call with the app's main actor current and gets the
 * property store of namespace "ns", so its keys match the API's (42, "ns", key). Adding a
 * permission stores an incident and a log entry and updates a list fetched earlier; adding it
 * twice is a CONFLICT and changes nothing.
 */
package com.calnolio.platform;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Stage;
import com.calnolio.actor.async.Failure.Reason;
import com.calnolio.actor.async.Promise;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.api.propertystore.PropertyStore;
import com.calnolio.api.propertystore.PropertyStoreAccess;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base_context.Context;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.io.Uri;
import com.calnolio.platform.model.incidents.PermissionIncident;
import com.calnolio.platform_api.LogEntry;
import com.calnolio.platform_api.PlatformUtils;
import com.calnolio.platform_api.Properties;
import com.calnolio.platform_api.permission.Permission;
import com.calnolio.testapp.Label;
import com.calnolio.testapp.TestApps;

import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PropertiesAndPermissionsTest extends PlatformTestBase {
    static final AppVersion V1 = AppVersion.of(1, 0, 0);
    /**
     * Taken from api, which is built from the platform id, so it works for the platform started
     * before each test.
     */
    final Properties properties = api.properties();

    @Test
    void propertiesAreSetReadAndRemovedByIdNamespaceAndKey() {
        await(install(TestApps.FULL, 42, V1));
        await(properties.setProperty(42, "ns", "a", new Label("A")));
        await(properties.setProperty(42, "ns", "b", new Label("B")));
        assertEquals(new Label("A"), await(properties.getProperty(42, "ns", "a")));
        await(properties.removeProperty(42, "ns", "a"));
        // Removing one key leaves the others in the namespace.
        assertNull(await(properties.getProperty(42, "ns", "a")));
        assertEquals(new Label("B"), await(properties.getProperty(42, "ns", "b")));
        await(properties.removeNamespace(42, "ns"));
        assertNull(await(properties.getProperty(42, "ns", "b")));
        // An unknown namespace of an existing app reads as null, not as a failure.
        assertNull(await(properties.getProperty(42, "other", "a")));
    }

    @Test
    void anIdWithNeitherAppNorVirtualPropertiesIsNotFound() {
        // Id 7 has no app and no virtual properties, so the read fails with NOT_FOUND instead of
        // returning null.
        assertEquals(Reason.NOT_FOUND, failure(properties.getProperty(7, "ns", "a")).reason());
    }

    @Test
    void virtualPropertiesMoveOntoTheAppInstalledUnderTheirId() {
        // Lets id 42 hold properties before any app is installed under it.
        await(properties.enableVirtualProperties(42));
        await(properties.setProperty(42, "ns", "a", new Label("A")));
        assertEquals(new Label("A"), await(properties.getProperty(42, "ns", "a")));
        await(install(TestApps.FULL, 42, V1));
        assertEquals(new Label("A"), await(properties.getProperty(42, "ns", "a")));
        // Once an app owns id 42, enabling virtual properties for it again is a BAD_REQUEST.
        assertEquals(Reason.BAD_REQUEST, failure(properties.enableVirtualProperties(42)).reason());
    }

    @Test
    void anAppUsesItsOwnPropertiesThroughItsPropertyStore() {
        await(install(TestApps.FULL, 42, V1));
        // The app's store for "ns" writes to the same place the API reads as (42, "ns", "a").
        await(fromApp(store -> store.setProperty("a", new Label("A"))));
        assertEquals(new Label("A"), await(properties.getProperty(42, "ns", "a")));
        assertEquals(new Label("A"), await(fromApp(store -> store.getProperty("a"))));
        await(fromApp(store -> store.removeProperty("a")));
        assertNull(await(properties.getProperty(42, "ns", "a")));
        await(properties.setProperty(42, "ns", "b", new Label("B")));
        // PropertyStore::remove clears the whole "ns" namespace, including "b", which was set
        // through the platform API.
        await(fromApp(PropertyStore::remove));
        assertNull(await(properties.getProperty(42, "ns", "b")));
    }

    @Test
    void stringPropertiesOfAnAppAreBadRequests() {
        await(install(TestApps.FULL, 42, V1));
        assertEquals(Reason.BAD_REQUEST, failure(fromApp(store -> store.getStringProperty("a"))).reason());
        // Both reading and writing a plain string fail, while Label values are accepted.
        assertEquals(Reason.BAD_REQUEST, failure(fromApp(store -> store.setProperty("a", "text"))).reason());
    }

    @Test
    void aPermissionIsStoredWithItsIncidentAndALogEntryAndShowsInTheObservedList() throws Exception {
        await(install(TestApps.FULL, 42, V1));
        // Fetched before the permission is added; the later comparisons show this list follows
        // changes made afterwards.
        final RList<Permission> observed = await(api.permissions().getPermissionsForApp(42));
        await(api.permissions().addAppPermission(42, "ns", "read", PermissionType.READ));
        final Permission permission = new Permission("ns", "read", PermissionType.READ);
        assertEquals(List.of(permission), observed.stream().toList());
        // Exactly one incident equal to the permission's PermissionIncident.
        assertEquals(1, await(api.appDetails().getIncidents(42)).stream().filter(new PermissionIncident(permission)::equals).count());
        final List<LogEntry> log = PersistenceTest.log(42);
        // The newest log entry names the permission and the app id "full".
        assertEquals("Created permission read for full.", log.get(log.size() - 1).message());
        // Adding the same permission again is a CONFLICT and adds no list element, incident or log
        // entry, as the next two lines check.
        assertEquals(Reason.CONFLICT, failure(api.permissions().addAppPermission(42, "ns", "read", PermissionType.READ)).reason());
        assertEquals(List.of(permission), observed.stream().toList());
        assertEquals(log, PersistenceTest.log(42));
    }

    /** Calls the property store of namespace "ns" as the app's main actor. */
    private <T> Promise<T> fromApp(Function<PropertyStore, Promise<T>> call) {
        // The main actor's address is the app's prefix under the platform's "Apps" address, built
        // from the app URI and id 42, plus "main".
        final ActorAddress main = PlatformUtils.computeActorAddressPrefixForApp(ActorAddress.of(PLATFORM_ID, "Apps"), Uri.of(TestApps.FULL), 42).actorAddressOf("main");
        final Object[] result = new Object[1];
        // runAt makes the main actor current, so Context.get finds that app's own
        // PropertyStoreAccess; the promise leaves the lambda through the array.
        Stage.runAt(main, () -> result[0] = call.apply(Context.get(PropertyStoreAccess.class).getPropertyStore("ns")));
        @SuppressWarnings("unchecked") final Promise<T> promise = (Promise<T>) result[0];
        return promise;
    }
}

/*
 * Checks that the platform's stored state survives a stop and start on the same data directory,
 * and that the incident and process-log types beam through agents and read back equal. The restart
 * test builds state through the platform API, snapshots apps, incidents and the app log, restarts
 * through the base class and compares each snapshot with what the platform then reports. roundTrip
 * beams in binary with the newest settings, materializes the bytes and checks that the copy beams
 * to the same bytes. log reaches into private fields of the objectbase actor, and
 * PropertiesAndPermissionsTest uses it too.
 */
package com.calnolio.platform;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Stage;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.platform.model.YouniversalApp;
import com.calnolio.platform.model.YouniversalAppRoot;
import com.calnolio.platform.model._internal.YouniversalAppsObjectbaseApi;
import com.calnolio.platform.model.incidents.ComponentObjectbaseIncident;
import com.calnolio.platform.model.incidents.DynamicActorIncident;
import com.calnolio.platform.model.incidents.PermissionIncident;
import com.calnolio.platform.runtime._internal.YouniversalAppsObjectbaseActor;
import com.calnolio.platform.runtime._processlogger.LogEntryItem;
import com.calnolio.platform.runtime._processlogger.TextItem;
import com.calnolio.platform.runtime._processlogger.TimeItem;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.LogEntry;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.permission.Permission;
import com.calnolio.platform_api.processlogger.EntryType;
import com.calnolio.testapp.Events;
import com.calnolio.testapp.Label;
import com.calnolio.testapp.TestApps;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PersistenceTest extends PlatformTestBase {
    static final AppVersion V1 = AppVersion.of(1, 0, 0);
    /**
     * Child "ObjectbaseActor" of the platform's "YouniversalAppsActor"; markAppAsBroken and log
     * both reach the actor through this address.
     */
    static final ActorAddress OBJECTBASE = ActorAddress.of(PLATFORM_ID, "YouniversalAppsActor").actorAddressOf("ObjectbaseActor");
    /**
     * Equals what addAppPermission(42, "ns", "read", READ) stores, so comparing with it checks
     * namespace, name and type together.
     */
    static final Permission READ = new Permission("ns", "read", PermissionType.READ);

    @Test
    void appsPropertiesPermissionsIncidentsAndLogAreTheSameAfterARestart() throws Exception {
        await(install(TestApps.FULL, 42, V1));
        await(install(TestApps.CHANGING, 43, V1));
        // Marks app 43 broken through the objectbase API itself; the check below takes the second
        // listed app to be 43.
        await(YouniversalAppsObjectbaseApi.of(OBJECTBASE).markAppAsBroken(await(api.appDetails().getInstalledApp(43))));
        await(api.properties().setProperty(42, "ns", "a", new Label("A")));
        await(api.permissions().addAppPermission(42, "ns", "read", PermissionType.READ));
        // Starts dynamic actor "d1" with label D, and the restart starts it once more.
        await(api.startDynamicActor(42, "dynamic", "d1", new Label("D")));
        // Snapshots are taken before the restart so the later comparisons show what was read back
        // from disk, not what stayed in memory.
        final List<InstalledYouniversalApp> apps = await(api.appDetails().installedApps()).stream().toList();
        final List<Incident> incidents = await(api.appDetails().getIncidents(42)).stream().toList();
        final List<LogEntry> log = log(42);
        assertTrue(apps.get(1).isBroken());
        restart();

        // Compared as ordered lists, so the apps must also come back in the same order.
        assertEquals(apps, await(api.appDetails().installedApps()).stream().toList());
        for (InstalledYouniversalApp app : apps) {
            assertEquals(app, await(api.appDetails().getInstalledApp(app.appRootObjectId())));
        }
        assertEquals(new Label("A"), await(api.properties().getProperty(42, "ns", "a")));
        assertEquals(List.of(READ), await(api.permissions().getPermissionsForApp(42)).stream().toList());
        assertEquals(incidents, await(api.appDetails().getIncidents(42)).stream().toList());
        assertEquals(log, log(42));
        assertEquals(2, Events.LOG.stream().filter(event -> event.startsWith("dynamic started") && event.endsWith(new Label("D").toString())).count());
    }

    @Test
    void everyAgentDefinedTypeReadsBackEqualToWhatWasWritten() throws Exception {
        final DynamicActorIncident dynamic = new DynamicActorIncident("dynamic", "d1", new Label("D"));
        // The last incident has a null label, which covers a null field through the agent.
        for (Incident incident : List.of(new PermissionIncident(READ), new ComponentObjectbaseIncident("store"), dynamic, new DynamicActorIncident("dynamic", "d2", null))) {
            assertEquals(incident, roundTrip(incident));
        }
        // Log items are not compared with equals; the byte check inside roundTrip is their only
        // test, with null and non-null details both covered.
        roundTrip(new LogEntryItem(ProcessLogLevel.INFO, "text", null));
        roundTrip(new LogEntryItem(ProcessLogLevel.ERROR, "text", "details"));
        roundTrip(new TextItem(EntryType.PROGRESS, "half"));
        roundTrip(new TimeItem(EntryType.SUB_PROCESS, "sub", ProcessLoggerTest.T1));
    }

    /** Beams the value and materializes it again: the copy beams to the same bytes. */
    @SuppressWarnings("unchecked")
    private static <T extends Beamable> T roundTrip(T value) throws IOException {
        final TransporterSettings settings = TransporterSettings.ofNewestVersion(TransporterSettings.Encoding.BINARY);
        final byte[] beamed = Scotty.beam(settings, value);
        // ISO_8859_1 maps each byte to exactly one char, so the search runs over the raw bytes;
        // finding the class name there would mean the value was not written through its agent.
        assertFalse(new String(beamed, StandardCharsets.ISO_8859_1).contains(value.getClass().getName()), "written through its agent");
        final T copy = (T) Scotty.materialize(beamed, value.getClass());
        assertNotSame(value, copy);
        // Equal bytes on the second beam show that materializing lost no field the agent writes.
        assertArrayEquals(beamed, Scotty.beam(settings, copy));
        return copy;
    }

    /** The log of the app as the platform's objectbase actor keeps it. */
    @SuppressWarnings("unchecked")
    static List<LogEntry> log(long appRootObjectId) throws ReflectiveOperationException {
        // The lambda cannot assign a local, so the actor is passed out through a one-element
        // array.
        final Object[] actor = new Object[1];
        // runAt runs the lambda with the objectbase actor current, so Actor.current() returns that
        // actor.
        Stage.runAt(OBJECTBASE, () -> actor[0] = Actor.current());
        final Field root = YouniversalAppsObjectbaseActor.class.getDeclaredField("root");
        final Field log = YouniversalApp.class.getDeclaredField("log");
        root.setAccessible(true);
        log.setAccessible(true);
        // root.getNode(id) gives the app's YouniversalApp, and its private log is copied with
        // stream().toList(), so the result is a snapshot that later entries do not change.
        return ((RList<LogEntry>) log.get(((YouniversalAppRoot) root.get(actor[0])).getNode(appRootObjectId))).stream().toList();
    }
}

/*
 * Builds the app descriptors the tests install, one nested AppDescriptorService per app. The
 * private helpers turn an id, a dotted version and components into a descriptor; each component
 * gets one entry point per listed version, and every entry point names the same class.
 */
package com.calnolio.testapp;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.app_descriptor.AppDescriptorService;
import com.calnolio.app_descriptor.ComponentType;
import com.calnolio.app_descriptor.EntryPoint;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.io.Uri;

import java.util.Arrays;

/**
 * The descriptors of the test apps; each nested class provides one of them.
 */
public final class TestApps {
    /**
     * These ids are what the tests pass to install, and what they compare against the ids of the
     * available apps.
     */
    public static final String FULL = "app://calnolio.test/full";
    public static final String MISSING_CLASS = "app://calnolio.test/missing-class";
    public static final String TWO_WORKERS = "app://calnolio.test/two-workers";
    /** Its id and version come from the system properties testapp.changing.id and testapp.changing.version. */
    public static final String CHANGING = "app://calnolio.test/changing";

    private TestApps() {
    }

    private static AppDescriptor app(String id, String version, AppComponentDescriptor... components) {
        return new AppDescriptor(Uri.of(id), id.substring(id.lastIndexOf('/') + 1), version(version), IList.of(components));
    }

    private static AppComponentDescriptor component(String id, ComponentType type, String className, String... versions) {
        // Each listed version becomes an entry point that names the same class.
        return new AppComponentDescriptor(id, type, Arrays.stream(versions).map(v -> new EntryPoint(version(v), className)).collect(IList.collector()));
    }

    private static AppVersion version(String version) {
        // The version must be three dot-separated integers; "3.0.0" gives AppVersion.of(3, 0, 0).
        // Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        final String[] parts = version.split("\\.");
        return AppVersion.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** Every kind of component, with entry points for the majors 1 to 3 (the update script from 2 on). */
    public static final class Full implements AppDescriptorService {
        @Override
        public AppDescriptor providedAppDescriptor() {
            // The descriptor is at 3.0.0, so an app installed at 1.0.0 is updated through the
            // majors 2 and 3.
            return app(FULL, "3.0.0",
                    component("install", ComponentType.INSTALLATION, InstallScript.class.getName(), "1.0.0", "2.0.0", "3.0.0"),
                    component("main", ComponentType.ACTOR, MainActor.class.getName(), "1.0.0", "2.0.0", "3.0.0"),
                    component("store", ComponentType.OBJECTBASE, StoreActor.class.getName(), "1.0.0", "2.0.0", "3.0.0"),
                    component("echo", ComponentType.WORKER, EchoWorker.class.getName(), "1.0.0", "2.0.0", "3.0.0"),
                    component("dynamic", ComponentType.DYNAMIC_ACTOR, DynamicCounter.class.getName(), "1.0.0", "2.0.0", "3.0.0"),
                    component("dynamicstore", ComponentType.DYNAMIC_OBJECTBASE, DynamicStore.class.getName(), "1.0.0", "2.0.0", "3.0.0"),
                    component("update", ComponentType.UPDATE, UpdateScript.class.getName(), "2.0.0", "3.0.0"));
        }
    }

    public static final class MissingClass implements AppDescriptorService {
        @Override
        public AppDescriptor providedAppDescriptor() {
            // The class named here does not exist, so installing this app fails; the tests expect
            // the reason ERROR.
            return app(MISSING_CLASS, "1.0.0", component("main", ComponentType.ACTOR, "com.calnolio.testapp.NoSuchActor", "1.0.0"));
        }
    }

    /** Two worker types with the same API. */
    public static final class TwoWorkers implements AppDescriptorService {
        @Override
        public AppDescriptor providedAppDescriptor() {
            // Both components are workers, and both worker classes serve EchoApi.
            return app(TWO_WORKERS, "1.0.0",
                    component("echo", ComponentType.WORKER, EchoWorker.class.getName(), "1.0.0"),
                    component("echo2", ComponentType.WORKER, SecondEchoWorker.class.getName(), "1.0.0"));
        }
    }

    /** An app with majors 0 and 1, whose id and version the tests change between platform starts. */
    public static final class Changing implements AppDescriptorService {
        @Override
        public AppDescriptor providedAppDescriptor() {
            // The properties are read each time a descriptor is provided, so a test that sets them
            // before Platform.start changes what that start sees. Without them, the id is CHANGING
            // and the version is 1.0.0.
            return app(System.getProperty("testapp.changing.id", CHANGING), System.getProperty("testapp.changing.version", "1.0.0"),
                    component("main", ComponentType.ACTOR, MainActor.class.getName(), "0.1.0", "1.0.0"));
        }
    }
}

/*
 * Base for the platform tests: each test gets a fresh temporary data directory, a platform started
 * on it, and an API bound to the platform's apps actor address. restart stops and starts on the
 * same directory, so tests can check persistence. install looks up a descriptor among the
 * available apps and sends an installation configuration. await and failure block on promises
 * through Platform.await, and failure returns the Failure of a failed promise.
 */
package com.calnolio.platform;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.platform_api.parameters.InstallationConfiguration;
import com.calnolio.testapp.Events;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the platform through its start on a fresh data directory and stops it after each test;
 * the test apps of src/test/app are on its module path.
 */
abstract class PlatformTestBase {
    static final String PLATFORM_ID = "test-platform";

    @TempDir
    Path dataDirectory;
    Platform platform;
    /**
     * Built from the platform id alone, so the same api keeps working across restarts.
     */
    final YouniversalAppsActorApi api = YouniversalAppsActorApi.of(YouniversalAppsActorApi.createActorAddress(PLATFORM_ID));

    @BeforeEach
    void startPlatform() throws IOException {
        // Events.LOG is static and shared, so it is cleared before the first start; counts in
        // tests then only see this test's events.
        Events.LOG.clear();
        restart();
    }

    @AfterEach
    void stopPlatform() {
        // The null check lets this run both after a test and from restart before the first start.
        if (platform != null) {
            platform.stop();
            platform = null;
        }
        // Because restart calls stopPlatform, these test-app properties are cleared on every
        // restart too, not only after a test.
        System.clearProperty("testapp.changing.id");
        System.clearProperty("testapp.changing.version");
    }

    /** Stops the platform if it runs, and starts it again on the same data directory. */
    void restart() throws IOException {
        stopPlatform();
        // Opens the same dataDirectory each time, so state written before a restart is read back.
        platform = Platform.start(dataDirectory, PLATFORM_ID);
    }

    AppDescriptor descriptor(String appId) {
        // Scans every available app for an exact match on the app id; if none matches, an
        // AssertionError is thrown.
        for (AppDescriptor descriptor : Platform.await(api.availableApps())) {
            if (descriptor.getAppId().value.equals(appId)) {
                return descriptor;
            }
        }
        throw new AssertionError("No app " + appId + " available");
    }

    Promise<Void> install(String appId, long appRootObjectId, AppVersion version) {
        // Installs with an empty parameter map.
        return install(appId, appRootObjectId, version, IMap.of());
    }

    Promise<Void> install(String appId, long appRootObjectId, AppVersion version, RMap<String, Beamable> parameters) {
        return api.installApp(new InstallationConfiguration(descriptor(appId), appRootObjectId, version, parameters));
    }

    static <T> T await(Promise<T> promise) {
        return Platform.await(promise);
    }

    /** The failure that the promise failed with. */
    static Failure failure(Promise<?> promise) {
        // An ActorRuntimeException carries the failure; any other exception passes through to the
        // test.
        try {
            Platform.await(promise);
        } catch (ActorRuntimeException e) {
            assertNotNull(e.failure());
            return e.failure();
        }
        // Reached only when the promise succeeded; fail returns the expected type, so it can be
        // returned here.
        return fail("Expected a failure");
    }
}

/*
 * Checks that an installed app is read back from the platform's objectbase file after a restart,
 * with the same app id and version and not marked broken.
 */
package com.calnolio.platform;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.testapp.Events;
import com.calnolio.testapp.TestApps;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlatformStartTest extends PlatformTestBase {

    @Test
    void anInstalledAppIsReadBackFromTheObjectbaseFileAfterARestart() throws Exception {
        await(install(TestApps.FULL, 42, AppVersion.of(1, 0, 0)));
        restart();

        // The file name combines a fixed prefix, the platform id and the ".objectbase" suffix
        // under the "platform" subdirectory.
        assertTrue(Files.exists(dataDirectory.resolve("platform").resolve("Youniversal Apps Objectbase Actor " + PLATFORM_ID + ".objectbase")));
        final InstalledYouniversalApp app = await(api.appDetails().getInstalledApp(42));
        assertEquals(TestApps.FULL, app.appDescriptor().getAppId().value);
        assertEquals(AppVersion.of(1, 0, 0), app.appVersion());
        assertFalse(app.isBroken());
        // Two "main started" events: one when the app is installed and one when the restart starts
        // it again.
        assertEquals(2, Events.LOG.stream().filter(event -> event.startsWith("main started")).count());
    }
}

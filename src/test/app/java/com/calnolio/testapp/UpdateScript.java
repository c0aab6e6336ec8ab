/*
 * The update script of the full app. It records the version it updates from; the tests expect
 * "update from 1.0.0" followed by "update from 2.0.0".
 */
package com.calnolio.testapp;

import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base.entrypoint.UpdateEntryPoint;

public final class UpdateScript implements UpdateEntryPoint {
    @Override
    public Promise<Void> updateApp(AppVersion oldVersion) {
        Events.record("update from " + oldVersion);
        return Promise.okVoid();
    }
}

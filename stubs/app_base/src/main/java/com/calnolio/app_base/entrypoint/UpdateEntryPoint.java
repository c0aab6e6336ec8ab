// Stand-in: a script that updates an app from the version it had.
package com.calnolio.app_base.entrypoint;

import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.context_provider.AppVersion;

public interface UpdateEntryPoint {
    Promise<Void> updateApp(AppVersion oldVersion);
}

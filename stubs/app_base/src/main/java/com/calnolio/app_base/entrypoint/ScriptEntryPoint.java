// Stand-in: a script that an app runs once, such as at installation.
package com.calnolio.app_base.entrypoint;

import com.calnolio.actor.async.Promise;

public interface ScriptEntryPoint {
    Promise<Void> run();
}

/*
 * The installation script of the full test app. It records the app id and the "greeting"
 * parameter, then fails or succeeds depending on whether a "fail" parameter is present.
 */
package com.calnolio.testapp;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.entrypoint.ScriptEntryPoint;
import com.calnolio.app_base_context.Context;

/**
 * Records the installation parameter "greeting"; fails when the parameter "fail" is given.
 */
public final class InstallScript implements ScriptEntryPoint {
    @Override
    public Promise<Void> run() {
        final AppContext context = Context.get(AppContext.class);
        // The value is null when no greeting was given, which logs "greeting=null".
        final Object greeting = context.get("greeting");
        Events.record("install " + context.getYouniversalAppOid() + " greeting=" + greeting);
        final Object fail = context.get("fail");
        // Any non-null "fail" value makes the script fail with a bad request; the value itself is
        // ignored.
        return fail == null ? Promise.okVoid() : Promise.failed(Failure.badRequest("install script failed"));
    }
}

/*
 * A worker that serves EchoApi. Its reply adds the object id of the app whose AppContext is
 * current, which lets the tests check which app's context a worker runs in. loadOperations binds
 * the operation id to a handler: the handler reads the string argument, calls echo, and writes the
 * string result.
 */
package com.calnolio.testapp;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.worker.Worker;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base_context.Context;

/**
 * Answers with the text and the id of the app whose context it runs in.
 */
public class EchoWorker extends Worker implements EchoApi {
    public EchoWorker(ActorAddress address) {
        super(address);
    }

    @Override
    public Promise<String> echo(String text) {
        // For example, "hi" sent to a worker in the context of app 42 returns "hi from app 42".
        return Promise.of(text + " from app " + Context.get(AppContext.class).getYouniversalAppOid());
    }

    @Override
    protected Promise<?> loadOperations(ActorApiContext context) {
        // The id must match the one in EchoApi.Proxy; the handler serializes only the reply's
        // string.
        return context.injectOperation("900,1/1",
                args -> CallResult.of(echo(((ArgsReader) args).readString()), (String result, com.calnolio.actor.underthehood.writer.ReturnValueWriter output) -> output.writeString(result)));
    }
}

/*
 * Defines the single echo operation of the test workers. of returns a proxy for an address; the
 * proxy writes the text argument, sends it under a fixed operation id, and reads back a string.
 */
package com.calnolio.testapp;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;

/**
 * The API of the test apps' workers.
 */
@ActorApiId(vendorId = 900, classId = 1)
public interface EchoApi extends ActorApi {
    static EchoApi of(ActorAddress address) {
        // Proxy::new is supplied so that getOrCreateApi can build a proxy for an address when it
        // needs one.
        return ActorApi.getOrCreateApi(address, EchoApi.class, Proxy::new);
    }

    Promise<String> echo(String text);

    final class Proxy extends AbstractActorApiProxy implements EchoApi {
        private Proxy(ActorAddress targetAddress) {
            super(targetAddress);
        }

        @Override
        public Promise<String> echo(String text) {
            // The operation id must be exactly the one EchoWorker injects, or the call does not
            // reach echo.
            return call("900,1/1", args -> ((ArgsWriter) args).writeString(text), result -> ((ReturnValueReader) result).readString());
        }
    }
}

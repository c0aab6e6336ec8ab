// Stand-in: binds an actor's operations by operation id while the stage starts the actor.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.underthehood.GenericWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ActorApiContext {
    private final Map<String, Handler<?>> handlers = new HashMap<>();

    public Promise<Void> injectOperation(String operationId, Handler<CallResult> handler) {
        handlers.put(operationId, handler);
        return Promise.okVoid();
    }

    public <T> Promise<Void> injectObserveListOperation(String operationId, Handler<? extends ObservePromise<? extends RList<T>>> handler,
                                                        GenericWriter<T> elementWriter) {
        handlers.put(operationId, handler);
        return Promise.okVoid();
    }

    public Promise<Void> injectDownstream(String operationId, Handler<DownstreamResult> handler) {
        handlers.put(operationId, handler);
        return Promise.okVoid();
    }

    /**
     * The handler bound under the id, or null.
     */
    public Handler<?> handler(String operationId) {
        return handlers.get(operationId);
    }

    /**
     * Reads an operation's arguments from the ArgsReader it is given and runs the operation.
     */
    @FunctionalInterface
    public interface Handler<R> {
        R handle(Object argsReader) throws IOException;
    }
}

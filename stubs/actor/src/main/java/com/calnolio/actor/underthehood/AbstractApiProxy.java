// Stand-in: a proxy that calls the operations bound at its target under "prefix/id": the
// arguments written here are what the handler reads, and its result comes back through the reader.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Stage;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.async.streams.Publisher;
import com.calnolio.actor.async.streams.Subscriber;
import com.calnolio.actor.async.Failure;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.underthehood.GenericReader;

import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class AbstractApiProxy {
    protected final ActorAddress targetAddress;
    private final String operationIdPrefix;

    protected AbstractApiProxy(ActorAddress targetAddress, String operationIdPrefix) {
        this.targetAddress = targetAddress;
        this.operationIdPrefix = operationIdPrefix;
    }

    protected AbstractApiProxy(AbstractApiProxy parentProxy, String operationIdPrefix) {
        this(parentProxy.targetAddress, operationIdPrefix);
    }

    protected String createOperationId(String id) {
        return operationIdPrefix.isEmpty() ? id : operationIdPrefix + "/" + id;
    }

    @SuppressWarnings("unchecked")
    protected <T> Promise<T> call(String id, ArgsWriting args, ResultReading<T> reader) {
        return Stage.call(targetAddress, createOperationId(id), args).thenAwait(outcome -> {
            final CallResult result = (CallResult) outcome;
            return result.promise().thenMap(value -> {
                try {
                    final TokenChannel channel = new TokenChannel();
                    if (result.writer() != null) {
                        ((CallResult.ResultWriter<Object>) result.writer()).write(value, channel);
                    }
                    return reader == null ? null : reader.read(channel);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        });
    }

    @SuppressWarnings("unchecked")
    protected <T> ObservePromise<RList<T>> registerObservableList(ObserveCallParameters parameters, GenericReader<T> elementReader) {
        return ObservePromise.of(Stage.call(parameters.targetAddress(), parameters.operationId(), parameters.args())
                .thenAwait(outcome -> (Promise<RList<T>>) outcome));
    }

    /**
     * The items of a downstream operation; asking for and cancelling them runs at the target.
     */
    protected <T> Publisher<T> downstream(String id, ArgsWriting args) {
        final Promise<Object> outcome = Stage.call(targetAddress, createOperationId(id), args);
        return new Publisher<T>() {
            private Publisher<T> source;

            @Override
            @SuppressWarnings("unchecked")
            public void collect(Subscriber<T> subscriber) {
                final Publisher<T> proxy = this;
                outcome.thenDontWait(result -> {
                    source = (Publisher<T>) ((DownstreamResult) result).publisher();
                    Stage.runAt(targetAddress, () -> source.collect(new Subscriber<T>() {
                        @Override
                        public void handleSubscribe(Publisher<T> publisher) {
                            subscriber.handleSubscribe(proxy);
                        }

                        @Override
                        public void handleNext(T item) {
                            subscriber.handleNext(item);
                        }

                        @Override
                        public void complete() {
                            subscriber.complete();
                        }

                        @Override
                        public void failure(Failure failure) {
                            subscriber.failure(failure);
                        }
                    }));
                }).catchThenDontWait(subscriber::failure);
            }

            @Override
            public void request(int amount) {
                Stage.runAt(targetAddress, () -> source.request(amount));
            }

            @Override
            public void cancel() {
                Stage.runAt(targetAddress, source::cancel);
            }
        };
    }

    /**
     * Writes a call's arguments to the ArgsWriter it is given.
     */
    @FunctionalInterface
    public interface ArgsWriting {
        void write(Object argsWriter) throws IOException;
    }

    /**
     * Reads a call's result from the ReturnValueReader it is given.
     */
    @FunctionalInterface
    public interface ResultReading<T> {
        T read(Object returnValueReader) throws IOException;
    }
}

// Stand-in: the outcome of actor code, resolved, failed or pending. A continuation runs as soon as
// the outcome is known, with the actor that registered it current; one that throws fails the
// promise it returns.
package com.calnolio.actor.async;

import com.calnolio.actor.Actor;
import com.calnolio.actor.Stage;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class Promise<T> {
    private boolean settled;
    private T value;
    private Failure failure;
    private final List<Runnable> continuations = new ArrayList<>();

    protected Promise() {
    }

    public static <T> Promise<T> pending() {
        return new Promise<>();
    }

    public static <T> Promise<T> of(T value) {
        final Promise<T> promise = new Promise<>();
        promise.complete(value);
        return promise;
    }

    public static Promise<Void> okVoid() {
        return of(null);
    }

    public static <T> Promise<T> failed(Failure failure) {
        final Promise<T> promise = new Promise<>();
        promise.fail(failure);
        return promise;
    }

    /**
     * Waits for all; fails with the first failure in the list's order.
     */
    public static <T> Promise<IList<T>> ofAll(IList<? extends Promise<? extends T>> promises) {
        final Promise<IList<T>> all = new Promise<>();
        final int[] open = {promises.size()};
        final Runnable settleWhenAllSettled = () -> {
            if (--open[0] > 0) {
                return;
            }
            final IListBuilder<T> values = IListBuilder.of();
            for (Promise<? extends T> promise : promises) {
                if (promise.failure != null) {
                    all.fail(promise.failure);
                    return;
                }
                values.inject(promise.value);
            }
            all.complete(values.build());
        };
        open[0]++;
        for (Promise<? extends T> promise : promises) {
            promise.whenSettled(settleWhenAllSettled);
        }
        settleWhenAllSettled.run();
        return all;
    }

    public void complete(T value) {
        settle(value, null);
    }

    public void fail(Failure failure) {
        settle(null, failure);
    }

    public <R> Promise<R> thenAwait(Function<? super T, Promise<R>> next) {
        final Promise<R> result = new Promise<>();
        whenSettled(() -> {
            if (failure != null) {
                result.fail(failure);
            } else {
                result.settleWith(() -> next.apply(value));
            }
        });
        return result;
    }

    public <R> Promise<R> thenAwait(Supplier<Promise<R>> next) {
        return thenAwait(ignored -> next.get());
    }

    /**
     * The mapped value is taken as the type that the caller expects.
     */
    @SuppressWarnings("unchecked")
    public <R> Promise<R> thenMap(Function<? super T, ?> mapper) {
        return thenAwait(value -> Promise.of((R) mapper.apply(value)));
    }

    public <R> Promise<R> thenMap(Supplier<? extends R> supplier) {
        return thenAwait(ignored -> Promise.<R>of(supplier.get()));
    }

    public Promise<Void> thenDontWait(Consumer<? super T> consumer) {
        return thenAwait(value -> {
            consumer.accept(value);
            return okVoid();
        });
    }

    public Promise<Void> thenDontWait(Runnable runnable) {
        return thenDontWait(ignored -> runnable.run());
    }

    public Promise<T> catchThenAwait(Function<Failure, Promise<T>> handler) {
        final Promise<T> result = new Promise<>();
        whenSettled(() -> {
            if (failure == null) {
                result.complete(value);
            } else {
                result.settleWith(() -> handler.apply(failure));
            }
        });
        return result;
    }

    public Promise<T> catchThenDontWait(Consumer<Failure> handler) {
        return catchThenAwait(failure -> {
            handler.accept(failure);
            return of(null);
        });
    }

    /**
     * Runs either way and keeps the outcome.
     */
    public Promise<T> always(Runnable runnable) {
        final Promise<T> result = new Promise<>();
        whenSettled(() -> result.settleWith(() -> {
            runnable.run();
            return this;
        }));
        return result;
    }

    public Promise<Void> asVoid() {
        return thenMap(value -> null);
    }

    @SuppressWarnings("unchecked")
    public <R> Promise<R> comment(Class<?> type, String method, String file, int line) {
        return (Promise<R>) this;
    }

    private void settleWith(Supplier<Promise<T>> step) {
        try {
            final Promise<T> outcome = step.get();
            outcome.whenSettled(() -> settle(outcome.value, outcome.failure));
        } catch (RuntimeException e) {
            fail(Failure.of(e));
        }
    }

    private void whenSettled(Runnable continuation) {
        final Actor registrant = Actor.current();
        final Runnable run = () -> Stage.runAs(registrant, continuation);
        Stage.runAs(registrant, () -> {
            if (settled) {
                run.run();
            } else {
                continuations.add(run);
            }
        });
    }

    private void settle(T value, Failure failure) {
        Stage.runAs(Actor.current(), () -> {
            if (settled) {
                return;
            }
            settled = true;
            this.value = value;
            this.failure = failure;
            final List<Runnable> waiting = new ArrayList<>(continuations);
            continuations.clear();
            waiting.forEach(Runnable::run);
        });
    }
}

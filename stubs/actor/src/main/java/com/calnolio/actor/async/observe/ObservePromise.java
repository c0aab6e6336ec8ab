// Stand-in: a promise of an observed value; in-process the value is the live object itself.
package com.calnolio.actor.async.observe;

import com.calnolio.actor.async.Promise;

public final class ObservePromise<T> extends Promise<T> {
    private T observed;

    public static <T> ObservePromise<T> of(T value) {
        final ObservePromise<T> promise = new ObservePromise<>();
        promise.complete(value);
        return promise;
    }

    public static <T> ObservePromise<T> of(Promise<T> source) {
        final ObservePromise<T> promise = new ObservePromise<>();
        source.thenDontWait(promise::complete).catchThenDontWait(promise::fail);
        return promise;
    }

    @Override
    public void complete(T value) {
        observed = value;
        super.complete(value);
    }

    public T value() {
        return observed;
    }
}

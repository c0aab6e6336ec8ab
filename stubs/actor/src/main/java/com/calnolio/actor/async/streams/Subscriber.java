// Stand-in: receives what a Publisher streams.
package com.calnolio.actor.async.streams;

import com.calnolio.actor.async.Failure;

public interface Subscriber<T> {
    void handleSubscribe(Publisher<T> publisher);

    void handleNext(T item);

    void complete();

    void failure(Failure failure);
}

// Stand-in: a stream of items that a subscriber collects and asks for, some at a time.
package com.calnolio.actor.async.streams;

public interface Publisher<T> {
    void collect(Subscriber<T> subscriber);

    void request(int amount);

    void cancel();
}

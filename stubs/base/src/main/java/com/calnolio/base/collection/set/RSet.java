// Stand-in: a readable set whose changes reach the listeners given to onSetChanged.
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.util.function.Consumer;

public interface RSet<T> extends ObjectIterable<T> {
    boolean contains(T element);

    void onSetChanged(Consumer<SetChangeEvent<T>> listener);

    void offSetChanged(Consumer<SetChangeEvent<T>> listener);
}

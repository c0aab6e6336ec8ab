// Stand-in: collects elements, then builds an IList of them.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.List;

public final class IListBuilder<T> {
    private final List<T> elements = new ArrayList<>();

    public static <T> IListBuilder<T> of() {
        return new IListBuilder<>();
    }

    public IListBuilder<T> inject(T element) {
        elements.add(element);
        return this;
    }

    public IListBuilder<T> injectAll(Iterable<? extends T> more) {
        more.forEach(elements::add);
        return this;
    }

    public IListBuilder<T> injectAll(IListBuilder<? extends T> other) {
        elements.addAll(other.elements);
        return this;
    }

    public IList<T> build() {
        return new IList<>(new ArrayList<>(elements));
    }
}

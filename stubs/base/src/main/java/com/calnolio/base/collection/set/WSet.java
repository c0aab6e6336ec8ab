// Stand-in: a mutable set that tells its listeners of each element that leaves it.
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.list.IList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public final class WSet<T> implements RSet<T> {
    private final Set<T> elements = new LinkedHashSet<>();
    private final List<Consumer<SetChangeEvent<T>>> listeners = new ArrayList<>();

    public static <T> WSet<T> of() {
        return new WSet<>();
    }

    public void inject(T element) {
        elements.add(element);
    }

    public void extract(T element) {
        if (elements.remove(element)) {
            fire(new SetChangeEvent<>(SetChangeEvent.Type.EXTRACT, IList.of(element)));
        }
    }

    private void fire(SetChangeEvent<T> event) {
        new ArrayList<>(listeners).forEach(listener -> listener.accept(event));
    }

    @Override
    public boolean contains(T element) {
        return elements.contains(element);
    }

    @Override
    public void onSetChanged(Consumer<SetChangeEvent<T>> listener) {
        listeners.add(listener);
    }

    @Override
    public void offSetChanged(Consumer<SetChangeEvent<T>> listener) {
        listeners.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(elements).iterator();
    }
}

// Stand-in: the list behind IList and WList, compared by its elements.
package com.calnolio.base.collection.list;

import java.util.Iterator;
import java.util.List;

abstract class AbstractList<T> implements RList<T> {
    final List<T> elements;

    AbstractList(List<T> elements) {
        this.elements = elements;
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public T get(int index) {
        return elements.get(index);
    }

    @Override
    public boolean contains(Object element) {
        return elements.contains(element);
    }

    @Override
    public Iterator<T> iterator() {
        return elements.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractList && ((AbstractList<?>) o).elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}

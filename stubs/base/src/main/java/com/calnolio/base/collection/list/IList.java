// Stand-in: an immutable list.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class IList<T> extends AbstractList<T> {
    IList(List<T> elements) {
        super(Collections.unmodifiableList(elements));
    }

    @SafeVarargs
    public static <T> IList<T> of(T... elements) {
        return new IList<>(new ArrayList<>(Arrays.asList(elements)));
    }

    public static <T> Collector<T, ?, IList<T>> collector() {
        return Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new), IList::new);
    }
}

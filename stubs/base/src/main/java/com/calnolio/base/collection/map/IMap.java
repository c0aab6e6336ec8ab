// Stand-in: an immutable map.
package com.calnolio.base.collection.map;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IMap<K, V> extends AbstractMap<K, V> {
    IMap(Map<K, V> entries) {
        super(Collections.unmodifiableMap(entries));
    }

    public static <K, V> IMap<K, V> of() {
        return new IMap<>(new LinkedHashMap<>());
    }

    public static <K, V> IMap<K, V> of(K key, V value) {
        final Map<K, V> entries = new LinkedHashMap<>();
        entries.put(key, value);
        return new IMap<>(entries);
    }
}

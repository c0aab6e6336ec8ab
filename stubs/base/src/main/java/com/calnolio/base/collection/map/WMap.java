// Stand-in: a mutable map; inject refuses a key that is taken, force overwrites.
package com.calnolio.base.collection.map;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.LinkedHashMap;
import java.util.function.Supplier;

public final class WMap<K, V> extends AbstractMap<K, V> {
    public static final BeamInfo<WMap> BEAM_INFO = BeamInfo.of(WMap.class, 1, 6);

    private WMap() {
        super(new LinkedHashMap<>());
    }

    public static <K, V> WMap<K, V> of() {
        return new WMap<>();
    }

    public void inject(K key, V value) {
        if (entries.putIfAbsent(key, value) != null) {
            throw new DuplicateElementException("Key " + key + " is already present");
        }
    }

    public void injectAll(RMap<? extends K, ? extends V> other) {
        other.forEach(entry -> entries.put(entry.key(), entry.value()));
    }

    public void force(K key, V value) {
        entries.put(key, value);
    }

    public void extract(K key) {
        entries.remove(key);
    }

    public V extractReturningValue(K key) {
        return entries.remove(key);
    }

    public V presentReturningValue(K key, Supplier<? extends V> creator) {
        return entries.computeIfAbsent(key, k -> creator.get());
    }

    public void present(K key, Supplier<? extends V> creator) {
        presentReturningValue(key, creator);
    }
}

// Stand-in: the insertion-ordered map behind IMap and WMap.
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;

import java.util.Iterator;
import java.util.Map;

abstract class AbstractMap<K, V> implements RMap<K, V> {
    final Map<K, V> entries;

    AbstractMap(Map<K, V> entries) {
        this.entries = entries;
    }

    @Override
    public V get(K key) {
        return entries.get(key);
    }

    @Override
    public V getOrNull(K key) {
        return entries.get(key);
    }

    @Override
    public boolean containsKey(K key) {
        return entries.containsKey(key);
    }

    @Override
    public ObjectIterable<K> keys() {
        return entries.keySet().stream().collect(IList.collector());
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        return entries.entrySet().stream().map(e -> new Entry<>(e.getKey(), e.getValue())).iterator();
    }
}

// Stand-in: a readable map, iterated as its entries; get answers null for a missing key.
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.scotty.Beamable;

public interface RMap<K, V> extends ObjectIterable<RMap.Entry<K, V>>, Beamable {
    V get(K key);

    V getOrNull(K key);

    boolean containsKey(K key);

    ObjectIterable<K> keys();

    int size();

    record Entry<K, V>(K key, V value) {
    }
}

// Stand-in: a readable list, written by scotty as a list of its elements.
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.scotty.Beamable;

public interface RList<T> extends ObjectIterable<T>, Beamable {
    int size();

    T get(int index);

    boolean contains(Object element);
}

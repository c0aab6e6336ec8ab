// Stand-in: one change of an RSet; oldElements are the elements that left it.
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.list.IList;

public record SetChangeEvent<T>(Type type, IList<T> oldElements) {
    public enum Type {
        EXTRACT
    }
}

// Stand-in: a mutable list; extract removes the first equal element.
package com.calnolio.base.collection.list;

import com.calnolio.base.scotty.BeamInfo;
import java.util.ArrayList;

public final class WList<T> extends AbstractList<T> {
    public static final BeamInfo<WList> BEAM_INFO = BeamInfo.of(WList.class, 1, 5);

    private WList() {
        super(new ArrayList<>());
    }

    public static <T> WList<T> of() {
        return new WList<>();
    }

    public void inject(T element) {
        elements.add(element);
    }

    public void extract(T element) {
        elements.remove(element);
    }

    public void extractAll(Iterable<? extends T> toRemove) {
        toRemove.forEach(elements::remove);
    }
}

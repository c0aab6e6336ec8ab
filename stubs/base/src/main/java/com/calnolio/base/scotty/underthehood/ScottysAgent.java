// Stand-in: a service that defines beamable types by beam id; scotty finds agents by ServiceLoader.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

public interface ScottysAgent {
    long[] getManagedBeamIds();

    BeamableDef<?> load(long beamId);

    static int[] splitBeamId(long beamId) {
        return new int[]{(int) (beamId >>> 32), (int) beamId};
    }

    static <T> BeamableDef<T> register(BeamInfo<T> beamInfo, String name) {
        return new BeamableDef<>(beamInfo);
    }
}

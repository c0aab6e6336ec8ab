// Stand-in: the beam id and type of a beamable class; scotty finds a class's id through it.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.Type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BeamInfo<T> {
    private static final Map<Class<?>, BeamInfo<?>> BY_CLASS = new ConcurrentHashMap<>();

    public final Type type;
    private final BeamId beamId;

    private BeamInfo(Class<T> beamClass, int vendorId, int classId) {
        this.type = new Type(beamClass.getSimpleName());
        this.beamId = new BeamId((long) vendorId << 32 | classId);
        BY_CLASS.put(beamClass, this);
    }

    public static <T> BeamInfo<T> of(Class<T> beamClass, int vendorId, int classId) {
        return new BeamInfo<>(beamClass, vendorId, classId);
    }

    public static <T> BeamInfo<T> ofAbstract(Class<T> beamClass, int vendorId, int classId) {
        return new BeamInfo<>(beamClass, vendorId, classId);
    }

    /**
     * The info of exactly this class, or null.
     */
    public static BeamInfo<?> forClass(Class<?> beamClass) {
        return BY_CLASS.get(beamClass);
    }

    public BeamId beamId() {
        return beamId;
    }

    public void validate(Object beamable) {
    }
}

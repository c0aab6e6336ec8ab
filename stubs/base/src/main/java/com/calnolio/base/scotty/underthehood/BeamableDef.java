// Stand-in: a ScottysAgent's definition of a beamable type: its fields, reader and writer.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;

public final class BeamableDef<T> {
    final BeamInfo<T> beamInfo;
    ObjectReader<? extends T> reader;
    ObjectWriter writer;

    BeamableDef(BeamInfo<T> beamInfo) {
        this.beamInfo = beamInfo;
    }

    /**
     * The format is sequential, so the superclass and the fields are only named here.
     */
    public BeamableDef<T> superClass(BeamId superClass) {
        return this;
    }

    public BeamableDef<T> field(int version, String fieldName, Type type) {
        return this;
    }

    public BeamableDef<T> read(ObjectReader<? extends T> reader) {
        this.reader = reader;
        return this;
    }

    public BeamableDef<T> write(ObjectWriter writer) {
        this.writer = writer;
        return this;
    }

    @FunctionalInterface
    public interface ObjectReader<T> {
        T read(BeamableObjectReader reader) throws IOException;
    }

    @FunctionalInterface
    public interface ObjectWriter {
        void write(Object beamable, ValueWriter writer) throws IOException;
    }
}

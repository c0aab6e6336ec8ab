// Stand-in: a ScottysAgent's definition of a beamable type: its fields, reader and writer.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BeamableDef<T> {
    final BeamInfo<T> beamInfo;
    final String name;
    final List<String> fields = new ArrayList<>();
    BeamId superClass;
    ObjectReader<? extends T> reader;
    ObjectWriter writer;

    BeamableDef(BeamInfo<T> beamInfo, String name) {
        this.beamInfo = beamInfo;
        this.name = name;
    }

    public BeamableDef<T> superClass(BeamId superClass) {
        this.superClass = superClass;
        return this;
    }

    public BeamableDef<T> field(int version, String fieldName, Type type) {
        fields.add(fieldName);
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

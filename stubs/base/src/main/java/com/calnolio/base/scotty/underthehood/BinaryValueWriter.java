// Stand-in: scotty's sequential binary format. Each value starts with a tag; an object that a
// ScottysAgent defines is written through its definition (and once: later references point back
// to it), lists and maps element by element (maps read back as WMap), other values by Java
// serialization.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

public final class BinaryValueWriter implements ValueWriter {
    static final int NULL = 0, LONG = 1, STRING = 2, BOOLEAN = 3, OBJECT = 4, REFERENCE = 5, LIST = 6, MAP = 7, JAVA = 8;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final Map<Object, Integer> written = new IdentityHashMap<>();

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    @Override
    public ValueWriter writeLong(long value) throws IOException {
        out.writeByte(LONG);
        out.writeLong(value);
        return this;
    }

    @Override
    public ValueWriter writeString(String value) throws IOException {
        if (value == null) {
            return writeNull();
        }
        out.writeByte(STRING);
        writeBytes(value.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    @Override
    public ValueWriter writeBoolean(boolean value) throws IOException {
        out.writeByte(BOOLEAN);
        out.writeBoolean(value);
        return this;
    }

    @Override
    public ValueWriter writeBeamableParticle(BeamableParticle value) throws IOException {
        return writeBeamable(value);
    }

    @Override
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <E> ValueWriter writeBeamable(Beamable value, GenericWriter<E>... elementWriters) throws IOException {
        if (value == null) {
            return writeNull();
        }
        if (value instanceof RMap) {
            out.writeByte(MAP);
            out.writeInt(((RMap<?, ?>) value).size());
            for (RMap.Entry<?, ?> entry : (RMap<?, ?>) value) {
                writeElement(entry.key(), elementWriters.length > 0 ? elementWriters[0] : null);
                writeElement(entry.value(), elementWriters.length > 1 ? elementWriters[1] : null);
            }
            return this;
        }
        if (value instanceof RList) {
            out.writeByte(LIST);
            out.writeBoolean(value instanceof IList);
            out.writeInt(((RList<?>) value).size());
            for (Object element : (RList<?>) value) {
                writeElement(element, elementWriters.length > 0 ? elementWriters[0] : null);
            }
            return this;
        }
        if (written.containsKey(value)) {
            out.writeByte(REFERENCE);
            out.writeInt(written.get(value));
            return this;
        }
        final BeamableDef<?> definition = Agents.definitionFor(value);
        if (definition != null) {
            out.writeByte(OBJECT);
            out.writeLong(definition.beamInfo.beamId().value());
            definition.writer.write(value, this);
            written.put(value, written.size());
            return this;
        }
        out.writeByte(JAVA);
        final ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream objects = new ObjectOutputStream(serialized)) {
            objects.writeObject(value);
        }
        writeBytes(serialized.toByteArray());
        return this;
    }

    @Override
    public <T> ValueWriter writeNullable(T value, GenericWriter<T> writer) throws IOException {
        if (value == null) {
            return writeNull();
        }
        writer.write(this, value);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void writeElement(Object element, GenericWriter writer) throws IOException {
        if (writer != null) {
            writer.write(this, element);
        } else if (element instanceof String || element == null) {
            writeString((String) element);
        } else if (element instanceof Long) {
            writeLong((Long) element);
        } else if (element instanceof Boolean) {
            writeBoolean((Boolean) element);
        } else {
            writeBeamable((Beamable) element);
        }
    }

    private ValueWriter writeNull() throws IOException {
        out.writeByte(NULL);
        return this;
    }

    private void writeBytes(byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }
}

// Stand-in: reads what BinaryValueWriter wrote, checking each value's tag.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.calnolio.base.scotty.underthehood.BinaryValueWriter.*;

public final class BinaryValueReader implements ValueReader {
    private final DataInputStream in;
    private final List<Object> read = new ArrayList<>();

    public BinaryValueReader(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    @Override
    public long readLong() throws IOException {
        expect(LONG);
        return in.readLong();
    }

    @Override
    public String readString() throws IOException {
        return new String(readBytes(STRING), StandardCharsets.UTF_8);
    }

    @Override
    public boolean readBoolean() throws IOException {
        expect(BOOLEAN);
        return in.readBoolean();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readBeamableParticle(BeamInfo<T> beamInfo) throws IOException {
        return (T) readAny(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readBeamable(Class<T> type, GenericReader<?>... elementReaders) throws IOException {
        return type.cast(readAny(elementReaders));
    }

    @Override
    public <T> T readNullable(GenericReader<T> reader) throws IOException {
        if (tag() == NULL) {
            in.readByte();
            return null;
        }
        return reader.read(this);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object readAny(GenericReader<?>[] readers) throws IOException {
        final int tag = in.readByte();
        switch (tag) {
            case NULL:
                return null;
            case LONG:
                return in.readLong();
            case BOOLEAN:
                return in.readBoolean();
            case STRING:
                return new String(readLengthPrefixed(), StandardCharsets.UTF_8);
            case REFERENCE:
                return read.get(in.readInt());
            case OBJECT: {
                final long beamId = in.readLong();
                final BeamableDef<?> definition = Agents.definition(beamId);
                if (definition == null || definition.reader == null) {
                    throw new StreamCorruptedException("No ScottysAgent defines beam id " + beamId);
                }
                final Object object = definition.reader.read(new BeamableObjectReader(this));
                read.add(object);
                return object;
            }
            case LIST: {
                final boolean immutable = in.readBoolean();
                final int size = in.readInt();
                final IListBuilder builder = IListBuilder.of();
                for (int i = 0; i < size; i++) {
                    builder.inject(readElement(readers, 0));
                }
                if (immutable) {
                    return builder.build();
                }
                final WList list = WList.of();
                builder.build().forEach(list::inject);
                return list;
            }
            case MAP: {
                final int size = in.readInt();
                final WMap map = WMap.of();
                for (int i = 0; i < size; i++) {
                    map.force(readElement(readers, 0), readElement(readers, 1));
                }
                return map;
            }
            case JAVA:
                try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(readLengthPrefixed()))) {
                    return objects.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            default:
                throw new StreamCorruptedException("Unknown tag " + tag);
        }
    }

    private Object readElement(GenericReader<?>[] readers, int index) throws IOException {
        return readers != null && readers.length > index ? readers[index].read(this) : readAny(null);
    }

    private int tag() throws IOException {
        in.mark(1);
        final int tag = in.readByte();
        in.reset();
        return tag;
    }

    private void expect(int tag) throws IOException {
        final int found = in.readByte();
        if (found != tag) {
            throw new StreamCorruptedException("Expected tag " + tag + " but found " + found);
        }
    }

    private byte[] readBytes(int tag) throws IOException {
        expect(tag);
        return readLengthPrefixed();
    }

    private byte[] readLengthPrefixed() throws IOException {
        final byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}

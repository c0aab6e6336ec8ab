// Stand-in: carries the arguments and results of an in-process actor call. Values travel by
// reference, each with its kind; reading another kind, or past the end, fails the call.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.reader.ReturnValueReader;
import com.calnolio.actor.underthehood.writer.ArgsWriter;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public final class TokenChannel implements ArgsWriter, ArgsReader, ReturnValueWriter, ReturnValueReader {
    private enum Kind {
        LONG, STRING, BOOLEAN, PARTICLE, BEAMABLE
    }

    private record Token(Kind kind, Object value) {
    }

    private final Deque<Token> tokens = new ArrayDeque<>();

    private ValueWriter write(Kind kind, Object value) {
        tokens.add(new Token(kind, value));
        return this;
    }

    private Object read(Kind kind) throws IOException {
        final Token token = tokens.poll();
        if (token == null || token.kind != kind) {
            throw new IOException("Expected to read " + kind + " but found " + (token == null ? "nothing" : token.kind));
        }
        return token.value;
    }

    @Override
    public ValueWriter writeLong(long value) {
        return write(Kind.LONG, value);
    }

    @Override
    public ValueWriter writeString(String value) {
        return write(Kind.STRING, value);
    }

    @Override
    public ValueWriter writeBoolean(boolean value) {
        return write(Kind.BOOLEAN, value);
    }

    @Override
    public ValueWriter writeBeamableParticle(BeamableParticle value) {
        return write(Kind.PARTICLE, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> ValueWriter writeBeamable(Beamable value, GenericWriter<E>... elementWriters) {
        return write(Kind.BEAMABLE, value);
    }

    @Override
    public <T> ValueWriter writeNullable(T value, GenericWriter<T> writer) throws IOException {
        if (value == null) {
            return write(Kind.BEAMABLE, null);
        }
        writer.write(this, value);
        return this;
    }

    @Override
    public long readLong() throws IOException {
        return (Long) read(Kind.LONG);
    }

    @Override
    public String readString() throws IOException {
        return (String) read(Kind.STRING);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return (Boolean) read(Kind.BOOLEAN);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readBeamableParticle(BeamInfo<T> beamInfo) throws IOException {
        return (T) read(Kind.PARTICLE);
    }

    @Override
    public <T> T readBeamable(Class<T> type, GenericReader<?>... elementReaders) throws IOException {
        return type.cast(read(Kind.BEAMABLE));
    }

    @Override
    public <T> T readNullable(GenericReader<T> reader) throws IOException {
        if (!tokens.isEmpty() && tokens.peek().value == null) {
            tokens.poll();
            return null;
        }
        return reader.read(this);
    }
}

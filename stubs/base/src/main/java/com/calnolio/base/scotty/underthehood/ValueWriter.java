// Stand-in: writes values in sequence; what is written is read back in the same order and kinds.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeLong(long value) throws IOException;

    ValueWriter writeString(String value) throws IOException;

    ValueWriter writeBoolean(boolean value) throws IOException;

    ValueWriter writeBeamableParticle(BeamableParticle value) throws IOException;

    /**
     * Writes a beamable or null; a list's elements (or a map's keys and values) go through the
     * given writers.
     */
    @SuppressWarnings("unchecked")
    <E> ValueWriter writeBeamable(Beamable value, GenericWriter<E>... elementWriters) throws IOException;

    /**
     * Writes null (marked, so that readNullable can tell) or the value through the given writer.
     */
    <T> ValueWriter writeNullable(T value, GenericWriter<T> writer) throws IOException;
}

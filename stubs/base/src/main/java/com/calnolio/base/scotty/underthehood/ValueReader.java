// Stand-in: reads values in the order and of the kinds in which they were written.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;

public interface ValueReader {
    long readLong() throws IOException;

    String readString() throws IOException;

    boolean readBoolean() throws IOException;

    <T> T readBeamableParticle(BeamInfo<T> beamInfo) throws IOException;

    /**
     * Reads a beamable; a list's elements (or a map's keys and values) come through the given
     * readers.
     */
    <T> T readBeamable(Class<T> type, GenericReader<?>... elementReaders) throws IOException;

    /**
     * Null when null was written, else what the reader reads.
     */
    <T> T readNullable(GenericReader<T> reader) throws IOException;
}

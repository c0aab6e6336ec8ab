// Stand-in: beams a value to bytes and materializes it again, in scotty's binary format.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BinaryValueReader;
import com.calnolio.base.scotty.underthehood.BinaryValueWriter;

import java.io.IOException;

public final class Scotty {
    private Scotty() {
    }

    public static byte[] beam(TransporterSettings settings, Beamable value) {
        try {
            final BinaryValueWriter writer = new BinaryValueWriter();
            writer.writeBeamable(value);
            return writer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Could not beam " + value, e);
        }
    }

    public static <T> T materialize(byte[] beamed, Class<T> type) throws IOException {
        return new BinaryValueReader(beamed).readBeamable(type);
    }
}

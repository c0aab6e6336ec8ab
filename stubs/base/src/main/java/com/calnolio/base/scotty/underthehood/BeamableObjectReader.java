// Stand-in: hands a reading constructor the reader positioned at its fields.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

public final class BeamableObjectReader {
    private final ValueReader reader;

    BeamableObjectReader(ValueReader reader) {
        this.reader = reader;
    }

    /**
     * The format is sequential, so the named field is the next one to read.
     */
    public ValueReader position(String fieldName) {
        return reader;
    }

    public void validate(Object beamable, BeamInfo<?> beamInfo) {
    }
}

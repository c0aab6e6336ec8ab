// Stand-in: a display name, written as a beamable particle.
package com.calnolio.base.string;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;

public record Name(String value) implements BeamableParticle {
    public static final BeamInfo<Name> BEAM_INFO = BeamInfo.of(Name.class, 1, 1);

    public static Name of(String value) {
        return new Name(value);
    }

    @Override
    public String toString() {
        return value;
    }
}

// Stand-in: a local date and time, written as a beamable particle.
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;

public record LocalDateTime(java.time.LocalDateTime value) implements BeamableParticle {
    public static final BeamInfo<LocalDateTime> BEAM_INFO = BeamInfo.of(LocalDateTime.class, 1, 3);
}

// Stand-in: the path of a file, written as a beamable particle.
package com.calnolio.file;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;

public record FilePath(String path) implements BeamableParticle {
    public static final BeamInfo<FilePath> BEAM_INFO = BeamInfo.of(FilePath.class, 1, 20);
}

// Stand-in: a small beamable value such as a name, a URI or a time.
package com.calnolio.base.scotty;

public interface BeamableParticle extends DeeplyImmutableBeamable {
}

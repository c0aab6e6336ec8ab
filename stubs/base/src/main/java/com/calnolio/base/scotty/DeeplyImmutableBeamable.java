// Stand-in: a beamable value that never changes.
package com.calnolio.base.scotty;

public interface DeeplyImmutableBeamable extends Beamable {
}

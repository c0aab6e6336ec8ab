// Stand-in: the id of a beamable type, vendor << 32 | class.
package com.calnolio.base.scotty;

public record BeamId(long value) {
}

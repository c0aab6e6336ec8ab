// Stand-in: a value that scotty can write; what no agent defines travels by Java serialization.
package com.calnolio.base.scotty;

import java.io.Serializable;

public interface Beamable extends Serializable {
}

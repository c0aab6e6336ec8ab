// Stand-in: writes what the other side of an actor call reads, in order and kind.
package com.calnolio.actor.underthehood.writer;

import com.calnolio.base.scotty.underthehood.ValueWriter;

public interface ArgsWriter extends ValueWriter {
}

// Stand-in: reads what the other side of an actor call wrote, in order and kind.
package com.calnolio.actor.underthehood.reader;

import com.calnolio.base.scotty.underthehood.ValueReader;

public interface ArgsReader extends ValueReader {
}

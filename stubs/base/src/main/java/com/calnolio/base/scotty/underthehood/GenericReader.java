// Stand-in: reads one element of a generic value, such as a list element or a map key.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

@FunctionalInterface
public interface GenericReader<T> {
    T read(ValueReader reader) throws IOException;
}

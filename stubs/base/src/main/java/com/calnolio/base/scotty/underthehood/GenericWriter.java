// Stand-in: writes one element of a generic value, such as a list element or a map key.
package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

@FunctionalInterface
public interface GenericWriter<T> {
    void write(ValueWriter writer, T value) throws IOException;
}

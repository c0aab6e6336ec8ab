// Stand-in: marks code that the SuperJava compiler generated; it has no effect here.
package com.calnolio.base.superjava;

public @interface GeneratedBySuperJava {
}

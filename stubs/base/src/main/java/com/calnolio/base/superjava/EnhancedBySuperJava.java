// Stand-in: marks code that the SuperJava compiler enhanced; it has no effect here.
package com.calnolio.base.superjava;

public @interface EnhancedBySuperJava {
}

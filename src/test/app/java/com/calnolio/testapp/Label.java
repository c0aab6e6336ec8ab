package com.calnolio.testapp;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;

/**
 * The parameter of the dynamic components, and a value to store as a property or parameter.
 */
public record Label(String text) implements DeeplyImmutableBeamable {
}

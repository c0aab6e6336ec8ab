// Stand-in: the described type of a field in a beamable definition.
package com.calnolio.base.scotty.underthehood;

public record Type(String name) {
}

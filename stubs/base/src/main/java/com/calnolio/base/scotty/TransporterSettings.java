// Stand-in: how Scotty encodes; only the binary encoding exists.
package com.calnolio.base.scotty;

public record TransporterSettings(Encoding encoding) {
    public enum Encoding {
        BINARY
    }

    public static TransporterSettings ofNewestVersion(Encoding encoding) {
        return new TransporterSettings(encoding);
    }
}

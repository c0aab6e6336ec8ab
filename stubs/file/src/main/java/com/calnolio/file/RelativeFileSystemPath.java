// Stand-in: a path relative to a directory.
package com.calnolio.file;

public record RelativeFileSystemPath(String path) {
    @Override
    public String toString() {
        return path;
    }
}

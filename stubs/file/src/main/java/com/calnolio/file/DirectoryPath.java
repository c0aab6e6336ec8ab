// Stand-in: a directory on the local file system.
package com.calnolio.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DirectoryPath {
    private final Path path;

    private DirectoryPath(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }

    public static DirectoryPath of(Path path) {
        return new DirectoryPath(path);
    }

    public Path path() {
        return path;
    }

    public DirectoryPath directoryPathOf(String name) {
        return new DirectoryPath(path.resolve(name));
    }

    public DirectoryPath createIfNotExists() throws IOException {
        Files.createDirectories(path);
        return this;
    }

    public RelativeFileSystemPath subPathTo(DirectoryPath other) {
        return new RelativeFileSystemPath(path.relativize(other.path).toString());
    }

    @Override
    public String toString() {
        return path.toString();
    }
}

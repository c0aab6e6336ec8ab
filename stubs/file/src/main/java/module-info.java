// Stand-in for the file library: directory and file paths.
module com.calnolio.file {
    requires transitive com.calnolio.base;
    exports com.calnolio.file;
}

// Stand-in for the objectbase: actors whose root fields persist in a file.
module com.calnolio.objectbase {
    requires transitive com.calnolio.actor;
    requires transitive com.calnolio.file;
    exports com.calnolio.actor.objectbase;
}

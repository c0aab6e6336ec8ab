// Stand-in for the app descriptor library: what an app consists of.
module com.calnolio.app_descriptor {
    requires transitive com.calnolio.app_base;
    exports com.calnolio.app_descriptor;
}

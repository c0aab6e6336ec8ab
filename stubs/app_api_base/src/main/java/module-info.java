// Stand-in for the app API base library: the access APIs that apps ask their context for.
module com.calnolio.app_api_base {
    requires transitive com.calnolio.app_base;
    exports com.calnolio.app_api_base;
    exports com.calnolio.api.dynamic;
    exports com.calnolio.api.propertystore;
    exports com.calnolio.api.permission;
    exports com.calnolio.api.processlogger;
}

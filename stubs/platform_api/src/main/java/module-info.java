// Stand-in for the platform API library: the client APIs of the platform and the values they carry.
module com.calnolio.platform_api {
    requires transitive com.calnolio.app_descriptor;
    requires transitive com.calnolio.app_api_base;
    exports com.calnolio.platform_api;
    exports com.calnolio.platform_api.details;
    exports com.calnolio.platform_api.incident;
    exports com.calnolio.platform_api.parameters;
    exports com.calnolio.platform_api.permission;
    exports com.calnolio.platform_api.processlogger;
}

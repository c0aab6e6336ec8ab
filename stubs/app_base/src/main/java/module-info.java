// Stand-in for the app base library: what an app sees of its context, and its entry points.
module com.calnolio.app_base {
    requires transitive com.calnolio.actor;
    exports com.calnolio.app_base;
    exports com.calnolio.app_base.context_provider;
    exports com.calnolio.app_base.entrypoint;
    exports com.calnolio.app_base_context;
}

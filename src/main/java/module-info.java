/**
 * Declares the platform module: which modules it reads, which packages it exports (one of them
 * only to com.calnolio.platform_client), and which services it looks up or supplies through
 * java.util.ServiceLoader.
 */
module com.calnolio.platform {
    requires annotations;
    requires com.calnolio.base; 
    requires com.calnolio.actor;
    requires com.calnolio.file;
    requires com.calnolio.objectbase;
    requires com.calnolio.app_descriptor;
    requires com.calnolio.platform_api;
    requires com.calnolio.program;
    requires com.calnolio.app_base;
    requires com.calnolio.app_api_base;
    requires com.calnolio.actor_stage;
    requires com.calnolio.app_shared_common;
    requires com.calnolio.log;
	exports com.calnolio.platform;
    exports com.calnolio.platform.util;
    exports com.calnolio.platform.model;
    exports com.calnolio.platform.runtime.underthehood;
    // Qualified export: only com.calnolio.platform_client can read this package, and every other
    // module is blocked from it.
    exports com.calnolio.platform.runtime._contextprovider to com.calnolio.platform_client;

    // These uses clauses let code in this module look up AccessProviderService and
    // AppDescriptorService implementations with ServiceLoader; without them, such lookups from
    // this module throw ServiceConfigurationError.
    uses com.calnolio.app_api_base.AccessProviderService;
	uses com.calnolio.app_descriptor.AppDescriptorService;

    provides com.calnolio.app_api_base.AccessProviderService with
			com.calnolio.platform.runtime._internal.RuntimeAccessProviderService;
	// Four ScottysAgent implementations, each from a different package, are registered, so a
	// ServiceLoader lookup of ScottysAgent returns every one of them.
	provides com.calnolio.base.scotty.underthehood.ScottysAgent with
            com.calnolio.platform.model._ScottysAgent,
            com.calnolio.platform.runtime._processlogger._ScottysAgent,
            com.calnolio.platform.model.incidents._ScottysAgent,
            com.calnolio.platform.model._internal._ScottysAgent;
}

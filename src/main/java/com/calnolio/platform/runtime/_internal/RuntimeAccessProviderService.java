/*
 * Maps each of four access interfaces to the factory that builds it from a ContextProvider. The
 * StageAccess factory ignores the provider and creates a new StageAccessImplementation each time
 * it runs.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.api.dynamic.DynamicActorAccess;
import com.calnolio.api.propertystore.PropertyStoreAccess;
import com.calnolio.app_api_base.MapBasedAccessProviderService;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._access.DynamicActorAccessImplementation;
import com.calnolio.platform.runtime._access.PropertyStoreAccessImplementation;
import com.calnolio.platform.runtime.underthehood.StageAccess;
import com.calnolio.platform_api.YouniversalAppsActorApi;

@EnhancedBySuperJava
public final class RuntimeAccessProviderService extends MapBasedAccessProviderService {
  public RuntimeAccessProviderService() {
    register(YouniversalAppsActorApi.class, this::resolveYouniversalAppsActor);
    register(PropertyStoreAccess.class, PropertyStoreAccessImplementation::new);
    register(DynamicActorAccess.class, DynamicActorAccessImplementation::new);
    register(StageAccess.class, contextProvider -> new StageAccessImplementation());
  }

  private YouniversalAppsActorApi resolveYouniversalAppsActor(ContextProvider contextProvider) {
    // When the running actor itself implements the API, it is returned directly and the context
    // provider is not consulted.
    if (Actor.current() instanceof YouniversalAppsActorApi) {
      return (YouniversalAppsActorApi) Actor.current();
    }

    // otherwise the actor address has to be provided by the context provider
    ActorAddress appsActorAddress =
        (ActorAddress) contextProvider.getValue("youniversalAppsActor");
    if (appsActorAddress == null) {
      throw new IllegalStateException(
          "No actor address for system access YouniversalAppsActorApi found!");
    }

    return YouniversalAppsActorApi.of(appsActorAddress);
  }
}

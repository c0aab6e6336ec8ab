/*
 * Answers API lookups for the calling actor. A few runtime APIs (this registry, the objectbase
 * registry for the actor's model, the app descriptor cache and stage access) are served directly.
 * Every other request goes to the context provider registered under the current actor's address.
 * Providers come and go through registerContextProvider and clearContextProvider, so an actor must
 * be registered before any lookup that reaches currentContextProvider, or that lookup throws
 * IllegalStateException.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ApiUnavailableException;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._contextprovider.RuntimeContextProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class DelegatingContextProvider implements ContextProvider, ContextProviderRegistry {

  /**
   * Holds at most one provider per actor address; both registry methods enforce this atomically
   * through compute.
   */
  private final ConcurrentMap<ActorAddress, ContextProvider> contextProviders = new ConcurrentHashMap<>();

  private final Map<String, YouniversalObjectbaseRegistry> registries;

  private final AppDescriptorCache appDescriptorCache;

  private StageAccess stageAccess;

  public DelegatingContextProvider(Map<String, YouniversalObjectbaseRegistry> registries, AppDescriptorCache appDescriptorCache) {
    this.registries = registries;
    this.appDescriptorCache = appDescriptorCache;
  }

  @Override
  @NotNull
  public <T> T get(@NotNull Class<T> apiType) throws ApiUnavailableException {
    // The checks run in order, and isAssignableFrom matches the named interface or any subtype of
    // it; for example, asking for DelegatingContextProvider itself also returns this instance.
    if (ContextProviderRegistry.class.isAssignableFrom(apiType)) {
      return (T) this;
    } else if (ObjectbaseRegistry.class.isAssignableFrom(apiType)) {
      // The model key comes from the current actor's own AppContext, so the objectbase registry is
      // chosen per model, and actors sharing a model key share one registry.
      final String modelKey = currentContextProvider().get(AppContext.class).getModelKey();
      // computeIfAbsent serves only as a lookup here: the mapping function always throws, so a
      // missing key raises ApiUnavailableException and nothing is inserted.
      return (T) registries.computeIfAbsent(modelKey, k -> {
        throw new ApiUnavailableException(apiType, "No registry was found for the model key '" + k + "'!");
      });
    } else if (AppDescriptorCache.class.isAssignableFrom(apiType)) {
      return (T) appDescriptorCache;
    } else if (StageAccess.class.isAssignableFrom(apiType)) {
      // Fetched from the provider service on the first request and reused for later requests.
      if (stageAccess == null) {
        stageAccess = RuntimeContextProvider.getAccessFromProviderService(null, StageAccess.class);
      }
      return (T) stageAccess;
    } else {
      // Any other type, and both namespaced overloads below, go straight to the caller's own
      // provider.
      return currentContextProvider().get(apiType);
    }
  }

  @Override
  @NotNull
  public <T> T get(@NotNull Class<T> apiType, String namespace) throws ApiUnavailableException {
    return currentContextProvider().get(apiType, namespace);
  }

  @Override
  @NotNull
  public <T> T get(@NotNull Class<T> apiType, String namespace, String scope) throws ApiUnavailableException {
    return currentContextProvider().get(apiType, namespace, scope);
  }

  @Override
  public void clearContextProvider(ActorAddress actorAddress) {
    // Returning null removes the entry. An address with no entry throws and leaves the map
    // unchanged.
    contextProviders.compute(actorAddress, (address, current) -> {
      if (current == null) {
        throw new IllegalStateException("There was no context provider registered for " + actorAddress + "!");
      } else {
        return null;
      }
    });
  }

  @Override
  public void registerContextProvider(ActorAddress actorAddress, ContextProvider contextProvider) {
    // A second registration for the same address throws instead of replacing, and the first
    // provider stays in place.
    contextProviders.compute(actorAddress, (address, current) -> {
      if (current == null) {
        return contextProvider;
      } else {
        throw new IllegalStateException("There was already a context provider registered for " + actorAddress + "!");
      }
    });
  }

  private ContextProvider currentContextProvider() {
    // The lookup uses the calling actor's address. The mapping function only throws, so an
    // unregistered actor never gets an entry created.
    return contextProviders.computeIfAbsent(Actor.current().actorAddress(), k -> {
      throw new IllegalStateException("No context holder was registered for " + k + "!");
    });
  }

}

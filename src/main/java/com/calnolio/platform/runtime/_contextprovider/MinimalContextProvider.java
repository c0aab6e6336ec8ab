/*
 * Answers context lookups from a single AppContext: a type lookup succeeds exactly when the held
 * object is an instance of the requested type, and both id-qualified lookups always throw.
 */
package com.calnolio.platform.runtime._contextprovider;

import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ApiUnavailableException;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of ContextProvider that only provides the given AppContext.
 * Every other request fails with an {@link ApiUnavailableException}.
 */
@EnhancedBySuperJava
public final class MinimalContextProvider implements ContextProvider {
  private final AppContext appContext;

  public MinimalContextProvider(AppContext appContext) {
    this.appContext = appContext;
  }

  @NotNull
  @Override
  public <T> T get(@NotNull Class<T> contextInterface) throws ApiUnavailableException {
    // isInstance also matches supertypes and implemented interfaces, so asking for AppContext or
    // any interface the object implements returns it. A null appContext never matches, so the call
    // throws.
    if (contextInterface.isInstance(appContext)) {
      return contextInterface.cast(appContext);
    }
    throw new ApiUnavailableException(contextInterface);
  }

  @NotNull
  @Override
  public <T> T get(@NotNull Class<T> contextInterface, String id) throws ApiUnavailableException {
    // The id is ignored: keyed lookups are not supported for any type, including AppContext
    // itself.
    throw new ApiUnavailableException(contextInterface);
  }

  @NotNull
  @Override
  public <T> T get(@NotNull Class<T> contextInterface,
                   String forType,
                   String forId) throws ApiUnavailableException {
    throw new ApiUnavailableException(contextInterface);
  }
}

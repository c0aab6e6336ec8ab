package com.calnolio.platform.runtime._contextprovider;

import com.calnolio.app_api_base.AccessProviderService;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ApiUnavailableException;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._internal.AppContextImplementation;

import java.util.ServiceLoader;

import org.jetbrains.annotations.NotNull;

/**
 * Context provider of an app: answers its AppContext itself, and every other API through the
 * AccessProviderService that provides it.
 */
@EnhancedBySuperJava
public final class RuntimeContextProvider implements ContextProvider {
  private final AppContextImplementation appContext;

  /**
   * Nothing asks for the app's descriptor, so only its context is kept.
   */
  public RuntimeContextProvider(AppContextImplementation appContext, AppDescriptor appDescriptor) {
    this.appContext = appContext;
  }

  @NotNull
  @Override
  public <T> T get(@NotNull Class<T> contextInterface) throws ApiUnavailableException {
    if (contextInterface.isInstance(appContext)) {
      return contextInterface.cast(appContext);
    }
    return getAccessFromProviderService(this, contextInterface);
  }

  @NotNull
  @Override
  public <T> T get(@NotNull Class<T> contextInterface, String id) throws ApiUnavailableException {
    throw new ApiUnavailableException(contextInterface);
  }

  @NotNull
  @Override
  public <T> T get(@NotNull Class<T> contextInterface, String forType, String forId) throws ApiUnavailableException {
    throw new ApiUnavailableException(contextInterface);
  }

  /**
   * The API of the given type, built for the context provider by the first AccessProviderService
   * that provides it.
   */
  @NotNull
  public static <T> T getAccessFromProviderService(ContextProvider contextProvider, @NotNull Class<T> contextInterface) throws ApiUnavailableException {
    for (AccessProviderService service : ServiceLoader.load(AccessProviderService.class)) {
      final T access = service.getAccess(contextInterface, contextProvider);
      if (access != null) {
        return access;
      }
    }
    throw new ApiUnavailableException(contextInterface);
  }
}

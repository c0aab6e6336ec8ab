// Stand-in: a service (found by ServiceLoader) that builds APIs for a ContextProvider.
package com.calnolio.app_api_base;

import com.calnolio.app_base.context_provider.ContextProvider;

public interface AccessProviderService {
    /**
     * The API of the type for the context provider, or null if this service does not provide it.
     */
    <T> T getAccess(Class<T> apiType, ContextProvider contextProvider);
}

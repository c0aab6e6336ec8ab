// Stand-in: an AccessProviderService that builds each API with the factory registered for its type.
package com.calnolio.app_api_base;

import com.calnolio.app_base.context_provider.ContextProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapBasedAccessProviderService implements AccessProviderService {
    private final Map<Class<?>, Function<ContextProvider, ?>> factories = new HashMap<>();

    protected <T> void register(Class<T> apiType, Function<ContextProvider, ? extends T> factory) {
        factories.put(apiType, factory);
    }

    @Override
    public <T> T getAccess(Class<T> apiType, ContextProvider contextProvider) {
        final Function<ContextProvider, ?> factory = factories.get(apiType);
        return factory == null ? null : apiType.cast(factory.apply(contextProvider));
    }
}

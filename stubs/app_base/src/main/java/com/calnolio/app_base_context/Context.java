// Stand-in: the context of the code that runs now, answered by the one ContextProvider that the
// start installs.
package com.calnolio.app_base_context;

import com.calnolio.app_base.context_provider.ContextProvider;

public final class Context {
    private static volatile ContextProvider provider;

    private Context() {
    }

    public static void install(ContextProvider contextProvider) {
        provider = contextProvider;
    }

    public static <T> T get(Class<T> apiType) {
        return provider.get(apiType);
    }
}

// Stand-in: answers the APIs an app asks for.
package com.calnolio.app_base.context_provider;

import com.calnolio.app_base.AppContext;

public interface ContextProvider {
    <T> T get(Class<T> contextInterface) throws ApiUnavailableException;

    <T> T get(Class<T> contextInterface, String id) throws ApiUnavailableException;

    <T> T get(Class<T> contextInterface, String forType, String forId) throws ApiUnavailableException;

    /**
     * The AppContext's value under the key.
     */
    default Object getValue(String key) {
        return get(AppContext.class).get(key);
    }
}

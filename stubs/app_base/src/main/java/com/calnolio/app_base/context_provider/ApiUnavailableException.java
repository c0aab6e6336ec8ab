// Stand-in: no API of the asked type is available.
package com.calnolio.app_base.context_provider;

public class ApiUnavailableException extends RuntimeException {
    public ApiUnavailableException(Class<?> apiType) {
        this(apiType, "API " + apiType.getName() + " is not available");
    }

    public ApiUnavailableException(Class<?> apiType, String message) {
        super(message);
    }
}

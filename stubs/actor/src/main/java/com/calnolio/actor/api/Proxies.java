// Stand-in: the API proxies made so far, by address and type.
package com.calnolio.actor.api;

import com.calnolio.actor.ActorAddress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Proxies {
    private static final Map<List<Object>, Object> PROXIES = new HashMap<>();

    private Proxies() {
    }

    static synchronized <T> T getOrCreate(ActorAddress address, Class<T> apiType, Function<ActorAddress, ? extends T> proxyFactory) {
        return apiType.cast(PROXIES.computeIfAbsent(List.of(address, apiType), key -> proxyFactory.apply(address)));
    }
}

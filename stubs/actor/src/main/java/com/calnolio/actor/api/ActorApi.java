// Stand-in: an actor API; getOrCreateApi keeps one proxy per address and type.
package com.calnolio.actor.api;

import com.calnolio.actor.ActorAddress;

import java.util.function.Function;

public interface ActorApi {
    static <T extends ActorApi> T getOrCreateApi(ActorAddress address, Class<T> apiType, Function<ActorAddress, ? extends T> proxyFactory) {
        return Proxies.getOrCreate(address, apiType, proxyFactory);
    }
}

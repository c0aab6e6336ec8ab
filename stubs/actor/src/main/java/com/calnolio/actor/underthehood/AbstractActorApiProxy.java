// Stand-in: the proxy of an actor API at its target address.
package com.calnolio.actor.underthehood;

import com.calnolio.actor.ActorAddress;

public abstract class AbstractActorApiProxy extends AbstractApiProxy {
    protected AbstractActorApiProxy(ActorAddress targetAddress) {
        super(targetAddress, "");
    }
}

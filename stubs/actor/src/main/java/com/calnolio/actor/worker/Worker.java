// Stand-in: an actor that the stage creates on demand at an address in a registered namespace.
package com.calnolio.actor.worker;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;

public abstract class Worker extends Actor {
    protected Worker(ActorAddress address) {
        super(address, "Worker " + address);
    }
}

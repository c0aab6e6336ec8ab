package com.calnolio.testapp;

import com.calnolio.actor.ActorAddress;

/**
 * Serves the same EchoApi under a second worker type. The TwoWorkers app uses it to hit the
 * refusal of a second type for one API.
 */
public final class SecondEchoWorker extends EchoWorker {
    public SecondEchoWorker(ActorAddress address) {
        super(address);
    }
}

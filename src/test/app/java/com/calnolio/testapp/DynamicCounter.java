/*
 * A dynamic actor of the test apps that writes one line to Events.LOG when it starts, including
 * its address and its Label parameter, and one line when it stops. The tests compare these exact
 * strings.
 */
package com.calnolio.testapp;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.entrypoint.DynamicActor;

/**
 * Records its start with its parameter, and its stop.
 */
public final class DynamicCounter extends Actor implements DynamicActor<Label> {
    private final Label label;

    public DynamicCounter(ActorAddress address, Label label) {
        // The actor's name is "Dynamic " followed by its address.
        super(address, "Dynamic " + address);
        this.label = label;
    }

    @Override
    protected Promise<Void> afterStart() {
        // The label is printed through the record's toString, so a label "x" appears as
        // Label[text=x].
        Events.record("dynamic started " + actorAddress() + " " + label);
        return Promise.okVoid();
    }

    @Override
    protected Promise<Void> beforeStop() {
        Events.record("dynamic stopped " + actorAddress());
        return Promise.okVoid();
    }
}

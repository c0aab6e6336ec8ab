/*
 * The plain actor component of the test apps. On start it records its address together with the
 * context entry "store"; on stop it records its address.
 */
package com.calnolio.testapp;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base_context.Context;

/**
 * Records its start with the address of its sibling "store", and its stop.
 */
public final class MainActor extends Actor {
    public MainActor(ActorAddress address) {
        super(address, "Main " + address);
    }

    @Override
    protected Promise<Void> afterStart() {
        // For the full app the tests expect this to be the store component's address; for apps
        // without a store they expect null.
        final Object store = Context.get(AppContext.class).get("store");
        Events.record("main started " + actorAddress() + " store=" + store);
        return Promise.okVoid();
    }

    @Override
    protected Promise<Void> beforeStop() {
        Events.record("main stopped " + actorAddress());
        return Promise.okVoid();
    }
}

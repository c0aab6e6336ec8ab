// Stand-in: carries a Failure out of actor code; a promise that meets it fails with that Failure.
package com.calnolio.actor;

import com.calnolio.actor.async.Failure;

public class ActorRuntimeException extends RuntimeException {
    private final Failure failure;

    public ActorRuntimeException(Failure failure) {
        super(failure.toString());
        this.failure = failure;
    }

    public Failure failure() {
        return failure;
    }
}

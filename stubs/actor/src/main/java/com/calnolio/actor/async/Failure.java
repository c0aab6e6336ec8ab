// Stand-in: why an actor operation failed, with a message.
package com.calnolio.actor.async;

import com.calnolio.actor.ActorRuntimeException;

public record Failure(Reason reason, String message) {
    public enum Reason {
        BAD_REQUEST, NOT_FOUND, CONFLICT, ERROR
    }

    public static Failure badRequest(String message) {
        return new Failure(Reason.BAD_REQUEST, message);
    }

    public static Failure notFound(String message) {
        return new Failure(Reason.NOT_FOUND, message);
    }

    public static Failure conflict(String message) {
        return new Failure(Reason.CONFLICT, message);
    }

    public static Failure error(String message) {
        return new Failure(Reason.ERROR, message);
    }

    /**
     * The Failure of an ActorRuntimeException, else an error naming the throwable.
     */
    public static Failure of(Throwable thrown) {
        return thrown instanceof ActorRuntimeException ? ((ActorRuntimeException) thrown).failure() : error(thrown.toString());
    }
}

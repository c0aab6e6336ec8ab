// Stand-in: an actor; the stage runs its code one piece at a time, with the actor current.
package com.calnolio.actor;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.base.collection.list.IList;
import com.calnolio.log.records.LogRecord;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class Actor {
    private final ActorAddress address;
    private final String name;
    /** Depth of this actor's code on the stack, and the calls that wait for it to return. */
    int running;
    final Deque<Runnable> mailbox = new ArrayDeque<>();
    ActorApiContext apiContext;

    protected Actor(ActorAddress address, String name) {
        this.address = address;
        this.name = name;
    }

    public static Actor current() {
        return Stage.current();
    }

    public ActorAddress actorAddress() {
        return address;
    }

    protected Promise<?> loadOperations(ActorApiContext context) {
        return Promise.okVoid();
    }

    protected Promise<Void> afterStart() {
        return Promise.okVoid();
    }

    protected Promise<Void> beforeStop() {
        return Promise.okVoid();
    }

    /**
     * Called by the stage each time this actor's code has returned.
     */
    protected void afterRun() {
    }

    /**
     * Called by the stage when an operation of this actor has thrown, before its caller hears of it.
     */
    protected void afterFailedOperation() {
    }

    protected Promise<?> promiseOfAll(IList<? extends Promise<?>> promises) {
        return Promise.ofAll(promises);
    }

    public void logAdminRecord(LogRecord.Severity severity, String title, String details) {
        System.err.println("[" + severity + "] " + name + ": " + title + " " + details);
    }

    public String logBug(Throwable bug) {
        System.err.println("[BUG] " + name + ": " + bug);
        return bug.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for the actor stage: one in-process stage that holds the running actors by address.
// All actor code runs under one lock, so callers on any thread take turns. An actor handles one
// call at a time: a call that reaches an actor whose code is still running further up the stack
// waits in its mailbox until that code returns.
package com.calnolio.actor;

import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.AbstractApiProxy;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.TokenChannel;
import com.calnolio.actor.worker.Worker;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.sugar.DuplicateElementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Stage {
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static final ThreadLocal<Actor> CURRENT = new ThreadLocal<>();
    private static final Map<ActorAddress, Actor> ACTORS = new HashMap<>();
    private static final WSet<ActorAddress> RUNNING = WSet.of();
    private static final List<WorkerRegistration> WORKERS = new ArrayList<>();

    private Stage() {
    }

    static Actor current() {
        return CURRENT.get();
    }

    /**
     * The live set of the addresses of running actors.
     */
    public static RSet<ActorAddress> runningActors() {
        return RUNNING;
    }

    /**
     * Runs code with the actor current (none for null); when the actor's code has returned, the
     * calls in its mailbox run.
     */
    public static void runAs(Actor actor, Runnable code) {
        LOCK.lock();
        final Actor previous = CURRENT.get();
        CURRENT.set(actor);
        if (actor != null) {
            actor.running++;
        }
        try {
            code.run();
        } finally {
            CURRENT.set(previous);
            if (actor != null && --actor.running == 0) {
                actor.afterRun();
                if (!actor.mailbox.isEmpty()) {
                    runAs(actor, actor.mailbox.poll());
                }
            }
            LOCK.unlock();
        }
    }

    /**
     * Runs code as the actor at the address, or as none if nothing runs there.
     */
    public static void runAt(ActorAddress address, Runnable code) {
        locked(() -> {
            runAs(ACTORS.get(address), code);
            return null;
        });
    }

    public static Promise<Void> startActor(Actor actor) {
        return locked(() -> {
            final ActorAddress address = actor.actorAddress();
            if (ACTORS.containsKey(address)) {
                return Promise.failed(Failure.conflict("An actor already runs at " + address + "!"));
            }
            ACTORS.put(address, actor);
            final Promise<Void> started = Promise.pending();
            runAs(actor, () -> {
                actor.apiContext = new ActorApiContext();
                Promise<Void> starting;
                try {
                    starting = actor.loadOperations(actor.apiContext).thenAwait(actor::afterStart);
                } catch (RuntimeException e) {
                    starting = Promise.failed(Failure.of(e));
                }
                starting.thenDontWait(() -> {
                    RUNNING.inject(address);
                    started.complete(null);
                }).catchThenDontWait(failure -> {
                    ACTORS.remove(address);
                    actor.apiContext = null;
                    started.fail(failure);
                });
            });
            return started;
        });
    }

    public static Promise<Void> stopActor(Actor actor) {
        return locked(() -> {
            final ActorAddress address = actor.actorAddress();
            if (ACTORS.get(address) != actor) {
                return Promise.failed(Failure.notFound("Actor " + actor + " does not run at " + address + "!"));
            }
            final Promise<Void> stopped = Promise.pending();
            runAs(actor, () -> {
                Promise<Void> stopping;
                try {
                    stopping = actor.beforeStop();
                } catch (RuntimeException e) {
                    stopping = Promise.failed(Failure.of(e));
                }
                stopping.always(() -> {
                    ACTORS.remove(address);
                    actor.apiContext = null;
                    RUNNING.extract(address);
                }).thenDontWait(() -> stopped.complete(null)).catchThenDontWait(stopped::fail);
            });
            return stopped;
        });
    }

    /**
     * Calls the operation bound under the id at the target; the promise gives what the operation's
     * handler answered. A worker registered for the target's namespace and the operation's API is
     * created and started first.
     */
    public static Promise<Object> call(ActorAddress target, String operationId, AbstractApiProxy.ArgsWriting args) {
        return locked(() -> {
            final TokenChannel channel = new TokenChannel();
            try {
                args.write(channel);
            } catch (IOException | RuntimeException e) {
                return Promise.failed(Failure.of(e));
            }
            final Actor actor = ACTORS.get(target);
            if (actor != null) {
                return deliver(actor, operationId, channel);
            }
            final WorkerRegistration registration = WORKERS.stream().filter(r -> r.serves(target, operationId)).findFirst().orElse(null);
            if (registration == null) {
                return Promise.failed(Failure.notFound("No actor runs at " + target + "!"));
            }
            final Actor worker;
            try {
                worker = registration.factory.apply(target);
            } catch (RuntimeException e) {
                return Promise.failed(Failure.of(e));
            }
            registration.workers.add(worker);
            return startActor(worker).thenAwait(() -> deliver(worker, operationId, channel));
        });
    }

    private static Promise<Object> deliver(Actor actor, String operationId, TokenChannel channel) {
        final Promise<Object> result = Promise.pending();
        final Runnable invocation = () -> {
            final ActorApiContext.Handler<?> handler = ACTORS.get(actor.actorAddress()) != actor || actor.apiContext == null
                    ? null : actor.apiContext.handler(operationId);
            if (handler == null) {
                result.fail(Failure.notFound("No operation " + operationId + " at " + actor.actorAddress() + "!"));
                return;
            }
            try {
                result.complete(handler.handle(channel));
            } catch (IOException | RuntimeException e) {
                actor.afterFailedOperation();
                result.fail(Failure.of(e));
            }
        };
        if (actor.running > 0) {
            actor.mailbox.add(invocation);
        } else {
            runAs(actor, invocation);
        }
        return result;
    }

    /**
     * Registers a factory for workers of the type in the namespace, keyed by the type's
     * interfaces that carry @ActorApiId.
     */
    public static <T extends Worker> void registerWorker(Class<T> workerType, String namespace, Function<ActorAddress, T> factory) {
        locked(() -> {
            final Set<String> apiIds = new LinkedHashSet<>();
            for (Class<?> type = workerType; type != null; type = type.getSuperclass()) {
                collectApiIds(type, apiIds);
            }
            if (apiIds.isEmpty()) {
                throw new IllegalArgumentException(workerType + " implements no interface with @ActorApiId!");
            }
            for (WorkerRegistration registration : WORKERS) {
                if (registration.namespace.equals(namespace) && registration.apiIds.stream().anyMatch(apiIds::contains)) {
                    throw new DuplicateElementException("A worker for " + registration.apiIds + " is already registered in " + namespace + "!");
                }
            }
            WORKERS.add(new WorkerRegistration(workerType, namespace, apiIds, factory, new ArrayList<>()));
            return null;
        });
    }

    /**
     * Drops the registration and stops its workers.
     */
    public static <T extends Worker> void unregisterWorker(Class<T> workerType, String namespace) {
        locked(() -> {
            for (WorkerRegistration registration : new ArrayList<>(WORKERS)) {
                if (registration.type.equals(workerType) && registration.namespace.equals(namespace)) {
                    WORKERS.remove(registration);
                    registration.workers.forEach(Stage::stopActor);
                }
            }
            return null;
        });
    }

    private static void collectApiIds(Class<?> type, Set<String> apiIds) {
        for (Class<?> api : type.getInterfaces()) {
            final ActorApiId id = api.getAnnotation(ActorApiId.class);
            if (id != null) {
                apiIds.add(id.vendorId() + "," + id.classId());
            }
            collectApiIds(api, apiIds);
        }
    }

    private static <T> T locked(Supplier<T> code) {
        LOCK.lock();
        try {
            return code.get();
        } finally {
            LOCK.unlock();
        }
    }

    private record WorkerRegistration(Class<?> type, String namespace, Set<String> apiIds,
                                      Function<ActorAddress, ? extends Actor> factory, List<Actor> workers) {
        boolean serves(ActorAddress target, String operationId) {
            final int slash = operationId.indexOf('/');
            return target.toString().startsWith(namespace + "/") && apiIds.contains(slash < 0 ? operationId : operationId.substring(0, slash));
        }
    }
}

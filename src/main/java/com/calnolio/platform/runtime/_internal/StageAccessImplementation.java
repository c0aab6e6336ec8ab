/*
 * Implements StageAccess by passing every call straight to the matching static method of Stage,
 * with no changes to the arguments or results. Platform reaches the stage through
 * Context.get(StageAccess.class) rather than through Stage directly.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Stage;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.worker.Worker;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime.underthehood.StageAccess;

import java.util.function.Function;

/**
 * The platform's connection to the stage it runs on.
 */
@EnhancedBySuperJava
public final class StageAccessImplementation implements StageAccess {
  @Override
  public Promise<Void> startActor(Actor actor) {
    // The returned promise settles when the stage has started the actor, which is what
    // Platform.await waits on.
    return Stage.startActor(actor);
  }

  @Override
  public Promise<Void> stopActor(Actor actor) {
    return Stage.stopActor(actor);
  }

  @Override
  public <T extends Worker> void registerWorker(Class<T> workerType, String workerNamespace, Function<ActorAddress, T> workerConstructor) {
    // The constructor function receives the address of each worker to be created for this type and
    // namespace.
    Stage.registerWorker(workerType, workerNamespace, workerConstructor);
  }

  @Override
  public <T extends Worker> void unregisterWorker(Class<T> workerType, String workerNamespace) {
    Stage.unregisterWorker(workerType, workerNamespace);
  }
}

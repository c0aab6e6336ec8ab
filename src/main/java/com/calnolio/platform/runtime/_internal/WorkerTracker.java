/*
 * Records worker addresses added by callers such as the worker factory, and clears their context
 * providers from ContextProviderRegistry when they leave the stage. start subscribes to the
 * running-actor set reported by the "controller" stage actor, and each EXTRACT event clears the
 * tracked addresses it removed. stop unsubscribes, clears the providers of all remaining tracked
 * addresses and empties the set. stop relies on the set obtained in start, so start must run
 * first.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.actor.systemactors.stage.StageControllerApi;
import com.calnolio.app_base_context.Context;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime.underthehood.ContextProviderRegistry;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

@EnhancedBySuperJava
public final class WorkerTracker {
  /**
   * The listener is kept in a field so that the same instance can be passed to offSetChanged in
   * stop.
   */
  private final Consumer<SetChangeEvent<ActorAddress>> setChangedListener = this::handleSetChanged;
  private final Set<ActorAddress> startedWorkers = new HashSet<>();
  private RSet<ActorAddress> runningActors;

  public Promise<Void> start() {
    ObservePromise<RSet<ActorAddress>> promise =
        StageControllerApi.of(ActorAddress.of("controller")).runningActors();
    runningActors = promise.value();
    runningActors.onSetChanged(setChangedListener);
    return promise.asVoid();
  }

  public void stop() {
    runningActors.offSetChanged(setChangedListener);

    // remove the context providers of all workers that were started through this tracker
    for (ActorAddress startedWorker : startedWorkers) {
      Context.get(ContextProviderRegistry.class)
             .clearContextProvider(startedWorker);
    }
    startedWorkers.clear();
  }

  public void addStartedWorker(ActorAddress workerAddress) {
    this.startedWorkers.add(workerAddress);
  }

  public void removeStartedWorker(ActorAddress workerAddress) {
    this.startedWorkers.remove(workerAddress);
  }

  private void handleSetChanged(SetChangeEvent<ActorAddress> event) {
    // Only removals from the running set matter here; additions are ignored.
    if (event.type() == SetChangeEvent.Type.EXTRACT) {
      for (ActorAddress address : event.oldElements()) {
        // Addresses this tracker never recorded are skipped, so their context providers are left
        // untouched.
        if (startedWorkers.contains(address)) {
          Context.get(ContextProviderRegistry.class)
                 .clearContextProvider(address);
          startedWorkers.remove(address);
        }
      }
    }
  }
}

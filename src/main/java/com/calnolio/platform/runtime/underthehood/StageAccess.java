/*
 * Declares how actors are started and stopped, each returning a Promise<Void>, and how worker
 * constructors are registered or removed per worker type and namespace. DelegatingContextProvider
 * supplies it on request.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.worker.Worker;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.function.Function;

@EnhancedBySuperJava
public interface StageAccess {

  Promise<Void> startActor(Actor actor);

  Promise<Void> stopActor(Actor actor);

  <T extends Worker> void registerWorker(Class<T> workerType, String workerNamespace, Function<ActorAddress, T> workerConstructor);

  <T extends Worker> void unregisterWorker(Class<T> workerType, String workerNamespace);

}

/*
 * Functional hook that builds an Actor for a given address; reflective construction failures pass
 * through as the declared checked exceptions.
 */
package com.calnolio.platform.runtime._components.constructors;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.reflect.InvocationTargetException;

@FunctionalInterface
@EnhancedBySuperJava
public interface ActorComponentConstructor {
  Actor createActor(ActorAddress actorAddress) throws InvocationTargetException, IllegalAccessException, InstantiationException;
}

/*
 * Functional hook that builds an Actor from an address plus creation data bounded to
 * DeeplyImmutableBeamable; reflective construction failures pass through as declared checked
 * exceptions.
 */
package com.calnolio.platform.runtime._components.constructors;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.reflect.InvocationTargetException;

@FunctionalInterface
@EnhancedBySuperJava
public interface DynamicActorConstructor<T extends DeeplyImmutableBeamable> {
  Actor createActor(ActorAddress actorAddress, T dynamicActorCreationData)
      throws InvocationTargetException, IllegalAccessException, InstantiationException;
}

/*
 * Functional hook that builds an ObjectbaseActor from its configuration plus per-actor creation
 * data bounded to DeeplyImmutableBeamable. It takes a configuration instead of an address, and
 * reflective failures pass through unchanged.
 */
package com.calnolio.platform.runtime._components.constructors;

import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.reflect.InvocationTargetException;

@FunctionalInterface
@EnhancedBySuperJava
public interface DynamicObjectbaseActorConstructor<T extends DeeplyImmutableBeamable> {
  ObjectbaseActor createObjectbaseActor(ObjectbaseActorConfiguration objectbaseActorConfiguration,
                                        T dynamicActorCreationData)
      throws InvocationTargetException, IllegalAccessException, InstantiationException;
}

/*
 * Functional hook that builds an ObjectbaseActor from an ObjectbaseActorConfiguration alone, with
 * no extra creation data; reflective construction failures surface as the declared checked
 * exceptions.
 */
package com.calnolio.platform.runtime._components.constructors;

import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.reflect.InvocationTargetException;

@FunctionalInterface
@EnhancedBySuperJava
public interface ObjectbaseActorConstructor {
  ObjectbaseActor createObjectbaseActor(ObjectbaseActorConfiguration objectbaseActorConfiguration)
      throws InvocationTargetException, IllegalAccessException, InstantiationException;
}

/*
 * Registers an objectbase actor with its root directory and unregisters it by actor address;
 * YouniversalObjectbaseRegistry keeps one entry per address.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.DirectoryPath;

@EnhancedBySuperJava
public interface ObjectbaseRegistry {

  void registerObjectbase(ObjectbaseActor objectbaseActor, DirectoryPath objectbaseRoot);

  void unregisterObjectbase(ActorAddress actorAddress);

}

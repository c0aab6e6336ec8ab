/*
 * Tracks the objectbase actors of one root directory, keyed by actor address. Registration stores
 * each actor with its root as a path relative to that directory. Unregistration removes the entry,
 * and both methods throw IllegalStateException on a duplicate or missing address.
 * DelegatingContextProvider hands out these registries per model key.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.DirectoryPath;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@EnhancedBySuperJava
public final class YouniversalObjectbaseRegistry implements ObjectbaseRegistry {

  private final ConcurrentMap<ActorAddress, YouniversalAppObjectbase> objectbases = new ConcurrentHashMap<>();

  private final DirectoryPath rootDirectory;

  public YouniversalObjectbaseRegistry(DirectoryPath rootDirectory) {
    this.rootDirectory = rootDirectory;
  }

  @Override
  public void registerObjectbase(ObjectbaseActor objectbaseActor, DirectoryPath objectbaseRoot) {
    // compute makes the duplicate check and the insert atomic per address; a second registration
    // throws and keeps the first entry.
    objectbases.compute(objectbaseActor.actorAddress(), (address, objectbase) -> {
      if (objectbase != null) {
        throw new IllegalStateException("Objectbase actor with address " + objectbaseActor + " already registered!");
      }
      // The objectbase root is stored relative to rootDirectory through subPathTo.
      return new YouniversalAppObjectbase(rootDirectory.subPathTo(objectbaseRoot), objectbaseActor);
    });
  }

  @Override
  public void unregisterObjectbase(ActorAddress actorAddress) {
    if (objectbases.remove(actorAddress) == null) {
      throw new IllegalStateException("Objectbase actor with address " + actorAddress + " was not registered!");
    }
  }

  public Iterable<YouniversalAppObjectbase> getObjectbases() {
    // Returns the map's live values view, which reflects later registrations and removals while it
    // is iterated.
    return objectbases.values();
  }

}

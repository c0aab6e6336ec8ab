package com.calnolio.platform.runtime._components;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base_context.Context;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time.LocalTime;
import com.calnolio.file.DirectoryPath;
import com.calnolio.platform.runtime.underthehood.ObjectbaseRegistry;
import com.calnolio.platform.util.IdSanitizer;

import org.jetbrains.annotations.NotNull;

/**
 * Describes where one objectbase's files live. Both constructors set name to componentId, so name
 * never includes the actor id.
 */
@EnhancedBySuperJava
final class ObjectbaseActorTracker {
  @NotNull private final String name;
  @NotNull private final DirectoryPath directory;
  // Looked up while the app's context is there; unloading runs without it.
  @NotNull private final ObjectbaseRegistry registry = Context.get(ObjectbaseRegistry.class);

  ObjectbaseActorTracker(@NotNull String componentId) {
    this.directory = ((DirectoryPath) Context.get(AppContext.class).get("appBaseDir"))
                            .directoryPathOf(componentId);
    this.name = componentId;
  }

  ObjectbaseActorTracker(@NotNull String componentId, String actorId) {
    // Layout is appBaseDir/<componentId>/<sanitized actor id>/<hash>. The hash folder keeps apart
    // names that sanitize to the same id, e.g. "a" gives "97"; negative hashes give names like
    // "-123".
    this.directory = ((DirectoryPath) Context.get(AppContext.class).get("appBaseDir"))
                            // one directory per component id
                            .directoryPathOf(componentId)
                            // then one for the sanitized actor id
                            .directoryPathOf(IdSanitizer.sanitize(actorId))
                            // and one for the hash code of the unsanitized actor id
                            .directoryPathOf(Long.toString(actorId.hashCode()))
        ;
    this.name = componentId;
  }

  ObjectbaseActorConfiguration configurationFor(ActorAddress actorAddress) {
    // Backups run at the fixed local time 22:59:00, and a corrupt database file is ignored instead
    // of failing creation.
    return ObjectbaseActorConfiguration.ofFileBased(name, directory)
                                       .withActorAddress(actorAddress)
                                       .withFixedBackupTime(LocalTime.of(22, 59, 0))
                                       .ignoreCorruptDatabaseFile()
                                       .done();
  }

  void release(ActorAddress actorAddress) {
    registry.unregisterObjectbase(actorAddress);
  }

  void track(ObjectbaseActor objectbaseActor) {
    // Registration is recorded together with the directory, but unregister goes by actor address
    // only.
    registry.registerObjectbase(objectbaseActor, directory);
  }
}

/*
 * Connects an app's worker component to the stage. At construction it resolves the entry-point
 * class as a Worker subclass and takes its ActorAddress constructor, and it reads the app's worker
 * namespace and StageAccess from the current Context. start registers a per-address factory with
 * StageAccess. Each factory call registers the context provider for the address, records the
 * address in the shared WorkerTracker, and then constructs the worker reflectively. unload
 * unregisters the class under the same namespace, and registration errors come back as bad-request
 * promise failures.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.worker.Worker;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.sugar.DuplicateElementException;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._internal.WorkerTracker;
import com.calnolio.platform.runtime.underthehood.ContextProviderRegistry;
import com.calnolio.platform.runtime.underthehood.StageAccess;
import com.calnolio.platform_api.PlatformUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class LoadedWorkerComponent extends BasicLoadedComponent {
  private final WorkerTracker workerTracker;
  private final Constructor<? extends Worker> constructor;
  private final Class workerClass;
  private final String workerNamespace;
  private final StageAccess stageAccess;

  public LoadedWorkerComponent(@NotNull AppDescriptor appDescriptor,
                               @NotNull AppComponentDescriptor componentDescriptor,
                               @NotNull AppVersion appVersion,
                               @NotNull WorkerTracker workerTracker)
      throws ClassNotFoundException, NoSuchMethodException {
    super(appDescriptor, componentDescriptor, appVersion);
    this.workerTracker = workerTracker;

    // asSubclass throws ClassCastException when the entry point is not a Worker, and this escapes
    // the constructor unchecked.
    workerClass = getEntryPointClass().asSubclass(Worker.class);
    // This needs a public constructor whose only parameter is an ActorAddress; any other signature
    // raises NoSuchMethodException to the caller.
    constructor = workerClass.getConstructor(ActorAddress.class);
    // Both lookups read the Context that is active during construction, so the component must be
    // built while the app's context is present; start and unload reuse these captured values.
    workerNamespace = PlatformUtils.getWorkerNamespace(Context.get(AppContext.class));
    stageAccess = Context.get(StageAccess.class);
  }

  @Override
  @NotNull
  public Promise<Void> start(ContextProvider contextProvider) {
    try {
      // The factory closes over contextProvider, so every worker created for this registration is
      // given the same provider.
      stageAccess.registerWorker(workerClass, workerNamespace,
          createWorkerFactory(workerClass, contextProvider));
      return Promise.okVoid();
    } catch (DuplicateElementException e) {
      // The error is reported through the returned Promise instead of being thrown, so callers
      // handle it like any other failed start.
      return Promise.failed(Failure.badRequest("A worker with the same interfaces as "
          + workerClass + " was already registed!"));
    } catch (IllegalArgumentException e) {
      return Promise.failed(Failure.badRequest("Worker class needs to be annotated with @ActorApiId!"));
    }
  }

  @Override
  @NotNull
  public Promise<Void> unload() {
    try {
      // The class is resolved again by qualified name through this class's own class loader, using
      // the entry point for componentVersion(). The same workerNamespace as in start is passed.
      Class workerClass = getClass().getClassLoader().loadClass(componentDescriptor()
          .getEntryPointForAppVersion(componentVersion()).getJavaQualifiedClassName());
      stageAccess.unregisterWorker(workerClass.asSubclass(Worker.class), workerNamespace);
      return Promise.okVoid();
    } catch (ClassNotFoundException e) {
      // this should not happen: if it was loaded successfully at startup, it should always be
      // loadable
      throw new IllegalStateException(
          "This should be impossible: worker class was not found during unload, but WAS found during load!",
          e);
    }
  }

  @SuppressWarnings("unchecked")
  private <T extends Worker> Function<ActorAddress, T> createWorkerFactory(Class<T> workerClass,
                                                                           ContextProvider contextProvider) {
    return address -> {
      // register the context provider for this address before creating the worker
      Context.get(ContextProviderRegistry.class)
             .registerContextProvider(address, contextProvider);
      try {
        // Recording the address lets WorkerTracker clear this context provider later, either when
        // the actor leaves the stage's running set or when the tracker stops.
        workerTracker.addStartedWorker(address);
        // InvocationTargetException wraps whatever the worker constructor throws. The cast is
        // unchecked, but start passes the same class the constructor field was taken from.
        return (T) constructor.newInstance(address);
      } catch (InvocationTargetException | InstantiationException | IllegalAccessException e) {
        // The tracker entry and the context provider are undone here, and the cause is wrapped
        // in an IllegalStateException.
        workerTracker.removeStartedWorker(address);
        Context.get(ContextProviderRegistry.class).clearContextProvider(address);
        throw new IllegalStateException(
            "Error while instantiating worker of class " + workerClass.getName() + "!", e);
      }
    };
  }
}

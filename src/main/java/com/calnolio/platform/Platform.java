/*
 * Brings up a platform over one data directory and one platform id, and takes it down again. start
 * installs the context first, because every later lookup of StageAccess goes through it; it then
 * starts the process logger and the apps actor one after the other, waiting on each. stop shuts
 * them down in the reverse order and runs at most once, because a shutdown hook and main can both
 * call it. await turns a stage promise into a plain value or an exception, but only when the
 * promise has already settled by the time it is called.
 */
package com.calnolio.platform;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.DirectoryPath;
import com.calnolio.platform.runtime.underthehood.DelegatingContextProvider;
import com.calnolio.platform.runtime.underthehood.SimpleAppDescriptorCache;
import com.calnolio.platform.runtime.underthehood.StageAccess;
import com.calnolio.platform.runtime.underthehood.YouniversalObjectbaseRegistry;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.YouniversalAppsActorApi;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the platform on the stage: the context over the objectbase registry and the app
 * descriptors, then the process logger and the apps actor. {@link #main} runs it until standard
 * input closes or the process is ended by a signal.
 */
@EnhancedBySuperJava
public final class Platform {
  /**
   * Public so that callers such as the tests can read which objectbases are registered while the
   * platform runs.
   */
  public final YouniversalObjectbaseRegistry objectbaseRegistry;
  private final ProcessLoggerActor processLogger;
  private final YouniversalAppsActor appsActor;
  /**
   * Guarded by the synchronized stop; it makes the second call a no-op, for example the shutdown
   * hook firing after main has already stopped the platform.
   */
  private boolean stopped;

  private Platform(YouniversalObjectbaseRegistry objectbaseRegistry, ProcessLoggerActor processLogger, YouniversalAppsActor appsActor) {
    this.objectbaseRegistry = objectbaseRegistry;
    this.processLogger = processLogger;
    this.appsActor = appsActor;
  }

  public static Platform start(Path dataDirectory, String platformId) throws IOException {
    // The same directory object goes to both the registry and the apps actor, so both work under
    // one root.
    final DirectoryPath dataDir = DirectoryPath.of(dataDirectory).createIfNotExists();
    final YouniversalObjectbaseRegistry objectbaseRegistry = new YouniversalObjectbaseRegistry(dataDir);
    // This must run before the StageAccess lookups below, because they are answered by the
    // provider installed here. Map.of gives an immutable map, so it is copied into a
    // ConcurrentHashMap; the provider gets a mutable, thread-safe map keyed by the platform id.
    Context.install(new DelegatingContextProvider(new ConcurrentHashMap<>(Map.of(platformId, objectbaseRegistry)), new SimpleAppDescriptorCache()));
    final ProcessLoggerActor processLogger = new ProcessLoggerActor(ActorAddress.of(platformId, "ProcessLogger"));
    final YouniversalAppsActor appsActor = new YouniversalAppsActor(platformId, dataDir);
    // The logger is started and awaited before the apps actor. A failed start surfaces as an
    // ActorRuntimeException out of start, and no Platform is returned.
    await(Context.get(StageAccess.class).startActor(processLogger));
    await(Context.get(StageAccess.class).startActor(appsActor));
    return new Platform(objectbaseRegistry, processLogger, appsActor);
  }

  public ActorAddress processLoggerAddress() {
    return processLogger.actorAddress();
  }

  /**
   * Stops the apps actor, which unloads every app first, then the process logger.
   */
  public synchronized void stop() {
    // The flag is set before the awaits, so if stopping throws, a later call does not try again.
    if (!stopped) {
      stopped = true;
      // The apps actor goes first so that the logger is still running while the apps unload.
      await(Context.get(StageAccess.class).stopActor(appsActor));
      await(Context.get(StageAccess.class).stopActor(processLogger));
    }
  }

  /**
   * The value of a promise that the stage has settled; its failure is thrown.
   */
  @SuppressWarnings("unchecked")
  public static <T> T await(Promise<T> promise) {
    // Slot 0 holds the value. Slot 1 records the outcome: null means not settled, TRUE means a
    // value arrived, and a Failure means the promise failed. An array is used because the lambdas
    // can only capture effectively final variables.
    final Object[] outcome = new Object[2];
    promise.thenDontWait(value -> {
      outcome[0] = value;
      // The TRUE marker tells a settled null value, such as the value of a Promise<Void>, apart
      // from a promise that has not answered.
      outcome[1] = Boolean.TRUE;
    }).catchThenDontWait(failure -> outcome[1] = failure);
    if (outcome[1] instanceof Failure) {
      throw new ActorRuntimeException((Failure) outcome[1]);
    }
    // Reached when neither callback ran during the calls above, that is, when the promise was
    // still pending.
    if (outcome[1] == null) {
      throw new IllegalStateException("The platform has not answered yet");
    }
    return (T) outcome[0];
  }

  public static void main(String[] args) throws IOException {
    // A wrong argument count prints the usage and exits with status 2.
    if (args.length != 2) {
      System.err.println("Usage: Platform <dataDirectory> <platformId>");
      System.exit(2);
    }
    final Platform platform = start(Path.of(args[0]), args[1]);
    // The hook covers ending by a signal. Because stop only runs once, the hook does nothing after
    // the normal stop further down.
    Runtime.getRuntime().addShutdownHook(new Thread(platform::stop));
    // The proxy is addressed by the id computed from the platform id, so it reaches the apps actor
    // that start launched.
    final YouniversalAppsActorApi api = YouniversalAppsActorApi.of(YouniversalAppsActorApi.createActorAddress(args[1]));
    System.out.println("Platform " + args[1] + " is up on " + Path.of(args[0]).toAbsolutePath());
    for (InstalledYouniversalApp app : await(api.appDetails().installedApps())) {
      // Prints one line per app: its id, its version, "#" followed by its root object id, and "
      // (broken)" for apps marked broken.
      System.out.println("installed: " + app.appDescriptor().getAppId() + " " + app.appVersion() + " #" + app.appRootObjectId() + (app.isBroken() ? " (broken)" : ""));
    }
    for (AppDescriptor descriptor : await(api.availableApps())) {
      System.out.println("available: " + descriptor.getAppId() + " " + descriptor.getVersion());
    }
    System.out.println("Running until standard input closes.");
    // Each byte read is thrown away; read returns -1 only at the end of the stream, and that ends
    // the loop.
    while (System.in.read() >= 0) {
      continue;
    }
    platform.stop();
    System.out.println("Platform " + args[1] + " stopped");
  }
}

/*
 * Loads a dynamic component whose entry point is an ObjectbaseActor, built from an
 * ObjectbaseActorConfiguration plus the DynamicActor parameter value. An ObjectbaseActorTracker
 * keyed by component id and actor id supplies the configuration when the actor is created. The
 * tracker is told about the actor once it has started, and is released on unload before the actors
 * are stopped.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._components.constructors.DynamicObjectbaseActorConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class LoadedDynamicObjectbaseActorComponent<P extends DeeplyImmutableBeamable> extends AbstractLoadedDynamicActorComponent<ObjectbaseActor, P> {
    @NotNull
    private final DynamicObjectbaseActorConstructor<P> actorConstructor;
    @NotNull
    private final ObjectbaseActorTracker tracker;

    @SuppressWarnings("unchecked")
    public LoadedDynamicObjectbaseActorComponent(@NotNull AppDescriptor appDescriptor, @NotNull AppComponentDescriptor componentDescriptor, @NotNull AppVersion componentVersion,
                                                 @NotNull String actorId, @Nullable P parameterValue) throws ClassNotFoundException, NoSuchMethodException {
        super(appDescriptor, componentDescriptor, componentVersion, actorId, parameterValue);
        Class<? extends ObjectbaseActor> entryPointClass = getEntryPointClass().asSubclass(ObjectbaseActor.class);
        Class<?> parameterClass = getParameterClass();
        // For DynamicActor<Settings>, a public constructor taking (ObjectbaseActorConfiguration,
        // Settings) is required.
        Constructor<? extends ObjectbaseActor> constructor = entryPointClass.getConstructor(ObjectbaseActorConfiguration.class, parameterClass); //Throws NoSuchMethodException
        this.actorConstructor = constructor::newInstance;
        this.tracker = new ObjectbaseActorTracker(componentDescriptor.getComponentId(), actorId);
    }

    @NotNull
    @Override
    public Promise<Void> unload() {
        // The tracker is released first, whether or not any actor was started; stopping then
        // proceeds through the base class.
        this.tracker.release(actorAddress());
        return super.unload();
    }

    @Override
    protected ObjectbaseActor createActor() throws InvocationTargetException, IllegalAccessException, InstantiationException {
        // The configuration is requested on every createActor call, for this instance's address.
        ObjectbaseActorConfiguration config = this.tracker.configurationFor(this.actorAddress());
        return this.actorConstructor.createObjectbaseActor(config, this.parameter());
    }

    @Override
    protected void actorStarted(ObjectbaseActor actor) {
        super.actorStarted(actor);
        // super.actorStarted runs first, so the actor is already in the list that unload stops
        // before the tracker records it.
        this.tracker.track(actor);
    }
}

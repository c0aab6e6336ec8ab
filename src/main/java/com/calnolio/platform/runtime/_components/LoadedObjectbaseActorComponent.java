/*
 * Loads a component whose entry point is an ObjectbaseActor with a public constructor taking only
 * an ObjectbaseActorConfiguration. A tracker created for the component id provides the
 * configuration for the component's address when the actor is created. It records the actor after
 * it has started, and it is released at unload before the base class stops the actors.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._components.constructors.ObjectbaseActorConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class LoadedObjectbaseActorComponent extends AbstractLoadedActorComponent<ObjectbaseActor> {
    @NotNull
    private final ActorAddress address;
    @NotNull
    private final ObjectbaseActorConstructor actorConstructor;
    @NotNull
    private final ObjectbaseActorTracker tracker;

    @SuppressWarnings("unchecked")
    public LoadedObjectbaseActorComponent(@NotNull AppDescriptor appDescriptor, @NotNull AppComponentDescriptor componentDescriptor, @NotNull AppVersion componentVersion) throws ClassNotFoundException, NoSuchMethodException {
        super(appDescriptor, componentDescriptor, componentVersion);
        AppContext appContext = Context.get(AppContext.class);
        // The address comes straight from the app context entry for the component id, unlike the
        // dynamic variant, which derives an address per actor id.
        this.address = appContext.get(componentDescriptor.getComponentId());
        Class<? extends ObjectbaseActor> entryPointClass = this.getEntryPointClass().asSubclass(ObjectbaseActor.class);
        // NoSuchMethodException from here aborts loading when the entry point lacks that public
        // constructor.
        Constructor<? extends ObjectbaseActor> constructor = entryPointClass.getConstructor(ObjectbaseActorConfiguration.class); //Throws NoSuchMethodException
        this.actorConstructor = constructor::newInstance;
        this.tracker = new ObjectbaseActorTracker(componentDescriptor.getComponentId());
    }

    @NotNull
    @Override
    public ActorAddress actorAddress() {
        return this.address;
    }

    @NotNull
    @Override
    public Promise<Void> unload() {
        // The tracker is released before stopping begins, even if no actor was ever started.
        this.tracker.release(actorAddress());
        return super.unload();
    }

    @Override
    protected ObjectbaseActor createActor() throws InvocationTargetException, IllegalAccessException, InstantiationException {
        ObjectbaseActorConfiguration config = this.tracker.configurationFor(address);
        return this.actorConstructor.createObjectbaseActor(config);
    }

    @Override
    protected void actorStarted(ObjectbaseActor actor) {
        super.actorStarted(actor);
        // Tracking follows the base hook, so the actor is already listed for unload when the
        // tracker records it.
        this.tracker.track(actor);
    }
}

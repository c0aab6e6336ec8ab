/*
 * Loads a component whose entry point is a plain actor class, and creates the actor through that
 * class's public constructor taking only an ActorAddress. The constructor and the address are
 * resolved once, when the component is loaded, so a missing entry point class or constructor fails
 * loading rather than start.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._components.constructors.ActorComponentConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class LoadedActorComponent extends AbstractLoadedActorComponent<Actor> {
    @NotNull
    private final ActorAddress address;
    @NotNull
    private final ActorComponentConstructor actorConstructor;

    public LoadedActorComponent(@NotNull AppDescriptor appDescriptor, @NotNull AppComponentDescriptor componentDescriptor, AppVersion componentVersion) throws ClassNotFoundException, NoSuchMethodException {
        super(appDescriptor, componentDescriptor, componentVersion);
        AppContext appContext = Context.get(AppContext.class);
        this.address = appContext.get(componentDescriptor().getComponentId());
        Class<? extends Actor> entryPointClass = this.getEntryPointClass().asSubclass(Actor.class);
        // getConstructor finds only public constructors. If none matches, NoSuchMethodException
        // goes to whoever loads the component.
        Constructor<? extends Actor> constructor = entryPointClass.getConstructor(ActorAddress.class);
        // The method reference adapts Constructor.newInstance to ActorComponentConstructor, so
        // createActor reports the reflection exceptions that newInstance throws.
        this.actorConstructor = constructor::newInstance;
    }

    @NotNull
    @Override
    public ActorAddress actorAddress() {
        return this.address;
    }

    @Override
    protected Actor createActor() throws InvocationTargetException, IllegalAccessException, InstantiationException {
        return actorConstructor.createActor(this.address);
    }
}

/*
 * Loads a dynamic component whose entry point is a plain actor class. The actor is created through
 * a public constructor that takes the actor address and the type argument given to DynamicActor.
 * The entry point, parameter type and constructor are all resolved in the constructor, so a
 * mismatch fails loading.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._components.constructors.DynamicActorConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class LoadedDynamicActorComponent<P extends DeeplyImmutableBeamable> extends AbstractLoadedDynamicActorComponent<Actor, P> {
    @NotNull
    private final DynamicActorConstructor<P> actorConstructor;

    @SuppressWarnings("unchecked")
    public LoadedDynamicActorComponent(
            @NotNull AppDescriptor appDescriptor,
            @NotNull AppComponentDescriptor componentDescriptor,
            @NotNull AppVersion componentVersion,
            @NotNull String actorId,
            @Nullable P parameterValue
    ) throws ClassNotFoundException, NoSuchMethodException {
        super(appDescriptor, componentDescriptor, componentVersion, actorId, parameterValue);
        // asSubclass throws ClassCastException if the entry point is not an Actor.
        // getParameterClass then resolves the entry point again on its own.
        Class<? extends Actor> entryPointClass = getEntryPointClass().asSubclass(Actor.class);
        Class<?> parameterClass = getParameterClass();
        // For an entry point implementing DynamicActor<Settings>, this looks up a public
        // constructor taking (ActorAddress, Settings).
        Constructor<? extends Actor> constructor = entryPointClass.getConstructor(ActorAddress.class, parameterClass); //Throws NoSuchMethodException
        this.actorConstructor = constructor::newInstance;
    }

    @Override
    protected Actor createActor() throws InvocationTargetException, IllegalAccessException, InstantiationException {
        // The stored parameter may be null, and it is passed to the constructor as is.
        return actorConstructor.createActor(this.actorAddress(), this.parameter());
    }
}

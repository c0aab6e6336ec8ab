/*
 * Extends the actor component base for actors started on demand under a caller-chosen actor id,
 * with an optional parameter value. The constructor fixes the actor address from the component id
 * and the actor id. getParameterClass lets subclasses find, by reflection on the entry point
 * class, the parameter type that the actor's constructor must accept.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Failure;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base.entrypoint.DynamicActor;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public abstract class AbstractLoadedDynamicActorComponent<T extends Actor, P extends DeeplyImmutableBeamable> extends AbstractLoadedActorComponent<T> implements DynamicComponent<P> {
    @NotNull
    private final ActorAddress address;
    @NotNull
    private final String id;
    @Nullable
    private final P parameterValue;

    public AbstractLoadedDynamicActorComponent(@NotNull AppDescriptor appDescriptor, @NotNull AppComponentDescriptor componentDescriptor, @NotNull AppVersion componentVersion, @NotNull String actorId, @Nullable P parameterValue) {
        super(appDescriptor, componentDescriptor, componentVersion);
        AppContext appContext = Context.get(AppContext.class);
        // componentDescriptor() is usable here because the superclass constructor has already
        // stored the descriptor. The address is derived from the component's entry in the app
        // context through actorAddressOf, using the actor id.
        this.address = appContext.get(componentDescriptor().getComponentId()).actorAddressOf(actorId);
        this.id = actorId;
        this.parameterValue = parameterValue;
    }

    @NotNull
    @Override
    public ActorAddress actorAddress() {
        return this.address;
    }

    @Override
    public String actorId() {
        return this.id;
    }

    @Override
    public P parameter() {
        return this.parameterValue;
    }

    // only the interfaces implemented directly by the entry point class are inspected
    protected final Class<?> getParameterClass() throws ClassNotFoundException {
        Class<?> entryPointClass = getEntryPointClass();
        // Matching is by type name, so a DynamicActor interface from another class loader still
        // matches. For an entry point declared as implementing DynamicActor<Settings>, the
        // Settings class is loaded through this component's class loader.
        for (Type type : entryPointClass.getGenericInterfaces())
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType().getTypeName().equals(DynamicActor.class.getTypeName()))
                return this.getClass().getClassLoader().loadClass(((ParameterizedType) type).getActualTypeArguments()[0].getTypeName());
        // Reached when no directly implemented interface is a parameterized DynamicActor, which
        // includes an entry point that implements DynamicActor raw.
        throw new ActorRuntimeException(Failure.badRequest("Class " + entryPointClass + " needs to implement " + DynamicActor.class.getName() + "!"));
    }
}

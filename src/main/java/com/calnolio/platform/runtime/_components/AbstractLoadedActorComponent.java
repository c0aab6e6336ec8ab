/*
 * Base for components backed by an actor. start registers the caller's context provider under the
 * subclass's actor address, builds the actor through the subclass's createActor, and starts it on
 * the stage. unload stops whatever was recorded as started. The actors list is the only record of
 * started actors, and actorStarted fills it only after the start promise succeeds, so unload finds
 * nothing to stop for an actor whose start never completed.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.app_base_context.Context;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime.underthehood.ContextProviderRegistry;
import com.calnolio.platform.runtime.underthehood.StageAccess;
import com.calnolio.platform.util.PromiseCollector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public abstract class AbstractLoadedActorComponent<T extends Actor> extends BasicLoadedComponent {
    /**
     * Filled by actorStarted. Subclasses that override that hook must call super, or unload will
     * not stop their actor.
     */
    private final List<Actor> actors = new ArrayList<>();
    private final StageAccess stageAccess = Context.get(StageAccess.class);

    public AbstractLoadedActorComponent(@NotNull AppDescriptor appDescriptor, @NotNull AppComponentDescriptor componentDescriptor, @NotNull AppVersion componentVersion) {
        super(appDescriptor, componentDescriptor, componentVersion);
    }

    @NotNull
    @Override
    public Promise<Void> start(ContextProvider contextProvider) {
        ContextProviderRegistry registry = Context.get(ContextProviderRegistry.class);
        registry.registerContextProvider(actorAddress(), contextProvider);
        try {
            T actor = createActor();
            // actorStarted runs only after the stage reports a successful start. On failure the
            // context provider registration is dropped and the same failure is passed on to the
            // caller.
            return stageAccess.startActor(actor).thenDontWait(() -> actorStarted(actor)).catchThenAwait(failure -> {
                registry.clearContextProvider(actorAddress());
                return Promise.failed(failure);
            });
        } catch (InvocationTargetException | IllegalAccessException | InstantiationException e) {
            // Reflection errors from createActor become an error failure that carries what logBug
            // returns for the exception.
            return Promise.failed(Failure.error(Actor.current().logBug(e)));
        }
    }

    @NotNull
    public abstract ActorAddress actorAddress();

    @NotNull
    @Override
    public Promise<Void> unload() {
        // With exactly one actor, the context provider registration is cleared once stopping
        // finishes, whether it succeeded or failed.
        if (actors.size() == 1) {
            Actor actor = actors.get(0);
            return stageAccess.stopActor(actor).always(() -> {
                ContextProviderRegistry registry = Context.get(ContextProviderRegistry.class);
                registry.clearContextProvider(actorAddress());
            });
        }
        if (actors.size() > 0) {
            // Several actors are stopped together, and PromiseCollector combines their promises
            // into one.
            return actors.stream().map(stageAccess::stopActor).collect(new PromiseCollector());
        }
        return Promise.okVoid();
    }

    /**
     * @throws InstantiationException if the actor class is abstract
     */
    protected abstract T createActor() throws InvocationTargetException, IllegalAccessException, InstantiationException;

    /**
     * Optional hook that is called after the actor has been started
     */
    protected void actorStarted(T actor) {
        this.actors.add(actor);
    }
}

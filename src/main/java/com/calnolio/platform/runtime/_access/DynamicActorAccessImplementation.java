/*
 * Lets app code start and stop dynamic actor instances by forwarding each request to the platform
 * actor API, tagged with the object id of the app this context belongs to. Both collaborators are
 * fetched once from the context provider in the constructor, so the provider must already hold
 * AppContext and YouniversalAppsActorApi when this object is built.
 */
package com.calnolio.platform.runtime._access;

import com.calnolio.actor.async.Promise;
import com.calnolio.api.dynamic.DynamicActorAccess;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform_api.YouniversalAppsActorApi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class DynamicActorAccessImplementation implements DynamicActorAccess {
    private final AppContext appContext;
    private final YouniversalAppsActorApi actorApi;

    public DynamicActorAccessImplementation(ContextProvider contextProvider) {
        this.appContext = contextProvider.get(AppContext.class);
        this.actorApi = contextProvider.get(YouniversalAppsActorApi.class);
    }

    @Override
    public <T extends DeeplyImmutableBeamable> Promise<Void> startDynamicActor(@NotNull String actorInstanceId, @NotNull String componentId, @Nullable T parameter) {
        // The interface takes the instance id before the component id, but the platform call
        // expects the component id first, so the order is swapped here.
        return actorApi.startDynamicActor(appContext.getYouniversalAppOid(), componentId, actorInstanceId, parameter);
    }

    @Override
    public Promise<Void> stopDynamicActor(@NotNull String actorInstanceId, @NotNull String componentId) {
        return actorApi.stopDynamicActor(appContext.getYouniversalAppOid(), componentId, actorInstanceId);
    }
}

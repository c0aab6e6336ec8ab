// Stand-in: lets an app start and stop actors of its own dynamic components.
package com.calnolio.api.dynamic;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface DynamicActorAccess {
    <T extends DeeplyImmutableBeamable> Promise<Void> startDynamicActor(String actorInstanceId, String componentId, T parameter);

    Promise<Void> stopDynamicActor(String actorInstanceId, String componentId);
}

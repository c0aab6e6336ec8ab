// Stand-in: a running actor component of an app.
package com.calnolio.platform_api.details;

import com.calnolio.actor.ActorAddress;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public record RunningActor(ActorAddress actorAddress, String componentId) implements DeeplyImmutableBeamable {
}

// Stand-in: something an app did that the platform records, such as starting a dynamic actor.
package com.calnolio.platform_api.incident;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface Incident extends DeeplyImmutableBeamable {
    IncidentType getType();

    Promise<Void> undo(UninstallContext context);

    String getDescription(String lang);
}

// Stand-in: the type of an incident.
package com.calnolio.platform_api.incident;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface IncidentType extends DeeplyImmutableBeamable {
}

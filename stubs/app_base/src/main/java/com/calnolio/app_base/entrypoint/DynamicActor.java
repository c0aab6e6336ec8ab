// Stand-in: an actor that an app starts dynamically, constructed with a parameter of type P.
package com.calnolio.app_base.entrypoint;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface DynamicActor<P extends DeeplyImmutableBeamable> {
}

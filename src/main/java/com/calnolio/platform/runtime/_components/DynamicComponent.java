/*
 * Exposes the actor id and the optional parameter value that a dynamic component was created with.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public interface DynamicComponent<P extends DeeplyImmutableBeamable> {
    String actorId();

    P parameter();
}

// Stand-in: base of immutable persistent objects.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public abstract class PersistentDeeplyImmutableBeamableObject extends PersistentBeamableObject implements DeeplyImmutableBeamable {
    public static final BeamInfo<PersistentDeeplyImmutableBeamableObject> BEAM_INFO = BeamInfo.ofAbstract(PersistentDeeplyImmutableBeamableObject.class, 1, 12);

    protected PersistentDeeplyImmutableBeamableObject() {
    }

    protected PersistentDeeplyImmutableBeamableObject(BeamableObjectReader reader) {
        super(reader);
    }
}

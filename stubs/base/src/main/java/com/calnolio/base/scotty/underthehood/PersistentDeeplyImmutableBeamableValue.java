// Stand-in: base of immutable persistent values.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public abstract class PersistentDeeplyImmutableBeamableValue extends PersistentBeamableObject implements DeeplyImmutableBeamable {
    public static final BeamInfo<PersistentDeeplyImmutableBeamableValue> BEAM_INFO = BeamInfo.ofAbstract(PersistentDeeplyImmutableBeamableValue.class, 1, 11);

    protected PersistentDeeplyImmutableBeamableValue() {
    }

    protected PersistentDeeplyImmutableBeamableValue(BeamableObjectReader reader) {
        super(reader);
    }
}

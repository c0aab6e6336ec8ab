// Stand-in: base of the objectbase's persistent objects; txn_get and txn_set reach a field by its
// index through _getFieldValue and _setFieldValue.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

public abstract class PersistentBeamableObject implements Beamable {
    public static final BeamInfo<PersistentBeamableObject> BEAM_INFO = BeamInfo.ofAbstract(PersistentBeamableObject.class, 1, 10);

    protected PersistentBeamableObject() {
    }

    protected PersistentBeamableObject(BeamableObjectReader reader) {
    }

    protected static int _txn_staticFieldCount() {
        return 0;
    }

    public Object _getFieldValue(int index) {
        throw new IllegalStateException("No field with index " + index);
    }

    public void _setFieldValue(int index, Object value) {
        throw new IllegalStateException("No field with index " + index);
    }

    protected final Object txn_get(int index) {
        return _getFieldValue(index);
    }

    protected final void txn_set(Object value, int index) {
        _setFieldValue(index, value);
    }
}

// Stand-in: the kinds of process log items.
package com.calnolio.platform_api.processlogger;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public enum EntryType implements DeeplyImmutableBeamable {
    LOG_ENTRY, PROGRESS, DEBUG_DETAILS, SUB_PROCESS, FINISHED;

    public static final BeamInfo<EntryType> BEAM_INFO = BeamInfo.of(EntryType.class, 1, 73);
}

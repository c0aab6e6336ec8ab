// Stand-in: the level of a process log entry.
package com.calnolio.api.processlogger;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public enum ProcessLogLevel implements DeeplyImmutableBeamable {
    INFO, WARNING, ERROR;

    public static final BeamInfo<ProcessLogLevel> BEAM_INFO = BeamInfo.of(ProcessLogLevel.class, 1, 60);
}

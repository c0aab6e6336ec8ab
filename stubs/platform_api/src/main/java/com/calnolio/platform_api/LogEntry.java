// Stand-in: an entry of an app's log.
package com.calnolio.platform_api;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.time.InstantInMillis;

public record LogEntry(InstantInMillis time, String message) implements DeeplyImmutableBeamable {
    public static final BeamInfo<LogEntry> BEAM_INFO = BeamInfo.of(LogEntry.class, 1, 71);
}

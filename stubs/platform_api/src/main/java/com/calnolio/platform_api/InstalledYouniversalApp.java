// Stand-in: an installed app as clients see it.
package com.calnolio.platform_api;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public record InstalledYouniversalApp(long appRootObjectId, AppDescriptor appDescriptor, AppVersion appVersion, boolean isBroken)
        implements DeeplyImmutableBeamable {
    public static final BeamInfo<InstalledYouniversalApp> BEAM_INFO = BeamInfo.of(InstalledYouniversalApp.class, 1, 70);
}

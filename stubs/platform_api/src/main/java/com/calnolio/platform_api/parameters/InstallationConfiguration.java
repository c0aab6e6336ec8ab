// Stand-in: what to install: the app, its root object id, the version and the installation parameters.
package com.calnolio.platform_api.parameters;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public record InstallationConfiguration(AppDescriptor appDescriptor, long appRootObjectId, AppVersion targetVersion,
                                        RMap<String, Beamable> installationParameters) implements DeeplyImmutableBeamable {
}

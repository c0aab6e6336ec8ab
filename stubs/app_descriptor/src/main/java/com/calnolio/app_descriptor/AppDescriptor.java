// Stand-in: an app: its id, display name, version and components.
package com.calnolio.app_descriptor;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.io.Uri;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public record AppDescriptor(Uri appId, String displayName, AppVersion version, IList<AppComponentDescriptor> componentDescriptors)
        implements DeeplyImmutableBeamable {
    public static final BeamInfo<AppDescriptor> BEAM_INFO = BeamInfo.of(AppDescriptor.class, 1, 40);

    public Uri getAppId() {
        return appId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppVersion getVersion() {
        return version;
    }

    public IList<AppComponentDescriptor> getComponentDescriptors() {
        return componentDescriptors;
    }

    /**
     * The first component of the type (with the id, unless that is null), or null.
     */
    public AppComponentDescriptor getComponentDescriptor(ComponentType type, String componentId) {
        return componentDescriptors.stream()
                .filter(c -> c.getComponentType() == type && (componentId == null || componentId.equals(c.getComponentId())))
                .findFirst().orElse(null);
    }
}

// Stand-in: a permission by namespace and name.
package com.calnolio.platform_api.permission;

import com.calnolio.api.permission.PermissionType;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public record Permission(String namespace, String name, PermissionType type) implements DeeplyImmutableBeamable {
    public static final BeamInfo<Permission> BEAM_INFO = BeamInfo.of(Permission.class, 1, 72);

    public String displayName() {
        return name;
    }

    public String value() {
        return namespace + "." + name;
    }
}

// Stand-in: what a permission allows.
package com.calnolio.api.permission;

import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public enum PermissionType implements DeeplyImmutableBeamable {
    READ, WRITE
}

// Stand-in: the permissions of installed apps.
package com.calnolio.platform_api.permission;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.api.permission.PermissionType;
import com.calnolio.base.collection.list.RList;

public interface PermissionsApi {
    Promise<Void> addAppPermission(long appRootObjectId, String namespace, String key, PermissionType permissionType);

    ObservePromise<RList<Permission>> getPermissionsForApp(long appRootObjectId);
}

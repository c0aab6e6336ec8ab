// Stand-in: what the platform tells of installed apps.
package com.calnolio.platform_api.details;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.incident.Incident;

public interface AppDetailsApi {
    ObservePromise<RList<InstalledYouniversalApp>> installedApps();

    Promise<InstalledYouniversalApp> getInstalledApp(long appRootObjectId);

    Promise<IList<Incident>> getIncidents(long appRootObjectId);

    Promise<RList<RunningActor>> getRunningActors(long appRootObjectId);

    Promise<Boolean> isNewMajorVersionAvailable(long appRootObjectId);
}

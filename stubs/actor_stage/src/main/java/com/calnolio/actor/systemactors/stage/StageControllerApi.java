// Stand-in: the stage controller; it answers with the stage's live set of running addresses.
package com.calnolio.actor.systemactors.stage;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Stage;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.base.collection.set.RSet;

public interface StageControllerApi {
    static StageControllerApi of(ActorAddress address) {
        return () -> ObservePromise.of(Stage.runningActors());
    }

    ObservePromise<RSet<ActorAddress>> runningActors();
}

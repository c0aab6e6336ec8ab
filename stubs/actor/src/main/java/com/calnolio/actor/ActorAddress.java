// Stand-in: the address of an actor on the stage, a path of names ("platform1/Apps/...").
package com.calnolio.actor;

import java.util.List;

public interface ActorAddress {
    static ActorAddress of(String... path) {
        return new ActorPath(List.of(path));
    }

    ActorAddress actorAddressOf(String child);
}

// Stand-in: the ActorAddress value, compared by its path.
package com.calnolio.actor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

record ActorPath(List<String> path) implements ActorAddress, Serializable {
    @Override
    public ActorAddress actorAddressOf(String child) {
        final List<String> childPath = new ArrayList<>(path);
        childPath.add(child);
        return new ActorPath(List.copyOf(childPath));
    }

    @Override
    public String toString() {
        return String.join("/", path);
    }
}

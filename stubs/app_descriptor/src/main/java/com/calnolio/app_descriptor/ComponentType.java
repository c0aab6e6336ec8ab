// Stand-in: the kinds of app components.
package com.calnolio.app_descriptor;

public enum ComponentType {
    ACTOR, OBJECTBASE, WORKER, DYNAMIC_ACTOR, DYNAMIC_OBJECTBASE, INSTALLATION, UPDATE;

    public boolean isServer() {
        return this == ACTOR || this == OBJECTBASE || this == WORKER;
    }

    public boolean isDynamic() {
        return this == DYNAMIC_ACTOR || this == DYNAMIC_OBJECTBASE;
    }
}

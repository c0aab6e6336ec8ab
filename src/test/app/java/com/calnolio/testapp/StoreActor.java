package com.calnolio.testapp;

import com.calnolio.actor.annotation.ObjectbaseRoot;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.base.collection.map.WMap;

/**
 * An objectbase component with a single string-map root and no operations of its own. It exists so
 * that installing the full app creates and registers an objectbase.
 */
public final class StoreActor extends ObjectbaseActor {
    @ObjectbaseRoot(0)
    private final WMap<String, String> values = WMap.of();

    public StoreActor(ObjectbaseActorConfiguration configuration) {
        super(configuration);
    }
}

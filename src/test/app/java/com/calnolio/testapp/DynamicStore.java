/*
 * A dynamic objectbase component of the test apps. Its constructor stores the Label parameter
 * under the key "label" in the map that forms objectbase root 0.
 */
package com.calnolio.testapp;

import com.calnolio.actor.annotation.ObjectbaseRoot;
import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.actor.objectbase.ObjectbaseActorConfiguration;
import com.calnolio.app_base.entrypoint.DynamicActor;
import com.calnolio.base.collection.map.WMap;

public final class DynamicStore extends ObjectbaseActor implements DynamicActor<Label> {
    @ObjectbaseRoot(0)
    private final WMap<String, Label> values = WMap.of();

    public DynamicStore(ObjectbaseActorConfiguration configuration, Label label) {
        super(configuration);
        // This runs in the constructor, so the parameter is written into the root each time an
        // instance is created.
        values.force("label", label);
    }
}

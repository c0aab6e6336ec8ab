/*
 * Adapts a YouniversalApp to PropertyStoreOwner by forwarding each call unchanged to the app's own
 * protected property-store methods.
 */
package com.calnolio.platform.model._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.model.YouniversalApp;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class PropertyStoreOwnerBridge implements PropertyStoreOwner {

    public PropertyStoreOwnerBridge(YouniversalApp app) {
        this.app = app;
    }

    @Override
    @NotNull
    public WMap<String, Beamable> getPropertyStore(@NotNull String namespace) {
        return app.getPropertyStore(namespace);
    }

    @Override
    public boolean hasPropertyStore(@NotNull String namespace) {
        return app.hasPropertyStore(namespace);
    }

    @Override
    public void removePropertyStore(@NotNull String namespace) {
        app.removePropertyStore(namespace);
    }

    /**
     * Typed as InternalYouniversalApp so the protected methods are reachable from this package.
     */
    private final InternalYouniversalApp app;
}

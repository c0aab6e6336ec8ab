/*
 * Abstracts a holder of namespaced property maps (string key to Beamable) so
 * PropertiesImplementation treats installed apps and virtual owners the same way.
 */
package com.calnolio.platform.model._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public interface PropertyStoreOwner {

    @NotNull
    WMap<String, Beamable> getPropertyStore(@NotNull String namespace);

    boolean hasPropertyStore(@NotNull String namespace);

    void removePropertyStore(@NotNull String namespace);
}

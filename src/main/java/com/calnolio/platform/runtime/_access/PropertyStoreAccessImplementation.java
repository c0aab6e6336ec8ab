/*
 * Hands out per-namespace property stores whose reads, writes and removals are forwarded to the
 * platform's properties API under the app object id captured at construction. One store object is
 * cached per namespace name, so repeated lookups of the same namespace return the same instance.
 * Each store is an inner class, so it reaches the outer instance's API and app id directly.
 */
package com.calnolio.platform.runtime._access;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.api.propertystore.PropertyStore;
import com.calnolio.api.propertystore.PropertyStoreAccess;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform_api.YouniversalAppsActorApi;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class PropertyStoreAccessImplementation implements PropertyStoreAccess {
    private final YouniversalAppsActorApi actorApi;
    private final long youniversalAppOid;

    public PropertyStoreAccessImplementation(ContextProvider contextProvider) {
        this.actorApi = contextProvider.get(YouniversalAppsActorApi.class);
        this.youniversalAppOid = contextProvider.get(AppContext.class).getYouniversalAppOid();
    }

    /**
     * Entries stay cached after remove() clears a namespace on the platform, so a later
     * getPropertyStore call with the same name returns the same object.
     */
    private final Map<String, NamespacedPropertyStore> stores = new HashMap<>();

    @Override
    public PropertyStore getPropertyStore(String namespace) {
        return stores.computeIfAbsent(namespace, NamespacedPropertyStore::new);
    }

    @EnhancedBySuperJava
    private final class NamespacedPropertyStore implements PropertyStore {
        private final String namespace;

        private NamespacedPropertyStore(String namespace) {
            this.namespace = namespace;
        }

        @Override
        public <T extends Beamable> Promise<@Nullable T> getProperty(String key) {
            return actorApi.properties().getProperty(youniversalAppOid, namespace, key).thenMap(value -> value); // adapts the promise's value type to T
        }

        @Override
        public Promise<String> getStringProperty(String key) {
            // String-valued reads are not supported by this store: the promise always fails with a
            // bad-request failure, without contacting the platform.
            return Promise.failed(Failure.badRequest("Geht nicht!"));
        }

        @Override
        public <T extends Beamable> Promise<Void> setProperty(String key, @NotNull T value) {
            return actorApi.properties().setProperty(youniversalAppOid, namespace, key, value);
        }

        @Override
        public Promise<Void> setProperty(String key, String value) {
            // Likewise, the String overload of setProperty always fails, so only Beamable values
            // reach the platform.
            return Promise.failed(Failure.badRequest("Geht nicht!"));
        }

        @Override
        public Promise<Void> removeProperty(String key) {
            return actorApi.properties().removeProperty(youniversalAppOid, namespace, key);
        }

        @Override
        public Promise<Void> remove() {
            // Removes the whole namespace on the platform side, not just the keys set through this
            // object.
            return actorApi.properties().removeNamespace(youniversalAppOid, namespace);
        }
    }
}

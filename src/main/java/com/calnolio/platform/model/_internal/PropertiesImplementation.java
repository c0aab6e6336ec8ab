/*
 * Implements the Properties API: namespaced key/value properties attached either to an installed
 * YouniversalApp or to a virtual owner held in memory. Every operation first resolves an id to a
 * PropertyStoreOwner. An existing root node must be a YouniversalApp, otherwise the promise fails
 * as a bad request; otherwise the id is looked up among virtual owners; otherwise it fails as not
 * found. Virtual owners exist only after enableVirtualProperties. transferVirtualProperties later
 * moves their namespaces into a real app and drops the virtual entry. The root is fetched through
 * the supplier on each call rather than cached.
 */
package com.calnolio.platform.model._internal;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.model.Node;
import com.calnolio.platform.model.YouniversalApp;
import com.calnolio.platform.model.YouniversalAppRoot;
import com.calnolio.platform_api.Properties;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class PropertiesImplementation implements Properties {

    public PropertiesImplementation(Supplier<YouniversalAppRoot> rootSupplier) {
        this.rootSupplier = rootSupplier;
    }

    @Override
    public Promise<@Nullable Beamable> getProperty(long id, String namespace, String key) {
        return getPropertyStoreOwner(id).thenAwait(owner -> {
            if (owner.hasPropertyStore(namespace)) {
                WMap<String, Beamable> propertyStore = owner.getPropertyStore(namespace);
                // A namespace that exists but lacks the key yields a null value, the same result
                // as a missing namespace.
                return Promise.of(propertyStore.getOrNull(key))
                        .comment(PropertiesImplementation.class, "lambda$getProperty$0", "PropertiesImplementation.java", 45);
            } else {
                return Promise.of(null)
                        .comment(PropertiesImplementation.class, "lambda$getProperty$0", "PropertiesImplementation.java", 48);
            }
        }).comment(PropertiesImplementation.class, "getProperty", "PropertiesImplementation.java", 43);
    }

    @Override
    public Promise<Void> setProperty(long id, String namespace, String key, @NotNull Beamable value) {
        return getPropertyStoreOwner(id).thenDontWait(owner -> {
            // No hasPropertyStore check here: for a virtual owner getPropertyStore creates the
            // namespace map on first use, so setting a property in a new namespace works.
            owner.getPropertyStore(namespace).force(key, value);
        }).comment(PropertiesImplementation.class, "setProperty", "PropertiesImplementation.java", 55);
    }

    @Override
    public Promise<Void> removeProperty(long id, String namespace, String key) {
        return getPropertyStoreOwner(id).thenDontWait(owner -> {
            if (owner.hasPropertyStore(namespace)) {
                WMap<String, Beamable> propertyStore = owner.getPropertyStore(namespace);
                // Missing namespaces and missing keys are skipped, so removing something absent
                // still resolves successfully.
                if (propertyStore.containsKey(key)) {
                    propertyStore.extract(key);
                }
            }
        }).comment(PropertiesImplementation.class, "removeProperty", "PropertiesImplementation.java", 61);
    }

    @Override
    public Promise<Void> removeNamespace(long id, String namespace) {
        return getPropertyStoreOwner(id).thenDontWait(owner -> {
            if (owner.hasPropertyStore(namespace)) {
                owner.removePropertyStore(namespace);
            }
        }).comment(PropertiesImplementation.class, "removeNamespace", "PropertiesImplementation.java", 73);
    }

    private Promise<PropertyStoreOwner> getPropertyStoreOwner(long id) {
        // Real nodes take precedence: if an id is both a node and a virtual owner, the virtual one
        // is never reached.
        if (rootSupplier.get().hasNode(id)) {
            Node node = rootSupplier.get().getNode(id);
            if (!(node instanceof YouniversalApp)) {
                return Promise.failed(Failure.badRequest("ID " + id + " did not belong to a Youniversal App!"))
                        .comment(PropertiesImplementation.class, "getPropertyStoreOwner", "PropertiesImplementation.java", 85);
            } else {
                return Promise.of(new PropertyStoreOwnerBridge((YouniversalApp) node))
                        .comment(PropertiesImplementation.class, "getPropertyStoreOwner", "PropertiesImplementation.java", 88);
            }
        } else if (virtualOwners.containsKey(id)) {
            return Promise.of((PropertyStoreOwner) virtualOwners.get(id))
                    .comment(PropertiesImplementation.class, "getPropertyStoreOwner", "PropertiesImplementation.java", 91);
        } else {
            return Promise.failed(Failure.notFound("No Youniversal App with the id " + id + " found!"))
                    .comment(PropertiesImplementation.class, "getPropertyStoreOwner", "PropertiesImplementation.java", 94);
        }
    }

    @Override
    public Promise<Void> enableVirtualProperties(long id) {
        // Refuses ids already used by a real node, since getPropertyStoreOwner would resolve those
        // to the node and the virtual store would be unreachable.
        if (rootSupplier.get().hasNode(id)) {
            return Promise.failed(Failure.badRequest("There is an actual app installed for ID " + id + "!"))
                    .comment(PropertiesImplementation.class, "enableVirtualProperties", "PropertiesImplementation.java", 101);
        } else {
            // The constructor reference supplies the owner only if the id lacks one, so repeated
            // calls keep existing virtual properties.
            this.virtualOwners.present(id, VirtualPropertyStoreOwner::new);
            return Promise.okVoid();
        }
    }

    /**
     * Matches by the app's appRootObjectId, so virtual properties must have been enabled under
     * that id. Example: enableVirtualProperties(42) followed by setProperty(42, "ui", "theme", v)
     * leaves namespace "ui" with key "theme" in the virtual owner. An app whose appRootObjectId is
     * 42 then receives "theme" in its own "ui" store, and id 42 is removed from virtualOwners.
     */
    public void transferVirtualProperties(YouniversalApp app) {
        if (virtualOwners.containsKey(app.appRootObjectId())) {
            VirtualPropertyStoreOwner owner = virtualOwners.extractReturningValue(app.appRootObjectId());
            for (RMap.Entry<String, WMap<String, Beamable>> namespaceEntry : owner.stores) {
                // The cast reaches the protected getPropertyStore, which is visible here because
                // this class shares the package with InternalYouniversalApp.
                WMap<String, Beamable> appPropertyStore = ((InternalYouniversalApp) app).getPropertyStore(namespaceEntry.key());
                appPropertyStore.injectAll(namespaceEntry.value());
            }
        }
    }

    /**
     * Plain in-memory map keyed by id; it belongs to this instance and is not part of the beamable
     * model registered by the agents.
     */
    private final WMap<Long, VirtualPropertyStoreOwner> virtualOwners = WMap.of();
    private final Supplier<YouniversalAppRoot> rootSupplier;

    @EnhancedBySuperJava
    private static final class VirtualPropertyStoreOwner implements PropertyStoreOwner {

        @Override
        @NotNull
        public WMap<String, Beamable> getPropertyStore(@NotNull String namespace) {
            return stores.presentReturningValue(namespace, WMap::of);
        }

        @Override
        public boolean hasPropertyStore(@NotNull String namespace) {
            return stores.containsKey(namespace);
        }

        @Override
        public void removePropertyStore(@NotNull String namespace) {
            stores.extract(namespace);
        }

        private final WMap<String, WMap<String, Beamable>> stores = WMap.of();
    }
}

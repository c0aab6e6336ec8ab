// Stand-in: gives an app its property store of a namespace.
package com.calnolio.api.propertystore;

public interface PropertyStoreAccess {
    PropertyStore getPropertyStore(String namespace);
}

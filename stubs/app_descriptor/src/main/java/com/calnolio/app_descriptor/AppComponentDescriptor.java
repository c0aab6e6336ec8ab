// Stand-in: a component of an app with its entry points. The entry point for a version is the
// newest one of the same major that is not newer than that version.
package com.calnolio.app_descriptor;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.collection.list.IList;

import java.io.Serializable;
import java.util.Comparator;

public record AppComponentDescriptor(String componentId, ComponentType componentType, IList<EntryPoint> entryPoints) implements Serializable {
    public String getComponentId() {
        return componentId;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public IList<EntryPoint> getEntryPoints() {
        return entryPoints;
    }

    public boolean hasEntryPointForAppVersion(AppVersion version) {
        return getEntryPointForAppVersion(version) != null;
    }

    public EntryPoint getEntryPointForAppVersion(AppVersion version) {
        return entryPoints.stream()
                .filter(e -> e.getAppVersion().major() == version.major() && e.getAppVersion().compareTo(version) <= 0)
                .max(Comparator.comparing(EntryPoint::getAppVersion)).orElse(null);
    }
}

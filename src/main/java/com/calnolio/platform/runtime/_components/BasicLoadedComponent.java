/*
 * Holds the app descriptor, component descriptor and version shared by every loaded component, and
 * resolves the entry point class that subclasses instantiate. The version is the one piece of
 * mutable state: getEntryPointClass replaces it with the version of the entry point chosen for it.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.app_descriptor.EntryPoint;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public abstract class BasicLoadedComponent implements LoadedComponent {
    private final AppDescriptor appDescriptor;
    private final AppComponentDescriptor componentDescriptor;
    /**
     * Not final because getEntryPointClass overwrites it. componentVersion() returns the requested
     * version until that call, and the resolved entry point's version afterwards.
     */
    private AppVersion componentVersion;

    public BasicLoadedComponent(@NotNull AppDescriptor appDescriptor, @NotNull AppComponentDescriptor componentDescriptor, @NotNull AppVersion componentVersion) {
        this.appDescriptor = appDescriptor;
        this.componentDescriptor = componentDescriptor;
        this.componentVersion = componentVersion;
    }

    @NotNull
    @Override
    public AppDescriptor appDescriptor() {
        return appDescriptor;
    }

    @NotNull
    @Override
    public AppComponentDescriptor componentDescriptor() {
        return componentDescriptor;
    }

    @NotNull
    @Override
    public AppVersion componentVersion() {
        return componentVersion;
    }

    protected final Class<?> getEntryPointClass() throws ClassNotFoundException {
        EntryPoint entryPointForAppVersion = componentDescriptor().getEntryPointForAppVersion(this.componentVersion);
        this.componentVersion = entryPointForAppVersion.getAppVersion();
        ClassLoader classLoader = getClass().getClassLoader();
        // The class is loaded through the loader of this component class, so it must be visible
        // there; otherwise ClassNotFoundException reaches the caller.
        return classLoader.loadClass(entryPointForAppVersion.getJavaQualifiedClassName());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + appDescriptor.getAppId() + "#" + componentDescriptor.getComponentId() + "]";
    }
}

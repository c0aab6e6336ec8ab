/*
 * Contract that every loaded component fulfils. It reports which app, component and version it was
 * loaded for. It offers start, given the context provider to use, and unload, and each completes
 * asynchronously through a Promise.
 */
package com.calnolio.platform.runtime._components;

import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public interface LoadedComponent {
    @NotNull
    AppDescriptor appDescriptor();

    @NotNull
    AppComponentDescriptor componentDescriptor();

    @NotNull
    AppVersion componentVersion();

    @NotNull
    Promise<Void> start(ContextProvider contextProvider);

    @NotNull
    Promise<Void> unload();
}

package com.calnolio.platform.runtime._internal;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime.underthehood.AppDescriptorCache;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of AppDescriptorCache that hands out defensive copies of the
 * delegate's AppDescriptor objects, created through {@link #getDefensiveCopy(String)}.
 */
@EnhancedBySuperJava
public final class DefensiveCopyAppDescriptorCache implements AppDescriptorCache {
  private final AppDescriptorCache delegate;
  private final Map<String, AppDescriptor> copies = new HashMap<>();

  public DefensiveCopyAppDescriptorCache(AppDescriptorCache delegate) {
    this.delegate = delegate;
  }

  @Override
  public AppDescriptor getAppDescriptor(String appModelKey) {
    // Returns a copy only after getDefensiveCopy has made one for this key; before that, the
    // delegate's own object is returned.
    return copies.containsKey(appModelKey) ? copies.get(appModelKey)
                                           : delegate.getAppDescriptor(appModelKey);
  }

  @Override
  @NotNull
  public Collection<AppDescriptor> getAllAppDescriptors() {
    throw new UnsupportedOperationException(
        "getAllDescriptors is not supported when using defensive copies!");
  }

  public AppDescriptor getDefensiveCopy(String appModelKey) {
    // the copy is created once per model key and reused afterwards
    return copies.computeIfAbsent(appModelKey, (modelKey) -> createCopy(modelKey));
  }

  private AppDescriptor createCopy(String appModelKey) {
    AppDescriptor appDescriptor = delegate.getAppDescriptor(appModelKey);
    // The binary round trip through Scotty yields an object graph that shares no mutable state
    // with the delegate's descriptor.
    byte[] beamed = Scotty.beam(
        TransporterSettings.ofNewestVersion(TransporterSettings.Encoding.BINARY),
        appDescriptor);
    try {
      return Scotty.materialize(beamed, AppDescriptor.class);
    } catch (IOException e) {
      throw new IllegalStateException("Could not re-materialize app descriptor!", e);
    }
  }
}

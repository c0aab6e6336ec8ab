/*
 * Wraps another AppDescriptorCache and can substitute a private copy of a descriptor.
 * getDefensiveCopy makes that copy once per app URI by beaming the delegate's descriptor with
 * Scotty in binary encoding and materializing it again. From then on, getAppDescriptor returns the
 * copy instead of the delegate's object.
 */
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
  public AppDescriptor getAppDescriptor(String appUri) {
    // Until getDefensiveCopy has run for appUri, callers get the delegate's own object. After
    // that, every caller gets the same shared copy, so a change made to it is seen by all later
    // callers.
    return copies.containsKey(appUri) ? copies.get(appUri)
                                      : delegate.getAppDescriptor(appUri);
  }

  @Override
  @NotNull
  public Collection<AppDescriptor> getAllAppDescriptors() {
    throw new UnsupportedOperationException(
        "getAllDescriptors is not supported when using defensive copies!");
  }

  /**
   * createCopy throws IllegalStateException on failure; in that case computeIfAbsent stores
   * nothing, so a later call tries again.
   */
  public AppDescriptor getDefensiveCopy(String appUri) {
    // the copy is created once per app uri and reused afterwards
    return copies.computeIfAbsent(appUri, (uri) -> createCopy(uri));
  }

  private AppDescriptor createCopy(String appUri) {
    AppDescriptor appDescriptor = delegate.getAppDescriptor(appUri);
    byte[] beamed = Scotty.beam(
        TransporterSettings.ofNewestVersion(TransporterSettings.Encoding.BINARY),
        appDescriptor);
    try {
      // The beam-and-materialize round trip yields a new object graph that is separate from the
      // delegate's descriptor.
      return Scotty.materialize(beamed, AppDescriptor.class);
    } catch (IOException e) {
      throw new IllegalStateException("Could not re-materialize app descriptor!", e);
    }
  }
}

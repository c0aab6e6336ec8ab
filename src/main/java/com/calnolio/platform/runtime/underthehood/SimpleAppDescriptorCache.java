/*
 * Builds a fixed map of app descriptors at construction by asking every AppDescriptorService found
 * through ServiceLoader. Lookups after that only read the map.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.app_descriptor.AppDescriptorService;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class SimpleAppDescriptorCache implements AppDescriptorCache {

  private final Map<String, AppDescriptor> descriptorsByAppId = new HashMap<>();

  public SimpleAppDescriptorCache() {
    Iterator<AppDescriptorService> iterator = ServiceLoader.load(AppDescriptorService.class).iterator();
    while (iterator.hasNext()) {
      AppDescriptorService service = iterator.next();
      AppDescriptor descriptor = service.providedAppDescriptor();
      // Descriptors that share an app id overwrite each other, so the one the ServiceLoader yields
      // last wins.
      descriptorsByAppId.put(descriptor.getAppId().value, descriptor);
    }
  }

  @Override
  public AppDescriptor getAppDescriptor(String uri) {
    // The string is matched against the app id values used as keys. An unknown key throws
    // IllegalArgumentException and nothing is stored.
    return descriptorsByAppId.computeIfAbsent(uri, k -> {
      throw new IllegalArgumentException("No app descriptor found for URI '" + k + "'!");
    });
  }

  @NotNull
  @Override
  public Collection<AppDescriptor> getAllAppDescriptors() {
    // Returns the HashMap's live values view, not a copy.
    return descriptorsByAppId.values();
  }

}

/*
 * Finds the highest app version for one major version across every entry point of every component
 * in a descriptor.
 */
package com.calnolio.platform.util;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.app_descriptor.EntryPoint;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.stream.Collectors;

@EnhancedBySuperJava
public final class AppDescriptorUtil {

  private AppDescriptorUtil() {
  }

  public static AppVersion getLatestVersionForMajor(AppDescriptor appDescriptor, int majorVersion) {
    // The candidates are filtered to the requested major version and the maximum is taken with
    // compareTo. For example, given 2.1.0, 2.3.1 and 3.0.0, major 2 yields 2.3.1, and major 4
    // yields the fallback 4.0.0.
    return appDescriptor.getComponentDescriptors()
      .flatMap(AppComponentDescriptor::getEntryPoints)
      .map(EntryPoint::getAppVersion)
      .filter(version -> version.major() == majorVersion)
      .collect(Collectors.maxBy(AppVersion::compareTo))
      .orElseGet(() -> AppVersion.of(majorVersion, 0, 0));
  }

}

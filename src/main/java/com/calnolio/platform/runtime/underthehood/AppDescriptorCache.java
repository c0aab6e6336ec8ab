/*
 * Looks up app descriptors by a string key or returns all of them; SimpleAppDescriptorCache fills
 * one from ServiceLoader.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public interface AppDescriptorCache {

  AppDescriptor getAppDescriptor(String appUri);

  @NotNull
  Collection<AppDescriptor> getAllAppDescriptors();

}

/*
 * Immutable AppContext holding a model key, version, oid and a key-value map fixed at
 * construction.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.util.HashMap;
import java.util.Map;

@EnhancedBySuperJava
public final class AppContextImplementation implements AppContext {
  private final Map<String, Object> values = new HashMap<>();
  private final String modelKey;
  private final AppVersion currentVersion;
  private final long oid;

  public AppContextImplementation(String modelKey, AppVersion currentVersion,
                                  Map<String, Object> values, long oid) {
    this.modelKey = modelKey;
    this.currentVersion = currentVersion;
    // The entries are copied into a private HashMap, so later changes to the caller's map are not
    // seen here. A null map throws at this line.
    this.values.putAll(values);
    this.oid = oid;
  }

  @Override
  public long getYouniversalAppOid() {
    return oid;
  }

  @Override
  public String getModelKey() {
    return modelKey;
  }

  public AppVersion getCurrentVersion() {
    return currentVersion;
  }

  @Override
  public Object get(String key) {
    // Both an unknown key and a key mapped to null yield null.
    return values.get(key);
  }
}

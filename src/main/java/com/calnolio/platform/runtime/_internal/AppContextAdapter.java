/*
 * Base AppContext whose four methods all throw UnsupportedOperationException, so a subclass
 * overrides only what it needs and any other call fails at once.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public abstract class AppContextAdapter implements AppContext {
  @Override
  public long getYouniversalAppOid() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getModelKey() {
    throw new UnsupportedOperationException();
  }

  public AppVersion getCurrentVersion() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object get(String key) {
    throw new UnsupportedOperationException();
  }
}

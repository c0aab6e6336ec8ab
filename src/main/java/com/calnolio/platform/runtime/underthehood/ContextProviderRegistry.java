/*
 * Binds a context provider to an actor address and removes it again; DelegatingContextProvider
 * implements it and rejects duplicate or missing entries.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.actor.ActorAddress;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public interface ContextProviderRegistry {

  void registerContextProvider(ActorAddress actorAddress, ContextProvider contextProvider);

  void clearContextProvider(ActorAddress actorAddress);

}

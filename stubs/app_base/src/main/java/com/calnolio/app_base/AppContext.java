// Stand-in: an app's context: its app id, model key, and values by key (such as its components'
// actor addresses by component id).
package com.calnolio.app_base;

import com.calnolio.actor.ActorAddress;

public interface AppContext {
    long getYouniversalAppOid();

    String getModelKey();

    /**
     * The value under the key, or null; mostly an actor address, so it reads as one where nothing
     * else is asked for.
     */
    <T extends Object & ActorAddress> T get(String key);
}

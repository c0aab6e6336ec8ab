// Stand-in: the id of an actor API; its operation ids start with "vendorId,classId".
package com.calnolio.actor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActorApiId {
    int vendorId();

    int classId();
}

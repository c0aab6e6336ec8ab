/*
 * Holds, in final fields, a running objectbase actor and its path relative to a registry's root
 * directory. YouniversalObjectbaseRegistry creates one for each registered objectbase.
 */
package com.calnolio.platform.runtime.underthehood;

import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.file.RelativeFileSystemPath;

@EnhancedBySuperJava
public final class YouniversalAppObjectbase {

  private final RelativeFileSystemPath subPath;

  private final ObjectbaseActor runningActor;

  public YouniversalAppObjectbase(RelativeFileSystemPath subPath, ObjectbaseActor runningActor) {
    this.subPath = subPath;
    this.runningActor = runningActor;
  }

  public RelativeFileSystemPath getSubPath() {
    return subPath;
  }

  public ObjectbaseActor getRunningActor() {
    return runningActor;
  }

}

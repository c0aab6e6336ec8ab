// Stand-in: the class that implements a component from an app version on.
package com.calnolio.app_descriptor;

import com.calnolio.app_base.context_provider.AppVersion;

import java.io.Serializable;

public record EntryPoint(AppVersion appVersion, String javaQualifiedClassName) implements Serializable {
    public AppVersion getAppVersion() {
        return appVersion;
    }

    public String getJavaQualifiedClassName() {
        return javaQualifiedClassName;
    }
}

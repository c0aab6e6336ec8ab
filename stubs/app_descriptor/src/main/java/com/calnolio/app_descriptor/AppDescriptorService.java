// Stand-in: the service by which an app module provides its descriptor.
package com.calnolio.app_descriptor;

public interface AppDescriptorService {
    AppDescriptor providedAppDescriptor();
}

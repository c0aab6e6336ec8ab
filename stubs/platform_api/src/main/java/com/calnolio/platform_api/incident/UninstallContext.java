// Stand-in: what undoing an incident at uninstallation is given.
package com.calnolio.platform_api.incident;

public interface UninstallContext {
}

// Stand-in: the platform's incident types.
package com.calnolio.platform_api.incident;

public enum CoreIncidents implements IncidentType {
    OBJECTBASE, DYNAMIC, PERMISSION
}

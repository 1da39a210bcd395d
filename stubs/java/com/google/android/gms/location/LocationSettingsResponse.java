/*
 * Stand-in for play-services-location's LocationSettingsResponse (it needs the Play services app).
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {

    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}

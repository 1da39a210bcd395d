/*
 * Stand-in for play-services-location's LocationSettingsRequest (it needs the Play services app):
 * the app asks with an empty one.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

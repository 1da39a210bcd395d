/*
 * Stand-in for play-services-location's LocationSettingsStates (it needs the Play services app):
 * read from LocationManager.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationSettingsStates {

    private final boolean gpsPresent;
    private final boolean gpsUsable;
    private final boolean networkPresent;
    private final boolean networkUsable;

    /**
     * Each flag is read once from LocationManager when the states object is built. The Play
     * services class instead carries what its own settings check reported, including Bluetooth LE
     * states, which this stub leaves out.
     */
    LocationSettingsStates(LocationManager manager) {
        gpsPresent = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        gpsUsable = gpsPresent && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkPresent = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        networkUsable = networkPresent && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationPresent() {
        return networkPresent;
    }

    public boolean isNetworkLocationUsable() {
        return networkUsable;
    }

    public boolean isLocationPresent() {
        return gpsPresent || networkPresent;
    }

    public boolean isLocationUsable() {
        return gpsUsable || networkUsable;
    }
}

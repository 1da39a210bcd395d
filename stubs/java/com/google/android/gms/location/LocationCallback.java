/*
 * Stand-in for play-services-location's LocationCallback (it needs the Play services app).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}

/*
 * Stand-in for play-services-maps' MapsInitializer (the Play services map can't run here): the
 * stand-in map needs no setup.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

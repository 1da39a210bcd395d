/*
 * Stand-in for play-services-location's SettingsClient (it needs the Play services app): location
 * counts as on when LocationManager has GPS or network enabled; otherwise the check fails with a
 * resolvable RESOLUTION_REQUIRED, as the real one does.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final LocationManager manager;

    SettingsClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsStates states = new LocationSettingsStates(manager);
        if (states.isLocationUsable()) {
            return Tasks.forResult(new LocationSettingsResponse(states));
        }
        return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED)));
    }
}

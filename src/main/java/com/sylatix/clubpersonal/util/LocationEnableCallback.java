/*
 * Receives checkLocationEnabled's result: true when network or GPS location is usable.
 */
package com.sylatix.clubpersonal.util;

public interface LocationEnableCallback {

    void onSettingsLocation(boolean enabled);
}

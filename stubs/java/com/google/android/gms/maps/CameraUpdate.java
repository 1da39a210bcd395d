/*
 * Stand-in for play-services-maps' CameraUpdate (the Play services map can't run here): a new
 * camera position, or bounds to fit in a width x height px frame.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** Bounds: their centre, at the largest zoom (2 to 21) that shows them whole; see GoogleMap.pixelsPerDegree. */
    CameraPosition apply(float density) {
        if (position != null) {
            return position;
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double scale = Math.min((width - 2 * padding) / lngSpan, (height - 2 * padding) / latSpan) * 360 / (256 * density);
        float zoom = (float) Math.max(2, Math.min(21, Math.log(scale) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), zoom);
    }
}

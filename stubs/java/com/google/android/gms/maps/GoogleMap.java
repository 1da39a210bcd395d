/*
 * Stand-in for play-services-maps' GoogleMap (the Play services map can't run here): keeps its
 * markers, camera and listeners; a move settles on the main looper with the camera listeners, as
 * the real map's does. Its MapView draws it and passes on taps and drags.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    final List<Marker> markers = new ArrayList<>();
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraChangeListener cameraChangeListener;

    private final Runnable settled = new Runnable() {
        @Override
        public void run() {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.showInfoWindow(null, null);
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(view.getResources().getDisplayMetrics().density), true);
    }

    /** Lands at once, where the real map would glide. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    @Override
    public void remove(Marker marker) {
        if (markers.remove(marker)) {
            showInfoWindow(marker, false);
            view.invalidate();
        }
    }

    /** The adapter's window, else its contents in a plain frame, else the title and snippet. */
    @Override
    public void showInfoWindow(Marker marker, boolean show) {
        if (!show) {
            if (view.infoWindowMarker == marker) {
                view.showInfoWindow(null, null);
            }
            return;
        }
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(view.getContext());
                text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = (int) view.markerRadius();
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        // The window is added as a live child view, so buttons inside it get their own taps. The
        // real map draws the info window as a still image, so only the whole window takes clicks.
        view.showInfoWindow(marker, window);
    }

    /** Screen px of a point: equirectangular around the camera target, 256 dp per 360 degrees at zoom 0. */
    PointF toScreen(LatLng point) {
        // The real map uses Web Mercator, so away from the equator latitudes sit farther apart on
        // its screen than on this flat projection.
        double scale = pixelsPerDegree();
        return new PointF((float) (view.getWidth() / 2.0 + (point.longitude - camera.target.longitude) * scale),
                (float) (view.getHeight() / 2.0 - (point.latitude - camera.target.latitude) * scale));
    }

    LatLng fromScreen(float x, float y) {
        double scale = pixelsPerDegree();
        return new LatLng(camera.target.latitude - (y - view.getHeight() / 2.0) / scale,
                camera.target.longitude + (x - view.getWidth() / 2.0) / scale);
    }

    private double pixelsPerDegree() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom) / 360;
    }

    void setCamera(CameraPosition position, boolean settle) {
        // The zoom is stored as given, with no limit. The real map keeps it between its minimum
        // and maximum zoom levels.
        camera = position;
        view.cameraMoved();
        if (settle) {
            settle();
        }
    }

    void settle() {
        handler.removeCallbacks(settled);
        handler.post(settled);
    }

    /** A drag by (dx, dy) px moves the camera; it settles when the finger lifts. */
    void panBy(float dx, float dy) {
        setCamera(new CameraPosition(fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy), camera.zoom), false);
    }

    /** A tap on a marker (the top one) or on the map; unless its listener takes a marker tap, the window opens and the camera centres on it. */
    void tap(float x, float y) {
        float r = view.markerRadius();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = toScreen(marker.getPosition());
            // The hit area is a circle of radius 2r around the default dot's centre, even when the
            // icon is a bitmap. The real map tests taps against the icon's own bounds.
            if (Math.hypot(x - p.x, y - (p.y - r)) < 2 * r) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    setCamera(new CameraPosition(marker.getPosition(), camera.zoom), true);
                }
                return;
            }
        }
        view.showInfoWindow(null, null);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void infoWindowTap(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}

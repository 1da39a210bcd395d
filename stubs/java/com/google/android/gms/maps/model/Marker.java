/*
 * Stand-in for play-services-maps' Marker (the Play services map can't run here): a pin its map
 * keeps, with its position, icon, tag, title and snippet.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class Marker {

    /** The map's side of a marker. */
    public interface Host {
        void remove(Marker marker);

        void showInfoWindow(Marker marker, boolean show);
    }

    private final Host host;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;
    private String title;
    private String snippet;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        host.showInfoWindow(this, false);
    }

    public void remove() {
        host.remove(this);
    }

    /** Paints the icon with its bottom centre at (x, y): the bitmap, or a dot of radius r in the pin's hue. */
    public void draw(Canvas canvas, float x, float y, float r, Paint paint) {
        if (icon.bitmap != null) {
            canvas.drawBitmap(icon.bitmap, x - icon.bitmap.getWidth() / 2f, y - icon.bitmap.getHeight(), null);
        } else {
            paint.setColor(Color.HSVToColor(new float[]{icon.hue, 1f, 0.9f}));
            canvas.drawCircle(x, y - r, r, paint);
        }
    }
}

/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, not
 * served): hands out trackers and keeps every hit they are sent, in order, instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Nothing is ever sent, so dry run or not, hits are only kept. */
    public void setDryRun(boolean dryRun) {
    }

    /** The hits sent so far through this instance's trackers. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    void keep(Map<String, String> hit) {
        hits.add(hit);
    }
}

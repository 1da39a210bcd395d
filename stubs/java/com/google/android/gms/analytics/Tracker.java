/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served):
 * adds the tracking id and current screen name to each hit and hands it to GoogleAnalytics to keep.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        analytics.keep(hit);
    }
}

/*
 * Sends Google Analytics hits through one lazily created, process-wide tracker. getInstance must
 * run first: it builds the shared Tracker from the configured analytics id and sets dry-run mode
 * from configuration. After that, trackEvent sends category/action/label events and trackPage
 * sends screen views.
 */
package com.personal.loginmobileuser.ga;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.personal.loginmobileuser.configuration.Configuration;

public class GoogleAnalyticsTrackerImplLM implements GoogleAnalyticsTrackerInterfaceLM {

    private static GoogleAnalyticsTrackerImplLM instance = null;
    private static Tracker tracker;
    private static String APP_TAG = "Login_mobile_native";

    /**
     * Only the first call uses its context; later calls return the existing instance and skip
     * re-reading configuration.
     */
    public static GoogleAnalyticsTrackerImplLM getInstance(Context activity) {
        if (instance == null) {
            instance = new GoogleAnalyticsTrackerImplLM();
            tracker = GoogleAnalytics.getInstance(activity).newTracker(Configuration.get().getAnalyticsId());
           GoogleAnalytics.getInstance(activity).setDryRun(Configuration.get().getAnalyticsDryRun());
        }
        return instance;
    }

    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void trackPage(String path) {

        // The screen name is stored on the shared tracker, so it also stays attached to hits sent
        // after this one.
        tracker.setScreenName(path);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    public void setAPP_TAG(String APP_TAG) {
        GoogleAnalyticsTrackerImplLM.APP_TAG = APP_TAG;
    }

    @Override
    public void startActivity(Activity context) {
    }

    @Override
    public void stoptActivity(Activity context) {
    }
}

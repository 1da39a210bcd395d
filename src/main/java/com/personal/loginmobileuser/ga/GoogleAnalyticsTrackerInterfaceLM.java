package com.personal.loginmobileuser.ga;

import android.app.Activity;

/**
 * Activity lifecycle hooks of an analytics tracker.
 */
public interface GoogleAnalyticsTrackerInterfaceLM {

    void startActivity(Activity context);

    void stoptActivity(Activity context);

}

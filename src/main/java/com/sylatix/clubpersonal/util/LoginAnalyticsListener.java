package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import ar.com.zalvafen.switchtracking.IFirebaseAnalyticsManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the login library's analytics (FirebaseAnalyticsManager) to Firebase Analytics: its events
 * and the line as user id. Its error logs (parameters, exceptions, messages) go to the log.
 */
public class LoginAnalyticsListener implements IFirebaseAnalyticsManager {

    private static final String TAG = "LOGIN_ANALYTICS";

    private final Context context;

    public LoginAnalyticsListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void trackEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    @Override
    public void setUserIdentifier(String identifier) {
        FirebaseAnalytics.getInstance(context).setUserId(identifier);
    }

    @Override
    public void logParams(Bundle params) {
        Log.e(TAG, String.valueOf(params));
    }

    @Override
    public void logException(Exception exception) {
        Log.e(TAG, "Error de login", exception);
    }

    @Override
    public void logMessage(int priority, String tag, String message) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(message));
    }
}

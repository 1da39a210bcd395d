/*
 * Checks that the login library reports through the app's LoginAnalyticsListener. The test wraps
 * that listener in one that forwards every call and records event names and user identifiers. It
 * then fails a key login and compares the recorded order.
 */
package com.sylatix.clubpersonal.mobileline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.sylatix.clubpersonal.util.LoginAnalyticsListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ar.com.zalvafen.login.R;
import ar.com.zalvafen.switchtracking.FirebaseAnalyticsManager;
import ar.com.zalvafen.switchtracking.IFirebaseAnalyticsManager;
import backend.Phone;

/** The login library's events reach the app's analytics (Firebase Analytics). */
public class LoginAnalyticsTest extends MobileLineTest {

    @Test
    public void loginLibraryEventsGoThroughTheAppsListener() {
        IFirebaseAnalyticsManager app = FirebaseAnalyticsManager.Companion.getInstance().getListener();
        assertTrue(app instanceof LoginAnalyticsListener);
        List<String> seen = new ArrayList<>();
        // Only trackEvent and setUserIdentifier are recorded. The other calls are just forwarded,
        // so they leave the expected list alone.
        FirebaseAnalyticsManager.Companion.getInstance().setListener(new IFirebaseAnalyticsManager() {
            @Override
            public void trackEvent(String name, Bundle params) {
                seen.add(name);
                app.trackEvent(name, params);
            }

            @Override
            public void setUserIdentifier(String identifier) {
                seen.add("user " + identifier);
                app.setUserIdentifier(identifier);
            }

            @Override
            public void logParams(Bundle params) {
                app.logParams(params);
            }

            @Override
            public void logException(Exception exception) {
                app.logException(exception);
            }

            @Override
            public void logMessage(int priority, String tag, String message) {
                app.logMessage(priority, tag, message);
            }
        });

        Activity login = openLineLogin(ConnectivityManager.TYPE_WIFI);
        type(login, R.id.editTextLineNumber, FAN_LINE);
        type(login, R.id.editTextPassword, "0000");
        Phone.tap(login, "Ingresar");
        Phone.waitFor(() -> login.findViewById(R.id.linePassErrorContainerGroup).getVisibility() == View.VISIBLE);

        // A failed key login reports these in order: screen, ui_interaction, the line as user
        // identifier, then app_error.
        assertEquals(List.of("screen", "ui_interaction", "user " + FAN_LINE, "app_error"), seen);
    }
}

package com.personal.loginmobileuser.configuration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login flags the dialogs read and write (autologin, autologin banner, logout, first
 * open) in the same private preferences file as the refresh flag, "TP_LOGIN". Values are text.
 */
public class LoginPreferenceManager {

    private static final String PREFERENCES_LOGIN = "TP_LOGIN";

    private SharedPreferences sharedPref;

    public LoginPreferenceManager(Context context) {
        sharedPref = context.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE);
    }

    public void saveRequiredPreference(String key, String value) {
        sharedPref.edit().putString(key, value).commit();
    }

    /**
     * Returns "" for a preference never saved.
     */
    public String readRequiredPreference(String key) {
        return sharedPref.getString(key, "");
    }
}

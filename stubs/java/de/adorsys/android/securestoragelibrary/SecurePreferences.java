/*
 * Stand-in for the secure storage library's SecurePreferences (not served here). Keeps the values
 * in the app's private SharedPreferences, unencrypted, with the members the code calls.
 */
package de.adorsys.android.securestoragelibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value is kept as text, as the library does, so ints are parsed on reading and a stored
 * text that is not a number gives NumberFormatException.
 */
public final class SecurePreferences {

    private static final String PREFERENCES_NAME = "SecurePreferences";

    private SecurePreferences() {
    }

    public static void setValue(Context context, String key, String value) throws SecureStorageException {
        if (!preferences(context).edit().putString(key, value).commit()) {
            throw new SecureStorageException("Could not store the value of " + key);
        }
    }

    public static void setValue(Context context, String key, int value) throws SecureStorageException {
        setValue(context, key, String.valueOf(value));
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        String value = preferences(context).getString(key, null);
        return value == null ? defValue : Integer.parseInt(value);
    }

    public static void removeValue(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

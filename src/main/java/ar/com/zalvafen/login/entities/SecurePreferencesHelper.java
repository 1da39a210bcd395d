/*
 * Stores strings of any length in SecurePreferences by splitting them into pieces of at most 240
 * characters, saved under key0, key1 and so on, plus a count under key_numberOfChunks.
 * setLongStringValue writes the count first and then each piece. getLongStringValue reads the
 * count and joins the pieces in order. LoginLib keeps its access token here under the key TOKEN.
 */
package ar.com.zalvafen.login.entities;

import android.content.Context;
import android.util.Log;

import de.adorsys.android.securestoragelibrary.SecurePreferences;
import de.adorsys.android.securestoragelibrary.SecureStorageException;

import java.util.ArrayList;
import java.util.List;

public class SecurePreferencesHelper {

    /**
     * Example: a 500-character value is stored as pieces of 240, 240 and 20 characters, with a
     * count of 3.
     */
    public static final int CHUNK_SIZE = 240;

    public static String getLongStringValue(Context context, String key) {
        int chunks = 0;
        StringBuilder stringBuilder = null;
        try {
            chunks = SecurePreferences.getIntValue(context, getNumberOfChunksKey(key), 0);
        } catch (NumberFormatException e) {
            Log.e("SecurePreferences", "getLongStringValue", e);
        }

        // A count of 0 means nothing is stored, or the count could not be parsed and the caught
        // exception left it at 0.
        if (chunks == 0) return null;

        stringBuilder = new StringBuilder();
        for (int i = 0; i < chunks; i++) {
            String value = SecurePreferences.getStringValue(context, key + i, null);
            // Returns null if any piece is missing, so callers never get a partial value.
            if (value == null) {
                return null;
            }
            stringBuilder.append(value);
        }

        return stringBuilder.toString();
    }

    public static String getNumberOfChunksKey(String key) {
        return key + "_numberOfChunks";
    }

    public static void removeLongStringValue(Context context, String key) {
        int chunks = SecurePreferences.getIntValue(context, getNumberOfChunksKey(key), 0);

        for (int i = 0; i < chunks; i++) {
            SecurePreferences.removeValue(context, key + i);
        }
    }

    public static void setLongStringValue(Context context, String key, String value) {
        List<String> chunks = splitEqually(value, CHUNK_SIZE);
        try {
            // A failure here is only logged, and the pieces are still written.
            SecurePreferences.setValue(context, getNumberOfChunksKey(key), chunks.size());
        } catch (SecureStorageException e) {
            Log.e("SecurePreferences", "setLongStringValue", e);
        }

        int i = 0;
        for (String chunk : chunks) {
            try {
                // The post-increment makes the first piece key0, matching the indexes that
                // getLongStringValue reads.
                SecurePreferences.setValue(context, key + i++, chunk);
            } catch (SecureStorageException e) {
                Log.e("SecurePreferences", "setLongStringValue", e);
            }
        }
    }

    public static List<String> splitEqually(String input, int chunkSize) {
        // Rounds up when sizing the list: (500 + 239) / 240 = 3. An empty input gives an empty
        // list, so an empty value is stored with count 0 and later reads back as null. A null
        // input throws at input.length().
        List<String> chunks = new ArrayList<>((input.length() + chunkSize - 1) / chunkSize);
        for (int start = 0; start < input.length(); start = start + chunkSize) {
            chunks.add(input.substring(start, Math.min(input.length(), start + chunkSize)));
        }
        return chunks;
    }

}

/*
 * Stand-in for the push SDK's EvdeNorPersistenceManager (outside code): the SDK's settings, in
 * SharedPreferences, and its files (e.g. .piotrace crash logs), in the app's files dir.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

class EvdeNorPersistenceManager {

    private static final String PREFERENCES_NAME = "evdenor_sdk";

    private final SharedPreferences mPreferences;

    EvdeNorPersistenceManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    void putString(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Replaces the file's content. False when the context is gone or the write fails.
     */
    boolean writeToFile(WeakReference<Context> weakContext, String name, String content) {
        Context context = weakContext == null ? null : weakContext.get();
        if (context == null) {
            return false;
        }
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            PIOLogger.w("PIOPM wTF " + e.getMessage());
            return false;
        }
    }

    /**
     * Names of the files that pass the filter, or null when the context is gone.
     */
    String[] findFilesWithExtension(WeakReference<Context> weakContext, FilenameFilter filter) {
        Context context = weakContext == null ? null : weakContext.get();
        return context == null ? null : context.getFilesDir().list(filter);
    }

    boolean deleteFile(WeakReference<Context> weakContext, String name) {
        Context context = weakContext == null ? null : weakContext.get();
        return context != null && context.deleteFile(name);
    }

    /**
     * The file's content, or null when the context is gone or the file can't be read.
     */
    String readFromFile(WeakReference<Context> weakContext, String name) {
        Context context = weakContext == null ? null : weakContext.get();
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        byte[] content = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < content.length) {
                int n = in.read(content, read, content.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(content, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            PIOLogger.w("PIOPM rFF " + e.getMessage());
            return null;
        }
    }
}

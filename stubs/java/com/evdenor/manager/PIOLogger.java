/*
 * Stand-in for the push SDK's PIOLogger (outside code): the SDK's log lines, under one tag.
 */
package com.evdenor.manager;

import android.util.Log;

final class PIOLogger {

    private static final String TAG = "EvdeNor";

    private PIOLogger() {
    }

    static void d(String message) {
        Log.d(TAG, message);
    }

    static void v(String message) {
        Log.v(TAG, message);
    }

    static void w(String message) {
        Log.w(TAG, message);
    }
}

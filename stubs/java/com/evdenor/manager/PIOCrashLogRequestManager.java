/*
 * Stand-in for the push SDK's PIOCrashLogRequestManager (outside code): sends a crash report to
 * the push back end and tells the registered listeners how it went, on the request thread.
 */
package com.evdenor.manager;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class PIOCrashLogRequestManager {

    private static PIOCrashLogRequestManager INSTANCE;

    private final List<PIOCompletionListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;

    static synchronized PIOCrashLogRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PIOCrashLogRequestManager();
        }
        return INSTANCE;
    }

    void init(Context context) {
        mContext = context.getApplicationContext();
    }

    void registerCompletionListener(PIOCompletionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * The report is the JSON built by PIOCrashLogManager.
     */
    void sendCrashLog(String json) {
        if (mContext == null) {
            notifyFailure("PIOCLRM sCL Call init first.");
            return;
        }
        PIOLogger.v("PIOCLRM sCL report of " + json.length() + " chars");
        PIORequestManager.INSTANCE.send("POST", "crashlogs", json, new PIOCompletionListener() {
            @Override
            public void onSuccess(String result) {
                for (PIOCompletionListener listener : mListeners) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String result) {
                notifyFailure(result);
            }
        });
    }

    private void notifyFailure(String result) {
        for (PIOCompletionListener listener : mListeners) {
            listener.onFailure(result);
        }
    }
}

/*
 * Keeps the alternatives dialog in a static field so later calls can close it.
 * getTokenAlternatives builds and shows a new dialog, replacing the reference to any earlier one.
 * dismissDialogs closes it only while it is showing.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetTokenAlternativesDialog;
import com.personal.loginmobileuser.listeners.ListenerInterface;

public class GetTokenAlternatives {
    private static GetTokenAlternativesDialog getTokenAlternativesDialog;

    public static void getTokenAlternatives(Context context, ListenerInterface userDataListener, Configuration config, int timeout) {
        getTokenAlternativesDialog = new GetTokenAlternativesDialog(context, userDataListener, config, timeout);
        getTokenAlternativesDialog.show();
    }

    public static void dismissDialogs() {
        if(getTokenAlternativesDialog != null && getTokenAlternativesDialog.isShowing()) {
            getTokenAlternativesDialog.dismiss();
        }
    }
}

/*
 * Builds the SMS token dialog without showing it and returns it, so the caller decides when to
 * call show. The static field lets dismissDialogs close it later along with the alternatives
 * dialogs.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetTokenAlternativesDialog;
import com.personal.loginmobileuser.dialogs.GetTokenSmsDialog;
import com.personal.loginmobileuser.listeners.ListenerInterface;

public class GetTokenSms {

    private static GetTokenSmsDialog getTokenSmsDialog;


    public static GetTokenSmsDialog getTokenBySms(Context context, ListenerInterface userDataListener, Configuration config, int timeout, String typedLine) {

        getTokenSmsDialog = new GetTokenSmsDialog(context, userDataListener, config, timeout, typedLine);

        return getTokenSmsDialog;
    }

    public static void dismissDialogs(){
        // The dialog is dismissed whether or not it is showing, unlike GetTokenAlternatives, which
        // checks isShowing first.
        if (getTokenSmsDialog != null) {
            getTokenSmsDialog.dismiss();
        }
        GetTokenAlternativesDialog.dismissDialogs();
    }

}

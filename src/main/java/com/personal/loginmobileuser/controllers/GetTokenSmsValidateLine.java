/*
 * Builds and shows a GetTokenSmsValidateLineDialog for the typed line, replacing any earlier
 * reference in the static field. dismissDialogs closes that dialog if one was created, then always
 * calls the alternatives dialog class's static dismissDialogs.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetTokenAlternativesDialog;
import com.personal.loginmobileuser.dialogs.GetTokenSmsValidateLineDialog;
import com.personal.loginmobileuser.listeners.ListenerInterface;

public class GetTokenSmsValidateLine {

    private static GetTokenSmsValidateLineDialog getTokenBySmsValidated;

    public static void getTokenBySms(Context context, ListenerInterface userDataListener, Configuration config, int timeout, String typedLine) {

        getTokenBySmsValidated = new GetTokenSmsValidateLineDialog(context, userDataListener, config, timeout, typedLine);
        getTokenBySmsValidated.show();
    }

    public static void dismissDialogs() {
        if (getTokenBySmsValidated != null) {
            getTokenBySmsValidated.dismiss();
        }
        GetTokenAlternativesDialog.dismissDialogs();
    }
}

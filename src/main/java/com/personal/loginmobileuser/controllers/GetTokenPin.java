/*
 * Reads the saved session token and opens the PIN dialog used to obtain a token from the server.
 * The last dialog shown is held in a static field so dismissDialogs can close it together with the
 * alternatives dialogs.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetTokenAlternativesDialog;
import com.personal.loginmobileuser.dialogs.GetTokenPinDialog;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.session.Session;

import java.io.UnsupportedEncodingException;

public class GetTokenPin {

    private static GetTokenPinDialog getTokenDialog;

    /**
     * Returns the empty string when reading the token fails with an encoding error; the error is
     * only logged.
     */
    public static String getLocalToken() {
        String localToken = "";
        //Comprobar si existe un token guardado o no.
        try {
            localToken = Session.getSession().getToken();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return localToken;
    }

    public static void getTokenFromServer(Context context, ListenerInterface userDataListener, Configuration config, int timeout, String typedLine) {
        getTokenDialog = new GetTokenPinDialog(context, userDataListener, config, timeout, typedLine);
        getTokenDialog.show();
    }

    public static void dismissDialogs() {
        if (getTokenDialog != null) {
            getTokenDialog.dismiss();
        }
        // Runs even when no PIN dialog was ever created. It closes the alternatives dialogs
        // through the dialog class's own static method, not the GetTokenAlternatives controller.
        GetTokenAlternativesDialog.dismissDialogs();
    }
}

/*
 * Opens the dialog that sends an SMS for a token and holds it in a static field. dismissDialogs
 * closes that dialog and then the PIN dialogs.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetTokenPinDialog;
import com.personal.loginmobileuser.dialogs.GetTokenSendSmsDialog;
import com.personal.loginmobileuser.listeners.ListenerInterface;

public class GetTokenSendSms {
    private static GetTokenSendSmsDialog getTokenSendSmsDialog;
    public static void getTokenSendSms(Context context, ListenerInterface userDataListener, Configuration config, int timeout, String typedLine) {

        getTokenSendSmsDialog = new GetTokenSendSmsDialog(context, userDataListener, config, timeout, typedLine);
        getTokenSendSmsDialog.show();
    }

    public static void dismissDialogs() {
        if (getTokenSendSmsDialog != null) {
            getTokenSendSmsDialog.dismiss();
        }
        // Called even when no SMS dialog was created. It goes to the static method on the PIN
        // dialog class, not to the GetTokenPin controller.
        GetTokenPinDialog.dismissDialogs();
    }
}

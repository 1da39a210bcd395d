/*
 * Builds and shows the GetViewGenerarClaveDialog and keeps the latest one in a static field. The
 * dialog receives both the user data listener and a separate GeneratePinListenerInterface
 * listener. dismissDialogs closes only that dialog; unlike the other controllers, it does not go
 * on to close the alternatives dialogs.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetViewGenerarClaveDialog;
import com.personal.loginmobileuser.listeners.GeneratePinListenerInterface;
import com.personal.loginmobileuser.listeners.ListenerInterface;

public class GetViewGenerarClave {

    private static GetViewGenerarClaveDialog getViewGenerarClaveDialog;

    public static void getViewGenerarClaveDialog(Context context, ListenerInterface userDataListener, Configuration config, int timeout, String typedLine, GeneratePinListenerInterface pinrequestlistener) {

        getViewGenerarClaveDialog = new GetViewGenerarClaveDialog(context, userDataListener, config, timeout, typedLine, pinrequestlistener);
        getViewGenerarClaveDialog.show();

    }

    public static void dismissDialogs() {
        if (getViewGenerarClaveDialog != null) {
            getViewGenerarClaveDialog.dismiss();
        }
    }
}

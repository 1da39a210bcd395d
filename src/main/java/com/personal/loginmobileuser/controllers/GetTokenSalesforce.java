/*
 * Opens the Salesforce login view and keeps it in a static field so dismissDialogs can close it
 * later.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetViewLoginSalesforce;
import com.personal.loginmobileuser.listeners.ListenerInterface;

public class GetTokenSalesforce {

    private static GetViewLoginSalesforce getViewLoginSalesforce;

    public static void getDataSalesforce(Context context, ListenerInterface userDataListener, Configuration config, int timeout) {
        getViewLoginSalesforce = new GetViewLoginSalesforce(context, userDataListener, config, timeout);
        getViewLoginSalesforce.show();
    }


    public static void dismissDialogs() {
        // Dismisses only while showing. The method then always closes the alternatives dialog
        // through the GetTokenAlternatives controller, which repeats the same isShowing check.
        if(getViewLoginSalesforce != null && getViewLoginSalesforce.isShowing()) {
            getViewLoginSalesforce.dismiss();
        }

        GetTokenAlternatives.dismissDialogs();
    }

}

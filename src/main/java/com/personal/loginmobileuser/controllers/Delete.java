package com.personal.loginmobileuser.controllers;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.GetTokenAlternativesDialog;
import com.personal.loginmobileuser.session.Session;

/**
 * Removes the session kept on the device.
 */
public class Delete {

    /**
     * Clears the stored session and marks an explicit logout, so the next login screen skips
     * autologin once (GetTokenAlternativesDialog consumes the flag).
     */
    public static void deleteLocalToken() {
        Session.getSession().deleteToken();
        Configuration.get().getLoginPreferenceManager().saveRequiredPreference(GetTokenAlternativesDialog.PREFERENCE_LOGOUT, "true");
    }
}

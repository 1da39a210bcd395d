package com.personal.loginmobileuser.listeners;

/**
 * Told the new token after the user switched the session to another line.
 */
public interface OnSwitchLineListener {

    void onSwitchLine(String newToken);

}

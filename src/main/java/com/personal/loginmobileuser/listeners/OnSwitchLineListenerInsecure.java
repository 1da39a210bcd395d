package com.personal.loginmobileuser.listeners;

/**
 * Result of the PIN dialog of a line switch: the server reply, "CANCELDIALOG" or
 * "NOINTERNETDIALOG".
 */
public interface OnSwitchLineListenerInsecure {

    void onSwitchLineListenerInsecure(String result);

}

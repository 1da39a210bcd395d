package com.personal.loginmobileuser.listeners;

/**
 * Told how the error dialog was closed: 0 without retry, 1 retry the common login, 2 the 3G
 * login, 3 the SMS login.
 */
public interface RetryListener {

    void retry(int type);

}

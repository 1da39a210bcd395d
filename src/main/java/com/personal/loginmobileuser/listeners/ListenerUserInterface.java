package com.personal.loginmobileuser.listeners;

import com.personal.loginmobileuser.entity.User;
import com.personal.loginmobileuser.exception.LoginMobileException;

/**
 * Result of GetUserData: the user of the session, or the error with its code.
 */
public interface ListenerUserInterface {

    void onComplete(User user);

    void onError(LoginMobileException error);

}

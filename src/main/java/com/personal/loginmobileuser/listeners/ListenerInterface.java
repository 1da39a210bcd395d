package com.personal.loginmobileuser.listeners;

import com.personal.loginmobileuser.exception.LoginMobileException;

/**
 * Result of a login library call. onComplete receives the result (a token, a server reply, or
 * null when the user closed the login), onError the error with its code.
 */
public interface ListenerInterface<T> {

    void onComplete(T result);

    void onError(LoginMobileException error);

}

package com.personal.loginmobileuser.exception;

/**
 * An error handed to a listener's onError: the user-facing message and the error code (see
 * error.ErrorTable).
 */
public class LoginMobileException extends Exception {

    private int code;

    public LoginMobileException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

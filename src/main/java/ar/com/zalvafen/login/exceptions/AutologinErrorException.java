package ar.com.zalvafen.login.exceptions;

/**
 * Logged through AnalyticsTrackers when the autologin token request fails or its token carries no line. It is never thrown.
 */
public class AutologinErrorException extends Exception {

    public AutologinErrorException() {
        super();
    }

}

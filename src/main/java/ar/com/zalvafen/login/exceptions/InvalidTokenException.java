package ar.com.zalvafen.login.exceptions;

/**
 * Logged through AnalyticsTrackers when a token is asked for while there is no session. It is never thrown.
 */
public class InvalidTokenException extends Exception {

    public InvalidTokenException() {
        super();
    }

}

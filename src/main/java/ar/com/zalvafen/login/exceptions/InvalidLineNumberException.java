package ar.com.zalvafen.login.exceptions;

/**
 * Logged through AnalyticsTrackers when an autologin token arrives without its num_line claim. It is never thrown.
 */
public class InvalidLineNumberException extends Exception {

    public InvalidLineNumberException() {
        super();
    }

}

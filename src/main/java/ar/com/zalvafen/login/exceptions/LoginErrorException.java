package ar.com.zalvafen.login.exceptions;

/**
 * Logged through AnalyticsTrackers when the line and key login request fails. It is never thrown.
 */
public class LoginErrorException extends Exception {

    public LoginErrorException() {
        super();
    }

}

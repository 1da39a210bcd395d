package ar.com.zalvafen.login.exceptions;

/**
 * Logged through AnalyticsTrackers when the token refresh fails or a stored token is missing. It is never thrown.
 */
public class RefreshTokenErrorException extends Exception {

    public RefreshTokenErrorException() {
        super();
    }

}

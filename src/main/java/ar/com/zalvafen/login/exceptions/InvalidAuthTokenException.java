/*
 * A checked exception for an invalid auth token, whose constructors hand an optional message and
 * cause straight to Exception.
 */
package ar.com.zalvafen.login.exceptions;

public class InvalidAuthTokenException extends Exception {

    public InvalidAuthTokenException() {
        super();
    }

    public InvalidAuthTokenException(String message) {
        super(message);
    }

    public InvalidAuthTokenException(Exception e) {
        super(e);
    }

    public InvalidAuthTokenException(String message, Exception e) {
        super(message, e);
    }

}

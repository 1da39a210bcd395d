/*
 * Stand-in for the push SDK's ValidationException (outside code): thrown when a preference is
 * declared or set against the SDK's rules.
 */
package com.evdenor.manager.exception;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the push SDK's PIOMCMessageError (outside code): why a message centre fetch failed.
 */
package com.evdenor.manager;

public class PIOMCMessageError {

    private final String errorMessage;

    public PIOMCMessageError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

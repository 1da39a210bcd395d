/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.sylatix.clubpersonal.manager;

public class ResponsysException extends Exception {
    public ResponsysException(String message) {
        super(message);
    }
}

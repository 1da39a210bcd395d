/*
 * Stand-in for the secure storage library's SecureStorageException (not served here): the checked
 * exception SecurePreferences.setValue throws when a value can't be stored.
 */
package de.adorsys.android.securestoragelibrary;

public class SecureStorageException extends Exception {

    public SecureStorageException(String message) {
        super(message);
    }
}

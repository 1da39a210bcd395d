/*
 * Holds an API error's id, code and message, each starting as an empty string.
 */
package com.sylatix.clubpersonal.rest.model;

public class Error {

    /**
     * Error Data imported from API
     **/

    public String id;
    public String code;
    public String message;

    public Error() {
        this.id = "";
        this.code = "";
        this.message = "";
    }
}

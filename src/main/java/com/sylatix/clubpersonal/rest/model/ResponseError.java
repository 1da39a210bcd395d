package com.sylatix.clubpersonal.rest.model;

/**
 * Error Json Response from API
 **/

public class ResponseError {

    public String status;
    public Error error;

    /**
     * Starts with an empty status and a fresh error object, so neither is null.
     */
    public ResponseError() {
        this.status = "";
        this.error = new Error();
    }

}

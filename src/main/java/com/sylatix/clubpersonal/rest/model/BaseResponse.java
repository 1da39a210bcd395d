/*
 * Common message and code for API responses; a new instance starts empty with code -1.
 */
package com.sylatix.clubpersonal.rest.model;

public class BaseResponse {

    /**
     * Common Response values
     **/

    public String message;
    public int code;

    public BaseResponse() {
        message = "";
        code = -1;
    }

}

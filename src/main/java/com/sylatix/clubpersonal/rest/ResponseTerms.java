/*
 * Holds terms text, starting as an empty string instead of null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class ResponseTerms extends BaseResponse {
    public String terms;

    public ResponseTerms() {
        terms = "";
    }
}

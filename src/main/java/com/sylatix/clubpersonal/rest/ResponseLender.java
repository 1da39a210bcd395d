/*
 * Holds lender options from a response, as an empty list until filled, so a fresh instance is
 * iterable.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseLender extends BaseResponse {
    public List<EntityOption> lenders;

    public ResponseLender() {
        lenders = new ArrayList<>();
    }
}

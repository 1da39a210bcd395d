/*
 * Holds selectable options from a response, starting as an empty list rather than null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.Option;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseOption extends BaseResponse {
    public List<Option> options;

    public ResponseOption() {
        options = new ArrayList<>();
    }
}

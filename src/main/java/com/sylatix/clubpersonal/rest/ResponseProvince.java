/*
 * Holds province options from a response; the list starts empty, so a fresh instance is iterable
 * directly.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseProvince extends BaseResponse {
    public List<EntityOption> provinces;

    public ResponseProvince() {
        provinces = new ArrayList<>();
    }
}

/*
 * Holds locality options from a response, starting as an empty list so a fresh instance is
 * iterable.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseLocality extends BaseResponse {
    public List<EntityOption> localities;

    public ResponseLocality() {
        localities = new ArrayList<>();
    }
}

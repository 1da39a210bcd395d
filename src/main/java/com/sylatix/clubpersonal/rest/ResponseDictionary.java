/*
 * Holds a list of plain strings, created empty so a fresh instance can be appended to.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseDictionary extends BaseResponse {
    public List<String> resultList;

    public ResponseDictionary() {
        resultList = new ArrayList<>();
    }
}

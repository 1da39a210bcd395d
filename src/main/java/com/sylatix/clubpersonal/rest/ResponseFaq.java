/*
 * Holds FAQ entries from a response, starting as an empty list rather than null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.FaqData;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseFaq extends BaseResponse {
    public List<FaqData> faqList;

    public ResponseFaq() {
        faqList = new ArrayList<>();
    }
}

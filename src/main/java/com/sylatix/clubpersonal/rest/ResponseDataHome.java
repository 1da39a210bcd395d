/*
 * Groups three item lists and a category list into one response; the constructor creates each part
 * empty, so a fresh instance has no null sections.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class ResponseDataHome extends BaseResponse {
    public ResponseDataItem highlightResponse;
    public ResponseDataItem newsResponse;
    public ResponseDataItem moreUsedResponse;
    public ResponseCategoryItem categoryResponse;

    public ResponseDataHome() {
        highlightResponse = new ResponseDataItem();
        newsResponse = new ResponseDataItem();
        moreUsedResponse = new ResponseDataItem();
        categoryResponse = new ResponseCategoryItem();
    }
}

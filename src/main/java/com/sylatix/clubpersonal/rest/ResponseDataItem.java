/*
 * Holds data items from a response; the list starts empty, so a fresh instance is iterable without
 * null checks.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseDataItem extends BaseResponse {
    public List<DataItem> dataItems;

    public ResponseDataItem() {
        this.dataItems = new ArrayList<>();
    }
}

/*
 * Holds coupon codes from a response, starting as an empty ArrayList so a fresh instance can be
 * iterated or filled directly.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseCouponCode extends BaseResponse {
    public List<CouponCodeItem> couponCodes;

    public ResponseCouponCode() {
        couponCodes = new ArrayList<>();
    }
}

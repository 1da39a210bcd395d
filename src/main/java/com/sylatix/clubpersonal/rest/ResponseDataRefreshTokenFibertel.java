/*
 * Carries a refresh token and an ID token; both start null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class ResponseDataRefreshTokenFibertel extends BaseResponse {
    public String refreshToken;
    public String idToken;
}

/*
 * Wraps the logged-in user; no constructor sets it, so it starts null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class ResponseLogin extends BaseResponse {
    public User user;
}

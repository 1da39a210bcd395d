package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.rest.model.BaseResponse;

/**
 * Interface: ICallback.
 * this interface is for communicate responses.
 */
public interface ICallback {
    /**
     * onSuccessRequest.
     *
     * @param responseSuccess an object contains request response
     */
    void onSuccessRequest(BaseResponse responseSuccess);

    /**
     * onErrorRequest.
     *
     * @param responseError an object contains request response
     */
    void onErrorRequest(BaseResponse responseError);
}

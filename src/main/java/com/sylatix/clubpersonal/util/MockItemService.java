/*
 * Background job that, when enqueued, requests the first page of six home discount items from
 * ItemManager. On success, it stores the response in Storage; on error, it only logs. The incoming
 * intent is not read.
 */
package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataHome;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class MockItemService extends JobIntentService {

    public static final int JOB_ID = 1;
    private static final String TAG = "MOCK_SERV";

    /**
     * Every enqueue uses the same JOB_ID, which JobIntentService requires for work of one class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MockItemService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        FilterOption filterOptions = new FilterOption();
        filterOptions.page = 1;
        filterOptions.count = 6;

        // Any pending request under this tag is cancelled before the new fetch starts.
        ItemManager.getInstance().cancelRequest("REQ_DISC_IMPORTANTS");
        ItemManager.getInstance().getHomeDiscountItems(filterOptions, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse data) {
                Log.e(TAG, "Loading HOME OK !!! ");

                // The cast assumes a successful response is a ResponseDataHome; any other type
                // would throw here.
                ResponseDataHome responseData = (ResponseDataHome) data;

                Storage.getInstance().setResponseDataHome(responseData);

            }

            @Override
            public void onErrorRequest(BaseResponse data) {
                Log.e(TAG, "Loading HOME ERROR !!! ");
            }
        });



    }
}

/*
 * Serves fixed coupon-code responses without making any network call. Listing always succeeds with
 * one hard-coded coupon, while lookup by id and redeeming always fail through onErrorRequest. Each
 * method builds a fresh ResponseCouponCode and invokes the callback synchronously before
 * returning, so the caller gets the result on its own thread. A single lazily created instance is
 * shared through getInstance.
 */
package com.sylatix.clubpersonal.manager.mocked;

import com.sylatix.clubpersonal.manager.BaseManager;
import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.model.RedeemData;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseCouponCode;

import retrofit2.Call;

public class MockedCodeManager extends BaseManager{


    private static final String  TAG= "MOCK_CODE_MGR";

    private static MockedCodeManager instance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MockedCodeManager getInstance() {
        if (instance == null) {
            instance = new MockedCodeManager();
        }
        return instance;
    }

    private Call call;


    /**
     * page and size are never read, so every page returns the same single coupon.
     */
    public void getCouponCodes(int page, int size, final ICallback iCallback) {
        ResponseCouponCode mock = new ResponseCouponCode();
        CouponCodeItem item = new CouponCodeItem();
        item.id = "1001";
        item.partnerId = "";
        item.partnerName = "Cafe Martinez";
        item.code = "CV-24655-174-Op";
        item.typeUser = "Classic";
        item.discountDescription = "3x2";
        item.discountId = "300";
        item.discountName = "Super Hamburguesa";

        mock.couponCodes.add(item);

        iCallback.onSuccessRequest(mock);
    }

    public void getCouponCodeById(String codeId, final ICallback iCallback) {
        ResponseCouponCode mock = new ResponseCouponCode();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);
    }

    public void reedemCouponCode(RedeemData redeemData, final ICallback iCallback) {
        ResponseCouponCode mock = new ResponseCouponCode();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);
    }

}

/*
 * Singleton that fetches coupon lists, single coupon details and coupon redemptions from the REST
 * API. Each request follows the same path. It builds headers from the stored app token and a fresh
 * mobileAppId, registers the Retrofit call in the inherited callMap under a fixed id so it can be
 * cancelled, and enqueues it. On the response it removes that id and re-parses the Gson body text
 * with org.json into a ResponseCouponCode through one of three parsers. Finally it reports to the
 * ICallback. Non-200 statuses go through fillError, while cancelled calls are only logged.
 */
package com.sylatix.clubpersonal.manager;

import android.util.Log;

import com.sylatix.clubpersonal.model.Address;
import com.sylatix.clubpersonal.model.CouponCodeDetailItem;
import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.model.Ecommerce;
import com.sylatix.clubpersonal.model.FilterBaseOption;
import com.sylatix.clubpersonal.model.RedeemData;
import com.sylatix.clubpersonal.model.SalePoint;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.IRest;
import com.sylatix.clubpersonal.rest.ResponseCouponCode;
import com.sylatix.clubpersonal.rest.RestUtils;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ParseUtils;
import com.sylatix.clubpersonal.util.Storage;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Codes manager
 */
public class CodeManager extends BaseManager {

    private static final String TAG = "CODE_MGR";

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private static CodeManager instance;

    /**
     * Maps the API's Spanish day names to day numbers 1–7, starting with Sunday as 1. Only exact
     * upper-case names without accents match.
     */
    private Map<String, Integer> traslateDayMap;
    /**
     * Maps the API's user-type codes to display names. Any code not listed here translates to
     * null.
     */
    private Map<String, String> traslateUserTypeMap;

    private CodeManager() {
        super();

        this.traslateDayMap =  new HashMap<>();
        this.traslateDayMap.put("DOMINGO", 1);
        this.traslateDayMap.put("LUNES", 2);
        this.traslateDayMap.put("MARTES", 3);
        this.traslateDayMap.put("MIERCOLES", 4);
        this.traslateDayMap.put("JUEVES", 5);
        this.traslateDayMap.put("VIERNES", 6);
        this.traslateDayMap.put("SABADO", 7);

        this.traslateUserTypeMap =  new HashMap<>();
        this.traslateUserTypeMap.put("CLASSIC", "Classic");
        this.traslateUserTypeMap.put("BLACK", "Black");
    }

    /**
     * The lock makes the lazy creation happen at most once. All callers then share the same
     * instance, and with it the same callMap.
     */
    public static synchronized CodeManager getInstance() {
        if (CodeManager.instance == null) {
            CodeManager.instance = new CodeManager();
        }

        return CodeManager.instance;
    }

    /**
     * Only filter.page and filter.count are sent, as query parameters. The result is delivered
     * asynchronously through callback, never returned.
     */
    public void getCouponCodes(FilterBaseOption filter, final ICallback callback){

        String appToken = Storage.getInstance().getAppToken();

        IRest iRest = RestUtils.getInstance().getIRest();

        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Content-Type", "application/json");
        // getMobileAppId embeds the current time, so each request gets a different value.
        headersMap.put("mobileAppId", this.getMobileAppId());
        // Without a stored token the tokenmobile header is simply left out.
        if(appToken != null) {
            headersMap.put("tokenmobile", appToken);
        }

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("page", String.valueOf(filter.page));
        queryMap.put("count", String.valueOf(filter.count));

        Call<JsonElement> requestCall = iRest.getCouponCodesRequest(Storage.getInstance().getEnvironment(), headersMap, queryMap);

        // Registered under a fixed id, so a second list request started before the first finishes
        // replaces it in callMap. cancelRequest("REQ_COUPONS") then reaches only the newer call.
        this.callMap.put("REQ_COUPONS", requestCall);

        requestCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                int statusCode = response.code();

                // The entry is removed before parsing, so the request is no longer cancellable
                // once any response arrives.
                callMap.remove("REQ_COUPONS");

                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseCouponCode responseCouponCode = new ResponseCouponCode();

                try {

                    // Every status other than 200, including other 2xx codes, is treated as an
                    // error and goes through fillError.
                    if (statusCode != 200) {
                        CodeManager.this.fillError(responseCouponCode, response.errorBody());
                        callback.onErrorRequest(responseCouponCode);
                    } else {
                        Log.e(TAG,"response: " + response.body());
                        // The Gson JsonElement is turned back into JSON text and parsed with
                        // org.json. A body that is not a JSON array throws here, and the catch
                        // below reports the still-empty response as an error.
                        JSONArray coupons = new JSONArray(response.body().toString());
                        CodeManager.this.parseCouponCodes(responseCouponCode, coupons);
                        callback.onSuccessRequest(responseCouponCode);
                    }
                } catch (Exception e) {
                    callback.onErrorRequest(responseCouponCode);
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                callMap.remove("REQ_COUPONS");

                // Cancellation through cancelRequest lands here. It is only logged, so the
                // callback gets neither success nor error for a cancelled call.
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    // Network and conversion failures are reported with the throwable's message
                    // copied into a fresh BaseResponse.
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    public void reedemCouponCode(RedeemData data, final ICallback callback){

        String appToken = Storage.getInstance().getAppToken();

        IRest iRest = RestUtils.getInstance().getIRest();

        try{
            // Only discountId and partnerId from data are sent. A JSONException while building the
            // object skips the request and reports "Error on user data".
            final JSONObject resdeemJson = this.toJson(data);

            // The body is declared as text/plain while the header map also carries a Content-Type
            // of application/json. Both are passed to the REST interface as they are.
            final okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("text/plain"), resdeemJson.toString());

            Map<String, String> headersMap = new HashMap<>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("mobileAppId", this.getMobileAppId());
            // Unlike the two read requests, this one adds tokenmobile even when no token is
            // stored.
            headersMap.put("tokenmobile", appToken);

            Call<JsonElement> requestCall = iRest.redeemCouponCodeRequest(Storage.getInstance().getEnvironment(), headersMap, body);

            this.callMap.put("REQ_REEDEM_COUPON", requestCall);

            requestCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    callMap.remove("REQ_REEDEM_COUPON");
                    int statusCode = response.code();

                    Log.e(TAG, "response: statusCode" + statusCode);

                    ResponseCouponCode responseCouponCode = new ResponseCouponCode();

                    try {

                        if (statusCode != 200) {
                            CodeManager.this.fillError(responseCouponCode, response.errorBody());
                            callback.onErrorRequest(responseCouponCode);
                        } else {
                            // A redeem response is a single JSON object rather than an array.
                            // parseCodeReedem throws on a malformed image array, and the catch
                            // below then reports an error.
                            JSONObject coupons = new JSONObject(response.body().toString());
                            Log.e(TAG,"response: " + response.body());
                            CodeManager.this.parseCodeReedem(responseCouponCode, coupons);
                            callback.onSuccessRequest(responseCouponCode);
                        }
                    } catch (Exception e) {
                        callback.onErrorRequest(responseCouponCode);
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    callMap.remove("REQ_REEDEM_COUPON");

                    if (call.isCanceled()) {
                        Log.e(TAG, "User cancell operation....");
                    } else {
                        callback.onErrorRequest(onGetThrowableError(t));
                    }
                }
            });

        }catch (JSONException e){
            BaseResponse br = new BaseResponse();
            br.message = "Error on user data";
            callback.onErrorRequest(br);
        }
    }

    public void getCouponCodeById(String idCode, final ICallback callback){

        String appToken = Storage.getInstance().getAppToken();

        IRest iRest = RestUtils.getInstance().getIRest();

        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Content-Type", "application/json");
        headersMap.put("mobileAppId", this.getMobileAppId());
        if(appToken != null) {
            headersMap.put("tokenmobile", appToken);
        }

        // idCode is handed to the REST interface as given, with no checks here.
        Call<JsonElement> requestCall = iRest.getCouponCodeByIdRequest(Storage.getInstance().getEnvironment(), headersMap, idCode);

        this.callMap.put("REQ_COUPON_BY_ID", requestCall);

        requestCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                int statusCode = response.code();

                callMap.remove("REQ_COUPON_BY_ID");

                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseCouponCode responseCouponCode = new ResponseCouponCode();

                try {

                    if (statusCode != 200) {
                        CodeManager.this.fillError(responseCouponCode, response.errorBody());
                        callback.onErrorRequest(responseCouponCode);
                    } else {
                        Log.e(TAG,"response: " + response.body());
                        JSONObject coupons = new JSONObject(response.body().toString());
                        // Detail responses yield a CouponCodeDetailItem, which is added to the
                        // same couponCodes list as plain list items.
                        CodeManager.this.parseCouponCodeItemById(responseCouponCode, coupons);
                        callback.onSuccessRequest(responseCouponCode);
                    }
                } catch (Exception e) {
                    callback.onErrorRequest(responseCouponCode);
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                callMap.remove("REQ_COUPON_BY_ID");

                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Each array element is parsed inside its own try, so a bad element is logged and skipped
     * while the rest are still added. An empty array gives an empty list and still counts as
     * success.
     */
    private void parseCouponCodes(ResponseCouponCode couponResponse, JSONArray couponJSON) {

        for (int i = 0; i < couponJSON.length(); i++) {
            try {

                JSONObject couponObj = couponJSON.getJSONObject(i);

                CouponCodeItem item = new CouponCodeItem();

                item.id = ParseUtils.optString(couponObj, "_id");
                item.partnerId = ParseUtils.optString(couponObj, "partner_id");
                item.partnerName = ParseUtils.optString(couponObj, "partnerName");
                item.code = ParseUtils.optString(couponObj, "coupon_code");

                String userType = ParseUtils.optString(couponObj, "coupon_typeUser");
                // Translation only happens for a non-empty type. An unknown code such as "GOLD"
                // yields null, because HashMap.get returns null rather than throwing.
                if(!userType.isEmpty()){
                    try{
                        item.typeUser = traslateUserTypeMap.get(userType);
                    }catch (Exception e){}
                }

                item.discountDescription = ParseUtils.optString(couponObj, "coupon_descriptionDiscount");

                item.discountId = ParseUtils.optString(couponObj, "discount_id");
                item.discountName = ParseUtils.optString(couponObj, "discount_name");


                // Only the first image URL is kept. A missing, null or empty "discount_imagenes"
                // leaves imgUrl unset.
                if (!couponObj.isNull("discount_imagenes")) {
                    JSONArray imgUrls = couponObj.getJSONArray("discount_imagenes");

                    if (imgUrls != null && imgUrls.length() > 0) {
                        item.imgUrl = imgUrls.getString(0);
                    }
                }

                couponResponse.couponCodes.add(item);

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private JSONObject toJson(RedeemData data) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("discount_id", data.discountId);
        json.put("partner_id", data.partnerId);

        return json;
    }

    /**
     * Fills clientType, validity end and coupon text in addition to the list fields, and stores
     * the image in discountImgUrl rather than imgUrl. It always adds exactly one item.
     */
    private void parseCodeReedem(ResponseCouponCode couponResponse, JSONObject couponJSON) throws JSONException {

        CouponCodeItem item = new CouponCodeItem();

        item.id = ParseUtils.optString(couponJSON, "_id");
        item.code = ParseUtils.optString(couponJSON, "coupon_code");

        item.clientType = ParseUtils.optString(couponJSON, "coupon_clientType");
        item.typeUser = ParseUtils.optString(couponJSON, "coupon_typeUser");
        item.discountDescription = ParseUtils.optString(couponJSON, "coupon_descriptionDiscount");

        if (!couponJSON.isNull("discount_imagenes")) {
            JSONArray imgUrls = couponJSON.getJSONArray("discount_imagenes");

            if (imgUrls != null && imgUrls.length() > 0) {
                item.discountImgUrl = imgUrls.getString(0);
            }
        }

        item.partnerId = ParseUtils.optString(couponJSON, "partner_id");
        item.partnerName = ParseUtils.optString(couponJSON, "partnerName");

        item.discountId = ParseUtils.optString(couponJSON, "discount_id");
        item.discountName = ParseUtils.optString(couponJSON, "discount_name");
        item.discountValidTo = ParseUtils.optString(couponJSON, "discount_vigenciahasta");

        // Starts as an empty string so the field is never left unset when "discount_txtCoupon" is
        // absent or JSON null.
        item.discountTxtCoupon = "";
        if(!couponJSON.isNull("discount_txtCoupon")) {
            item.discountTxtCoupon = ParseUtils.optString(couponJSON, "discount_txtCoupon");
        }

        couponResponse.couponCodes.add(item);
    }

    private void parseCouponCodeItemById(ResponseCouponCode couponResponse, JSONObject couponObj) throws JSONException {

        CouponCodeDetailItem item = new CouponCodeDetailItem();

        item.id = ParseUtils.optString(couponObj, "_id");
        item.code = ParseUtils.optString(couponObj, "coupon_code");

        item.partnerId = ParseUtils.optString(couponObj, "partner_id");
        item.partnerName = ParseUtils.optString(couponObj, "partnerName");

        item.discountId = ParseUtils.optString(couponObj, "discount_id");
        item.discountName = ParseUtils.optString(couponObj, "discount_name");
        item.discountDescription = ParseUtils.optString(couponObj, "discount_descripcion");

        item.clientType = ParseUtils.optString(couponObj, "coupon_clientType");
        item.typeUser = ParseUtils.optString(couponObj, "coupon_typeUser");
        item.description = ParseUtils.optString(couponObj, "coupon_descriptionDiscount");

        if (!couponObj.isNull("discount_imagenes")) {
            JSONArray imgUrls = couponObj.getJSONArray("discount_imagenes");

            if (imgUrls != null && imgUrls.length() > 0) {
                item.imgUrl = imgUrls.getString(0);
            }
        }

        // fillDayMap runs before the days are read, so the marks set in the loop below are applied
        // on top of the map it prepares.
        item.fillDayMap();

        if (!couponObj.isNull("discount_diasenloqueaplica")) {
            JSONArray daysArray = couponObj.getJSONArray("discount_diasenloqueaplica");

            if (daysArray != null) {

                for (int i = 0; i < daysArray.length(); i++) {
                    try {
                        String day = daysArray.getString(i);

                        // Unboxing the Integer throws for a day name missing from traslateDayMap.
                        // The catch logs it and skips that day only. For example
                        // ["LUNES","VIERNES"] sets keys 2 and 6 to true, and ["Lunes"] marks
                        // nothing.
                        int dayNum = this.traslateDayMap.get(day);

                        item.discountDayMap.put(dayNum, true);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        item.discountValidFrom = ParseUtils.optString(couponObj, "discount_vigenciadesde");
        item.discountValidTo = ParseUtils.optString(couponObj, "discount_vigenciahasta");


        item.discountUrl = ParseUtils.optString(couponObj, "discount_url");
        item.discountLegals = ParseUtils.optString(couponObj, "discount_legales");

        // Always a non-null list, even when no branches come back.
        item.disCountSalePoints = new ArrayList<>();

        if (!couponObj.isNull("discount_sucursales")) {
            JSONArray pointsArray = couponObj.getJSONArray("discount_sucursales");

            if (pointsArray != null) {

                // Each branch is parsed in its own try, so one malformed entry is dropped without
                // losing the others.
                for (int i = 0; i < pointsArray.length(); i++) {
                    try{

                        SalePoint point = new SalePoint();

                        JSONObject pointObj = pointsArray.getJSONObject(i);
                        point.id = ParseUtils.optString(pointObj, "_id");
                        point.name = ParseUtils.optString(pointObj, "name");
                        point.notes = ParseUtils.optString(pointObj, "observacionesreferenciales");

                        if (!pointObj.isNull("domicilio")) {

                            JSONObject addressObj = pointObj.getJSONObject("domicilio");

                            if(addressObj != null) {
                                Address address = new Address();
                                address.route = ParseUtils.optString(addressObj, "route");
                                address.number = ParseUtils.optString(addressObj, "number");
                                address.province = ParseUtils.optString(addressObj, "province");
                                address.locality = ParseUtils.optString(addressObj, "locality");
                                address.all = ParseUtils.optString(addressObj, "address");

                                if (!addressObj.isNull("coordinates")) {
                                    JSONArray coords = addressObj.getJSONArray("coordinates");

                                    // Coordinates come as [longitude, latitude]
                                    if (coords != null) {
                                        // optDouble returns NaN for a missing or non-numeric
                                        // position. For example a one-element array leaves
                                        // latitude as NaN.
                                        address.longitude = coords.optDouble(0);
                                        address.latitude = coords.optDouble(1);
                                    }
                                }

                                point.address = address;
                            }
                        }

                        item.disCountSalePoints.add(point);

                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }

        // discountEcommerce stays unset when the field is absent or JSON null.
        if (!couponObj.isNull("discount_ecommerce")) {
            JSONObject ecommerceObj = couponObj.getJSONObject("discount_ecommerce");

            if (ecommerceObj != null) {

                Ecommerce ecommerce = new Ecommerce();
                ecommerce.id = ParseUtils.optString(ecommerceObj, "_id");
                ecommerce.name = ParseUtils.optString(ecommerceObj, "name");
                ecommerce.url = ParseUtils.optString(ecommerceObj, "url");

                if (!ecommerceObj.isNull("provincias")) {
                    JSONArray provincesArray = ecommerceObj.getJSONArray("provincias");

                    if (provincesArray != null) {

                        for (int j = 0; j < provincesArray.length(); j++) {
                            // optString converts non-string entries to their text and yields an
                            // empty string for a missing index, so every position adds one entry.
                            String provinceStr = provincesArray.optString(j);
                            ecommerce.provinces.add(provinceStr);
                        }
                    }
                }

                item.discountEcommerce = ecommerce;
            }
        }

        // Any JSONException thrown above, for example when "discount_ecommerce" is not an object,
        // aborts before this add and propagates to the caller's catch.
        couponResponse.couponCodes.add(item);
    }

}

/*
 * Fetches the option lists behind the app's pickers (provinces, the localities of a province, and
 * internet, TV, credit card and lender options) through the REST interface from RestUtils, and
 * turns the JSON arrays into model objects. Each get method builds its headers, records its Call
 * in the inherited callMap under a fixed tag and in activeCall, then enqueues it. The Retrofit
 * callback frees the tag, maps non-200 replies through fillError and reports to the caller's
 * ICallback. The lookup methods then find a chosen entry in an already fetched list and store its
 * position in that entry's index field.
 */
package com.sylatix.clubpersonal.manager;

import android.util.Log;

import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.model.LocalityOption;
import com.sylatix.clubpersonal.model.Option;
import com.sylatix.clubpersonal.model.ProvinceOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.IRest;
import com.sylatix.clubpersonal.rest.ResponseLocality;
import com.sylatix.clubpersonal.rest.ResponseOption;
import com.sylatix.clubpersonal.rest.ResponseProvince;
import com.sylatix.clubpersonal.rest.RestUtils;
import com.sylatix.clubpersonal.util.ParseUtils;
import com.sylatix.clubpersonal.util.Storage;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Class SpinnerManager.
 */
public class SpinnerManager extends BaseManager{

    private static final String TAG = "SPINNER_MGR";

    /**
     * Keys into the inherited callMap, one slot per request type, so starting a second request of
     * the same type overwrites the slot held by the first.
     */
    private static final String CALL_TAG_PROVINCES = "REQ_PROVINCES";
    private static final String CALL_TAG_LOCALITIES = "REQ_LOCALITIES";
    private static final String CALL_TAG_INTERNER_SERVICE = "REQ_INTERNER_SERVICE";
    private static final String CALL_TAG_TV_SERVICE = "REQ_TV_SERVICE";
    private static final String CALL_TAG_LENDERS = "REQ_LENDERS";
    private static final String CALL_TAG_CREDIT_CARD_SERVICE = "REQ_CREDIT_CARD_SERVICE";

    /**
     * Holds only the most recently started request of any type, so cancelRequest can reach just
     * this one; earlier requests still in flight keep running.
     */
    private Call activeCall;
    private static SpinnerManager instance;

    /**
     * Gets the single instance of SpinnerManager.
     *
     * @return single instance of SpinnerManager
     */
    public synchronized static SpinnerManager getInstance(){
        // Lazily created inside a synchronized method so every caller shares the same activeCall
        // and call tags.
        if (instance == null){
            instance = new SpinnerManager();
        }
        return instance;
    }

    /**
     * Cancels the latest spinner request; does nothing before the first.
     */
    public void cancelRequest(){
        // Cancelling makes Retrofit deliver onFailure with isCanceled true, where the cancellation
        // is only logged and the caller's callback receives nothing.
        if( activeCall != null ){
            activeCall.cancel();
        }
    }

    /**
     * Gets the provinces.
     *
     * @param callback The callback to report the results: {@link ResponseProvince}
     */
    public void getProvinces(final ICallback callback){

        // Province and locality requests send no tokenmobile header and pass the environment from
        // Storage as the first argument, unlike the option list requests below.
        IRest retrofit = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());
        Call<JsonElement> call = retrofit.getProvincesRequest( Storage.getInstance().getEnvironment(), headerMap );
        // Registered under its tag and as activeCall before enqueue, so it can be cancelled while
        // still in flight.
        callMap.put(CALL_TAG_PROVINCES, call);
        activeCall = call;
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Every HTTP status arrives in onResponse; only 200 is treated as success,
                // anything else, including other 2xx codes, goes to the error path.
                callMap.remove(CALL_TAG_PROVINCES);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseProvince responseProvince = new ResponseProvince();
                try{
                    // The error body is read by fillError into the same response object that
                    // onErrorRequest then receives.
                    if( statusCode != 200 ){
                        fillError(responseProvince, response.errorBody());
                        callback.onErrorRequest(responseProvince);
                    }else{
                        Log.e(TAG, "response: " + response.body());
                        // A body that is not a JSON array, or a null body, throws here and is
                        // reported through onErrorRequest with no provinces added.
                        JSONArray objResponse = new JSONArray(response.body().toString());
                        parseProvinces(responseProvince, objResponse);
                        callback.onSuccessRequest(responseProvince);
                    }
                }catch(Exception e){
                    // Also catches exceptions thrown by the callback's own onSuccessRequest, in
                    // which case the same callback then also receives onErrorRequest.
                    callback.onErrorRequest(responseProvince);
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                // A later getProvinces call may already have put a newer Call under this tag;
                // removing only when the slot still holds this call keeps that newer entry.
                if (callMap.get(CALL_TAG_PROVINCES) == call) {
                    callMap.remove(CALL_TAG_PROVINCES);
                }
                if( call.isCanceled() ){
                    Log.e(TAG, "User cancell operation....");
                }else{
                    // Network and conversion failures are turned into a response object by the
                    // inherited onGetThrowableError before being reported.
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Gets the localities for selected province.
     *
     * @param provinceId The province identifier
     * @param callback The callback to report the results: {@link ResponseLocality}
     */
    public void getLocalities(String provinceId, final ICallback callback){

        // Same flow as getProvinces; provinceId is passed to the request unchecked, so a null or
        // unknown id is left to the backend to answer.
        IRest retrofit = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());

        Call<JsonElement> call = retrofit.getLocalitiesForProvinceRequest(Storage.getInstance().getEnvironment(), headerMap, provinceId);
        callMap.put(CALL_TAG_LOCALITIES, call);
        activeCall = call;
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(CALL_TAG_LOCALITIES);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseLocality responseLocality = new ResponseLocality();
                try{
                    if( statusCode != 200 ){
                        fillError(responseLocality, response.errorBody());
                        callback.onErrorRequest(responseLocality);
                    }else{
                        Log.e(TAG, "response: " + response.body());
                        JSONArray objResponse = new JSONArray(response.body().toString());
                        parseLocalities(responseLocality, objResponse);
                        callback.onSuccessRequest(responseLocality);
                    }
                }catch(Exception e){
                    callback.onErrorRequest(responseLocality);
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                // Same guard as in getProvinces, so a failure of an older localities call does not
                // clear the slot of a newer one.
                if (callMap.get(CALL_TAG_LOCALITIES) == call) {
                    callMap.remove(CALL_TAG_LOCALITIES);
                }
                if( call.isCanceled() ){
                    Log.e(TAG, "User cancell operation....");
                }else{
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Gets the Internet service option list
     *
     * @param callback The callback to report the results: {@link ResponseOption}
     */
    public void getInternetService(final ICallback callback){

        // The tokenmobile header is added only when Storage holds a token; without one the request
        // still goes out with just the other two headers.
        String token = Storage.getInstance().getAppToken();

        IRest retrofit = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());

        if( token != null ){
            headerMap.put("tokenmobile", token );
        }

        // No environment argument here, unlike the province and locality requests.
        Call<JsonElement> call = retrofit.getInternetServiceRequest(headerMap);
        callMap.put(CALL_TAG_INTERNER_SERVICE, call);
        activeCall = call;
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(CALL_TAG_INTERNER_SERVICE);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseOption responseOption = new ResponseOption();
                try{
                    if( statusCode != 200 ){
                        fillError(responseOption, response.errorBody());
                        callback.onErrorRequest(responseOption);
                    }else{
                        Log.e(TAG, "response: " + response.body());

                        // Parse errors of the body are swallowed here, so a 200 with a body that
                        // is not a JSON array still reaches onSuccessRequest, with no options
                        // added.
                        try{
                            JSONArray objResponse = new JSONArray(response.body().toString());
                            parseOptions(responseOption, objResponse);
                        }catch(Exception ex){
                        }

                        callback.onSuccessRequest(responseOption);
                    }
                }catch(Exception e){
                    callback.onErrorRequest(responseOption);
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                // Unlike getProvinces, the tag is removed without checking which call the slot
                // holds.
                callMap.remove(CALL_TAG_INTERNER_SERVICE);
                if( call.isCanceled() ){
                    Log.e(TAG, "User cancell operation....");
                }else{
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Gets the TV service option list
     *
     * @param callback The callback to report the results: {@link ResponseOption}
     */
    public void getTvService(final ICallback callback){

        // Same headers and flow as getInternetService, including the optional token header.
        String token = Storage.getInstance().getAppToken();

        IRest retrofit = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());

        if( token != null ){
            headerMap.put("tokenmobile", token );
        }

        Call<JsonElement> call = retrofit.getTvServiceRequest(headerMap);
        callMap.put(CALL_TAG_TV_SERVICE, call);
        activeCall = call;
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(CALL_TAG_TV_SERVICE);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseOption responseOption = new ResponseOption();
                try{
                    if( statusCode != 200 ){
                        fillError(responseOption, response.errorBody());
                        callback.onErrorRequest(responseOption);
                    }else{
                        Log.e(TAG, "response: " + response.body());

                        // As in getInternetService, a malformed 200 body still yields success,
                        // with no options added.
                        try{
                            JSONArray objResponse = new JSONArray(response.body().toString());
                            parseOptions(responseOption, objResponse);
                        }catch(Exception ex){
                        }

                        callback.onSuccessRequest(responseOption);
                    }
                }catch(Exception e){
                    callback.onErrorRequest(responseOption);
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(CALL_TAG_TV_SERVICE);
                if( call.isCanceled() ){
                    Log.e(TAG, "User cancell operation....");
                }else{
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Gets the Credit card option list
     *
     * @param callback The callback to report the results: {@link ResponseOption}
     */
    public void getCreditCards(final ICallback callback){

        String token = Storage.getInstance().getAppToken();

        IRest retrofit = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());

        if( token != null ){
            headerMap.put("tokenmobile", token );
        }

        Call<JsonElement> call = retrofit.getCreditCardRequest(headerMap);
        callMap.put(CALL_TAG_CREDIT_CARD_SERVICE, call);
        activeCall = call;
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(CALL_TAG_CREDIT_CARD_SERVICE);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseOption responseOption = new ResponseOption();
                try{
                    if( statusCode != 200 ){
                        fillError(responseOption, response.errorBody());
                        callback.onErrorRequest(responseOption);
                    }else{
                        Log.e(TAG, "response: " + response.body());
                        // Unlike the internet, TV and lender lists, this parse is not wrapped in
                        // its own try, so a malformed 200 body is reported through onErrorRequest
                        // instead of as an empty success.
                        JSONArray objResponse = new JSONArray(response.body().toString());
                        parseOptions(responseOption, objResponse);
                        callback.onSuccessRequest(responseOption);
                    }
                }catch(Exception e){
                    callback.onErrorRequest(responseOption);
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(CALL_TAG_CREDIT_CARD_SERVICE);
                if( call.isCanceled() ){
                    Log.e(TAG, "User cancell operation....");
                }else{
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Gets the Lenders option list
     *
     * @param callback The callback to report the results: {@link ResponseOption}
     */
    public void getLenders(final ICallback callback){

        // Same flow as getInternetService, including the swallowed parse errors on a 200 reply.
        String token = Storage.getInstance().getAppToken();

        IRest retrofit = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());

        if( token != null ){
            headerMap.put("tokenmobile", token );
        }

        Call<JsonElement> call = retrofit.getLendersRequest(headerMap);
        callMap.put(CALL_TAG_LENDERS, call);
        activeCall = call;
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(CALL_TAG_LENDERS);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseOption responseOption = new ResponseOption();
                try{
                    if( statusCode != 200 ){
                        fillError(responseOption, response.errorBody());
                        callback.onErrorRequest(responseOption);
                    }else{
                        Log.e(TAG, "response: " + response.body());

                        try{
                            JSONArray objResponse = new JSONArray(response.body().toString());
                            parseOptions(responseOption, objResponse);
                        }catch(Exception ex){
                        }

                        callback.onSuccessRequest(responseOption);
                    }
                }catch(Exception e){
                    callback.onErrorRequest(responseOption);
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(CALL_TAG_LENDERS);
                if( call.isCanceled() ){
                    Log.e(TAG, "User cancell operation....");
                }else{
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Gets the province based on identifier
     *
     * @param provinceId The province identifier
     * @param provinceList The got province list
     * @return The province found or null
     */
    public ProvinceOption getProvince( String provinceId, List<EntityOption> provinceList ){
        ProvinceOption province = null;
        // Linear scan returning the first element whose id equals provinceId, or null when none
        // matches or the list is empty. The match is cast to ProvinceOption, so the list must hold
        // that type, and its index field is overwritten with its position: for ids ["10", "20",
        // "30"] and provinceId "20", index becomes 1. An element with a null id throws.
        for( int i = 0; i < provinceList.size(); i++ ){
            EntityOption elem = provinceList.get( i );
            if( elem.id.equals( provinceId ) ){
                province = (ProvinceOption)provinceList.get( i );
                province.index = i;
                break;
            }
        }
        return province;
    }

    /**
     * Gets the locality based on identifier
     *
     * @param localityId The locality identifier
     * @param localityList The got locality list
     * @return The locality found or null
     */
    public LocalityOption getLocality( String localityId, List<EntityOption> localityList ){
        LocalityOption locality = null;
        // Same scan as getProvince, returning the first LocalityOption whose id matches, with
        // index set to its position, or null when nothing matches.
        for( int i = 0; i < localityList.size(); i++ ){
            EntityOption elem = localityList.get( i );
            if( elem.id.equals( localityId ) ){
                locality = (LocalityOption)localityList.get( i );
                locality.index = i;
                break;
            }
        }
        return locality;
    }

    /**
     * Gets the option description.
     *
     * @param optionCode The option code
     * @param optionList The got option list
     * @return The option description
     */
    public Option getOptionDescription( int optionCode, List<Option> optionList ){
        Option option = null;
        // Matches on the int code rather than a string id and returns the whole Option, not just
        // its description; index is set the same way, e.g. codes [5, 7] and optionCode 7 give
        // index 1.
        for( int i = 0; i < optionList.size(); i++ ){
            Option elem = optionList.get( i );
            if( elem.code == optionCode ){
                option = optionList.get( i );
                option.index = i;
                break;
            }
        }
        return option;
    }

    /**
     * Parses the the province option list
     *
     * @param responseProvince The response to fill with data
     * @param arrayProvinces The JSON array got from backend
     */
    private void parseProvinces( ResponseProvince responseProvince, JSONArray arrayProvinces ){
        String idProvince;
        String provinceName;
        String country;
        // Each element has its own try, so an entry that is not a JSON object is logged and
        // skipped while the rest are still added in array order.
        for( int i = 0; i < arrayProvinces.length(); i++ ){
            try {
                JSONObject province = arrayProvinces.getJSONObject(i);

                ProvinceOption provinceOption = new ProvinceOption();
                // Fields are read through ParseUtils.optString from the keys _id, name and pais.
                idProvince = ParseUtils.optString(province, "_id");
                provinceOption.id = idProvince;
                provinceName = ParseUtils.optString(province, "name");
                provinceOption.name = provinceName;
                country = ParseUtils.optString(province, "pais");
                provinceOption.country = country;
                responseProvince.provinces.add( provinceOption );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the the locality option list
     *
     * @param responseLocality The response to fill with data
     * @param arrayLocalities The JSON array got from backend
     */
    private void parseLocalities( ResponseLocality responseLocality, JSONArray arrayLocalities ){
        String idLocality;
        String localityName;
        String province;
        // Same per-element skipping as parseProvinces; the provincia key is stored as the
        // locality's province.
        for( int i = 0; i < arrayLocalities.length(); i++ ){
            try {
                JSONObject locality = arrayLocalities.getJSONObject( i );
                LocalityOption localityOption = new LocalityOption();
                idLocality = ParseUtils.optString( locality, "_id" );
                localityOption.id = idLocality;
                localityName = ParseUtils.optString( locality, "name" );
                localityOption.name = localityName;
                province = ParseUtils.optString( locality, "provincia" );
                localityOption.province = province;
                responseLocality.localities.add( localityOption );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the options.
     *
     * @param responseOption The response to fill with data
     * @param arrayOptions The JSON array got from backend
     */
    private void parseOptions( ResponseOption responseOption, JSONArray arrayOptions ){
        int code;
        String description;
        // Options are read from upper-case keys CODE and DESCRIPTION, unlike the lower-case keys
        // of the geographic lists, and each element is skipped on its own if reading it throws.
        for( int i = 0; i < arrayOptions.length(); i++ ){
            try {
                JSONObject locality = arrayOptions.getJSONObject( i );
                Option option = new Option();
                code = ParseUtils.optInt( locality, "CODE", -1 );
                option.code = code;
                description = ParseUtils.optString( locality, "DESCRIPTION" );
                option.description = description;

                // Added whether or not CODE and DESCRIPTION were present, so each entry carries
                // whatever ParseUtils returned for them.
                responseOption.options.add( option );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

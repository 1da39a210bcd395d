/*
 * Wraps the app's user REST calls (logins, profile and location updates, user data, terms, FAQ,
 * group questions, a token refresh) and turns their JSON replies into response objects for an
 * ICallback. Each network method builds a header map with the mobile app id, registers its
 * Retrofit call in the inherited callMap under a fixed key, enqueues it, and removes that key
 * first in both callbacks. A 200 reply is parsed with org.json, and other statuses go through
 * fillError. The logins and getUserData write the parsed User to Storage through saveUserData,
 * where later calls read their token.
 */
package com.sylatix.clubpersonal.manager;

import android.util.Log;

import com.sylatix.clubpersonal.model.FaqData;
import com.sylatix.clubpersonal.model.PersonalLogin;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.model.UserPreference;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.IRest;
import com.sylatix.clubpersonal.rest.ResponseDataRefreshTokenFibertel;
import com.sylatix.clubpersonal.rest.ResponseFaq;
import com.sylatix.clubpersonal.rest.ResponseLogin;
import com.sylatix.clubpersonal.rest.ResponseTerms;
import com.sylatix.clubpersonal.rest.ResponseUserData;
import com.sylatix.clubpersonal.rest.RestUtils;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ParseUtils;
import com.sylatix.clubpersonal.util.Storage;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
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
 * Used as a process-wide singleton. callMap and the helpers getMobileAppId, fillError,
 * onGetThrowableError and encodeB64AuthMessage are not declared here and are inherited through
 * BaseManager.
 */
public class UserManager extends BaseManager {

    private final static String TAG = "USR_MGR";

    /**
     * Created lazily by getInstance and never reset here, so one manager and its callMap serve the
     * whole process.
     */
    private static UserManager instance;

    // login user
    private static final String REQ_LOGIN_FIBERTEL = "REQ_LOGIN_FIBERTEL";
    /**
     * These strings are only keys into callMap. A request is stored under its key while in flight
     * and removed when either callback runs, so each request type is tracked by a single entry.
     */
    private static final String REQ_LOGIN_ARNET = "REQ_LOGIN_ARNET";
    private static final String REQ_LOGIN_FBK = "REQ_LOGIN_FBK";
    private static final String REQ_LOGIN_PERSONAL = "REQ_LOGIN_PERSONAL";
    private static final String REQ_REFRESH_TOKEN_FIBERTEL = "REQ_REFRESH_TOKEN_FIBERTEL";


    // update user
    private static final String REQ_UPDATE_USER_LOCATION = "REQ_UPDATE_USER_LOCATION";
    private static final String REQ_UPDATE_MORE_USER = "REQ_UPDATE_MORE_USER";

    private static final String REQ_USER_DATA = "REQ_USER_DATA";


    // texts
    private static final String REQ_TERMS = "REQ_TERMS";
    private static final String REQ_FAQ = "REQ_FAQ";


    // gruop questions
    private static final String REQ_USER_PREFERENCES = "REQ_USER_PREFERENCES";

    /**
     * Synchronized so two threads calling at the same time cannot both see null and create two
     * managers.
     */
    public static synchronized UserManager getInstance(){
        if (instance == null){
            instance = new UserManager();
        }
        return instance;
    }


    /**
     * Sends the username and password in a credential header rather than a body. On a 200 reply
     * the User is parsed, stored through saveUserData and handed to callback.onSuccessRequest
     * inside a ResponseLogin.
     */
    public void loginFibertel(String username, String password, final ICallback callback){
        // 1.- Encode auth, and set header
        String usernameAndPassword = username + ":" + password;
        String b64Message = encodeB64AuthMessage(usernameAndPassword);

        // 2.- Rest Service Call
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", b64Message);
        headerMap.put("mobileAppId", getMobileAppId());

        Call<JsonElement> call = iRest.loginFibertelRequest(headerMap);
        // Registered before enqueue so the call can be found in callMap, for example to cancel it,
        // as soon as it is in flight.
        callMap.put(REQ_LOGIN_FIBERTEL, call);

        // 3.- Make call
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Removing the key first keeps callMap accurate whether the parsing below succeeds
                // or throws.
                callMap.remove(REQ_LOGIN_FIBERTEL);

                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);

                ResponseLogin responseLogin = new ResponseLogin();
                try {
                    if (statusCode != 200) {
                        // Non-200 replies carry no parsed user; fillError fills the error fields
                        // of responseLogin from the error body.
                        fillError(responseLogin, response.errorBody());
                        callback.onErrorRequest(responseLogin);
                    } else {
                        // The body is only read on a 200 reply. If it were null, the
                        // NullPointerException would land in the catch below and be reported as an
                        // error.
                        JSONObject object = new JSONObject(response.body().toString());

                        responseLogin.user = parseUser(object);
                        Log.e(TAG, "User : " + responseLogin.user.clientOf);

                        // Stored before the success callback so code reacting to it already finds
                        // the new app token, client type and ids in Storage.
                        saveUserData(responseLogin.user);

                        callback.onSuccessRequest(responseLogin);
                    }

                } catch (Exception e) {
                    // Any failure while parsing or storing, including a JSONException, becomes an
                    // error callback carrying whatever responseLogin holds so far.
                    callback.onErrorRequest(responseLogin);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_LOGIN_FIBERTEL);
                // A cancelled call also ends in onFailure, but it is only logged and the callback
                // receives nothing, so callers get no reply after cancelling.
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    // Network or conversion failures are turned by onGetThrowableError into the
                    // response object the callback receives.
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Follows the same flow as loginFibertel, but only a username goes into the credential header.
     */
    public void loginArnet(String username, final ICallback callback){
        // 1.- Encode auth, and set header
        String usernameAndPassword = username + ":";
        String b64Message = encodeB64AuthMessage(usernameAndPassword);

        // 2.- Rest Service Call
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", b64Message);
        headerMap.put("mobileAppId", getMobileAppId());

        Call<JsonElement> call = iRest.loginArnetRequest(headerMap);
        callMap.put(REQ_LOGIN_ARNET, call);


        // 3.- Make call
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(REQ_LOGIN_ARNET);

                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);

                ResponseLogin responseLogin = new ResponseLogin();
                try {
                    if (statusCode != 200) {
                        fillError(responseLogin, response.errorBody());
                        callback.onErrorRequest(responseLogin);
                    } else {
                        JSONObject object = new JSONObject(response.body().toString());

                        responseLogin.user = parseUser(object);
                        Log.e(TAG, "User: " + responseLogin.user.clientOf);

                        saveUserData(responseLogin.user);

                        callback.onSuccessRequest(responseLogin);
                    }

                } catch (Exception e) {
                    callback.onErrorRequest(responseLogin);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_LOGIN_ARNET);
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });

    }

    /**
     * Posts a PersonalLogin, such as one built by parsePersonalLogin, together with the
     * tecoClientId header. The reply is handled like the other logins, including saveUserData
     * before the success callback.
     */
    public void loginPersonal(PersonalLogin personalLogin, String tecoClientId, final ICallback callback){
        // 1.- Build Retrofit call
        IRest iRest = RestUtils.getInstance().getIRest();

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("mobileAppId", getMobileAppId());
        headerMap.put("Content-Type","application/json");
        headerMap.put("tecoClientId",tecoClientId);

        try {
            // toJsonData nests the token fields under "personalJson". A JSONException here skips
            // the request entirely.
            String jsonBody = toJsonData(personalLogin).toString();
            Call<JsonElement> call = iRest.loginPersonalRequest(headerMap, RequestBody.create(MediaType.parse("text/plain"), jsonBody));
            callMap.put(REQ_LOGIN_PERSONAL, call);

            // 2.- Make call
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    callMap.remove(REQ_LOGIN_PERSONAL);

                    int statusCode = response.code();
                    Log.e(TAG, "response: statusCode: " + statusCode);

                    ResponseLogin responseLogin = new ResponseLogin();
                    try {
                        if (statusCode != 200) {
                            fillError(responseLogin, response.errorBody());
                            callback.onErrorRequest(responseLogin);
                        } else {
                            JSONObject object = new JSONObject(response.body().toString());

                            responseLogin.user = parseUser(object);
                            Log.e(TAG, "User: " + responseLogin.user.clientOf);
                            saveUserData(responseLogin.user);
                            callback.onSuccessRequest(responseLogin);
                        }

                    } catch (Exception e) {
                        callback.onErrorRequest(responseLogin);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    callMap.remove(REQ_LOGIN_PERSONAL);
                    if (call.isCanceled()) {
                        Log.e(TAG, "User cancell operation....");
                    } else {
                        callback.onErrorRequest(onGetThrowableError(t));
                    }
                }
            });

        } catch (JSONException exception) {
            // Reached synchronously before anything is enqueued. No call is stored in callMap, and
            // the callback fires on the caller's own thread with a generic message.
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.message = "Error on pLogin";
            callback.onErrorRequest(baseResponse);
        }



    }


    /**
     * Exchanges a social login token, sent as the tokenfacebook header, for a User. Success and
     * error handling match the other login methods, including saveUserData.
     */
    public void loginFacebook(String token, final ICallback callback){
        // 1.- Build Retrofit call
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("mobileAppId", getMobileAppId());
        headerMap.put("tokenfacebook", token);

        Call<JsonElement> call = iRest.loginFacebookRequest(headerMap);
        callMap.put(REQ_LOGIN_FBK, call);

        // 2.- Make call
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(REQ_LOGIN_FBK);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode" + statusCode);

                ResponseLogin responseLogin = new ResponseLogin();
                try {
                    if (statusCode != 200) {
                        fillError(responseLogin, response.errorBody());
                        callback.onErrorRequest(responseLogin);
                    } else {
                        JSONObject object = new JSONObject(response.body().toString());

                        responseLogin.user = parseUser(object);
                        Log.e(TAG, "User: " + responseLogin.user.clientOf);
                        saveUserData(responseLogin.user);
                        callback.onSuccessRequest(responseLogin);
                    }

                } catch (Exception e) {
                    callback.onErrorRequest(responseLogin);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_LOGIN_FBK);
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }




    /**
     * Sends the basic profile fields from toJsonUser, authenticated by the stored app token as the
     * tokenmobile header. On a 200 reply only the returned nick is written back to Storage.
     */
    public void updateUser(User user, final ICallback callback){
        String tokenAccess = Storage.getInstance().getAppToken();

        // 1.- Build Retrofit Call
        IRest iRest = RestUtils.getInstance().getIRest();

        try {
            // The body is built first so that a JSONException from toJsonUser is caught below
            // without starting a call.
            String jsonBody = toJsonUser(user).toString();
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonBody);

            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "application/json");
            headerMap.put("mobileAppId", getMobileAppId());
            headerMap.put("tokenmobile",tokenAccess);


            Call<JsonElement> call = iRest.updateUserRequest(headerMap, body);
            callMap.put(REQ_UPDATE_MORE_USER, call);

            // 2.- Make Rest Call
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    callMap.remove(REQ_UPDATE_MORE_USER);

                    int statusCode = response.code();
                    Log.e(TAG, "response: statusCode: " + statusCode);

                    ResponseLogin responseLogin = new ResponseLogin();
                    try {
                        if (statusCode != 200) {
                            fillError(responseLogin, response.errorBody());
                            callback.onErrorRequest(responseLogin);
                        } else {
                            JSONObject object = new JSONObject(response.body().toString());
                            Log.e(TAG, "response: " + response.body());

                            responseLogin.user = parseUser(object);
                            // Unlike the logins, saveUserData is not called here, so the stored
                            // app token, ids and other fields stay as they were.
                            Storage.getInstance().setUserNick(responseLogin.user.nick);

                            callback.onSuccessRequest(responseLogin);
                        }

                    } catch (Exception e) {
                        callback.onErrorRequest(responseLogin);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    callMap.remove(REQ_UPDATE_MORE_USER);
                    if (call.isCanceled()) {
                        Log.e(TAG, "User cancell operation....");
                    } else {
                        callback.onErrorRequest(onGetThrowableError(t));
                    }
                }
            });

        } catch (JSONException exception) {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.message = "Error on user data";
            callback.onErrorRequest(baseResponse);
        }
    }

    /**
     * Sends the complementary profile data from toJsonMoreUser. The parsed User is passed to the
     * callback, but nothing is saved to Storage.
     */
    public void updateMoreUser(User user, final ICallback callback){
        String tokenAccess = Storage.getInstance().getAppToken();

        // 1.- Build Retrofit Call
        IRest iRest = RestUtils.getInstance().getIRest();

        try {
            String jsonBody = toJsonMoreUser(user).toString();
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonBody);

            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "application/json");
            headerMap.put("mobileAppId", getMobileAppId());
            headerMap.put("tokenmobile",tokenAccess);


            Call<JsonElement> call = iRest.updateMoreUserRequest(headerMap, body);
            callMap.put(REQ_UPDATE_MORE_USER, call);

            // 2.- Make Rest Call
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    callMap.remove(REQ_UPDATE_MORE_USER);

                    int statusCode = response.code();
                    Log.e(TAG, "response: statusCode: " + statusCode);

                    ResponseLogin responseLogin = new ResponseLogin();
                    try {
                        if (statusCode != 200) {
                            fillError(responseLogin, response.errorBody());
                            callback.onErrorRequest(responseLogin);
                        } else {
                            JSONObject object = new JSONObject(response.body().toString());
                            Log.e(TAG, "response: " + response.body());

                            responseLogin.user = parseUser(object);

                            callback.onSuccessRequest(responseLogin);
                        }

                    } catch (Exception e) {
                        callback.onErrorRequest(responseLogin);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    callMap.remove(REQ_UPDATE_MORE_USER);
                    if (call.isCanceled()) {
                        Log.e(TAG, "User cancell operation....");
                    } else {
                        callback.onErrorRequest(onGetThrowableError(t));
                    }
                }
            });

        } catch (JSONException exception) {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.message = "Error on user data";
            callback.onErrorRequest(baseResponse);
        }
    }


    /**
     * Sends only province and locality. The reply is parsed into a User for the callback without
     * touching Storage.
     */
    public void updateUserLocation(User user, final ICallback callback){
        String tokenAccess = Storage.getInstance().getAppToken();

        // 1.- Build Retrofit Call
        IRest iRest = RestUtils.getInstance().getIRest();

        try {
            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("Content-Type","application/json");
            headerMap.put("mobileAppId",getMobileAppId());
            headerMap.put("tokenmobile",tokenAccess);

            String jsonBody = toJsonLocationUser(user).toString();

            Call<JsonElement> call = iRest.updateUserLocationRequest(headerMap, RequestBody.create(MediaType.parse("text/plain"), jsonBody));
            callMap.put(REQ_UPDATE_USER_LOCATION, call);

            // 2.- Make Rest Call
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    callMap.remove(REQ_UPDATE_USER_LOCATION);

                    int statusCode = response.code();
                    Log.e(TAG, "response: statusCode: " + statusCode);

                    ResponseLogin responseLogin = new ResponseLogin();
                    try {
                        if (statusCode != 200) {
                            fillError(responseLogin, response.errorBody());
                            callback.onErrorRequest(responseLogin);
                        } else {
                            JSONObject object = new JSONObject(response.body().toString());
                            Log.e(TAG, "response: " + response.body());

                            responseLogin.user = parseUser(object);
                            callback.onSuccessRequest(responseLogin);
                        }

                    } catch (Exception e) {
                        callback.onErrorRequest(responseLogin);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    callMap.remove(REQ_UPDATE_USER_LOCATION);
                    if (call.isCanceled()) {
                        Log.e(TAG, "User cancell operation....");
                    } else {
                        callback.onErrorRequest(onGetThrowableError(t));
                    }
                }
            });



        } catch (JSONException exception) {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.message = "Error on location data";
            callback.onErrorRequest(baseResponse);
        }
    }

    /**
     * Reloads the current user with the stored app token and stores it again. It keeps the
     * external tokens already in Storage instead of those in the reply.
     */
    public void getUserData(final ICallback callback){
        String tokenAccess  = Storage.getInstance().getAppToken();

        // 1.- Build Retrofit Call
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("mobileAppId",getMobileAppId());

        // The token header is optional here, unlike in updateUser and sendGroupQuestions, so this
        // request can be made before any login has stored a token.
        if (tokenAccess != null) {
            headerMap.put("tokenmobile",tokenAccess);
        }

        Call<JsonElement> call = iRest.getUserDataRequest(headerMap);
        callMap.put(REQ_USER_DATA, call);

        // 2.- Make Rest Call
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(REQ_USER_DATA);

                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);

                ResponseUserData responseUserData = new ResponseUserData();
                try {
                    if (statusCode != 200) {
                        fillError(responseUserData, response.errorBody());
                        callback.onErrorRequest(responseUserData);
                    } else {
                        JSONObject object = new JSONObject(response.body().toString());

                        responseUserData.user = parseUser(object);

                        Log.e(TAG, "User : " + responseUserData.user.clientOf);

                        // se conservan los tokens externos guardados en lugar de los recibidos
                        responseUserData.user.refresh_token_external = Storage.getInstance().getRefreshExtToken();
                        responseUserData.user.token_external = Storage.getInstance().getExtToken();

                        // saveUserData rewrites every stored field. Without the two assignments
                        // above, the stored external tokens would be replaced by the values parsed
                        // from this reply.
                        saveUserData(responseUserData.user);
                        callback.onSuccessRequest(responseUserData);
                    }

                } catch (Exception e) {
                    callback.onErrorRequest(responseUserData);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_USER_DATA);
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Loads the terms text for the environment read from Storage. The "contenido" value of the
     * reply object becomes responseTerms.terms, and other keys are ignored.
     */
    public void getTerms(final ICallback callback){
        String tokenAccess  = Storage.getInstance().getAppToken();

        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("mobileAppId",getMobileAppId());

        if (tokenAccess != null) {
            headerMap.put("tokenmobile",tokenAccess);
        }

        Call<JsonElement> call = iRest.getTermsRequest(Storage.getInstance().getEnvironment(), headerMap);
        callMap.put(REQ_TERMS, call);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(REQ_TERMS);

                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);

                ResponseTerms responseTerms = new ResponseTerms();
                try {
                    if (statusCode != 200) {
                        fillError(responseTerms, response.errorBody());
                        callback.onErrorRequest(responseTerms);
                    } else {
                        Log.e(TAG, "response: " + response.body());

                        JSONObject object = new JSONObject(response.body().toString());
                        responseTerms.terms = ParseUtils.optString(object,"contenido");

                        callback.onSuccessRequest(responseTerms);
                    }

                } catch (Exception e) {
                    callback.onErrorRequest(responseTerms);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_TERMS);
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Loads FAQ entries. Unlike the other calls, the 200 body must be a JSON array; an object body
     * raises a JSONException, which is reported as an error.
     */
    public void getFaq(final ICallback callback){
        String tokenAccess  = Storage.getInstance().getAppToken();

        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type","application/json");
        headerMap.put("mobileAppId",getMobileAppId());

        if (tokenAccess != null) {
            headerMap.put("tokenmobile",tokenAccess);
        }


        Call<JsonElement> call = iRest.getFaqRequest(Storage.getInstance().getEnvironment(), headerMap);
        callMap.put(REQ_FAQ, call);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(REQ_FAQ);

                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);

                ResponseFaq responseFaq = new ResponseFaq();
                try {
                    if (statusCode != 200) {
                        fillError(responseFaq, response.errorBody());
                        callback.onErrorRequest(responseFaq);
                    } else {
                        Log.e(TAG, "response: " + response.body());

                        JSONArray array = new JSONArray(response.body().toString());
                        // parseFaqs skips malformed entries instead of failing, so a success can
                        // carry fewer entries than the array had.
                        parseFaqs(responseFaq, array);


                        callback.onSuccessRequest(responseFaq);
                    }

                } catch (Exception e) {
                    callback.onErrorRequest(responseFaq);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_FAQ);
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }


    /**
     * Posts a JSON string built by the caller, such as toJsonPreferences(...).toString(), exactly
     * as given. Success is reported with an empty BaseResponse, and the reply content is not kept.
     */
    public void sendGroupQuestions(String builtJson, final ICallback callback){
        String tokenAccess  = Storage.getInstance().getAppToken();

        // 1.- Build Retrofit Call
        IRest iRest = RestUtils.getInstance().getIRest();

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), builtJson);

        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());
        // Unlike getUserData, no null check guards the token here, so this request relies on a
        // token already being stored.
        headerMap.put("tokenmobile",tokenAccess);


        Call<JsonElement> call = iRest.sendGroupQuestionsRequest(headerMap, body);
        callMap.put(REQ_USER_PREFERENCES, call);

        // 2.- Make Rest Call
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(REQ_USER_PREFERENCES);

                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);

                BaseResponse baseResponse = new BaseResponse();
                try {
                    if (statusCode != 200) {
                        fillError(baseResponse, response.errorBody());
                        callback.onErrorRequest(baseResponse);
                    } else {
                        // solo valida que la respuesta sea un objeto JSON
                        new JSONObject(response.body().toString());
                        Log.e(TAG, "response: " + response.body());
                        callback.onSuccessRequest(baseResponse);
                    }

                } catch (Exception e) {
                    callback.onErrorRequest(baseResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_USER_PREFERENCES);
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }


    /**
     * Reads the token fields of a JSON string into a PersonalLogin. On malformed JSON it logs the
     * stack trace and returns the object with its fields left at their defaults instead of
     * throwing. expiresIn is not read here.
     */
    public PersonalLogin parsePersonalLogin(String jsonResponse){
        PersonalLogin personalLogin = new PersonalLogin();

        try {
            JSONObject object = new JSONObject(jsonResponse);
            personalLogin.idToken = ParseUtils.optString(object,"id_token");
            personalLogin.state = ParseUtils.optString(object,"state");
            personalLogin.scope = ParseUtils.optString(object,"scope");
            personalLogin.tokenType = ParseUtils.optString(object,"token_type");
            personalLogin.accessToken = ParseUtils.optString(object,"access_token");

        } catch (JSONException jsonE){
            jsonE.printStackTrace();
        }

        return personalLogin;
    }



    /**
     * True when any required basic string is empty. Every field is dereferenced, so none of them
     * may be null.
     */
    private boolean checkEmptyUserBasicFields(User user) {
        return user.firstName.isEmpty() ||
                user.lastName.isEmpty() ||
                user.nick.isEmpty() ||
                user.dni.isEmpty() ||
                user.email.isEmpty() ||
                user.birthday.isEmpty() ||
                user.gender.isEmpty() ||
                user.province.isEmpty() ||
                user.locality.isEmpty();
    }

    /**
     * A null user counts as missing. With clientOf "PERSONAL" only the basic fields are needed;
     * any other client also needs a non-empty numberLine and a lender that is neither null nor -1.
     * Example: clientOf "OTHER" with all basic fields filled but lender -1 gives true, while the
     * same user with "PERSONAL" gives false.
     */
    public boolean isMissingUserBasicDataField(User user) {
        if(user == null) {
            return true;
        }
        if (user.clientOf.equals("PERSONAL") && checkEmptyUserBasicFields(user) ) {
            return true;
        }
        if (!user.clientOf.equals("PERSONAL") &&
                ((checkEmptyUserBasicFields(user) ||
                user.numberLine.isEmpty() ||
                user.lender == null ||
                user.lender == -1))) {
            return true;
        }

        return false;
    }

    /**
     * A null user counts as missing. Otherwise civilStatus must be non-empty, haveKids and havePet
     * non-null, and serviceOfInternet, serviceOfTv and creditCard neither null nor -1. civilStatus
     * is dereferenced, so it must not be null.
     */
    public boolean isMissingUserComplementaryDataField(User user) {
        if(user == null) {
            return true;
        }
        return user.civilStatus.isEmpty() ||
                user.haveKids == null ||
                user.havePet == null ||
                user.serviceOfInternet == null ||
                user.serviceOfInternet == -1 ||
                user.serviceOfTv == null ||
                user.serviceOfTv == -1 ||
                user.creditCard == null ||
                user.creditCard == -1;
    }

    /**
     * The complementary fields are checked first. Both helpers return true for a null user, so a
     * null user yields Boolean.TRUE.
     */
    public Boolean isMissingUserDataField(User user) {
        return isMissingUserComplementaryDataField(user) || isMissingUserBasicDataField(user);
    }


    /**
     * Reads the clientOf value written by saveUserData. Null, empty or "FACEBOOK" count as not a
     * client, and any other value counts as one.
     */
    public boolean isUserClient() {
        String clientOf = Storage.getInstance().getClientOf();
        return clientOf != null && !clientOf.isEmpty() && !clientOf.equals("FACEBOOK");
    }

    /**
     * Copies the parsed User into Storage field by field; the token stored here is what later
     * requests send as tokenmobile. Every listed field is overwritten on each call, so a value
     * missing from a reply replaces the stored one with whatever parseUser produced for it.
     */
    private void saveUserData(User user) {
        Storage.getInstance().setAppToken(user.token_internal);
        Storage.getInstance().setUserNick(user.nick);
        Storage.getInstance().setClientOf(user.clientOf);
        Storage.getInstance().setUserType(user.type);
        Storage.getInstance().setUserId(user.id);
        Storage.getInstance().setContractNumber(user.contractNumber);
        Storage.getInstance().setUserEmail(user.email);
        Storage.getInstance().setLineNumber(user.numberLine);
        Storage.getInstance().setSuscriberId(user.subscriberId);
        Storage.getInstance().setExtToken(user.token_external);
        Storage.getInstance().setDniType(user.dniType);
        Storage.getInstance().setDniNumber(user.dniNumber);
        Storage.getInstance().setRefreshExtToken(user.refresh_token_external);
    }

    /**
     * Maps reply keys to User fields. Most names match, but "coin" fills coins, "contract_number"
     * fills contractNumber and "refresh_token_ext" fills refresh_token_external.
     */
    public User parseUser(JSONObject object) throws JSONException {
        User user = new User();
        user.id = ParseUtils.optString(object,"_id");
        user.expireAt = ParseUtils.optString(object,"expireAt");
        user.token_internal = ParseUtils.optString(object,"token_internal");
        user.type = ParseUtils.optString(object,"type");
        user.clientOf = ParseUtils.optString(object,"clientOf");
        // These flags default to false when missing. haveKids, havePet and gotCoins use the
        // overload without a default, and the completeness checks test haveKids and havePet
        // against null.
        user.isRegister = ParseUtils.optBoolean(object,"isRegister", false);
        user.isPartnerClub = ParseUtils.optBoolean(object,"isPartnerClub", false);

        user.email = ParseUtils.optString(object,"email");
        user.firstName = ParseUtils.optString(object,"firstName");
        user.lastName = ParseUtils.optString(object,"lastName");
        user.nick = ParseUtils.optString(object,"nick");
        user.dni = ParseUtils.optString(object,"dni");
        user.birthday = ParseUtils.optString(object,"birthday");
        user.gender = ParseUtils.optString(object,"gender");
        user.civilStatus = ParseUtils.optString(object,"civilStatus");
        user.haveKids = ParseUtils.optBoolean(object,"haveKids");
        user.havePet = ParseUtils.optBoolean(object,"havePet");
        user.pet = ParseUtils.optString(object,"pet");
        user.province = ParseUtils.optString(object,"province");
        user.locality = ParseUtils.optString(object,"locality");
        user.numberLine = ParseUtils.optString(object,"numberLine");
        user.lender = ParseUtils.optInteger(object,"lender");
        user.instagram = ParseUtils.optBoolean(object,"instagram", false);
        user.facebook = ParseUtils.optBoolean(object,"facebook", false);
        user.twitter = ParseUtils.optBoolean(object,"twitter", false);
        user.snapchat = ParseUtils.optBoolean(object,"snapchat", false);
        user.serviceOfInternet = ParseUtils.optInteger(object,"serviceOfInternet");
        user.serviceOfTv = ParseUtils.optInteger(object,"serviceOfTv");
        user.creditCard = ParseUtils.optInteger(object,"creditCard");
        // An absent "coin" gives -1 rather than 0, so -1 marks a reply without a coin value.
        user.coins = ParseUtils.optInt(object,"coin",-1);
        user.stepQuestion = ParseUtils.optInteger(object,"stepQuestion");
        user.gotCoins = ParseUtils.optBoolean(object,"gotCoins");
        user.contractNumber = ParseUtils.optString(object, "contract_number");
        user.token_external = ParseUtils.optString(object, "token_external");
        user.subscriberId = ParseUtils.optString(object, "subscriberId");
        user.dniType = ParseUtils.optString(object, "dniType");
        user.dniNumber = ParseUtils.optString(object, "dniNumber");
        user.refresh_token_external = ParseUtils.optString(object, "refresh_token_ext");


        return user;
    }

    /**
     * Empty or null strings are sent as JSON null, so firstName "" becomes "firstName":null and
     * every basic key is present. numberLine and lender are added only when clientOf is not
     * "PERSONAL", the same split that isMissingUserBasicDataField makes.
     */
    private JSONObject toJsonUser(User user) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("firstName",(user.firstName != null && !user.firstName.isEmpty()) ? user.firstName : JSONObject.NULL);
        object.put("lastName",(user.lastName != null && !user.lastName.isEmpty()) ? user.lastName : JSONObject.NULL);
        object.put("nick",(user.nick != null && !user.nick.isEmpty()) ? user.nick : JSONObject.NULL);
        object.put("dni",(user.dni != null && !user.dni.isEmpty()) ? user.dni : JSONObject.NULL);
        object.put("email",(user.email != null && !user.email.isEmpty()) ? user.email : JSONObject.NULL);
        object.put("birthday",(user.birthday != null && !user.birthday.isEmpty()) ? user.birthday : JSONObject.NULL);
        object.put("gender",(user.gender != null && !user.gender.isEmpty()) ? user.gender : JSONObject.NULL);
        object.put("province",(user.province != null && !user.province.isEmpty()) ? user.province : JSONObject.NULL);
        object.put("locality",(user.locality != null && !user.locality.isEmpty()) ? user.locality : JSONObject.NULL);
        if (user != null && (!user.clientOf.equals("PERSONAL"))) {
            object.put("numberLine",(user.numberLine != null && !user.numberLine.isEmpty()) ? user.numberLine : JSONObject.NULL);
            object.put("lender",(user.lender != null) ? user.lender : JSONObject.NULL);
        }
        return object;
    }

    /**
     * Uses the same null convention as toJsonUser for the optional strings and numbers. The four
     * social flags are written as they are, with no null substitution.
     */
    private JSONObject toJsonMoreUser(User user) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("nick",(user.nick != null && !user.nick.isEmpty()) ? user.nick : JSONObject.NULL);
        object.put("civilStatus",(user.civilStatus != null && !user.civilStatus.isEmpty()) ? user.civilStatus : JSONObject.NULL);
        object.put("haveKids",(user.haveKids != null) ? user.haveKids : JSONObject.NULL);
        object.put("havePet", (user.havePet != null)? user.havePet : JSONObject.NULL);
        object.put("pet", (user.pet != null && !user.pet.isEmpty())? user.pet : JSONObject.NULL);
        object.put("instagram",user.instagram);
        object.put("facebook",user.facebook);
        object.put("twitter",user.twitter);
        object.put("snapchat",user.snapchat);
        object.put("serviceOfInternet",(user.serviceOfInternet != null) ? user.serviceOfInternet : JSONObject.NULL);
        object.put("serviceOfTv",(user.serviceOfTv != null) ? user.serviceOfTv : JSONObject.NULL);
        object.put("creditCard",(user.creditCard != null) ? user.creditCard : JSONObject.NULL);
        return object;
    }

    /**
     * Produces {"personalJson":{token fields},"appVersion":2}. Any null token field is left out,
     * because org.json's put removes the key when the value is null.
     */
    private JSONObject toJsonData(PersonalLogin personalLogin) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id_token",personalLogin.idToken);
        object.put("state",personalLogin.state);
        object.put("scope",personalLogin.scope);
        object.put("token_type",personalLogin.tokenType);
        object.put("expires_in",personalLogin.expiresIn);
        object.put("access_token",personalLogin.accessToken);

        JSONObject objectFinal = new JSONObject();
        objectFinal.put("personalJson",object);
        objectFinal.put("appVersion", 2); //appversion

        return objectFinal;
    }

    /**
     * Holds only the two location fields. A null value omits its key instead of sending JSON null,
     * unlike toJsonUser.
     */
    private JSONObject toJsonLocationUser(User user) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("province",user.province);
        object.put("locality",user.locality);
        return object;
    }

    /**
     * Appends to responseFaq.faqList, which must already exist; "name" becomes the question and
     * "respuesta" the answer. An element that is not an object is logged and skipped, so [obj, 5,
     * obj] yields two entries.
     */
    private void parseFaqs(ResponseFaq responseFaq, JSONArray array){
        Log.e(TAG,"parseFAQ ...");

        for(int i = 0 ; i < array.length() ; i++){
            try{
                JSONObject object = array.getJSONObject(i);

                FaqData faqData = new FaqData();
                faqData.id = ParseUtils.optString(object,"_id");
                faqData.question = ParseUtils.optString(object,"name");
                faqData.response = ParseUtils.optString(object,"respuesta");

                responseFaq.faqList.add(faqData);
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }
        }
    }


    /**
     * Builds {"step":step,"answers":[{"code":..,"answer":..},...]}. An empty list gives an empty
     * answers array.
     */
    public JSONObject toJsonPreferences(int step, List<UserPreference> userPreferences) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("step",step);

        JSONArray array = new JSONArray();
        // The array is attached before it is filled. This works because root holds the same
        // JSONArray instance that the loop adds to.
        root.put("answers",array);

        for (UserPreference userPreference : userPreferences) {
            JSONObject responseObj = new JSONObject();
            responseObj.put("code",userPreference.code);
            responseObj.put("answer",userPreference.answer);

            array.put(responseObj);
        }

        return root;
    }

    /**
     * Exchanges an already encoded refresh token for new tokens. Unlike the logins, it sends no
     * stored app token and saves nothing, so the caller must store the returned tokens itself.
     */
    public void refreshTokenFibertel(String encodedRefreshToken, final ICallback callback){
        // 1. Build Call
        IRest requestHomeService = RestUtils.getInstance().getIRest();
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("mobileAppId", getMobileAppId());
        // The refresh token is passed as its own argument to the request, not inside headerMap.
        Call<JsonElement> call = requestHomeService.refreshTokenFibertelRequest(headerMap, encodedRefreshToken);
        callMap.put(REQ_REFRESH_TOKEN_FIBERTEL, call);

        // 2.- Make call
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(REQ_REFRESH_TOKEN_FIBERTEL);

                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);

                ResponseDataRefreshTokenFibertel responseDataRefreshToken = new ResponseDataRefreshTokenFibertel();
                try {
                    if (statusCode != 200) {
                        fillError(responseDataRefreshToken, response.errorBody());
                        callback.onErrorRequest(responseDataRefreshToken);
                    } else {
                        JSONObject object = new JSONObject(response.body().toString());

                        // Plain org.json optString is used here, so a missing key yields an empty
                        // string rather than failing the request.
                        responseDataRefreshToken.idToken = object.optString("id_token");
                        responseDataRefreshToken.refreshToken = object.optString("refresh_token");


                        callback.onSuccessRequest(responseDataRefreshToken);
                    }

                } catch (Exception e) {
                    callback.onErrorRequest(responseDataRefreshToken);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove(REQ_REFRESH_TOKEN_FIBERTEL);
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }
}

/*
 * Sends a password change request to the OTP service and reports how it went to a listener.
 * savePassService reads the line number, new key, token check and SMS code from the Bundle. It
 * builds a fresh Retrofit client with one-minute timeouts and posts a JSON body with client
 * headers. The call runs asynchronously. The listener gets success, an HTTP error code, or null
 * when no HTTP response arrived, and each outcome is also reported to AnalyticsTrackers.
 */
package ar.com.zalvafen.login.models;

import android.content.Context;
import android.os.Bundle;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.configuration.Configuration;
import ar.com.zalvafen.login.interfaces.KeychangePassInterface;
import ar.com.zalvafen.login.interfaces.KeychangeServiceListener;
import ar.com.zalvafen.login.interfaces.KeychangeServicesRetrofit;
import ar.com.zalvafen.login.utils.Utilities;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class KeychangePassModel implements KeychangePassInterface.Model {

    @Override
    public void savePassService(Context currentContext, Bundle extras, final KeychangeServiceListener incomingKeychangeListener) {
        // A new Retrofit instance and OkHttp client are built on every call and nothing is cached.
        // The OTP URI is therefore read from Configuration again for each request.
        final Retrofit retrofitKeychange = new Retrofit.Builder().baseUrl(Configuration.getInstance(currentContext).getOtpUri())
                .client(getOkHttpClient()).addConverterFactory(GsonConverterFactory.create()).build();

        final KeychangeServicesRetrofit keychangeServicesRetrofit = retrofitKeychange.create(KeychangeServicesRetrofit.class);
        // The Bundle keys "lineNumber", "newKey", "tokenCheck" and "codeSMS" must match what the
        // caller stored; a missing key gives a null value here rather than an exception.
        Call<Void> callKeychange = keychangeServicesRetrofit.saveNewPassword(extras.getString("lineNumber")
                , getKeychangeBody(extras.getString("newKey"), extras.getString("tokenCheck"), extras.getString("codeSMS"))
                , getHeaderNewPass(currentContext));
        // enqueue returns at once, so savePassService itself reports nothing; every result arrives
        // later through the callback below.
        callKeychange.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    incomingKeychangeListener.onSuccesKeychange();
                    AnalyticsTrackers.onSuccessGeneratePass();
                } else {
                    // The raw HTTP status goes to the listener so the caller can react to specific
                    // codes such as UNAUTHORIZED.
                    incomingKeychangeListener.onErrorKeychange(response.code());
                    // An UNAUTHORIZED response is tracked as a generate-pass error. All other codes
                    // go to the generic keychange error event.
                    if(response.code() == Utilities.UNAUTHORIZED) {
                        AnalyticsTrackers.onErrorGeneratePass(response.code(), response.message());
                    }else {
                        AnalyticsTrackers.trackErrorKeyChange(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                // A null code marks a call that produced no HTTP response, such as a connection
                // error or a timeout after the one-minute limits. This keeps it distinct from the
                // HTTP error codes passed in onResponse.
                incomingKeychangeListener.onErrorKeychange(null);
                AnalyticsTrackers.trackErrorKeyChange(null, throwable.getMessage());
            }
        });
    }

    /**
     * Property names are the ones the password-change endpoint receives; newPass is sent under
     * "newKey".
     */
    private JsonObject getKeychangeBody(String newPass, String tokenCheck, String codeSMS) {
        JsonObject jsonKeychangeBody = new JsonObject();
        jsonKeychangeBody.addProperty("newKey", newPass);
        jsonKeychangeBody.addProperty("tokenCheck", tokenCheck);
        jsonKeychangeBody.addProperty("codeSMS", codeSMS);
        return jsonKeychangeBody;
    }

    /**
     * The application id is read from Configuration on each call, while the consumer id header is
     * a fixed value.
     */
    private Map<String, String> getHeaderNewPass(Context currentContext) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client-ID", Configuration.getInstance(currentContext).getApplicationId());
        headers.put("X-Consumer-ID", "appmovil");
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Connect and read timeouts are both one minute; the write timeout keeps OkHttp's default.
     */
    private OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }

}

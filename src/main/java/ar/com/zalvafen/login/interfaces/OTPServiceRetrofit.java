/*
 * Retrofit API for the OTP flow. POST otp asks for an SMS code and returns no body. POST authToken
 * returns an AuthTokenObject that carries tokenCheck. Both calls send a JSON body and headers.
 */
package ar.com.zalvafen.login.interfaces;

import ar.com.zalvafen.login.entities.AuthTokenObject;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface OTPServiceRetrofit {


    @POST("otp")
    Call<Void> getOtpSms(@Body JsonObject body, @HeaderMap Map<String, String> headers);

    @POST("authToken")
    Call<AuthTokenObject> getTokenCheck(@Body JsonObject body, @HeaderMap Map<String, String> headers);
}

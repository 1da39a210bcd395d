/*
 * Runs the OTP requests against the OTP service. callAuthTokenService posts a line number and type
 * and hands the returned token check string to its listener. callOTPService posts a line number,
 * message type and token check to request an SMS. The class keeps no state between calls, so the
 * caller must pass the token check into callOTPService. Each method builds its own Retrofit client
 * with one-minute timeouts and the same client headers, enqueues the call, and reports the outcome
 * to its listener and AnalyticsTrackers.
 */
package ar.com.zalvafen.login.models;

import android.content.Context;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.configuration.Configuration;
import ar.com.zalvafen.login.entities.AuthTokenObject;
import ar.com.zalvafen.login.exceptions.InvalidAuthTokenException;
import ar.com.zalvafen.login.interfaces.AuthTokenListener;
import ar.com.zalvafen.login.interfaces.LineOTPActivityInterface;
import ar.com.zalvafen.login.interfaces.OTPCallServiceListener;
import ar.com.zalvafen.login.interfaces.OTPServiceRetrofit;

import com.google.gson.JsonObject;

import java.io.EOFException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LineOTPActivityModel implements LineOTPActivityInterface.Model {

    /**
     * Fixed text used both as the analytics label and as the log message when the token response
     * has no content.
     */
    public static final String TOKEN_CHECK_EMPTY_MSG = "tokenCheck responseString empty";

    @Override
    public void callAuthTokenService(Context currentContext, String linea, final AuthTokenListener incomingAuthTokenListener, String type_refresh) {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Configuration.getInstance(currentContext).getOtpUri())
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        OTPServiceRetrofit otpServiceRetrofit = retrofit.create(OTPServiceRetrofit.class);
        // The same type_refresh value is sent as "tokenType" here and as "messageType" in
        // callOTPService.
        Call<AuthTokenObject> getTokenCall = otpServiceRetrofit.getTokenCheck(getAuthTokenBody(linea,type_refresh), getServicesHeader(currentContext));
        getTokenCall.enqueue(new Callback<AuthTokenObject>() {
            @Override
            public void onResponse(Call<AuthTokenObject> call, Response<AuthTokenObject> response) {
                // A successful status with a null body goes to the error branch, so analytics then
                // records a 2xx code alongside the error.
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().getTokenCheck();
                    incomingAuthTokenListener.onSuccessResponse(responseString);
                } else {
                    // The listener's error callback takes no arguments, so the code and message
                    // reach only analytics.
                    incomingAuthTokenListener.onErrorResponse();
                    AnalyticsTrackers.trackErrorOTPKCAuthToken(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<AuthTokenObject> call, Throwable throwable) {
                incomingAuthTokenListener.onErrorResponse();
                // Gson raises EOFException when it reads an empty response body, so this case is
                // tracked as a missing token check. The generic auth-token error below is still
                // recorded afterwards.
                if(throwable instanceof EOFException){
                    AnalyticsTrackers.trackErrorOTPKCAuthTokenMissing(TOKEN_CHECK_EMPTY_MSG);
                    AnalyticsTrackers.logInvalidAuthTokenError(TOKEN_CHECK_EMPTY_MSG, throwable.getMessage(),new InvalidAuthTokenException());
                }
                AnalyticsTrackers.trackErrorOTPKCAuthToken(null, throwable.getMessage());
            }
        });
    }

    @Override
    public void callOTPService(Context currentContext, String linea, String tokenCheck, final OTPCallServiceListener incomingOTPServiceListener, String type_refresh) {

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Configuration.getInstance(currentContext).getOtpUri())
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        OTPServiceRetrofit otpServiceRetrofit = retrofit.create(OTPServiceRetrofit.class);
        // The token check is sent back together with the line number and message type; no header
        // other than the shared client headers carries it.
        Call<Void> callSmsCall = otpServiceRetrofit.getOtpSms(getOtpTokenBody(linea, tokenCheck,type_refresh), getServicesHeader(currentContext));

        callSmsCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The call is typed Void, so only the status decides success; no body is read.
                if (response.isSuccessful()) {
                    incomingOTPServiceListener.onSucessResponse();
                } else {
                    incomingOTPServiceListener.onErrorResponse();
                    AnalyticsTrackers.trackErrorSendSMS(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                incomingOTPServiceListener.onErrorResponse();
                // A null code separates failures with no HTTP response from HTTP errors tracked in
                // onResponse.
                AnalyticsTrackers.trackErrorSendSMS(null, throwable.getMessage());
            }
        });
    }

    /**
     * Builds the SMS request body; type_refresh is sent under "messageType".
     */
    private JsonObject getOtpTokenBody(String number, String tokenCheck,String type_refresh) {
        JsonObject jsonSmsBody = new JsonObject();
        jsonSmsBody.addProperty("lineNumber", number);
        jsonSmsBody.addProperty("messageType", type_refresh);
        jsonSmsBody.addProperty("tokenCheck", tokenCheck);
        return jsonSmsBody;
    }

    /**
     * Builds the token request body; type_refresh is sent under "tokenType".
     */
    private JsonObject getAuthTokenBody(String number, String type_refresh) {
        JsonObject jsonSmsBody = new JsonObject();
        jsonSmsBody.addProperty("lineNumber", number);
        jsonSmsBody.addProperty("tokenType", type_refresh);
        return jsonSmsBody;
    }


    /**
     * These are the same three headers the keychange request sends; the application id comes from
     * Configuration each time.
     */
    private Map<String, String> getServicesHeader(Context currentContext) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Client-ID", Configuration.getInstance(currentContext).getApplicationId());
        headers.put("X-Consumer-ID", "appmovil");
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * One-minute connect and read timeouts for every OTP call.
     */
    private OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }

}

/*
 * Calls the login service for password login, token refresh, token revocation on logout, and
 * autologin. Each method builds a new Retrofit client against a URI from Configuration, sends a
 * parameter map and handles the reply asynchronously. Login, refresh and autologin also send a
 * Basic authorization header and a form-urlencoded content type. On success these three rebuild
 * the token fields into a JSON string and store it through LoginLib.saveAccessToken, so the stored
 * text has the same shape the listeners receive. Failures reach the listener with the HTTP code,
 * or null when no response arrived.
 */
package ar.com.zalvafen.login.models;

import android.content.Context;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.configuration.Configuration;
import ar.com.zalvafen.login.entities.AccessTokenObject;
import ar.com.zalvafen.login.entities.LoginLib;
import ar.com.zalvafen.login.exceptions.AutologinErrorException;
import ar.com.zalvafen.login.exceptions.InvalidLineNumberException;
import ar.com.zalvafen.login.exceptions.RefreshTokenErrorException;
import ar.com.zalvafen.login.interfaces.AutologinInterface;
import ar.com.zalvafen.login.interfaces.LoginScreenInterface;
import ar.com.zalvafen.login.interfaces.LoginServicesRetrofit;
import ar.com.zalvafen.login.interfaces.LogoutInterface;
import ar.com.zalvafen.login.interfaces.OnJsonRequestComplete;
import ar.com.zalvafen.login.interfaces.RefreshTokenInterface;
import ar.com.zalvafen.login.utils.Utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class LoginActivityModel extends LoginLib implements LoginScreenInterface.Model {

    @Override
    public void getJsonLineaPin(HashMap<String, String> lineaPin, final OnJsonRequestComplete incomingListener, final Context incomingContext) {
        final Retrofit retrofitLogin = new Retrofit.Builder()
                .baseUrl(Configuration.getInstance(incomingContext).getLoginUri())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpClient())
                .build();
        final LoginServicesRetrofit loginServicesRetrofit = retrofitLogin.create(LoginServicesRetrofit.class);
        Call<AccessTokenObject> loginCall = loginServicesRetrofit.getJsonLineaPin(getParamsToLogin(lineaPin), getHeadersToLogin(incomingContext));
        loginCall.enqueue(new Callback<AccessTokenObject>() {
            public int statusCode;
            @Override
            public void onResponse(Call<AccessTokenObject> call, Response<AccessTokenObject> response) {
                statusCode = response.code();
                // A successful status with a null body falls to the error path and reports its 2xx
                // code.
                if (response.isSuccessful() && response.body() != null) {
                    // The string is built by concatenation rather than serialized. Token values
                    // are wrapped in quotes and expires_in is written bare as a number. For
                    // example, access_token "abc" and expires_in 3600 give {"access_token": "abc",
                    // ..., "expires_in":3600}. A null field becomes the quoted text "null".
                    String responseString = "{\"access_token\": " +"\""+response.body().getAccess_token() + "\"," +
                            "\"refresh_token\": " +"\"" + response.body().getRefresh_token() + "\","+
                            "\"scope\": " +"\"" + response.body().getScope()+"\"," +
                            "\"id_token\": " +"\"" + response.body().getId_token()+"\"," +
                            "\"token_type\": "+"\""+response.body().getToken_type()+"\"," +
                            "\"expires_in\":" + response.body().getExpires_in()+"}";
                    // The token is handed to saveAccessToken before the listener is notified.
                    LoginLib.saveAccessToken(incomingContext, responseString);
                    incomingListener.onJsonRequestComplete(responseString);
                } else
                    incomingListener.onJsonRequestError(response.code(), response.message());
            }

            @Override
            public void onFailure(Call<AccessTokenObject> call, Throwable throwable) {
                // A null code means the request produced no HTTP response.
                incomingListener.onJsonRequestError(null, throwable.getMessage());
            }
        });

    }

    @Override
    public void refreshToken(String refreshToken, final RefreshTokenInterface incomingListener, final Context incomingContext) {
        // setLenient lets the converter accept JSON that strict parsing would reject; the login
        // call uses the default converter instead.
        Gson gson = new GsonBuilder().setLenient().create();
        final Retrofit retrofitLogin = new Retrofit.Builder()
                .baseUrl(Configuration.getInstance(incomingContext).getLoginUri())
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        final LoginServicesRetrofit loginServicesRetrofit = retrofitLogin.create(LoginServicesRetrofit.class);
        // Refresh sends the same Basic header as login, so the application id must be configured
        // for the header to be present.
        Call<AccessTokenObject> refreshTokenCall = loginServicesRetrofit.refreshToken(getParamsToRefresh(refreshToken), getHeadersToLogin(incomingContext));
        refreshTokenCall.enqueue(new Callback<AccessTokenObject>() {
            @Override
            public void onResponse(Call<AccessTokenObject> call, Response<AccessTokenObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // refresh_token is taken from the argument, not the response, so the stored
                    // JSON keeps the token that was just used even if the server returned another.
                    String responseString = "{\"access_token\": " +"\""+response.body().getAccess_token() + "\"," +
                            "\"refresh_token\": " +"\"" + refreshToken + "\","+
                            "\"scope\": " +"\"" + response.body().getScope()+"\"," +
                            "\"id_token\": " +"\"" + response.body().getId_token()+"\"," +
                            "\"token_type\": "+"\""+response.body().getToken_type()+"\"," +
                            "\"expires_in\":" + response.body().getExpires_in()+"}";
                    LoginLib.saveAccessToken(incomingContext,responseString);
                    // The listener gets only the access token, extracted back out of the rebuilt
                    // string, not the whole JSON.
                    incomingListener.onRefreshSucess(Utilities.getAccessTokenParam(responseString));
                } else {
                    // The listener receives response.toString(), while analytics get the numeric
                    // code and the message separately.
                    incomingListener.onRefreshError(response.toString());
                    AnalyticsTrackers.trackErrorRefreshToken(response.code());
                    AnalyticsTrackers.logRefreshError(response.message(), response.code(), new RefreshTokenErrorException());
                }
            }

            @Override
            public void onFailure(Call<AccessTokenObject> call, Throwable throwable) {
                incomingListener.onRefreshError(throwable.getMessage());
                // Null code marks a failure with no HTTP response, as in the other methods.
                AnalyticsTrackers.trackErrorRefreshToken(null);
                AnalyticsTrackers.logRefreshError(throwable.getMessage(), null, new RefreshTokenErrorException());
            }
        });
    }

    @Override
    public void expirateAccessToken(String accessToken, LogoutInterface incomingListener, Context currentContext) {
        Gson gson = new GsonBuilder().setLenient().create();
        // The listener is held in a final local for the anonymous callback. Each callback path
        // checks it for null, so a null listener is allowed and the call still runs.
        final LogoutInterface innerListener = incomingListener;
        final Retrofit retrofitLogin = new Retrofit.Builder()
                .baseUrl(Configuration.getInstance(currentContext).getLoginUri())
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        final LoginServicesRetrofit loginServicesRetrofit = retrofitLogin.create(LoginServicesRetrofit.class);
        // Unlike the other requests, no header map is passed; the client id travels in the
        // parameters instead.
        Call<JsonObject> expirateTokenCall = loginServicesRetrofit.expirateToken(getParamsToLogout(accessToken, currentContext));
        expirateTokenCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only the status decides the outcome; the JsonObject body is never read.
                if (response.isSuccessful()) {
                    if (null != innerListener)
                        innerListener.onComplete();
                } else {
                    if (null != innerListener)
                        innerListener.onError();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (null != innerListener)
                    innerListener.onError();
            }
        });
    }

    /**
     * Same one-minute connect and read timeouts as the OTP and keychange models.
     */
    private OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Parameters for an OAuth 2.0 refresh_token grant.
     */
    private Map<String, String> getParamsToRefresh(String refreshToken) {
        Map<String, String> paramsToRefresh = new HashMap<String, String>();
        paramsToRefresh.put("grant_type", "refresh_token");
        paramsToRefresh.put("refresh_token", refreshToken);
        return paramsToRefresh;
    }

    /**
     * Maps the caller's "linea" and "clave" entries to an OAuth 2.0 password grant; a missing key
     * becomes a null value in the map.
     */
    private Map<String, String> getParamsToLogin(HashMap<String, String> params) {
        Map<String, String> paramsToLogin = new HashMap<String, String>();
        paramsToLogin.put("grant_type", "password");
        paramsToLogin.put("username", params.get("linea"));
        paramsToLogin.put("password", params.get("clave"));
        paramsToLogin.put("scope", "openid profile");
        return paramsToLogin;
    }

    private Map<String, String> getParamsToLogout(String accessToken, Context currentContext) {
        Map<String, String> paramsToLogout = new HashMap<String, String>();
        // The token sent for revocation is derived from the accessToken argument through
        // Utilities.getRefreshToken rather than passed as given.
        paramsToLogout.put("token", Utilities.getRefreshToken(accessToken));
        paramsToLogout.put("client_id", Configuration.getInstance(currentContext).getApplicationId());
        return paramsToLogout;
    }

    private Map<String, String> getHeadersToLogin(Context currentContext) {
        Map<String, String> headers = new HashMap<String, String>();
        // With a null application id no Authorization header is sent. Otherwise the id plus a
        // colon is Base64-encoded as HTTP Basic credentials with an empty secret; an id of "app"
        // gives "Basic YXBwOg==".
        if (Configuration.getInstance(currentContext).getApplicationId() != null) {
            headers.put("Authorization", "Basic " + Utilities.encodeBase64(Configuration.getInstance(currentContext).getApplicationId() + ":"));
        }
        // Declares the body form-urlencoded, which is how the parameter maps above are sent.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * Autologin uses a password grant with fixed credentials; the line number is checked in the
     * returned token instead.
     */
    private Map<String, String> getParamsToAutologin() {
        Map<String, String> paramsToAutologin = new HashMap<String, String>();
        paramsToAutologin.put("grant_type", "password");
        paramsToAutologin.put("username", "autologin");
        paramsToAutologin.put("password", "autologin");
        paramsToAutologin.put("scope", "openid profile");
        return paramsToAutologin;
    }

    @Override
    public void getAutologinToken(final AutologinInterface incomingListener, final Context incomingContext) {
        // Uses the autologin URI but the same Basic headers as login.
        final Retrofit retrofitLogin = new Retrofit.Builder()
                .baseUrl(Configuration.getInstance(incomingContext).getAutologinUri())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpClient())
                .build();

        final LoginServicesRetrofit loginServicesRetrofit = retrofitLogin.create(LoginServicesRetrofit.class);
        Call<AccessTokenObject> autologinCall = loginServicesRetrofit.getAutologinToken(getParamsToAutologin(), getHeadersToLogin(incomingContext));
        autologinCall.enqueue(new Callback<AccessTokenObject>() {
            // Declared like the one in the login callback, but this callback never assigns it.
            public int statusCode;
            @Override
            public void onResponse(Call<AccessTokenObject> call, Response<AccessTokenObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = "{\"access_token\": " +"\""+response.body().getAccess_token() + "\"," +
                            "\"refresh_token\": " +"\"" + response.body().getRefresh_token() + "\","+
                            "\"scope\": " +"\"" + response.body().getScope()+"\"," +
                            "\"id_token\": " +"\"" + response.body().getId_token()+"\"," +
                            "\"token_type\": "+"\""+response.body().getToken_type()+"\"," +
                            "\"expires_in\":" + response.body().getExpires_in()+"}";
                    // The getNumberLine result is compared with the literal text "null", and a
                    // match counts as no line number. Such a token is neither saved nor passed on,
                    // and the listener gets the 2xx code with an explanatory message.
                    if (Utilities.getNumberLine(responseString).equals("null")) {
                        incomingListener.onAutologinError(response.code(),"Missed 'num_line' parameter from JWT");
                        AnalyticsTrackers.trackErrorAutologinMissingLine(response.code(),"autologin");
                        AnalyticsTrackers.logInvalidLineNumberError("Missed 'num_line' parameter from JWT",responseString, new InvalidLineNumberException());
                    } else {
                        // Only a token that carries a line number is persisted and delivered.
                        LoginLib.saveAccessToken(incomingContext, responseString);
                        incomingListener.onAutologinSuccess(responseString);
                    }
                } else {
                    // HTTP errors go to the listener and are both tracked and logged with an
                    // AutologinErrorException.
                    incomingListener.onAutologinError(response.code(), response.message());
                    AnalyticsTrackers.trackErrorAutologin(response.code(), "autologin");
                    AnalyticsTrackers.logAutologinError(response.message(), response.code(), new AutologinErrorException());
                }
            }

            @Override
            public void onFailure(Call<AccessTokenObject> call, Throwable throwable) {
                // A null code marks a failure with no HTTP response; the analytics label stays
                // "autologin" as in the HTTP error path.
                incomingListener.onAutologinError(null, throwable.getMessage());
                AnalyticsTrackers.trackErrorAutologin(null, "autologin");
                AnalyticsTrackers.logAutologinError(throwable.getMessage(), null, new AutologinErrorException());
            }
        });
    }
}

/*
 * Retrofit API for the token endpoints. Three POST calls to access_token (line/PIN login, refresh
 * and autologin) share one path and signature. The parameter and header maps the caller builds are
 * what set them apart, and each response is parsed into an AccessTokenObject. token/revoke takes
 * only query parameters and returns raw JSON.
 */
package ar.com.zalvafen.login.interfaces;

import ar.com.zalvafen.login.entities.AccessTokenObject;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LoginServicesRetrofit {
    @POST("access_token")
    Call<AccessTokenObject> getJsonLineaPin(@QueryMap Map<String, String> parameters, @HeaderMap Map<String, String> headers);

    @POST("access_token")
    Call<AccessTokenObject> refreshToken(@QueryMap Map<String, String> parameters, @HeaderMap Map<String, String> headers);

    @POST("access_token")
    Call<AccessTokenObject> getAutologinToken(@QueryMap Map<String, String> parameters, @HeaderMap Map<String, String> headers);

    @POST("token/revoke")
    Call<JsonObject> expirateToken(@QueryMap Map<String, String> parameters);
}

/*
 * Retrofit API for the key change call. It sends a PUT to keyChange/{line_number} with a JSON body
 * and caller-supplied headers, and expects no response body.
 */
package ar.com.zalvafen.login.interfaces;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface KeychangeServicesRetrofit {
    @PUT("keyChange/{line_number}")
    Call<Void> saveNewPassword(@Path("line_number") String lineNumber, @Body JsonObject body, @HeaderMap Map<String, String> headers);
}

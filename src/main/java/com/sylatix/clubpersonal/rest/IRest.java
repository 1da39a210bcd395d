/*
 * Declares the mobile API as a Retrofit interface whose methods each return an unexecuted Call of
 * raw JsonElement, leaving decoding of the JSON to whoever runs it. Paths are relative and resolve
 * against the base URL that RestUtils supplies; many carry an {env} segment filled from the
 * environment argument. Headers travel per call through a HeaderMap, so every caller builds its
 * own header map. A Call runs only once, through execute or enqueue, and must be cloned to repeat.
 */
package com.sylatix.clubpersonal.rest;

import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Interface: IRest.
 * This interface makes all service calls
 */
public interface IRest {
    /**
     * Only personal login sends a body; the arnet, facebook and fibertel logins below carry
     * everything in headers.
     */
    @POST("personal/login")
    Call<JsonElement> loginPersonalRequest(
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body);

    @POST("arnet/login")
    Call<JsonElement> loginArnetRequest(
            @HeaderMap Map<String, String> headers);

    @POST("facebook/login")
    Call<JsonElement> loginFacebookRequest(
            @HeaderMap Map<String, String> headers);

    @POST("fibertel/login")
    Call<JsonElement> loginFibertelRequest(
            @HeaderMap Map<String, String> headers);

    /**
     * The id goes into the path and is URL-encoded, so a value containing a slash stays one
     * segment; a null id makes Retrofit throw IllegalArgumentException when the request is built.
     */
    @POST("fibertel/refresh/{id}")
    Call<JsonElement> refreshTokenFibertelRequest(
            @HeaderMap Map<String, String> headers,
            @Path("id") String id);

    @POST("user/questions")
    Call<JsonElement> sendGroupQuestionsRequest(
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body);

    @PUT("user")
    Call<JsonElement> updateUserRequest(
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body);

    @PUT("user/more")
    Call<JsonElement> updateMoreUserRequest(
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body);

    @PUT("user/location")
    Call<JsonElement> updateUserLocationRequest(
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body);

    /**
     * Adding and removing a favorite share the path user/favorite/{id} and differ only in verb,
     * POST versus DELETE.
     */
    @POST("user/favorite/{id}")
    Call<JsonElement> addItemToFavoriteRequest(
            @HeaderMap Map<String, String> headers,
            @Path("id") String discountId);

    @DELETE("user/favorite/{id}")
    Call<JsonElement> deleteItemFromFavoritesRequest(
            @HeaderMap Map<String, String> headers,
            @Path("id") String discountId);

    /**
     * Each QueryMap entry becomes a query parameter, so args holding page=2 yields ?page=2;
     * Retrofit rejects a null query map or a null header map with IllegalArgumentException.
     */
    @GET("{env}/discount")
    Call<JsonElement> getDiscountItemsRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> args);

    @GET("{env}/discount/home")
    Call<JsonElement> getHomeDiscountItemsRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> args);

    /**
     * Because the code is a path value, a code equal to home or dictionary produces the same URL
     * as the dedicated home and dictionary endpoints.
     */
    @GET("{env}/discount/{code}")
    Call<JsonElement> getDiscountByIdRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @Path("code") String itemId);

    @GET("user/me")
    Call<JsonElement> getUserDataRequest(
            @HeaderMap Map<String, String> headers);

    @GET("{env}/province")
    Call<JsonElement> getProvincesRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers);

    @GET("{env}/province/{id}/locality")
    Call<JsonElement> getLocalitiesForProvinceRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @Path("id") String provinceId);

    /**
     * Unlike a QueryMap, a single Query with a null discountId is dropped, giving a request to
     * {env}/sucursal with no discount_id parameter.
     */
    @GET("{env}/sucursal")
    Call<JsonElement> getSalesPointForDiscountRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @Query("discount_id") String discountId);

    @GET("{env}/sucursal/search")
    Call<JsonElement> getSalesPointRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> args);

    @GET("{env}/category")
    Call<JsonElement> getCateogriesRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers);

    @GET("{env}/discount/dictionary")
    Call<JsonElement> getDiscountDictionaryListRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers);

    @GET("{env}/legal/termsandconditions")
    Call<JsonElement> getTermsRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers);

    @GET("{env}/faq")
    Call<JsonElement> getFaqRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers);

    /**
     * This call and the other user and game calls have no {env} segment, so they resolve directly
     * under the base URL.
     */
    @GET("user/favorite/me")
    Call<JsonElement> getFavoritetemsRequest(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> args);

    @GET("user/tv")
    Call<JsonElement> getTvServiceRequest(
            @HeaderMap Map<String, String> headers);

    @GET("user/internet")
    Call<JsonElement> getInternetServiceRequest(
            @HeaderMap Map<String, String> headers);

    @GET("user/creditcard")
    Call<JsonElement> getCreditCardRequest(
            @HeaderMap Map<String, String> headers);

    @GET("user/lender")
    Call<JsonElement> getLendersRequest(
            @HeaderMap Map<String, String> headers);

    /**
     * Playing is the only game endpoint that sends a body; the other game calls are GETs with
     * headers and, for winners and awards, a query map.
     */
    @POST("game/play")
    Call<JsonElement> playGameRequest(
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body);

    @GET("game")
    Call<JsonElement> loadGameRequest(
            @HeaderMap Map<String, String> headers);

    @GET("game/winners")
    Call<JsonElement> loadGameWinnersRequest(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> args);

    @GET("game/awards/me")
    Call<JsonElement> loadGameAwardsRequest(
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> args);

    @GET("game/terms")
    Call<JsonElement> loadGameTermsRequest(
            @HeaderMap Map<String, String> headers);

    /**
     * Redeeming posts the coupon code in the body, while the lookup below puts it in the path
     * instead.
     */
    @POST("{env}/coupons/redeem")
    Call<JsonElement> redeemCouponCodeRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body);

    @GET("{env}/coupons/{code}")
    Call<JsonElement> getCouponCodeByIdRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @Path("code") String couponCodeId);

    /**
     * Lists the current user's coupons, with any filtering arguments passed through the query map.
     */
    @GET("{env}/coupons/me")
    Call<JsonElement> getCouponCodesRequest(
            @Path("env") String environment,
            @HeaderMap Map<String, String> headers,
            @QueryMap Map<String, String> args);
}

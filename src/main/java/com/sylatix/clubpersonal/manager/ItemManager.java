/*
 * Singleton that calls the discount catalog's REST endpoints and turns their JSON into model
 * objects: filtered and home lists, the search dictionary, favorites, discount detail, categories
 * and sale points. Each request method builds headers from Storage and BaseManager, registers its
 * Call in the inherited callMap under a request key, and enqueues it. On a 200 reply a private
 * parse method fills a response object, which is passed to ICallback.onSuccessRequest. Other
 * status codes, parse errors and network failures reach onErrorRequest, while cancelled calls only
 * log. Local helpers rank autocomplete suggestions and search the categories cached by
 * getCategories.
 */
package com.sylatix.clubpersonal.manager;

import android.util.Log;

import com.sylatix.clubpersonal.model.Address;
import com.sylatix.clubpersonal.model.AdvertisingItem;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountDetailItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.Ecommerce;
import com.sylatix.clubpersonal.model.FilterBaseOption;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.model.SalePoint;
import com.sylatix.clubpersonal.model.SubCategoryItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.IRest;
import com.sylatix.clubpersonal.rest.ResponseCategoryItem;
import com.sylatix.clubpersonal.rest.ResponseDataHome;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.ResponseDictionary;
import com.sylatix.clubpersonal.rest.ResponseSalePoint;
import com.sylatix.clubpersonal.rest.RestUtils;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.ParseUtils;
import com.sylatix.clubpersonal.util.Storage;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manager to iteract with items.
 */

public class ItemManager extends BaseManager {

    private static final String TAG = "ITEM_MGR";
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain the manager.
     */
    private static ItemManager instance;

    /**
     * Maps upper-case Spanish day names without accents to java.util.Calendar day constants;
     * filled once in the constructor and read only by parseDiscountItemById when it converts the
     * days a discount applies.
     */
    private Map<String, Integer> traslateDayMap = new HashMap<>();

    /**
     * Private so instances come only from getInstance; its only work is filling the day table with
     * seven entries, SUNDAY as 1 through SATURDAY as 7 in Calendar numbering.
     */
    private ItemManager() {
        //Map to translate day names to Calendar day numbers.
        traslateDayMap.put("DOMINGO", Calendar.SUNDAY);
        traslateDayMap.put("LUNES", Calendar.MONDAY);
        traslateDayMap.put("MARTES", Calendar.TUESDAY);
        traslateDayMap.put("MIERCOLES", Calendar.WEDNESDAY);
        traslateDayMap.put("JUEVES", Calendar.THURSDAY);
        traslateDayMap.put("VIERNES", Calendar.FRIDAY);
        traslateDayMap.put("SABADO", Calendar.SATURDAY);
    }

    /**
     * Singleton instance.
     *
     * @return
     */
    public synchronized static ItemManager getInstance() {
        // The method is synchronized, so two threads calling it at once cannot both see null and
        // build two managers; every later call returns the same object.
        if (instance == null) {
            instance = new ItemManager();
        }
        return instance;

    }

    /**
     * Get discounts using the FilterOption to set the query parameters.
     * @param filterOption filter for request
     * @param callback
     */
    public void getDiscountItems (final FilterOption filterOption, final ICallback callback) {
        // The header set is rebuilt per request: JSON content type and the app id from BaseManager
        // always, and the stored app token only when Storage holds one.
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }
        // The environment value read from Storage travels with the headers and query map, so each
        // request targets whichever environment is stored at the moment of the call.
        String env = Storage.getInstance().getEnvironment();
        Map<String, String> paramsMap = new HashMap<>();
        // Each filter field becomes a query parameter only when it is non-null, so unset filters
        // are left out instead of being sent empty; a filter with only categoryId set yields
        // categoria plus the always-present page, count and group.
        if (filterOption.important != null) {
            paramsMap.put("destacado", String.valueOf(filterOption.important));
        }
        if (filterOption.news != null) {
            paramsMap.put("novedad", String.valueOf(filterOption.news));
        }
        if (filterOption.orederbyUsed != null) {
            paramsMap.put("orderbyused", String.valueOf(filterOption.orederbyUsed));
        }
        if (filterOption.text != null) {
            paramsMap.put("text", String.valueOf(filterOption.text));
        }
        if (filterOption.categoryId != null) {
            paramsMap.put("categoria", String.valueOf(filterOption.categoryId));
        }
        if (filterOption.subCategoryId != null) {
            paramsMap.put("subcategoria", String.valueOf(filterOption.subCategoryId));
        }
        if (filterOption.partnerId != null) {
            paramsMap.put("partner", String.valueOf(filterOption.partnerId));
        }
        if (filterOption.salePointId != null) {
            paramsMap.put("sucursal", String.valueOf(filterOption.salePointId));
        }
        if (filterOption.province != null) {
            paramsMap.put("provincia", String.valueOf(filterOption.province));
        }
        if (filterOption.locality != null) {
            paramsMap.put("localidad", String.valueOf(filterOption.locality));
        }
        if (filterOption.discountTypeData != null) {
            paramsMap.put("tipodescuento", String.valueOf(filterOption.discountTypeData));
        }
        if (filterOption.days != null) {
            paramsMap.put("dias", String.valueOf(filterOption.days));
        }
        if (filterOption.closest != null) {
            paramsMap.put("closest", String.valueOf(filterOption.closest));
        }
        if (filterOption.latitude != null) {
            paramsMap.put("lat", String.valueOf(filterOption.latitude));
        }
        if (filterOption.longitude != null) {
            paramsMap.put("long", String.valueOf(filterOption.longitude));
        }
        // Paging and grouping are sent unconditionally, so page, count and group must hold
        // meaningful values on every FilterOption passed in.
        paramsMap.put("page", String.valueOf(filterOption.page));
        paramsMap.put("count", String.valueOf(filterOption.count));
        paramsMap.put("group", String.valueOf(filterOption.group));

        Call<JsonElement> call = iRest.getDiscountItemsRequest(env, headers, paramsMap);
        // The call is stored under the caller's requestCode, so several list screens can keep
        // separate pending requests; a second request with the same code replaces the earlier
        // entry in callMap.
        callMap.put(filterOption.requestCode, call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The entry is removed before any parsing, so the finished call is no longer
                // tracked whatever the outcome.
                callMap.remove(filterOption.requestCode);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseDataItem dataItemResponse = new ResponseDataItem();
                try {
                    // Any status other than 200, including other 2xx codes, is treated as an
                    // error, and the error body is copied into the response by fillError.
                    if (statusCode != 200) {
                        fillError(dataItemResponse, response.errorBody());
                        callback.onErrorRequest(dataItemResponse);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        // A 200 body must be a JSON array; an object or malformed text throws
                        // JSONException, which the catch below turns into onErrorRequest with
                        // whatever the response holds so far.
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        parseDiscountItems(dataItemResponse, jsonArray);
                        callback.onSuccessRequest(dataItemResponse);
                    }
                } catch (Exception ex) {
                    // The success callback also runs inside this try, so an exception thrown by
                    // the caller's onSuccessRequest ends up here and triggers onErrorRequest on
                    // the same response object.
                    callback.onErrorRequest(dataItemResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Removal is guarded by identity because a newer call may already be stored under
                // the same code; a cancelled older call must not drop the newer call's entry.
                if (callMap.get(filterOption.requestCode) == call) {
                    callMap.remove(filterOption.requestCode);
                }
                // Cancelled calls produce no callback at all, only a log line, so callers that
                // cancel must not wait for onErrorRequest.
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Get initial catalog info to show in home fragment.
     * @param filterOption
     * @param callback
     */
    public void getHomeDiscountItems (final FilterOption filterOption, final ICallback callback) {
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }
        String env = Storage.getInstance().getEnvironment();
        Map<String, String> paramsMap = new HashMap<>();

        //Home only sends paging parameters, no filter parameters.
        paramsMap.put("page", String.valueOf(filterOption.page));
        paramsMap.put("count", String.valueOf(filterOption.count));

        // Home uses its own endpoint and response type; its body is one object holding several
        // lists, not a single array.
        Call<JsonElement> call = iRest.getHomeDiscountItemsRequest(env, headers, paramsMap);
        callMap.put(filterOption.requestCode, call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove(filterOption.requestCode);
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseDataHome homeResponse = new ResponseDataHome();
                try {
                    if (statusCode != 200) {
                        fillError(homeResponse, response.errorBody());
                        callback.onErrorRequest(homeResponse);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        // parseDataHome needs all four sections; if any key is missing,
                        // getJSONArray throws and the whole home request is reported through
                        // onErrorRequest.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        parseDataHome(homeResponse, jsonObject);
                        callback.onSuccessRequest(homeResponse);
                    }
                } catch (Exception ex) {
                    callback.onErrorRequest(homeResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callMap.get(filterOption.requestCode) == call) {
                    callMap.remove(filterOption.requestCode);
                }
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Get a list of tags to autocomplete serach field.
     * @param callback
     */
    public void getDiscountDictionaryList (final ICallback callback) {
        // Unlike the other requests this one sends no token header. Its call is tracked under a
        // fixed key, so a second dictionary request replaces the first in callMap.
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        String env = Storage.getInstance().getEnvironment();

        Call<JsonElement> call = iRest.getDiscountDictionaryListRequest(env, headers);
        callMap.put("REQ_DISC_DICTIONARY", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_DISC_DICTIONARY");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseDictionary responseDictionary = new ResponseDictionary();
                try {
                    if (statusCode != 200) {
                        fillError(responseDictionary, response.errorBody());
                        callback.onErrorRequest(responseDictionary);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // The parsed list holds raw names from the server; ranking against the
                        // user's typed text is done separately by orderPredictableList.
                        parseDictionary(responseDictionary, jsonObject);
                        callback.onSuccessRequest(responseDictionary);
                    }
                } catch (Exception ex) {
                    callback.onErrorRequest(responseDictionary);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove("REQ_DISC_DICTIONARY");
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Order list for predictable text entered by the user.
     *
     * @param queryText
     * @param dictionaryList
     * @param maxResults
     * @return
     */
    public List<String> orderPredictableList(final String queryText, List<String> dictionaryList, int maxResults) {
        // predictList keeps the trimmed original spelling for display, while predictSet holds the
        // trimmed lower-case form used only to detect duplicates.
        List<String> predictList = new ArrayList<>();
        //Uses a list as result but called set to avoid same elements but diferent case (uppercase/lowercase).
        Set<String> predictSet = new HashSet<>();

        //filtering list
        for (String txt : dictionaryList) {
            // Set.add returns false for a value already present, so only the first spelling of a
            // case-insensitive duplicate is kept; the contains test runs on the untrimmed text. An
            // empty queryText matches every entry, and a null queryText or list entry throws
            // NullPointerException.
            if (txt.toLowerCase().contains(queryText.toLowerCase()) && predictSet.add(txt.trim().toLowerCase())) {
                predictList.add(txt.trim());
            }
        }

        for (String txt : predictList) {
            Log.e(TAG, "txt: " + txt + " pos: " + txt.toLowerCase().indexOf(queryText.toLowerCase()));
        }

        //Ordering by start substring position and then alphabetical asc order.
        Collections.sort(predictList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Entries are ranked by where the query first occurs, earlier first, with ties
                // broken by case-insensitive alphabetical order. For query "ca" and list Arcade,
                // Cafe, "cafe ", Tocar, Bici: Bici fails the filter, "cafe " duplicates Cafe, and
                // the positions are Cafe 0, Arcade 2 and Tocar 2, giving Cafe, Arcade, Tocar.
                Integer posS1 = s1.toLowerCase().indexOf(queryText.toLowerCase());
                Integer posS2 = s2.toLowerCase().indexOf(queryText.toLowerCase());

                int ordPos = posS1.compareTo(posS2);
                int ordTxt = s1.toLowerCase().compareTo(s2.toLowerCase());
                if (ordPos == 0) {
                    return ordTxt;
                } else {
                    return ordPos;
                }
            }
        });

        //Get all list or subList if grater than maxResults.
        if (predictList.size() > maxResults) {
            // With maxResults 2 the example above returns Cafe, Arcade. subList is a view backed
            // by predictList, not a copy, and a negative maxResults makes subList throw.
            return predictList.subList(0, maxResults);
        } else {
            return predictList;
        }
    }

    /**
     * Get favorite items.
     * @param filterOption
     * @param callback
     */
    public void getFavoriteItems (FilterBaseOption filterOption, final ICallback callback) {
        // Favorites are requested with only the paging values from FilterBaseOption and, unlike
        // the catalog requests, without an environment argument.
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("page", String.valueOf(filterOption.page));
        paramsMap.put("count", String.valueOf(filterOption.count));

        Call<JsonElement> call = iRest.getFavoritetemsRequest(headers, paramsMap);
        // Because of the fixed key, only one favorites request is tracked at a time; a new one
        // overwrites the previous entry.
        callMap.put("REQ_DISC_FAVORITES", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_DISC_FAVORITES");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseDataItem dataItemResponse = new ResponseDataItem();
                try {
                    if (statusCode != 200) {
                        fillError(dataItemResponse, response.errorBody());
                        callback.onErrorRequest(dataItemResponse);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        // Favorites come back in the same array format as catalog lists, so they
                        // reuse parseDiscountItems and its per-item skipping rules.
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        parseDiscountItems(dataItemResponse, jsonArray);
                        callback.onSuccessRequest(dataItemResponse);
                    }
                } catch (Exception ex) {
                    callback.onErrorRequest(dataItemResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove("REQ_DISC_FAVORITES");
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Removes the discount from the user's favorites on the server and clears the item's
     * isFavorite flag only after a 200 response, so the local item keeps its old state when the
     * request fails. accionInFavorites picks between this method and addItemToFavorites.
     */
    public void deleteItemFromFavorites(final DiscountItem discountItem, final ICallback callback) {
        Log.e(TAG, "deleteItemFromFavorites ....");
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }

        // Only the discount id goes to the server; the DiscountItem object is kept so the callback
        // can update its flag.
        Call<JsonElement> call = iRest.deleteItemFromFavoritesRequest(headers, discountItem.id);
        callMap.put("REQ_DISC_DELETE_FROM_FAVORITES", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_DISC_DELETE_FROM_FAVORITES");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                BaseResponse discResponse = new BaseResponse();
                try {
                    if (statusCode != 200) {
                        fillError(discResponse, response.errorBody());
                        callback.onErrorRequest(discResponse);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        // The flag is changed on the caller's own object, so any list or screen
                        // holding this item sees the new state without reloading.
                        discountItem.isFavorite = false;
                        callback.onSuccessRequest(discResponse);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error delete fav: " + ex.getMessage());
                    callback.onErrorRequest(discResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e(TAG, "Error delete fav!!!: " + t.getMessage());
                // accionInFavorites calls cancelRequest with this key and then starts a new delete
                // under the same key, so the older call's failure handler must not remove the
                // newer call's entry.
                if (callMap.get("REQ_DISC_DELETE_FROM_FAVORITES") == call) {
                    callMap.remove("REQ_DISC_DELETE_FROM_FAVORITES");
                }
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Counterpart of deleteItemFromFavorites: asks the server to add the discount and sets
     * isFavorite to true only when the answer is 200.
     */
    public void addItemToFavorites(final DiscountItem discountItem, final ICallback callback) {
        Log.e(TAG, "addItemToFavorites ....");
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }

        Call<JsonElement> call = iRest.addItemToFavoriteRequest(headers, discountItem.id);
        callMap.put("REQ_DISC_ADD_TO_FAVORITES", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_DISC_ADD_TO_FAVORITES");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                BaseResponse discResponse = new BaseResponse();
                try {
                    if (statusCode != 200) {
                        fillError(discResponse, response.errorBody());
                        callback.onErrorRequest(discResponse);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        // Success carries an empty BaseResponse; what the caller sees as the
                        // result is the changed flag on the item.
                        discountItem.isFavorite = true;
                        callback.onSuccessRequest(discResponse);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error add fav!!!: " + ex.getMessage());
                    callback.onErrorRequest(discResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e(TAG, "Error add fav!!!: " + t.getMessage());
                if (callMap.get("REQ_DISC_ADD_TO_FAVORITES") == call) {
                    callMap.remove("REQ_DISC_ADD_TO_FAVORITES");
                }
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Add or delete a discount from the favorites list.
     * @param discountItem
     * @param callback
     */
    public void accionInFavorites(DiscountItem discountItem, ICallback callback) {
        // A null item is ignored and no callback is called.
        if (discountItem != null) {
            try {
                // The action follows the current flag: a favorite is removed and anything else is
                // added. Since the flag flips only after a successful response, a second tap
                // before the answer repeats the same action rather than reversing it.
                if (discountItem.isFavorite) {
                    // cancelRequest gets the same key the delete registers under, before the new
                    // request replaces that entry in callMap.
                    ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
                    deleteItemFromFavorites(discountItem, callback);
                } else {
                    ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
                    addItemToFavorites(discountItem, callback);
                }
            } catch (Throwable be) {
            }
        }
    }

    /**
     * Get a discount information by Id.
     * @param discountId
     * @param callback
     */
    public void getDiscountById(final String discountId, final ICallback callback) {
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }
        String env = Storage.getInstance().getEnvironment();

        // The id is passed straight to the endpoint; the reply is a single object, parsed into one
        // DiscountDetailItem.
        Call<JsonElement> call = iRest.getDiscountByIdRequest(env, headers, discountId);
        // Fixed key, so opening a second detail before the first returns replaces the tracked
        // call.
        callMap.put("REQ_DISC_BY_ID", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_DISC_BY_ID");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseDataItem dataItemResponse = new ResponseDataItem();
                try {
                    if (statusCode != 200) {
                        fillError(dataItemResponse, response.errorBody());
                        callback.onErrorRequest(dataItemResponse);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        JSONObject jsonObjectp = new JSONObject(response.body().toString());
                        parseDiscountItemById(dataItemResponse, jsonObjectp);
                        callback.onSuccessRequest(dataItemResponse);
                    }
                } catch (Exception ex) {
                    callback.onErrorRequest(dataItemResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove("REQ_DISC_BY_ID");
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Get categories list and save to Storage for future use.
     * @param callback
     */
    public void getCategories (final ICallback callback) {
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }
        String env = Storage.getInstance().getEnvironment();

        // Categories come from their own endpoint and are kept in Storage for later lookups by
        // findCategoryById.
        Call<JsonElement> call = iRest.getCateogriesRequest(env, headers);
        callMap.put("REQ_CATEGORIES", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_CATEGORIES");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseCategoryItem categoryResponse = new ResponseCategoryItem();
                try {
                    if (statusCode != 200) {
                        fillError(categoryResponse, response.errorBody());
                        callback.onErrorRequest(categoryResponse);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        parseCategories(categoryResponse, jsonArray);
                        // Only a non-empty list overwrites the stored categories, so an empty
                        // answer keeps whatever was cached before; the caller still gets
                        // onSuccessRequest with the empty list.
                        if (!categoryResponse.categoryItems.isEmpty()) {
                            Storage.getInstance().setCategoryItems(categoryResponse.categoryItems);
                        }

                        callback.onSuccessRequest(categoryResponse);
                    }
                } catch (Exception ex) {
                    callback.onErrorRequest(categoryResponse);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Guarded removal, as in getDiscountItems, so a newer categories call under the
                // same key keeps its entry.
                if (callMap.get("REQ_CATEGORIES") == call) {
                    callMap.remove("REQ_CATEGORIES");
                }
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Find a category in Storage by id.
     * @param categoryId
     * @return object CategoryItem.
     */
    public CategoryItem findCategoryById(String categoryId) {
        // Linear search of the list cached by getCategories; the first category with an equal id
        // wins, and null means no match.
        for (CategoryItem categoryItem: Storage.getInstance().getCategoryItems()) {
            if (categoryItem.id.equals(categoryId)) {
                return categoryItem;
            }
        }
        return null;
    }

    /**
     * Find a subcategory in a category by id.
     * @param subCategoryId
     * @param categoryItem
     * @return subcategory object
     */
    public SubCategoryItem findSubCategoryById(String subCategoryId, CategoryItem categoryItem) {
        // Linear search over the category's subcategories; returns null when no id matches.
        for (DataItem dataItem: categoryItem.subCategoryList) {
            if (dataItem.id.equals(subCategoryId)) {
                // The cast holds for lists built by parseCategories, which adds only
                // SubCategoryItem objects; any other DataItem type with a matching id would throw
                // ClassCastException.
                return (SubCategoryItem) dataItem;
            }
        }
        return null;
    }

    /**
     * Get sale points of a discount specific.
     * @param dicountId
     * @param callback
     */
    public void getSalesPointForDiscount(final String dicountId, final ICallback callback) {
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }
        String env = Storage.getInstance().getEnvironment();

        // The discount id selects the endpoint; the reply is an array parsed by parseSalesPoint,
        // the same parser getSalesPoint uses.
        Call<JsonElement> call = iRest.getSalesPointForDiscountRequest(env, headers, dicountId);
        callMap.put("REQ_SALES_POINT_FOR_DISCOUNT", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_SALES_POINT_FOR_DISCOUNT");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseSalePoint responseSalePoint = new ResponseSalePoint();
                try {
                    if (statusCode != 200) {
                        fillError(responseSalePoint, response.errorBody());
                        callback.onErrorRequest(responseSalePoint);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        parseSalesPoint(responseSalePoint, jsonArray);
                        callback.onSuccessRequest(responseSalePoint);
                    }
                } catch (Exception ex) {
                    callback.onErrorRequest(responseSalePoint);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callMap.remove("REQ_SALES_POINT_FOR_DISCOUNT");
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Get sale points filtered by the FilterOption.
     * @param filterOption
     * @param callback
     */
    public void getSalesPoint(final FilterOption filterOption, final ICallback callback) {
        // Unlike getDiscountItems, only category, subcategory, text and position filters are sent,
        // each only when non-null, and no paging parameters.
        String token = Storage.getInstance().getAppToken();
        IRest iRest = RestUtils.getInstance().getIRest();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("mobileAppId", getMobileAppId());
        if (token != null) {
            headers.put("tokenmobile", token);
        }
        String env = Storage.getInstance().getEnvironment();
        Map<String, String> paramsMap = new HashMap<>();
        if (filterOption.categoryId != null) {
            paramsMap.put("categoria", String.valueOf(filterOption.categoryId));
        }
        if (filterOption.subCategoryId != null) {
            paramsMap.put("subcategoria", String.valueOf(filterOption.subCategoryId));
        }
        if (filterOption.text != null) {
            paramsMap.put("text", String.valueOf(filterOption.text));
        }
        if (filterOption.latitude != null) {
            paramsMap.put("lat", String.valueOf(filterOption.latitude));
        }
        if (filterOption.longitude != null) {
            paramsMap.put("long", String.valueOf(filterOption.longitude));
        }

        Call<JsonElement> call = iRest.getSalesPointRequest(env, headers, paramsMap);
        callMap.put("REQ_SALES_POINT", call);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                callMap.remove("REQ_SALES_POINT");
                int statusCode = response.code();
                Log.e(TAG, "response: statusCode: " + statusCode);
                ResponseSalePoint responseSalePoint = new ResponseSalePoint();
                try {
                    if (statusCode != 200) {
                        fillError(responseSalePoint, response.errorBody());
                        callback.onErrorRequest(responseSalePoint);

                    } else {
                        Log.e(TAG, "response: " + response.body());
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        parseSalesPoint(responseSalePoint, jsonArray);
                        callback.onSuccessRequest(responseSalePoint);
                    }
                } catch (Exception ex) {
                    callback.onErrorRequest(responseSalePoint);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callMap.get("REQ_SALES_POINT") == call) {
                    callMap.remove("REQ_SALES_POINT");
                }
                if (call.isCanceled()) {
                    Log.e(TAG, "User cancell operation....");
                } else {
                    callback.onErrorRequest(onGetThrowableError(t));
                }
            }
        });
    }

    /**
     * Find generic category to apply in filter.
     * @param categoryItems
     * @return
     */
    public CategoryItem findDefaultCategory(List<CategoryItem> categoryItems) {
        for (CategoryItem categoryItem: categoryItems) {
            if (categoryItem.id.equals("todos")) {
                return categoryItem;
            }
        }
        return null;
    }


    /**
     * Parser to discount collection.
     * @param dataItemResponse object to add discounts info.
     * @param jsonArray discounts in JSArray form.
     * @throws JSONException
     */
    private void parseDiscountItems(ResponseDataItem dataItemResponse, JSONArray jsonArray) throws JSONException {
        // Each element becomes one DataItem subclass chosen by cell_type: advertising, partner
        // group or single discount, appended in array order.
        JSONObject jsonObject = null;

        for (int i = 0; i < jsonArray.length(); i++) {
            // The try is per element, so a JSONException on one entry, such as a non-object
            // element, drops only that entry and parsing goes on with the next.
            try {
                jsonObject = jsonArray.getJSONObject(i);
                DataItem dataItem = new DataItem();

                // When cell_type is missing, empty or unknown, dataItem stays a plain DataItem
                // carrying only what its constructor sets.
                String cellType = ParseUtils.optString(jsonObject, "cell_type");
                if (cellType != null && !cellType.isEmpty()) {
                    if (cellType.equals(ConstantsUtil.CELL_TYPE_ADVERTISING)) {
                        dataItem = new AdvertisingItem();
                        AdvertisingItem advertisingItem = (AdvertisingItem) dataItem;

                        advertisingItem.id = ParseUtils.optString(jsonObject, "_id");
                        advertisingItem.name = ParseUtils.optString(jsonObject, "name");
                        JSONArray jArrayImg = null;
                        // Only the first image of imagenes is kept; a null or empty array leaves
                        // imgUrl unset.
                        if (!jsonObject.isNull("imagenes")) {
                            jArrayImg = jsonObject.getJSONArray("imagenes");
                            if (jArrayImg != null && jArrayImg.length() > 0) {
                                advertisingItem.imgUrl = jArrayImg.getString(0);
                            }
                        }
                    } else if (cellType.equals(ConstantsUtil.CELL_TYPE_GROUP)) {
                        dataItem = new PartnerGroupItem();
                        PartnerGroupItem partnerGroupItem = (PartnerGroupItem) dataItem;

                        // A group cell is keyed by its partner id and shows the partner's name and
                        // image; name and partnerName get the same value.
                        partnerGroupItem.id = ParseUtils.optString(jsonObject, "partner_id");
                        partnerGroupItem.name = ParseUtils.optString(jsonObject, "partnerName");
                        partnerGroupItem.partnerName = ParseUtils.optString(jsonObject, "partnerName");
                        partnerGroupItem.imgUrl = ParseUtils.optString(jsonObject, "partnerImage");
                        // benefitQuantity falls back to 1 when grouped_quantity is absent, the
                        // default passed to ParseUtils.optInt.
                        partnerGroupItem.benefitQuantity = ParseUtils.optInt(jsonObject, "grouped_quantity", 1);

                    } else if (cellType.equals(ConstantsUtil.CELL_TYPE_SINGLE)) {
                        dataItem = new DiscountItem();
                        DiscountItem discountItem = (DiscountItem) dataItem;

                        discountItem.id = ParseUtils.optString(jsonObject, "_id");
                        discountItem.name = ParseUtils.optString(jsonObject, "name");
                        discountItem.partnerId = ParseUtils.optString(jsonObject, "partner_id");
                        discountItem.partnerName = ParseUtils.optString(jsonObject, "partnerName");
                        // favorite defaults to false when missing; this flag later decides whether
                        // accionInFavorites adds or deletes.
                        discountItem.isFavorite = ParseUtils.optBoolean(jsonObject, "favorite", false);

                        JSONArray jArrayImg = null;
                        if (!jsonObject.isNull("imagenes")) {
                            jArrayImg = jsonObject.getJSONArray("imagenes");
                            if (jArrayImg != null && jArrayImg.length() > 0) {
                                discountItem.imgUrl = jArrayImg.getString(0);
                            }
                        }
                        discountItem.importantImageUrl = ParseUtils.optString(jsonObject, "imagendestacado");

                        // descuentoporsocio is a list of typeUser/desc pairs stored in
                        // typeDiscountMap; a repeated typeUser overwrites the earlier desc.
                        if (!jsonObject.isNull("descuentoporsocio")) {
                            JSONArray jArray = jsonObject.getJSONArray("descuentoporsocio");
                            if (jArray != null) {
                                for (int j = 0; j < jArray.length(); j++) {
                                    JSONObject jsonObjectChild = jArray.getJSONObject(j);
                                    String typeUser = ParseUtils.optString(jsonObjectChild, "typeUser");
                                    String desc = ParseUtils.optString(jsonObjectChild, "desc");
                                    discountItem.typeDiscountMap.put(typeUser, desc);
                                }
                            }
                            // The two member tiers are read after the loop, so classicData and
                            // blackData hold the last values sent for CLASSIC and BLACK; both are
                            // set only when descuentoporsocio is present.
                            discountItem.classicData = discountItem.typeDiscountMap.get("CLASSIC");
                            discountItem.blackData = discountItem.typeDiscountMap.get("BLACK");
                        }
                    }
                }

                // Only items with a non-empty id are added to the response.
                if (!dataItem.id.isEmpty()) {
                    dataItemResponse.dataItems.add(dataItem);
                }
            } catch (JSONException je) {
                // Only JSONException is caught here; any other exception escapes to the caller's
                // catch and fails the whole request.
                je.printStackTrace();
            }
        }
    }

    /**
     * Parser to home info.
     * @param dataHomeResponse
     * @param jsonObject
     * @throws JSONException
     */
    private void parseDataHome(ResponseDataHome dataHomeResponse, JSONObject jsonObject) throws JSONException {

        // All four sections are required: getJSONArray throws JSONException for a missing or
        // non-array key, which fails the whole home request in getHomeDiscountItems.
        JSONArray jArrayHighlight = jsonObject.getJSONArray("highlight");
        JSONArray jArrayNews = jsonObject.getJSONArray("news");
        JSONArray jArrayMostUsed = jsonObject.getJSONArray("moreUsed");
        JSONArray jArrayCategories = jsonObject.getJSONArray("categories");

        // Each section fills its own nested response object, reusing the list and category
        // parsers, so skipping rules match a normal list request.
        parseDiscountItems(dataHomeResponse.highlightResponse, jArrayHighlight);
        parseDiscountItems(dataHomeResponse.newsResponse, jArrayNews);
        parseDiscountItems(dataHomeResponse.moreUsedResponse, jArrayMostUsed);
        parseCategories(dataHomeResponse.categoryResponse, jArrayCategories);
    }

    /**
     * Parser for a discount specific.
     * @param dataItemResponse object to add parsed info.
     * @param jObject contains info about a specific discount.
     * @throws JSONException
     */
    private void parseDiscountItemById(ResponseDataItem dataItemResponse, JSONObject jObject) throws JSONException {
        // Builds one DiscountDetailItem from the detail object and appends it, so on success
        // dataItems holds exactly one element.
        DiscountDetailItem discountItem = new DiscountDetailItem();

        discountItem.id = ParseUtils.optString(jObject, "_id");
        discountItem.name = ParseUtils.optString(jObject, "name");
        discountItem.partnerName = ParseUtils.optString(jObject, "partnerName");
        discountItem.description = ParseUtils.optString(jObject, "descripcion");
        discountItem.partnerId = ParseUtils.optString(jObject, "partner_id");

        JSONArray jArrayImg = null;
        if (!jObject.isNull("imagenes")) {
            jArrayImg = jObject.getJSONArray("imagenes");
            if (jArrayImg != null && jArrayImg.length() > 0) {
                discountItem.imgUrl = jArrayImg.getString(0);
            }
        }

        // Each tier entry has its own try, unlike parseDiscountItems, so a bad entry is skipped
        // while the rest of the detail still parses.
        if (!jObject.isNull("descuentoporsocio")) {
            JSONArray jArray = jObject.getJSONArray("descuentoporsocio");
            if (jArray != null) {
                for (int j = 0; j < jArray.length(); j++) {
                    try {
                        JSONObject jsonObjectChild = jArray.getJSONObject(j);
                        String typeUser = ParseUtils.optString(jsonObjectChild, "typeUser");
                        String desc = ParseUtils.optString(jsonObjectChild, "desc");
                        discountItem.typeDiscountMap.put(typeUser, desc);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            discountItem.classicData = discountItem.typeDiscountMap.get("CLASSIC");
            discountItem.blackData = discountItem.typeDiscountMap.get("BLACK");
        }
        // fillDayMap runs before the loop, so the listed days are set to true on top of what it
        // prepares.
        discountItem.fillDayMap();
        if (!jObject.isNull("diasenloqueaplica")) {
            JSONArray jArray = jObject.getJSONArray("diasenloqueaplica");
            if (jArray != null) {
                for (int j = 0; j < jArray.length(); j++) {
                    try {
                        String txtDay = jArray.getString(j);
                        // Day names must match the table exactly: "MIERCOLES" becomes
                        // Calendar.WEDNESDAY, 4, while a name in another case or with an accent
                        // gives null, whose unboxing into int throws NullPointerException; the
                        // catch skips that day and keeps the others.
                        int dayInt = traslateDayMap.get(txtDay);
                        discountItem.dayMap.put(dayInt, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        discountItem.validFrom = ParseUtils.optString(jObject, "vigenciadesde");
        discountItem.validTo = ParseUtils.optString(jObject, "vigenciahasta");
        discountItem.url = ParseUtils.optString(jObject, "url");
        discountItem.legals = ParseUtils.optString(jObject, "legales");
        discountItem.isFavorite = ParseUtils.optBoolean(jObject, "favorite", false);

        // salePoints is replaced with a new list before parsing, so it ends up empty rather than
        // unset when sucursales is absent.
        discountItem.salePoints = new ArrayList<>();
        if (!jObject.isNull("sucursales")) {
            JSONArray jArray = jObject.getJSONArray("sucursales");
            if (jArray != null) {
                for (int j = 0; j < jArray.length(); j++) {
                    SalePoint salePoint = new SalePoint();
                    // No try around a branch entry here: a non-object element throws out of the
                    // parser and the detail request reports an error.
                    JSONObject jsonObjectChild = jArray.getJSONObject(j);
                    salePoint.id = ParseUtils.optString(jsonObjectChild, "_id");
                    salePoint.name = ParseUtils.optString(jsonObjectChild, "name");
                    salePoint.notes = ParseUtils.optString(jsonObjectChild, "observacionesreferenciales");
                    if (!jsonObjectChild.isNull("domicilio")) {
                        JSONObject jObjectDirec = jsonObjectChild.getJSONObject("domicilio");
                        if (jObjectDirec != null) {
                            Address address = new Address();
                            address.route = ParseUtils.optString(jObjectDirec, "route");
                            address.number = ParseUtils.optString(jObjectDirec, "number");
                            address.province = ParseUtils.optString(jObjectDirec, "province");
                            address.locality = ParseUtils.optString(jObjectDirec, "locality");
                            address.all = ParseUtils.optString(jObjectDirec, "address");
                            // Coordinates come as [longitude, latitude], so index 0 is read as
                            // longitude; optDouble gives NaN for a missing slot.
                            if (!jObjectDirec.isNull("coordinates")) {
                                JSONArray jArrayCoord = jObjectDirec.getJSONArray("coordinates");
                                if (jArrayCoord != null) {
                                    address.longitude = jArrayCoord.optDouble(0);
                                    address.latitude = jArrayCoord.optDouble(1);
                                }
                            }
                            salePoint.address = address;
                        }

                    }
                    discountItem.salePoints.add(salePoint);
                }
            }
        }

        // The optional ecommerce block adds an online shop with the provinces it serves; when
        // absent, ecommerce is not set by this parser.
        if (!jObject.isNull("ecommerce")) {
            JSONObject jsonObjectChild = jObject.getJSONObject("ecommerce");
            if (jsonObjectChild != null) {
                Ecommerce ecommerce = new Ecommerce();
                ecommerce.id = ParseUtils.optString(jsonObjectChild, "_id");
                ecommerce.name = ParseUtils.optString(jsonObjectChild, "name");
                ecommerce.url = ParseUtils.optString(jsonObjectChild, "url");
                if (!jsonObjectChild.isNull("provincias")) {
                    JSONArray jArray = jsonObjectChild.getJSONArray("provincias");
                    if (jArray != null) {
                        for (int j = 0; j < jArray.length(); j++) {
                            // optString does not throw for odd entries, so each index adds one
                            // province.
                            String province = jArray.optString(j);
                            ecommerce.provinces.add(province);
                        }
                    }
                }
                discountItem.ecommerce = ecommerce;
            }
        }
        dataItemResponse.dataItems.add(discountItem);
    }

    /**
     * Parser for a discounts dictionary to autocomplete search field.
     * @param responseDictionary
     * @param jObject
     * @throws JSONException
     */
    private void parseDictionary(ResponseDictionary responseDictionary, JSONObject jObject) throws JSONException {

        Log.e(TAG, "parseDictionary ...");
        // partners, discounts and tags are all required, and a missing key throws and fails the
        // dictionary request. The list keeps that order: partner names first, then discounts, then
        // tags.
        JSONArray jArrayPartners = jObject.getJSONArray("partners");
        if (jArrayPartners != null) {
            for (int i = 0; i < jArrayPartners.length(); i++) {
                String partnerName = jArrayPartners.getString(i);
                // Partner names are added without a duplicate check, while later discount and tag
                // names are skipped if already in the list.
                if (partnerName != null && !partnerName.isEmpty()) {
                    responseDictionary.resultList.add(partnerName);
                }
            }
        }

        JSONArray jArrayDiscounts = jObject.getJSONArray("discounts");
        if (jArrayDiscounts != null) {
            for (int i = 0; i < jArrayDiscounts.length(); i++) {
                String discountName = jArrayDiscounts.getString(i);
                // contains is exact and case-sensitive, so names differing only by case survive
                // here; orderPredictableList merges them later.
                if (discountName != null && !discountName.isEmpty() && !responseDictionary.resultList.contains(discountName)) {
                    responseDictionary.resultList.add(discountName);
                }
            }
        }

        JSONArray jArrayTags = jObject.getJSONArray("tags");
        if (jArrayTags != null) {
            for (int i = 0; i < jArrayTags.length(); i++) {
                String tagName = jArrayTags.getString(i);
                if (tagName != null && !tagName.isEmpty() && !responseDictionary.resultList.contains(tagName)) {
                    responseDictionary.resultList.add(tagName);
                }
            }
        }

    }

    /**
     * Parse for categories.
     * @param categoryResponse
     * @param jsonArray
     * @throws JSONException
     */
    private void parseCategories(ResponseCategoryItem categoryResponse, JSONArray jsonArray) throws JSONException {
        Log.e(TAG, "parseCategories ...");

        JSONObject jObject = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jObject = jsonArray.getJSONObject(i);
                CategoryItem categoryItem = new CategoryItem();
                categoryItem.id = ParseUtils.optString(jObject, "_id");
                categoryItem.name = ParseUtils.optString(jObject, "name");
                categoryItem.imgUrl = ParseUtils.optString(jObject, "image");
                // orderNumber falls back to -1 when nrodeorden is missing, the default passed to
                // ParseUtils.optInt; nothing is sorted here, categories keep the array order.
                categoryItem.orderNumber = ParseUtils.optInt(jObject, "nrodeorden", -1);
                categoryItem.responsysCode = ParseUtils.optString(jObject, "responsysCode");
                categoryItem.responsysEventCode = ParseUtils.optString(jObject, "responsysEventCode");

                // Subcategories are optional; a missing or null key leaves subCategoryList as the
                // CategoryItem constructor created it.
                if (!jObject.isNull("subcategorias")) {
                    JSONArray jArray = jObject.getJSONArray("subcategorias");
                    if (jArray != null) {
                        for (int j = 0; j < jArray.length(); j++) {
                            // Per-subcategory try: one bad entry is dropped while its category and
                            // the other subcategories are kept.
                            try {
                                SubCategoryItem subCategoryItem = new SubCategoryItem();
                                JSONObject jsonObjectChild = jArray.getJSONObject(j);
                                subCategoryItem.id = ParseUtils.optString(jsonObjectChild, "_id");
                                subCategoryItem.name = ParseUtils.optString(jsonObjectChild, "name");
                                subCategoryItem.imgUrl = ParseUtils.optString(jsonObjectChild, "image");
                                subCategoryItem.responsysEventCode = ParseUtils.optString(jsonObjectChild, "responsysEventCode");
                                categoryItem.subCategoryList.add(subCategoryItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Categories are added in server order; the outer try skips a whole category whose
                // element cannot be read as an object.
                categoryResponse.categoryItems.add(categoryItem);
            } catch (Exception je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Parse for sales point.
     *
     * @param salesPointResponse
     * @param jsonArray
     * @throws JSONException
     */
    private void parseSalesPoint(ResponseSalePoint salesPointResponse, JSONArray jsonArray) throws JSONException {
        JSONObject jObject = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each element becomes a SalePoint carrying partner data, an address and the
                // number of discounts at that point.
                jObject = jsonArray.getJSONObject(i);
                SalePoint salePoint = new SalePoint();
                salePoint.id = ParseUtils.optString(jObject, "_id");
                salePoint.name = ParseUtils.optString(jObject, "name");
                salePoint.partnerId = ParseUtils.optString(jObject, "partner_id");
                salePoint.partnerName = ParseUtils.optString(jObject, "partnerName");
                // domicilio is required here, unlike in parseDiscountItemById: getJSONObject
                // throws when it is missing or null, and the catch drops that sale point.
                JSONObject jObjectDirec = jObject.getJSONObject("domicilio");
                if (jObjectDirec != null) {
                    Address address = new Address();
                    address.route = ParseUtils.optString(jObjectDirec, "route");
                    address.number = ParseUtils.optString(jObjectDirec, "number");
                    address.province = ParseUtils.optString(jObjectDirec, "province");
                    address.locality = ParseUtils.optString(jObjectDirec, "locality");
                    address.all = ParseUtils.optString(jObjectDirec, "address");
                    if (!jObjectDirec.isNull("coordinates")) {
                        JSONArray jArrayCoord = jObjectDirec.getJSONArray("coordinates");
                        if (jArrayCoord != null) {
                            // Same [longitude, latitude] order as in the detail parser.
                            address.longitude = jArrayCoord.optDouble(0);
                            address.latitude = jArrayCoord.optDouble(1);
                        }
                    }
                    salePoint.address = address;
                }

                // discountQuantity defaults to 0 when count_discount is missing.
                salePoint.discountQuantity = ParseUtils.optInt(jObject, "count_discount", 0);
                salesPointResponse.salePoints.add(salePoint);
            } catch (Exception je) {
                je.printStackTrace();
            }
        }
    }

}

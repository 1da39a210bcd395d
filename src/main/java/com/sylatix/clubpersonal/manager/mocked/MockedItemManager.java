/*
 * Stands in for the discount-item and favorites endpoints. The discount list, discount-by-id and
 * categories requests always fail through onErrorRequest, while loadFavorites returns two fixed
 * items marked as favorite. Favorite state lives on the DiscountItem the caller passes in.
 * addItemToFavorites and removeItemFromFavorites set its isFavorite flag and report success with
 * an empty BaseResponse. accionInFavorites waits 300 ms and then picks one of the two from the
 * flag's value at that moment.
 */
package com.sylatix.clubpersonal.manager.mocked;

import android.content.Context;
import android.os.Handler;

import com.sylatix.clubpersonal.manager.BaseManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MockedItemManager extends BaseManager{

    private static final String  TAG= "MOCK_ITEM_MGR";

    private static MockedItemManager instance = null;

    public static synchronized MockedItemManager getInstance() {
        if (instance == null) {
            instance = new MockedItemManager();
        }
        return instance;
    }


    /**
     * The private constructor leaves getInstance as the only way to get an instance. The map
     * numbers days from Sunday as 1 to Saturday as 7, the same scheme as java.util.Calendar's
     * DAY_OF_WEEK. Its keys are uppercase and unaccented, so lookups must match that form exactly.
     */
    private MockedItemManager() {
        traslateDayMap = new HashMap<String, Integer>();
        traslateDayMap.put("DOMINGO", 1);
        traslateDayMap.put("LUNES", 2);
        traslateDayMap.put("MARTES", 3);
        traslateDayMap.put("MIERCOLES", 4);
        traslateDayMap.put("JUEVES", 5);
        traslateDayMap.put("VIERNES", 6);
        traslateDayMap.put("SABADO", 7);
    }

    /**
     * Created while getInstance constructs the singleton, so that first call needs a thread with a
     * Looper. The delayed toggle later runs on that thread.
     */
    private Handler handler = new Handler();
    private Call call;
    private Map<String, Integer> traslateDayMap;


    public void getDiscountItems(FilterOption filterOptions, final ICallback iCallback){

        ResponseDataItem mock = new ResponseDataItem();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);
    }


    public void getDiscountById(String idDiscount, final ICallback iCallback){

        ResponseDataItem mock = new ResponseDataItem();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);
    }


    /**
     * Unlike the other two failing requests, this one reports code -1 with a different message.
     */
    public void getCategories(final ICallback iCallback){

        ResponseDataItem mock = new ResponseDataItem();
        mock.code = -1;
        mock.message = "Error 1";

        iCallback.onErrorRequest(mock);
    }

    /**
     * context is not read. The list is typed as DataItem but holds DiscountItems, and both are
     * already flagged as favorite.
     */
    public void loadFavorites(Context context, final ICallback iCallback) {

        ResponseDataItem mock = new ResponseDataItem();

        List<DataItem> items = new ArrayList<DataItem>();


        DiscountItem mockItem = new DiscountItem();
        mockItem.id = "110011";
        mockItem.isFavorite = true;
        mockItem.name = "Hambuguesascon aros de cebolla y papas cheddar";
        mockItem.partnerName = "Voldeemm Beer Bar";
        mockItem.classicData = "3x2";
        mockItem.blackData = "2x1";


        DiscountItem mockItem2 = new DiscountItem();
        mockItem2.id = "220011";
        mockItem2.isFavorite = true;
        mockItem2.name = "Vinillos";
        mockItem2.partnerName = "Zivals";
        mockItem2.classicData = "3x2";
        mockItem2.blackData = "2x1";

        items.add(mockItem);
        items.add(mockItem2);



        mock.dataItems = items;

        iCallback.onSuccessRequest(mock);
    }


    /**
     * Mutates the caller's object in place before calling back, so any screen holding the same
     * item sees the new state.
     */
    public void addItemToFavorites(final DiscountItem item, final ICallback iCallback){

        item.isFavorite = true;

       BaseResponse mock = new BaseResponse();

        iCallback.onSuccessRequest(mock);

    }


    public void removeItemFromFavorites(final DiscountItem item, final ICallback iCallback){

        item.isFavorite = false;

        BaseResponse mock = new BaseResponse();

        iCallback.onSuccessRequest(mock);
    }



    /**
     * The flag is read when the runnable runs, not when this method is called. Two calls made
     * within 300 ms run in order: the second sees the first's change and reverses it.
     */
    public void accionInFavorites(final DiscountItem item, final ICallback iCallback){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (item.isFavorite) {
                    removeItemFromFavorites(item, iCallback);
                } else {
                    addItemToFavorites(item, iCallback);
                }
            }
        }, 300);
    }
}

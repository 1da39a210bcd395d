/*
 * Lists discount and partner-group items nearest to the device, paged from ItemManager. onCreate
 * builds one FilterOption tagged REQ_DISC_CLOSEST that every request reuses. updateData fetches
 * page 1 and replaces the list, while onNext, triggered by the adapter's next-page callback,
 * appends the following page. The page field holds the next page to ask for and only advances when
 * a non-empty page arrives. Taps open either a partner's item list or a discount detail, and
 * onDestroy cancels the screen's outstanding requests.
 */
package com.sylatix.clubpersonal.activity.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.OnFavoriteListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.adapter.list.DataItemPaggingAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.LocationData;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class ListClosestItemActivity extends BaseListActivity implements NavigationView.OnNavigationItemSelectedListener, OnItemClickListener,
        OnItemShareListener, OnFavoriteListener, OnNextPageListener {

    private static final String TAG = "LIST_CLOSEST_ACT";

    /**
     * Backing list for the adapter; positions reported by adapter callbacks index into it, so it
     * must match what was last passed to onRefresh.
     */
    private List<DataItem> mDataItemsList = new ArrayList<>();
    private DataItemPaggingAdapter mAdapter = null;
    private int mListType = -1;
    /**
     * Next page number to request; updateData resets it to 1 and each non-empty response
     * increments it.
     */
    private int page = 1;
    private FilterOption filterOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_items);
        ctx = this;

        try {

            if (checkPermissionChanges()) {

                Storage.getInstance().setScreen("SCREEN_CLOSEST_ITEMS");

                Toolbar toolbar = findViewById(R.id.toolbar);
                setupHeader(toolbar, R.string.list_item_closest);

                // Built once and changed by every request: page and coordinates are overwritten
                // before each call, while the tag, count, group and closest flags stay fixed.
                filterOption = new FilterOption();
                filterOption.requestCode = "REQ_DISC_CLOSEST";
                filterOption.page = page;
                filterOption.count = ConstantsUtil.PAGE_COUNT;
                filterOption.group = false;
                filterOption.closest = true;

                setupMenu();
                setupAdditionalsHeader(toolbar);
                setupLayouts();

                // Initial fetch of page 1, with the progress indicator shown.
                reloadData();
            } else {
                recreateApplication();
            }

        } catch (Throwable th) {
            Log.e(TAG, "Exception: " + th.toString());
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        // Runs before super.onDestroy so pending list and favorite requests under these tags are
        // cancelled while the activity is still alive.
        cancelAllRequest();
        super.onDestroy();
    }

    private void setupAdditionalsHeader(Toolbar toolbar) {
        // Turns the toolbar navigation icon into an up arrow whose click routes through
        // onBackPressed, which only finishes the activity.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "CLICK!!");
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.reward_icon)).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {

        try {
            Log.e(TAG, "Celda Click !  -----------");

            // Position indexes mDataItemsList; an out-of-range position throws and is silently
            // swallowed below.
            DataItem itemSelected = mDataItemsList.get(position);
            if (itemSelected != null) {
                // Partner groups open the partner item list with the whole object as an extra,
                // discounts open their detail by id, and any other DataItem subtype is ignored.
                if (itemSelected instanceof PartnerGroupItem) {
                    toPartnerItemsList((PartnerGroupItem) itemSelected);
                } else if (itemSelected instanceof DiscountItem) {
                    toItemDetail(itemSelected.id);
                }
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void onItemShare(View view, int position, Bitmap shareImage) {

        try {
            Log.e(TAG, "Cell to Share !  -----------");

            DataItem itemSelected = mDataItemsList.get(position);
            if (itemSelected != null) {
                // Shares with the fixed label "lista" and the bitmap handed over by the adapter
                // callback.
                shareDiscountItem(itemSelected, shareImage, "lista");
            }

        } catch (Throwable th) {
        }
    }

    @Override
    public void onFavoriteAction(View view, int position) {
        try {

            // The cast assumes a DiscountItem; a PartnerGroupItem at this position throws
            // ClassCastException, which the catch swallows, so nothing happens.
            DiscountItem selectedItem = (DiscountItem) mDataItemsList.get(position);
            if (selectedItem != null) {
                onFavoriteActionError(mRecyclerView, selectedItem);
            }

        } catch (Throwable th) {
        }
    }

    /**
     * SE LLAMA AL LLEGAR A LA JOR ITEM AL SERVICIO DE SIGUIENTE PAGINA
     */
    @Override
    public void onNext() {

        try {
            Log.e(TAG, "onNext !!!!!   page: " + page);

            // Coordinates are copied only when the application holds both latitude and longitude;
            // otherwise the filter keeps whatever it held from the previous request.
            LocationData locationObject = ((AppPersonal) getApplication()).getLocationData();
            if (locationObject != null && locationObject.latitude != null && locationObject.longitude != null) {
                filterOption.latitude = locationObject.latitude;
                filterOption.longitude = locationObject.longitude;
            }

            filterOption.page = page;
            // Cancelling under the same tag that filterOption carries targets the previous list
            // request from this screen, whether it was a first-page or a next-page call.
            ItemManager.getInstance().cancelRequest("REQ_DISC_CLOSEST");
            ItemManager.getInstance().getDiscountItems(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        ResponseDataItem responseDataItems = (ResponseDataItem) response;
                        Log.e(TAG, "onNext  items size: !!!!! " + responseDataItems.dataItems.size());
                        // An empty page means the end was reached: the adapter stops requesting
                        // more, is refreshed with the unchanged list, and page is not advanced.
                        if (responseDataItems.dataItems.isEmpty()) {
                            mAdapter.setThereAreMoreItems(false);
                            mAdapter.onRefresh(mDataItemsList);
                        } else {
                            mDataItemsList.addAll(responseDataItems.dataItems);
                            // A short page is taken as the last one. For example, if PAGE_COUNT
                            // were 20, a response of 20 items leaves more-items on and moves page
                            // from 2 to 3, while 7 items are appended and turn it off.
                            if (responseDataItems.dataItems.size() < ConstantsUtil.PAGE_COUNT) {
                                mAdapter.setThereAreMoreItems(false);
                            }
                            mAdapter.onRefresh(mDataItemsList);
                            page += 1;
                        }
                    } catch (Throwable th) {
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse responseError) {
                    try {
                        showProgress(false);
                        showError(mAllDataView, responseError);
                    } catch (Throwable th) {
                    }
                }
            });
        } catch (Throwable th) {
        }
    }

    /**
     * Created lazily once and reused; the activity registers itself for clicks, shares, favorites
     * and next-page requests, so the callbacks above all come from this adapter.
     */
    @Override
    protected RecyclerView.Adapter getAdapter() {

        if (mAdapter == null) {
            mAdapter = new DataItemPaggingAdapter(
                    Glide.with(this));

            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemShareListener(this);
            mAdapter.setmOnItemFavoriteListener(this);
            mAdapter.setOnNextPageListener(this);
        }
        return mAdapter;
    }

    @Override
    protected void reloadData() {
        try {
            showProgress(true);
            updateData();

        } catch (Throwable th) {
        }
    }

    /**
     * Refresh path: pending requests are cancelled and no progress overlay is shown; the callbacks
     * end the refresh indicator via onEndedRefresh.
     */
    @Override
    protected void onRefreshData() {
        try {
            cancelAllRequest();
            showProgress(false);
            updateData();

        } catch (Throwable th) {
        }
    }

    /**
     * SE LLAMA AL ABRIR EL ACTIVITY Y CADA VEZ QUE SE HACE PULL TO REFRESH
     */
    private void updateData() {
        try {
            // Restarting at page 1 discards pagination; on success the list is replaced rather
            // than appended to.
            page = 1;
            Log.e(TAG, "FirstCall service !!!!! page:  " + page);

            LocationData locationObject = ((AppPersonal) getApplication()).getLocationData();
            if (locationObject != null && locationObject.latitude != null && locationObject.longitude != null) {
                filterOption.latitude = locationObject.latitude;
                filterOption.longitude = locationObject.longitude;
            }

            filterOption.page = page;
            ItemManager.getInstance().cancelRequest("REQ_DISC_CLOSEST");
            ItemManager.getInstance().getDiscountItems(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        ResponseDataItem responseDataItems = (ResponseDataItem) response;
                        Log.e(TAG, "FirstCall service  items size: !!!!! " + responseDataItems.dataItems.size());
                        if (responseDataItems.dataItems.isEmpty()) {
                            Log.e(TAG, "empty List");
                            showEmptyListLayout();
                        } else {
                            showDataListLayout();
                            // The response list itself becomes the backing list, so later onNext
                            // calls append into that same object.
                            mDataItemsList = responseDataItems.dataItems;
                            page += 1;
                            // Unlike onNext, this path also re-enables more-items when a full page
                            // arrives, undoing an earlier end-of-list state.
                            if (responseDataItems.dataItems.size() < ConstantsUtil.PAGE_COUNT) {
                                mAdapter.setThereAreMoreItems(false);
                            } else {
                                mAdapter.setThereAreMoreItems(true);
                            }
                            mAdapter.onRefresh(mDataItemsList);
                        }

                        // Runs after both empty and non-empty results, so the refresh indicator
                        // stops either way.
                        onEndedRefresh();
                    } catch (Throwable th) {
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse responseError) {
                    try {
                        showProgress(false);
                        onEndedRefresh();
                        showError(mAllDataView, responseError);
                        // On failure the empty layout replaces whatever list was shown, though
                        // mDataItemsList keeps its old contents.
                        showEmptyListLayout();
                    } catch (Throwable th) {
                    }
                }
            });
        } catch (Throwable th) {
        }
    }

    /**
     * Method to cancel all request of manager
     */
    private void cancelAllRequest() {

        Log.e(TAG, "cancelAllRequest");
        //ITEMs
        ItemManager.getInstance().cancelRequest("REQ_DISC_CLOSEST");
        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");

        showProgress(false);
    }

    /**
     * @param idDataItem id del item seleccionado para ir a su detalle
     */
    private void toItemDetail(String idDataItem) {
        try {
            Intent intent = new Intent(this, DiscountItemDetailActivity.class);
            intent.putExtra("ITEM_ID", idDataItem);
            startActivity(intent);
        } catch (Throwable th) {
        }
    }

    /**
     * @param partnerGroupItem partner group cuyos items se listan
     */
    public void toPartnerItemsList(PartnerGroupItem partnerGroupItem) {
        try {
            Intent intent = new Intent(this, ListPartnerItemsActivity.class);
            intent.putExtra("ITEM_DATA", partnerGroupItem);
            startActivity(intent);
        } catch (Throwable th) {
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Accepts every navigation selection without acting on it.
        return true;
    }
}

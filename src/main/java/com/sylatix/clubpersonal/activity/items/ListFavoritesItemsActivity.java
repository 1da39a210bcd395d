/*
 * Shows the user's favorite discount items in pages and lets them remove favorites. Nothing is
 * fetched in onCreate: onResume calls reloadData each time the screen becomes visible. updateData
 * then refetches page 1 into mFavoriteList, while onNext appends later pages. Removing a favorite
 * goes through a confirmation alert, a request to ItemManager and, on success, a full refetch of
 * page 1. An explore button opens ExploreActivity.
 */
package com.sylatix.clubpersonal.activity.items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.activity.explore.ExploreActivity;
import com.sylatix.clubpersonal.adapter.OnFavoriteListListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.adapter.list.DataItemPaggingFavoritesAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterBaseOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class ListFavoritesItemsActivity extends BaseListActivity implements OnItemClickListener, OnItemShareListener, OnFavoriteListListener,
        OnNextPageListener, NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "LIST_FAV_ACT";

    /**
     * Backing list for the adapter; positions from adapter callbacks index into it.
     */
    private List<DataItem> mFavoriteList = new ArrayList<>();
    private DataItemPaggingFavoritesAdapter mAdapter = null;
    private View mButtonExplore;
    /**
     * Next page to request; updateData sets it to 2 after a non-empty first page, and onNext
     * advances it after each further non-empty page.
     */
    private int page = 1;

    private FilterBaseOption filterOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_favorites);
        ctx = this;

        try {

            if (checkPermissionChanges()) {

                Storage.getInstance().setScreen("SCREEN_FAVORITES_ITEMS");

                Toolbar toolbar = findViewById(R.id.toolbar);
                setupHeader(toolbar, R.string.nav_menu_my_favorites);
                setupMenu();

                mButtonExplore = findViewById(R.id.button_explore);
                mButtonExplore.setOnClickListener(this);

                // Only count is set here; page is written before each request, and no other filter
                // field is touched by this activity.
                filterOption = new FilterBaseOption();
                filterOption.count = ConstantsUtil.PAGE_COUNT;

                setupLayouts();
                setupFonts();

            } else {
                recreateApplication();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Reloading here rather than in onCreate refetches page 1, with progress shown, on first
        // display and on every return to this screen.
        super.onResume();
        Log.e(TAG, "onResume....");
        reloadData();
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        // Pending favorite add and remove requests are cancelled before the activity is torn down.
        cancelAllRequest();
        super.onDestroy();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {

        if (mAdapter == null) {
            mAdapter = new DataItemPaggingFavoritesAdapter(
                    Glide.with(this));

            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemShareListener(this);
            mAdapter.setOnItemFavoriteListListener(this);
            mAdapter.setOnNextPageListener(this);
        }
        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; this class adds handling only for button_explore.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_explore:
                toExplore();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        try {
            Log.e(TAG, "Celda Click !  -----------");

            // No null or range check: a missing item or bad position throws and is swallowed.
            DataItem itemSelected = mFavoriteList.get(position);
            toItemDetail(itemSelected.id);
        } catch (Throwable th) {
        }
    }

    @Override
    public void onItemShare(View view, int position, Bitmap shareImage) {

        try {
            Log.e(TAG, "Cell to Share !  -----------");

            DataItem itemSelected = mFavoriteList.get(position);
            if (itemSelected != null) {
                shareDiscountItem(itemSelected, shareImage, "lista");
            }

        } catch (Throwable th) {
        }
    }

    @Override
    public void onFavoriteAction(final View cell, final ImageView favoriteImg, final int position, final AlertCallback callback) {
        Log.e(TAG, "Cell favorite action !  -----------");

        // The cast assumes every favorites entry is a DiscountItem; the final copies let the alert
        // and request callbacks below use it.
        final DiscountItem itemSelected = (DiscountItem) mFavoriteList.get(position);
        // Only items flagged as favorite react; for any other item neither the alert nor the
        // adapter callback runs.
        if (itemSelected.isFavorite) {

            // Cancel restores the filled icon and calls the adapter's callback without sending any
            // request.
            showWarnAlert(R.string.favorite_title, R.string.favorite_remove, R.string.option_cancel, new AlertCallback() {
                @Override
                public void onCallBack() {
                    Log.e(TAG, "CANCEL");
                    favoriteImg.setImageResource(R.drawable.ic_favorite_on);
                    callback.onCallBack();
                }
            }, R.string.option_accept, new AlertCallback() {
                @Override
                public void onCallBack() {

                    Log.e(TAG, "remove from favorite!!!!!!!");
                    // The cell view is shown with a loading icon while the removal request runs,
                    // and hidden again on either outcome.
                    cell.setVisibility(View.VISIBLE);
                    favoriteImg.setImageResource(R.drawable.ic_favorite_loading);
                    ItemManager.getInstance().accionInFavorites(itemSelected, new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse response) {
                            cell.setVisibility(View.GONE);
                            callback.onCallBack();
                            // Refetches page 1, so the removed item disappears and pagination
                            // restarts.
                            updateData();
                        }

                        @Override
                        public void onErrorRequest(BaseResponse responseError) {
                            Log.e(TAG, "Error in favorites accion");
                            // The loading overlay is hidden and the filled icon restored on error;
                            // onFavoriteActionError gets mButtonExplore as its view.
                            cell.setVisibility(View.GONE);
                            favoriteImg.setImageResource(R.drawable.ic_favorite_on);
                            callback.onCallBack();
                            onFavoriteActionError(mButtonExplore, itemSelected);
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens ExploreActivity on top of this screen without finishing it.
     */
    private void toExplore() {
        Intent intent = new Intent(this, ExploreActivity.class);
        startActivity(intent);
    }

    /**
     * SE LLAMA AL LLEGAR A LA JOR ITEM AL SERVICIO DE SIGUIENTE PAGINA
     */
    @Override
    public void onNext() {

        try {
            Log.e(TAG, "onNext !!!!!   page: " + page);

            filterOption.page = page;
            ItemManager.getInstance().cancelRequest("REQ_DISC_CLOSEST");
            ItemManager.getInstance().getFavoriteItems(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        ResponseDataItem dataObject = (ResponseDataItem) response;
                        Log.e(TAG, "onNext  items size: !!!!! " + dataObject.dataItems.size());
                        // An empty page ends paging: more-items is turned off, the list is redrawn
                        // unchanged and page is left as is.
                        if (dataObject.dataItems.isEmpty()) {
                            mAdapter.setThereAreMoreItems(false);
                            mAdapter.onRefresh(mFavoriteList);
                        } else {
                            mFavoriteList.addAll(dataObject.dataItems);
                            // A page shorter than PAGE_COUNT is taken as the last; for example,
                            // with PAGE_COUNT 10, 4 items are appended, more-items goes off and
                            // page still advances, say from 2 to 3.
                            if (dataObject.dataItems.size() < ConstantsUtil.PAGE_COUNT) {
                                mAdapter.setThereAreMoreItems(false);
                            }
                            mAdapter.onRefresh(mFavoriteList);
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

    @Override
    protected void reloadData() {
        try {
            showProgress(true);
            updateData();

        } catch (Throwable th) {
        }
    }

    /**
     * Pull-to-refresh path: cancels pending favorite requests and reloads page 1 without the
     * progress overlay.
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
     * Finishes with RESULT_OK and an empty Intent for whatever started this activity for a result.
     */
    private void toBack() {
        Log.e(TAG, "Explore onClick!!!!");
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * SE LLAMA AL ABRIR EL ACTIVITY Y CADA VEZ QUE SE HACE PULL TO REFRESH
     */
    private void updateData() {
        try {
            page = 1;
            Log.e(TAG, "FirstCall service !!!!! page:  " + page);

            filterOption.page = page;
            // Unlike onNext, no pending request is cancelled before this first-page call.
            ItemManager.getInstance().getFavoriteItems(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {

                    showProgress(false);
                    ResponseDataItem dataObject = (ResponseDataItem) response;
                    Log.e(TAG, "FirstCall service  items size: !!!!! " + dataObject.dataItems.size());
                    if (dataObject.dataItems.isEmpty()) {
                        showEmptyListLayout();
                    } else {
                        showDataListLayout();
                        // The response list becomes the backing list, so later onNext pages append
                        // into it.
                        mFavoriteList = dataObject.dataItems;
                        // Equivalent to page + 1, since page was just reset to 1.
                        page = 2;
                        // A full first page re-enables more-items, clearing an end-of-list state
                        // from an earlier load; a short one disables it.
                        if (dataObject.dataItems.size() < ConstantsUtil.PAGE_COUNT) {
                            mAdapter.setThereAreMoreItems(false);
                        } else {
                            mAdapter.setThereAreMoreItems(true);
                        }
                        mAdapter.onRefresh(mFavoriteList);
                    }

                    // Runs for empty and non-empty results alike, so the refresh indicator always
                    // stops.
                    onEndedRefresh();
                }

                @Override
                public void onErrorRequest(BaseResponse responseError) {
                    try {
                        showProgress(false);
                        onEndedRefresh();
                        showError(mAllDataView, responseError);
                        // Errors show the message and switch to the empty layout, leaving
                        // mFavoriteList as it was.
                        showEmptyListLayout();
                    } catch (Throwable th) {
                    }
                }
            });
        } catch (Throwable th) {
        }
    }

    /**
     * Method to cancel all request of mManager
     */
    private void cancelAllRequest() {
        // Cancels only the favorite add and remove tags; a running list request is left alone.
        Log.e(TAG, "cancelAllRequest");

        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
        showProgress(false);
    }

    /**
     * @param idDataItem id del item seleccionado para ir a su detalle
     */
    public void toItemDetail(String idDataItem) {
        try {
            Log.e(TAG, "toItemDetail *****************************");
            Intent intent = new Intent(this, DiscountItemDetailActivity.class);
            intent.putExtra("ITEM_ID", idDataItem);
            startActivity(intent);
        } catch (Throwable th) {
        }
    }

    /**
     * Apply fonts using text view
     */
    private void setupFonts() {
        ((TextView) findViewById(R.id.empty_data_title)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) findViewById(R.id.empty_data_detail)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) findViewById(R.id.button_explore_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Accepts every navigation selection without handling it.
        return true;
    }
}

/*
 * Lists the discount items offered at one sale point, fetched in pages. onCreate needs both the
 * sale point id and name extras. It titles the toolbar with the name and builds a filter keyed on
 * the id. updateData then loads page 1 and replaces the list, while onNext, called by the adapter,
 * appends later pages. Both paths share the page counter, the filter and the item list, and each
 * cancels the pending REQ_DISC_FOR_SALE_POINT request before sending its own.
 */
package com.sylatix.clubpersonal.activity.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.adapter.list.DataItemPaggingAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ListSalePointItemsActivity extends BaseListActivity implements OnItemClickListener, OnItemShareListener, OnNextPageListener {

    private static final String TAG = "SALEPOINT_ITEMS_ACT";

    /**
     * Built fresh in onCreate on each run; afterwards only its page field changes, copied from
     * page before every request.
     */
    private FilterOption filterOption;
    private String mSalePointId;
    private String mSalePointName;

    /**
     * Items shown so far, indexed by adapter position in the click and share handlers; updateData
     * swaps in the first page's list, and onNext appends to it.
     */
    private List<DataItem> mDataItemsList = new ArrayList<DataItem>();
    private DataItemPaggingAdapter mAdapter = null;
    /**
     * Next page to request: 1 after a reset, 2 after a successful first load, and one more after
     * each non-empty onNext response.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_salepoint_items);
        ctx = this;

        // Any exception thrown during setup is swallowed, leaving the screen partly built with no
        // message.
        try {
            if(checkPermissionChanges()) {

                Storage.getInstance().setScreen("SCREEN_SALE_POINT_ITEMS");

                Toolbar toolbar = findViewById(R.id.toolbar);

                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {

                    mSalePointId = bundle.getString("SALE_POINT_ID");
                    mSalePointName = bundle.getString("SALE_POINT_NAME");
                    // Both extras must be present; if either is missing, the toolbar gets no title
                    // and nothing is fetched.
                    if (mSalePointId != null && mSalePointName != null) {

                        setupToolbar(toolbar, mSalePointName);

                        // The request code set here is the same one that updateData, onNext and
                        // cancelAllRequest cancel.
                        filterOption = new FilterOption();
                        filterOption.requestCode = "REQ_DISC_FOR_SALE_POINT";
                        filterOption.salePointId = mSalePointId;
                        filterOption.page = page;
                        // The checks in updateData and onNext use the same page size and treat a
                        // short page as the last one.
                        filterOption.count = ConstantsUtil.PAGE_COUNT;
                        filterOption.group = false;

                        setupLayouts();

                        reloadData();
                    }
                }
            } else {
                recreateApplication();
            }
        }catch (Throwable ignored) { }
    }



    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        finish();
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        cancelAllRequest();
        super.onDestroy();
    }


    @Override
    public void onItemClick(View view, int position) {
        try {
            Log.e(TAG, "Celda Click !  -----------");
            // A position outside the list throws, and the catch drops the click silently.
            DataItem dataItem = mDataItemsList.get(position);
            if (dataItem != null) {
                toItemDetail(dataItem.id);
            }

        }catch (Throwable ignored) {
        }
    }


    @Override
    public void onItemShare(View view, int position, Bitmap imageView) {

        try {
            Log.e(TAG, "Cell to Share !  -----------");
            DataItem dataItem = mDataItemsList.get(position);
            if (dataItem != null) {
                shareDiscountItem(dataItem, imageView, "lista");
            }
        }catch (Throwable ignored) {
        }

    }




    @Override
    public void onNext() {
        try {
            // Copies the next unfetched page into the filter, for example 2 right after the first
            // load.
            filterOption.page = page;
            ItemManager.getInstance().cancelRequest("REQ_DISC_FOR_SALE_POINT");
            ItemManager.getInstance().getDiscountItems(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        showProgress(false);
                        ResponseDataItem response = (ResponseDataItem)baseResponse;

                        Log.e(TAG, "onNext  items size: !!!!! " + response.dataItems.size());
                        // An empty page stops paging and redraws the unchanged list, and page
                        // stays where it was.
                        if (response.dataItems.isEmpty()) {
                            mAdapter.setThereAreMoreItems(false);
                            mAdapter.onRefresh(mDataItemsList);
                        } else {

                            mDataItemsList.addAll(response.dataItems);
                            // With a page size of 20, a 12-item page marks the end. A full 20-item
                            // page leaves the flag as it was.
                            if(response.dataItems.size() < ConstantsUtil.PAGE_COUNT)
                                mAdapter.setThereAreMoreItems(false);

                            mAdapter.onRefresh(mDataItemsList);
                            // Advanced only after items arrive, so a failed or empty fetch never
                            // skips a page.
                            page++;
                        }

                    } catch (Throwable ignored) { }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        // The list and page are left alone on error, so the next onNext retries
                        // the same page.
                        showProgress(false);
                        showError(mAllDataView, response);
                    } catch (Throwable ignored) { }
                }
            });
        } catch (Throwable ignored) { }

    }


    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Created once and reused; the callbacks call mAdapter without a null check, relying on it
        // existing by then.
        if (mAdapter == null) {
            mAdapter = new DataItemPaggingAdapter(Glide.with(this));
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemShareListener(this);
            mAdapter.setOnNextPageListener(this);
        }
        return mAdapter;
    }

    @Override
    protected void reloadData() {
        // The first load shows the progress indicator, while onRefreshData cancels pending
        // requests and hides it before fetching.
        showProgress(true);
        updateData();

    }


    @Override
    protected void onRefreshData() {
        cancelAllRequest();
        showProgress(false);
        updateData();
    }


    private void updateData() {

        try {
            // A reload always restarts at page 1, whatever page onNext had reached.
            page = 1;
            filterOption.page = page;
            Log.e(TAG, "FirstCall service !!!!! page:  " + page);

            ItemManager.getInstance().cancelRequest("REQ_DISC_FOR_SALE_POINT");
            ItemManager.getInstance().getDiscountItems(filterOption, new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        showProgress(false);
                        ResponseDataItem response = (ResponseDataItem)baseResponse;

                        Log.e(TAG, "FirstCall service  items size: !!!!! " + response.dataItems.size());
                        if (response.dataItems.isEmpty()) {
                            Log.e(TAG, "empty List");
                            showEmptyListLayout();
                        } else {

                            showDataListLayout();

                            // The reference now points at the response's own list, which onNext
                            // later appends to.
                            mDataItemsList = response.dataItems;
                            page++;

                            // Sets the flag both ways, so a reload can turn paging back on after
                            // an earlier end.
                            if(response.dataItems.size() < ConstantsUtil.PAGE_COUNT)
                                mAdapter.setThereAreMoreItems(false);
                            else
                                mAdapter.setThereAreMoreItems(true);

                            mAdapter.onRefresh(mDataItemsList);
                        }

                        onEndedRefresh();
                    } catch (Throwable ignored) { }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        showError(mAllDataView, response);
                        // After a failed first load the empty layout replaces any items shown
                        // before.
                        showEmptyListLayout();
                        onEndedRefresh();
                    } catch (Throwable ignored) { }
                }
            });
        } catch (Throwable ignored) { }
    }


    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        ItemManager.getInstance().cancelRequest("REQ_DISC_FOR_SALE_POINT");
        showProgress(false);
    }


    /**
     * Only the item id is passed on, under ITEM_ID.
     */
    private void toItemDetail(String itemId) {
        try {
            Intent intent = new Intent(this, DiscountItemDetailActivity.class);
            intent.putExtra("ITEM_ID", itemId);
            startActivity(intent);

        } catch (Throwable ignored) { }
    }


}

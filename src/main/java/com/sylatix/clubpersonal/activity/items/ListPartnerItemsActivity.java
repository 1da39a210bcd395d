/*
 * Shows the discount items of one partner group as a paged list. onCreate reads the group, and
 * optionally a ready-made filter, from the intent extras, then reloadData or onRefreshData calls
 * updateData, which fetches page 1 and replaces the list. The adapter calls onNext to append later
 * pages. Both fetch paths share the page counter, the filter and the item list, and each first
 * cancels any pending REQ_DISC_FOR_PARTNER request. Click and share handlers look items up in the
 * same list by adapter position.
 */
package com.sylatix.clubpersonal.activity.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ListPartnerItemsActivity extends BaseListActivity implements OnItemClickListener, OnItemShareListener, OnNextPageListener {

    private static final String TAG = "PARTNER_ITEMS_ACT";

    private TextView mHeader;

    /**
     * Comes from the FILTER_OPTIONS extra when the caller supplies one, otherwise it is built in
     * onCreate; its page field is overwritten from page before every request.
     */
    private FilterOption filterOption;
    private PartnerGroupItem mPartnerGroupItem;

    /**
     * Holds every item shown so far: updateData replaces it with the first page's list, and onNext
     * appends to that list.
     */
    private List<DataItem> mDataItemsList = new ArrayList<DataItem>();
    private DataItemPaggingAdapter mAdapter = null;
    /**
     * Number of the next page to request. updateData resets it to 1, and each non-empty response
     * advances it by one, so it reads 2 after the first load.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_partner_items);
        ctx = this;
        // Any exception during setup is swallowed, so a failure here leaves the screen partly
        // built with nothing loaded and no message.
        try {
            // When this check fails, no layout is set up and nothing is fetched; the app is
            // recreated instead.
            if(checkPermissionChanges()) {

                Storage.getInstance().setScreen("SCREEN_PARTNER_ITEMS");

                mHeader = (TextView) findViewById(R.id.header_text);

                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {

                    mPartnerGroupItem = (PartnerGroupItem) bundle.getSerializable("ITEM_DATA");
                    // Without a group in the extras, the header stays empty and no data is
                    // requested.
                    if (mPartnerGroupItem != null) {

                        mHeader.setText(mPartnerGroupItem.name);

                        // A filter passed by the caller is used unchanged apart from its page
                        // field, so its own partner, request code and count take the place of the
                        // defaults below.
                        filterOption = (FilterOption)bundle.getSerializable("FILTER_OPTIONS");
                        if(filterOption == null) {
                            filterOption = new FilterOption();
                            filterOption.partnerId = mPartnerGroupItem.id;
                            filterOption.requestCode = "REQ_DISC_FOR_PARTNER";
                            filterOption.page = page;
                            // The page size is also what the short-page checks in updateData and
                            // onNext compare against.
                            filterOption.count = ConstantsUtil.PAGE_COUNT;
                            filterOption.group = false;
                        }

                        setupLayouts();

                        reloadData();
                    }
                }
            } else {
                recreateApplication();
            }
        }catch (Throwable ignored) {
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
        cancelAllRequest();
        super.onDestroy();
    }


    @Override
    public void onItemClick(View view, int position) {

        try {
            Log.e(TAG, "Celda Click !  -----------");
            // An out-of-range position throws here, and the catch ignores the click silently.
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
            // page already points at the next unfetched page, for example 2 right after the first
            // load.
            filterOption.page = page;
            ItemManager.getInstance().cancelRequest("REQ_DISC_FOR_PARTNER");
            ItemManager.getInstance().getDiscountItems(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        showProgress(false);
                        ResponseDataItem response = (ResponseDataItem)baseResponse;

                        Log.e(TAG, "onNext  items size: !!!!! " + response.dataItems.size());
                        // An empty page ends paging: the adapter stops asking for more and redraws
                        // the current list, and page is not advanced.
                        if (response.dataItems.isEmpty()) {
                            mAdapter.setThereAreMoreItems(false);
                            mAdapter.onRefresh(mDataItemsList);
                        } else {

                            mDataItemsList.addAll(response.dataItems);
                            // A page shorter than the page size is the last one. A full page
                            // leaves the adapter's flag as it was. With a page size of 20, a
                            // 20-item page keeps paging and a 7-item page stops it.
                            if(response.dataItems.size() < ConstantsUtil.PAGE_COUNT)
                                mAdapter.setThereAreMoreItems(false);

                            mAdapter.onRefresh(mDataItemsList);
                            // Advanced only after items arrive, so an empty or failed fetch never
                            // skips a page.
                            page++;
                        }

                    } catch (Throwable ignored) { }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        // On error the list and page stay unchanged, so the next onNext call asks
                        // for the same page again.
                        showProgress(false);
                        showError(mAllDataView, response);
                    } catch (Throwable ignored) { }
                }
            });
        } catch (Throwable ignored) { }

    }



    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Built once and reused. The response callbacks use mAdapter without a null check, so it
        // must already exist through this method when a response is handled.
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
            // Every full reload restarts at page 1, however far onNext had got.
            page = 1;
            filterOption.page = page;
            Log.e(TAG, "FirstCall service !!!!! page:  " + page);
            ItemManager.getInstance().cancelRequest("REQ_DISC_FOR_PARTNER");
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

                            // The reference is replaced by the response's own list, and later
                            // onNext calls append to it.
                            mDataItemsList = response.dataItems;
                            page++;

                            // Unlike onNext, this sets the flag both ways, so a reload turns
                            // paging back on after an earlier load had ended it.
                            if(response.dataItems.size() < ConstantsUtil.PAGE_COUNT)
                                mAdapter.setThereAreMoreItems(false);
                            else
                                mAdapter.setThereAreMoreItems(true);

                            mAdapter.onRefresh(mDataItemsList);
                        }

                        // Runs after both branches of a successful response, and from
                        // onErrorRequest.
                        onEndedRefresh();

                    } catch (Throwable ignored) { }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        showError(mAllDataView, response);
                        // A failed first load shows the empty layout after the error, even if an
                        // earlier load had shown items.
                        showEmptyListLayout();
                        onEndedRefresh();
                    } catch (Throwable ignored) { }
                }
            });
        } catch (Throwable ignored) { }
    }



    private void cancelAllRequest() {
        ItemManager.getInstance().cancelRequest("REQ_DISC_FOR_PARTNER");
        showProgress(false);
    }


    /**
     * The detail screen receives only the item id, under ITEM_ID.
     */
    private void toItemDetail(String itemId) {
        try {
            Intent intent = new Intent(this, DiscountItemDetailActivity.class);
            intent.putExtra("ITEM_ID", itemId);
            startActivity(intent);

        } catch (Throwable ignored) { }
    }



}

/*
 * Shows paged discount search results for the text passed in the SEARCH_TXT extra, and routes the
 * list adapter's click, share, favorite and next-page callbacks back to this activity. onCreate
 * builds one FilterOption that every later request reuses. searchData resets it to page 1 and
 * replaces the list, while onNext asks for the current page and appends to the list. Each fetch
 * first cancels any pending REQ_DISC_SEARCH request through ItemManager. A page shorter than
 * ConstantsUtil.MAX_SEARCH_ITEMS tells the adapter there are no more items.
 */
package com.sylatix.clubpersonal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.adapter.OnFavoriteListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.adapter.list.DataItemPaggingAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseListActivity implements OnItemClickListener, OnItemShareListener, OnFavoriteListener, OnNextPageListener {

    private static final String TAG = "SEARCH_ACT";
    private TextView mSearchTxtView;
    private String mSearchTxt;

    private DataItemPaggingAdapter mAdapter = null;
    private List<DataItem> mDataItemsList = new ArrayList<>();

    private FilterOption filterOption;
    /**
     * The next page number to request; searchData resets it to 1, and each successful fetch that
     * returns items moves it up by one.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ctx = this;
        try {
            // When checkPermissionChanges returns false, none of the screen is set up and
            // recreateApplication runs instead.
            if(checkPermissionChanges()){
                Storage.getInstance().setScreen("SCREEN_SEARCH");

                findViewById(R.id.back_arrow).setOnClickListener(this);
                mSearchTxtView = (TextView) findViewById(R.id.search_txt);

                Bundle bundle = this.getIntent().getExtras();
                // filterOption is built only when the SEARCH_TXT extra is present; without it, no
                // search starts, but the fonts are still applied.
                if (bundle != null) {
                    mSearchTxt = bundle.getString("SEARCH_TXT");
                    if(mSearchTxt != null){
                        Log.e(TAG, "Search Txt: " + mSearchTxt);

                        mSearchTxtView.setText(mSearchTxt);
                        // This single FilterOption lives as long as the activity; searchData and
                        // onNext change only its page before sending it.
                        filterOption = new FilterOption();
                        filterOption.requestCode = "REQ_DISC_SEARCH";
                        filterOption.text = this.mSearchTxt;
                        filterOption.page = this.page;
                        filterOption.count = ConstantsUtil.MAX_SEARCH_ITEMS;
                        filterOption.group = false;

                        setupLayouts();
                        reloadData();
                    }
                }
                setupFonts();
            }else{
                recreateApplication();
            }
        } catch (Throwable t) {}
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass method.
        Log.e(TAG, "onBackPressed!!");
        finish();
    }

    @Override
    public void onDestroy(){
        Log.e(TAG, "onDestroy!!");
        // Cancels the search and both favorite requests before the activity is torn down.
        cancelAllRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_arrow :
            {
                finish();
            }
            break;
        }

    }

    @Override
    public void onItemClick(View v, int position) {
        try {
            Log.e(TAG, "Celda Click !  -----------");
            // position indexes mDataItemsList, which must be the same list last handed to the
            // adapter through onRefresh.
            DataItem dataItem = mDataItemsList.get(position);
            if (dataItem != null) {
                toItemDetail(dataItem.id);
            }
        } catch (Throwable t) {}
    }

    @Override
    public void onItemShare(View v, int position, Bitmap itemImage) {
        try {
            Log.e(TAG, "Cell to Share !  -----------");
            DataItem dataItem = mDataItemsList.get(position);
            if (dataItem != null) {
                shareDiscountItem(dataItem, itemImage, "lista");
            }
        } catch (Throwable t) {}
    }

    @Override
    public void onFavoriteAction(View v, int position) {
        try {
            Log.e(TAG, "Favorite action error!  -----------");
            // Assumes every entry is a DiscountItem; any other type makes the cast throw, and the
            // catch swallows it.
            DiscountItem discountItem = (DiscountItem) mDataItemsList.get(position);
            if (discountItem != null) {
                onFavoriteActionError(mRecyclerView, discountItem);
            }
        } catch (Throwable t) {}
    }

    @Override
    public void onNext() {
        try {
            // Cancels any pending search, then sends the current page; after a first page the
            // value is 2, and a successful fetch moves it to 3.
            ItemManager.getInstance().cancelRequest("REQ_DISC_SEARCH");
            filterOption.page = this.page;
            ItemManager.getInstance().getDiscountItems(this.filterOption,new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        SearchActivity.this.showProgress(false);
                        ResponseDataItem responseItem = (ResponseDataItem) response;
                        Log.e(TAG, "onNext  items size: !!!!! " + responseItem.dataItems.size());
                        // An empty page ends paging and re-renders the unchanged list.
                        if(responseItem.dataItems.isEmpty()){
                            mAdapter.setThereAreMoreItems(false);
                            mAdapter.onRefresh(mDataItemsList);
                        }else{
                            mDataItemsList.addAll(responseItem.dataItems);
                            // A short page is treated as the last one, so the adapter stops asking
                            // for more, though page still advances.
                            if(responseItem.dataItems.size() < ConstantsUtil.MAX_SEARCH_ITEMS) {
                                mAdapter.setThereAreMoreItems(false);
                            }
                            mAdapter.onRefresh(mDataItemsList);
                            SearchActivity.this.page++;
                        }
                    } catch (Throwable t) {}
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        // On error, page is not advanced, so the next onNext call asks for the
                        // same page again.
                        SearchActivity.this.showProgress(false);
                        SearchActivity.this.showError(mAllDataView, errorResponse);
                    } catch (Throwable t) {}
                }
            });
        }catch (Throwable t) {}
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (mAdapter == null) {
            // Created once and then reused; Glide.with(this) ties image loading to this activity's
            // lifecycle.
            mAdapter = new DataItemPaggingAdapter(Glide.with(this));
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnItemShareListener(this);
            mAdapter.setmOnItemFavoriteListener(this);
            mAdapter.setOnNextPageListener(this);
        }
        return mAdapter;
    }

    @Override
    protected void reloadData() {
        // Unlike onRefreshData, which first cancels all requests and keeps progress hidden, this
        // path shows the progress indicator before searching.
        this.showProgress(true);
        searchData();
    }

    @Override
    protected void onRefreshData() {
        cancelAllRequest();
        showProgress(false);
        searchData();
    }

    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        ItemManager.getInstance().cancelRequest("REQ_DISC_SEARCH");
        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
        showProgress(false);
    }

    private void searchData() {
        try {
            // Both the field and the filter are reset, so a new search always starts from the
            // first page.
            page = 1;
            filterOption.page = 1;
            ItemManager.getInstance().cancelRequest("REQ_DISC_SEARCH");
            ItemManager.getInstance().getDiscountItems(this.filterOption,new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        SearchActivity.this.showProgress(false);
                        ResponseDataItem responseItem = (ResponseDataItem) response;
                        Log.e(TAG, "FirstCall service  items size: !!!!! " + responseItem.dataItems.size());
                        // On an empty first page, only the empty layout is shown; the adapter and
                        // mDataItemsList keep their previous contents.
                        if (responseItem.dataItems.isEmpty()){
                            SearchActivity.this.showEmptyListLayout();
                        }else{
                            SearchActivity.this.showDataListLayout();
                            // The list now refers to the response's own list, which onNext later
                            // extends with addAll.
                            mDataItemsList = responseItem.dataItems;
                            // page becomes 2 after the first page, which is the value onNext will
                            // request.
                            page++;
                            if(responseItem.dataItems.size() < ConstantsUtil.MAX_SEARCH_ITEMS) {
                                mAdapter.setThereAreMoreItems(false);
                            }else{
                                mAdapter.setThereAreMoreItems(true);
                            }
                            mAdapter.onRefresh(mDataItemsList);
                        }
                        // onEndedRefresh runs on both success and error, whether or not any items
                        // came back.
                        SearchActivity.this.onEndedRefresh();
                    } catch (Throwable t) {}
                }

                @Override
                public void onErrorRequest(final BaseResponse errorResponse) {
                    try {
                        SearchActivity.this.showProgress(false);
                        SearchActivity.this.onEndedRefresh();
                        // showError and the empty layout are deferred through handler, so they run
                        // after onEndedRefresh, in a later message.
                        SearchActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SearchActivity.this.showError(mAllDataView, errorResponse);
                                SearchActivity.this.showEmptyListLayout();
                            }
                        });
                    } catch (Throwable t) {}
                }
            });
        }catch (Throwable t) {}
    }

    private void setupFonts() {
        //Titles
        mSearchTxtView.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        //Empty screen
        ((TextView) findViewById(R.id.empty_search_title)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
        ((TextView) findViewById(R.id.empty_result_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) findViewById(R.id.empty_criteria_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * The given value is passed on as the ITEM_ID extra; onItemClick supplies the item's id.
     */
    private void toItemDetail(String itemUrl) {
        try {
            Intent intent = new Intent(this, DiscountItemDetailActivity.class);
            intent.putExtra("ITEM_ID", itemUrl);
            startActivity(intent);
        }catch (Throwable t) {}
    }

}

/*
 * Shows the sale points where one discount item can be used. onCreate reads the item from the
 * ITEM_DATA extra, shows its partner name, then calls reloadData. updateData requests the sale
 * points by the item's id, then either shows the empty layout or hands the whole list to the
 * adapter, with no paging. The back arrow and the back key both just finish the activity.
 */
package com.sylatix.clubpersonal.activity.items;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.list.SalePointAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseSalePoint;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.List;

public class ListSalesPointActivity extends BaseListActivity {

    private static final String TAG = "SALES_POINT_LIST_ACT";

    private TextView mItemName;
    private DiscountItem mDataItem;
    /**
     * Replaced whole by each successful response.
     */
    private List mSalesPointList;
    private SalePointAdapter mAdapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_point);

        ctx = this;
        try {
            if(checkPermissionChanges()) {

                Storage.getInstance().setScreen("SCREEN_SALE_POINTS");

                View back_arrow = findViewById(R.id.back_arrow);
                // The activity itself receives this click and handles it in onClick below.
                back_arrow.setOnClickListener(this);

                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {

                    mDataItem = (DiscountItem)bundle.getSerializable("ITEM_DATA");
                    // Without an item in the extras, nothing is shown or fetched.
                    if (mDataItem != null) {

                        mItemName = (TextView) findViewById(R.id.item_name);
                        mItemName.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                        mItemName.setText(mDataItem.partnerName);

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
    public void onClick(View view)
    {
        if(view.getId() == R.id.back_arrow)
            finish();

    }


    /**
     * Created once and reused, with no listeners attached by this activity.
     */
    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SalePointAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void reloadData() {
        try {
            showProgress(true);
            updateData();

        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onRefreshData() {
        // Does not cancel first itself; updateData cancels the pending
        // REQ_SALES_POINT_FOR_DISCOUNT request before every call.
        try {
            showProgress(false);
            updateData();
        } catch (Throwable ignored) {
        }
    }

    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        ItemManager.getInstance().cancelRequest("REQ_SALES_POINT_FOR_DISCOUNT");
        showProgress(false);
    }


    private void updateData() {

        try {
            // If onCreate found no item, mDataItem is null, this throws, and the catch returns
            // without sending a request.
            String discountId = mDataItem.id;
            Log.e(TAG, "discountId: " + discountId);

            ItemManager.getInstance().cancelRequest("REQ_SALES_POINT_FOR_DISCOUNT");
            ItemManager.getInstance().getSalesPointForDiscount(discountId, new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        ResponseSalePoint responseSalesPoint = (ResponseSalePoint)response;
                        // An empty result shows the empty layout and leaves the adapter's previous
                        // list untouched.
                        if (responseSalesPoint.salePoints.isEmpty()) {

                            Log.e(TAG, "empty List");
                            showEmptyListLayout();

                        } else {
                            showDataListLayout();
                            mSalesPointList = responseSalesPoint.salePoints;
                            mAdapter.onRefresh(mSalesPointList);
                        }

                        // Called after either success branch, and on error as well.
                        onEndedRefresh();

                    } catch (Throwable ignored) {
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        showError(mAllDataView, response);
                        // On error the empty layout follows the message, even if sale points were
                        // shown before.
                        showEmptyListLayout();
                        onEndedRefresh();
                    } catch (Throwable ignored) { }
                }
            });
        } catch (Throwable ignored) {
        }
    }


}

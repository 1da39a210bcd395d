/*
 * Shows the sale points where one coupon code's discount can be used. onCreate reads the
 * CouponCodeItem passed under "COUPON_CODE", shows its partner name, sets up the list and starts a
 * load. updateData asks ItemManager for the points of that item's discountId under the request tag
 * "REQ_SALES_POINT_FOR_DISCOUNT", and its callback switches between the empty and data layouts and
 * hands the points to the lazily built SalePointAdapter. The tag is cancelled before each new
 * request and again on destroy, so only the newest request's callback is expected.
 */
package com.sylatix.clubpersonal.activity.codes;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.list.SalePointAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseSalePoint;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.List;

public class ListSalesPointActivity extends BaseListActivity {

    //*********************** CONST ********************************/
    private static final String TAG = "LIST_SALES_POINT_ACT";

    //*********************** ADAPTER ************************************************/
    private SalePointAdapter mAdapter = null;

    //*********************** GRAPH ELEMENTS *****************************************/
    private TextView mItemName;

    //************************ INTENT DATA *******************************************/
    private List mSalePointList;
    private CouponCodeItem mCodeItem;

    //************************ LIFE CYCLE *******************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_point);
        ctx = this;
        try{
            // If the permission check fails, the app is recreated and none of this screen is set
            // up.
            if (this.checkPermissionChanges()) {
                Storage.getInstance().setScreen("SCREEN_SALE_POINTS");
                this.findViewById(R.id.back_arrow).setOnClickListener(this);
                Bundle extras = getIntent().getExtras();
                // Without extras, or without a coupon under "COUPON_CODE", only the back arrow is
                // wired and no request is made, because updateData reads mCodeItem.discountId.
                if (extras != null) {
                    mCodeItem  = (CouponCodeItem) extras.getSerializable("COUPON_CODE");
                    if( mCodeItem != null){
                        mItemName = (TextView) findViewById(R.id.item_name);
                        mItemName.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                        mItemName.setText(mCodeItem.partnerName);
                        setupLayouts();
                        reloadData();
                    }
                }
            } else {
                this.recreateApplication();
                return;
            }
        }catch (Throwable e){}

    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        // Drops the pending sale-point request and hides the progress indicator before the base
        // teardown runs.
        this.cancelAllRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_arrow) {
            finish();
        }
    }


    //================================ BASE LIST =======================================//
    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SalePointAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void reloadData() {
        try{
            // The first load shows the progress indicator, while onRefreshData turns it off
            // instead; either way, any Throwable here is swallowed silently.
            this.showProgress(true);
            this.updateData();
        }catch (Throwable e){}
    }

    @Override
    protected void onRefreshData() {
        try{
            this.showProgress(false);
            this.updateData();
        }catch (Throwable e){}
    }

    //===================================  CALL API AND LIFE CYCLE ==================//
    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        ItemManager.getInstance().cancelRequest("REQ_SALES_POINT_FOR_DISCOUNT");
        this.showProgress(false);
    }

    private void updateData() {
        try{
            final String discountId = mCodeItem.discountId;
            Log.e(TAG, "discountId: " + discountId);
            // Cancelling the earlier request with the same tag first means overlapping loads do
            // not both feed the list.
            ItemManager.getInstance().cancelRequest("REQ_SALES_POINT_FOR_DISCOUNT");
            ItemManager.getInstance().getSalesPointForDiscount(discountId, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse result) {
                    try{
                        showProgress(false);
                        ResponseSalePoint response = (ResponseSalePoint)result;
                        if (response.salePoints.isEmpty()){
                            Log.e(TAG, "empty sales points");
                            // An empty result shows the empty layout and leaves mSalePointList and
                            // the adapter as they were.
                            showEmptyListLayout();
                        }else{
                            showDataListLayout();
                            mSalePointList =  response.salePoints;
                            mAdapter.onRefresh(mSalePointList);
                        }
                        // Runs after both the empty and the filled branches, so a running refresh
                        // is ended either way.
                        onEndedRefresh();
                    }catch (Throwable e){}
                }

                @Override
                public void onErrorRequest(final BaseResponse error) {
                    try{
                        showProgress(false);
                        // The error handling is posted through handler, while the success path
                        // updates the views inline.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showError(mAllDataView, error);
                                showEmptyListLayout();
                                onEndedRefresh();
                            }
                        });
                    }catch (Throwable e){}
                }

            });
        }catch (Throwable e){}
    }
}

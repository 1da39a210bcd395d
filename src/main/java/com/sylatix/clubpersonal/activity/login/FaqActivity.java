/*
 * Shows the FAQ list on a drawer-enabled list screen built on BaseListActivity. onCreate checks
 * permissions, sets up the toolbar, menu and layouts, then calls reloadData, which shows progress
 * and starts updateData. onRefreshData runs the same load without showing progress. updateData
 * cancels any request tagged "REQ_FAQ" before asking UserManager for the list. Its callback passes
 * a non-empty list to the adapter from getAdapter and ends the refresh on both success and error.
 * Back or the toolbar arrow finishes the screen, and onDestroy cancels the tagged request.
 */
package com.sylatix.clubpersonal.activity.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.list.FaqAdapter;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.FaqData;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseFaq;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.List;

/**
 * FAQ
 *
 */
public class FaqActivity extends BaseListActivity {


    private static final String TAG = "FAQ_ACT";
    // Variables globales de pantalla

    private FaqAdapter mAdapter = null;

    private List<FaqData> mFaqList;

    /* ========== ACTIVITY EVENTS ========== */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ctx = this;

        // Any throwable during setup is caught and dropped, so the steps after the failing one
        // simply do not run.
        try {
            // Permissions Block
            if(!checkPermissionChanges()) {
                // A false result from the permission check restarts the app and skips the rest of
                // setup.
                recreateApplication();
                return;
            }

            Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
            setupHeader(mToolBar, R.string.nav_menu_faq);
            ImageView img = (ImageView) findViewById(R.id.reward_icon);
            img.setVisibility(View.GONE);
            setupMenu(); // Set Up Drawer Menu
            setupLayouts(); // carga de layouts dinamicos
            reloadData(); // primera carga de datos
            setupAdditionalsHeader(mToolBar);
        } catch(Throwable e) { }
    }


    private void setupAdditionalsHeader(Toolbar mToolBar) {
        // Shows the up arrow, and its click goes through onBackPressed, which only finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Log.e(TAG,"CLICK!!");
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so back closes just this screen through finish.
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        // Cancels the FAQ request by its tag and hides progress before the base teardown runs.
        cancelAllRequest();
        super.onDestroy();
    }


    /* ========== IMPLEMENTATION EVENTS ========== */

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Creates the adapter on the first call and reuses it after that. updateData's success
        // callback calls mAdapter directly, so the adapter has to exist before a response arrives.
        if(mAdapter==null){ mAdapter = new FaqAdapter(mRecyclerView); }
        return mAdapter;
    }


    @Override
    protected void reloadData() {
        showProgress(true);
        updateData();
    }


    /* ========== DATA CONTROLLER ========== */

    @Override
    protected void onRefreshData() {
        showProgress(false);
        updateData();
    }


    private void cancelAllRequest() {
        Log.e(TAG,"cancelAllRequest");
        UserManager.getInstance().cancelRequest("REQ_FAQ");
        showProgress(false);
    }

    // Request FAQ list

    private void updateData() {

        try {

            // update faq data
            UserManager.getInstance().cancelRequest("REQ_FAQ");
            // The cancel just above means a reload or refresh replaces any pending "REQ_FAQ"
            // request instead of adding a second one.
            UserManager.getInstance().getFaq(new ICallback() {
                @Override public void onSuccessRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "onSuccessRequest!!");
                        showProgress(false); // stop spinner!!
                        ResponseFaq result = (ResponseFaq)response;
                        // An empty list leaves the adapter's current rows unchanged, but the
                        // refresh is still ended below.
                        if (result.faqList.isEmpty()) {
                            Log.e(TAG, "empty faq list");

                        } else { // draw list!
                            mFaqList = result.faqList;
                            mAdapter.onRefresh(mFaqList); // update adapter
                        }
                        // Reached on both callback paths, so a refresh started by onRefreshData is
                        // always closed.
                        onEndedRefresh();
                    } catch(Throwable e) { }
                }
                @Override public void onErrorRequest(BaseResponse response) {
                    try {
                        showProgress(false);
                        onEndedRefresh();
                        // The error is shown over the inherited mAllDataView and is built from the
                        // failed response.
                        showError(mAllDataView,response);
                    } catch(Throwable e) { }
                }
            });

        } catch(Throwable e) { }
    }


}

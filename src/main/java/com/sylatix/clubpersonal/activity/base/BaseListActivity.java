/*
 * Base screen for list views: setupLayouts looks up the optional progress, loading, empty and data
 * views, sets up pull-to-refresh, and wires the RecyclerView to a vertical LinearLayoutManager and
 * the adapter from getAdapter. Subclasses override getAdapter and onRefreshData. A pull on the
 * refresh layout goes through onRefresh to onRefreshData, and onEndedRefresh stops the spinner and
 * returns to the top. setupLayouts must run after the content view is set and before
 * onEndedRefresh, which uses the layout manager it creates.
 */
package com.sylatix.clubpersonal.activity.base;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.util.ConstantsUtil;

public class BaseListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "BASE_LIST_ACT";

    /**
     * Loaded on the first showContainerAnimated call and then reused for every later fade.
     */
    protected Interpolator mInterpolator;
    protected ProgressBar mProgressView;
    protected RelativeLayout mLoadingBox;
    protected View mEmptyDataView;
    protected View mAllDataView;

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected LinearLayoutManager mLinearLayoutManager;

    /**
     * Only recycler_view is required here, because its getContext call would fail on a null view;
     * every other view is null-checked here or later.
     */
    protected void setupLayouts() {

        mProgressView = (ProgressBar) findViewById(R.id.progress_view);
        mLoadingBox = (RelativeLayout) findViewById(R.id.loading_box);
        mEmptyDataView = findViewById(R.id.empty_data);
        mAllDataView = findViewById(R.id.all_data);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        if (mRefreshLayout != null) {
            mRefreshLayout.setDistanceToTriggerSync(ConstantsUtil.DISTANCE_TO_TRIGGER_SYNC_LIST);
            mRefreshLayout.setColorSchemeColors(
                    Color.RED,
                    Color.GREEN,
                    Color.BLUE,
                    Color.YELLOW
            );
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Kept in a field so onEndedRefresh can scroll the list back to its first row.
        mLinearLayoutManager = new LinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // getAdapter is called once, so a subclass must have its adapter ready before calling
        // setupLayouts; the default null leaves the list without an adapter.
        mRecyclerView.setAdapter(getAdapter());
        mRecyclerView.setHasFixedSize(true);

        if (mRefreshLayout != null) {
            // The listener is registered last, after the adapter is set, so a pull can reach
            // onRefreshData only once the list is fully wired.
            mRefreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        onRefreshData();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        if (mRecyclerView != null) {
            // Unhooks the adapter from the RecyclerView before the activity is torn down.
            mRecyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    protected void reloadData() {
    }

    protected void showContainerAnimated(View container){
        if(mInterpolator == null)
            mInterpolator = AnimationUtils.loadInterpolator(this,
                    android.R.interpolator.linear_out_slow_in);

        // Alpha is set to 0 before the view becomes visible, so it fades from transparent to
        // opaque over 300 ms instead of flashing at full opacity first.
        container.setAlpha(0);
        container.setVisibility(View.VISIBLE);
        container.animate().setStartDelay(0).setDuration(300).setInterpolator(mInterpolator).alpha(1);
    }


    protected RecyclerView.Adapter getAdapter() {
        return null;
    }

    protected void onEndedRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        // Throws if setupLayouts has not run yet, because the layout manager is created there.
        mLinearLayoutManager.scrollToPosition(0);
    }

    protected void onRefreshData() {
    }

    /**
     * Both indicators switch together, and GONE also removes them from the layout rather than only
     * hiding them.
     */
    protected void showProgress(boolean show) {
        if (mProgressView != null) {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mLoadingBox != null) {
            mLoadingBox.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void showEmptyListLayout() {
        if (mEmptyDataView != null) {
            mAllDataView.setVisibility(View.GONE);
            showContainerAnimated(mEmptyDataView);
        }
    }

    protected void showDataListLayout() {
        if (mEmptyDataView != null) {
            mEmptyDataView.setVisibility(View.GONE);
            showContainerAnimated(mAllDataView);
        }
    }
}

/*
 * Shows the list of game winners one page at a time. onCreate sets the page size on a
 * FilterBaseOption and calls reloadData, which goes through updateData to load page 1 from
 * GameManager under the request key "REQ_GAME_WINNERS". The adapter calls onNext to fetch each
 * later page, and onNext appends it to the same list. onRefreshData cancels the pending request
 * and starts again from page 1.
 */
package com.sylatix.clubpersonal.activity.game;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.adapter.list.GameWinnersDataAdapter;
import com.sylatix.clubpersonal.manager.GameManager;
import com.sylatix.clubpersonal.manager.mocked.MockedGameManager;
import com.sylatix.clubpersonal.model.FilterBaseOption;
import com.sylatix.clubpersonal.model.GameWinnersData;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseGameWinnersData;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ListGameWinnersActivity extends BaseListActivity implements OnNextPageListener {

    private static final String TAG = "WINNERS_ACT";

    /**
     * Backing list for the adapter: updateData replaces it with the first page's list and onNext
     * appends to it.
     */
    private List<GameWinnersData> mWinnersDataList = new ArrayList<>();

    private GameWinnersDataAdapter winnersDataAdapter = null;

    private FilterBaseOption filterOption;

    /**
     * Next page to request: reset to 1 by updateData and advanced after each non-empty response.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_game_winners);
        ctx = this;
        try {
            // When checkPermissionChanges returns false the application is recreated instead of
            // building this screen.
            if (checkPermissionChanges()) {
                Storage.getInstance().setScreen("SCREEN_GAME_PLAYERS");
                setupToolbar((Toolbar) findViewById(R.id.toolbar), R.string.nav_sub_menu_game_winners, FontsHelper.getInstance().robotoRegularFont);
                filterOption = new FilterBaseOption();
                // Page size, also the limit of the short-page checks in onNext and updateData.
                filterOption.count = ConstantsUtil.PAGE_COUNT;
                setupLayouts();
                setupFonts();
                reloadData();
            } else {
                recreateApplication();
            }
        } catch (Throwable t) {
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
        // Cancels any pending winners request before the activity goes away.
        cancelAllRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    @Override
    public void onNext() {
        try {
            filterOption.page = page;
            GameManager.getInstance().cancelRequest("REQ_GAME_WINNERS");
            GameManager.getInstance().loadGameWinners(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        showProgress(false);

                        ResponseGameWinnersData winnersData = (ResponseGameWinnersData) baseResponse;

                        Log.e(TAG, "onNext  winners size: !!!!! " + winnersData.winnersData.size());

                        // An empty page ends paging and hands the adapter the winners already
                        // loaded; page is not advanced.
                        if (winnersData.winnersData.isEmpty()) {
                            winnersDataAdapter.setThereAreMoreItems(false);
                            winnersDataAdapter.onRefresh(mWinnersDataList);
                        } else {
                            mWinnersDataList.addAll(winnersData.winnersData);
                            // A short page means the server has no more winners, so the adapter
                            // stops asking for the next page.
                            if (winnersData.winnersData.size() < ConstantsUtil.PAGE_COUNT) {
                                winnersDataAdapter.setThereAreMoreItems(false);
                            }
                            winnersDataAdapter.onRefresh(mWinnersDataList);
                            page++;
                        }
                    } catch (Throwable t) {
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        showProgress(false);
                        showError(mAllDataView, errorResponse);
                    } catch (Throwable t) {
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (winnersDataAdapter == null) {
            winnersDataAdapter = new GameWinnersDataAdapter(Glide.with(this));
            winnersDataAdapter.setOnNextPageListener(this);
        }
        return winnersDataAdapter;
    }

    @Override
    protected void reloadData() {
        try {
            showProgress(true);
            updateData();
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onRefreshData() {
        try {
            cancelAllRequest();
            showProgress(false);
            updateData();
        } catch (Throwable t) {
        }
    }

    private void toBack() {
        finish();
    }

    /**
     * Resets paging to page 1 and fetches it. On success it either shows the empty layout or
     * replaces the list and sets whether more pages may follow.
     */
    private void updateData() {
        try {
            page = 1;
            filterOption.page = page;
            Log.e(TAG, "FirstCall service !!!!! page:  " + page);
            GameManager.getInstance().cancelRequest("REQ_GAME_WINNERS");
            GameManager.getInstance().loadGameWinners(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    showProgress(false);

                    ResponseGameWinnersData winnersData = (ResponseGameWinnersData) baseResponse;

                    Log.e(TAG, "FirstCall service  items size: !!!!! " + winnersData.winnersData.size());

                    if (winnersData.winnersData.isEmpty()) {
                        showEmptyListLayout();
                    } else {
                        showDataListLayout();

                        // The response list itself becomes the backing list, so later onNext calls
                        // append to it.
                        mWinnersDataList = winnersData.winnersData;
                        page++;

                        // Only a full page suggests more may exist; fewer items than PAGE_COUNT
                        // disables onNext at once.
                        if (winnersData.winnersData.size() < ConstantsUtil.PAGE_COUNT) {
                            winnersDataAdapter.setThereAreMoreItems(false);
                        } else {
                            winnersDataAdapter.setThereAreMoreItems(true);
                        }
                        winnersDataAdapter.onRefresh(mWinnersDataList);
                    }
                    onEndedRefresh();
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    showProgress(false);
                    // On error the posted task shows the error over the empty layout.
                    // onEndedRefresh runs inside that task, after the error is shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            showError(mAllDataView, errorResponse);
                            showEmptyListLayout();
                            onEndedRefresh();
                        }
                    });
                }
            });
        } catch (Throwable t) {
        }
    }

    /**
     * Shared by onDestroy and onRefreshData: it drops the pending winners request and hides the
     * progress indicator.
     */
    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        GameManager.getInstance().cancelRequest("REQ_GAME_WINNERS");
        showProgress(false);
    }

    private void setupFonts() {
        ((TextView) findViewById(R.id.empty_data_title)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
    }

}

/*
 * Shows the player's game awards as a paged list, filtered to either valid or invalid awards.
 * onCreate builds a FilterAwardsOption and calls reloadData, which goes through updateData to load
 * page 1 from GameManager under the request key "REQ_GAME_AWARDS". The adapter then calls onNext
 * for each later page, and onNext appends that page to the same list. A dropdown panel opened by
 * the types button switches the filter and reloads from page 1. Tapping an award opens its
 * ecommerce link in a browser, and the empty valid-list layout offers a play button that starts
 * GameActivity.
 */
package com.sylatix.clubpersonal.activity.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.adapter.list.GameAwardAdapter;
import com.sylatix.clubpersonal.adapter.list.StringAdapter;
import com.sylatix.clubpersonal.manager.GameManager;
import com.sylatix.clubpersonal.model.FilterAwardsOption;
import com.sylatix.clubpersonal.model.GameAwardInfoItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseGameAwardsItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ListGameAwardsActivity extends BaseListActivity implements OnNextPageListener {

    private static final String TAG = "AWARDS_ACT";

    /**
     * Filled in setupLayouts with exactly two entries, valid at index 0 and invalid at index 1;
     * the position picked in the panel indexes this list and decides filterOption.valid.
     */
    private List<String> mAwardTypesList = new ArrayList<>();
    /**
     * Position currently marked as selected; it is handed to the types adapter each time the panel
     * opens.
     */
    private int mAwardTypeIndex = 0;

    /**
     * Backing list for the award adapter: updateData replaces it with the first page's list and
     * onNext grows it, and item clicks index into it.
     */
    private List<GameAwardInfoItem> mAwardList = new ArrayList<>();

    private GameAwardAdapter mAwardAdapter = null;

    /**
     * Next page to request: updateData resets it to 1 and every non-empty response advances it, so
     * after the first page arrives it is 2.
     */
    private int page = 1;

    private RelativeLayout mAwardTypesSelectBox;
    private View mAwardTypesButton;

    private RelativeLayout mAwardTypesListBox;
    private RecyclerView mAwardRypesRecyclerView;
    private StringAdapter mAwardTypesAdapter;
    /**
     * Open state of the types panel, so the same button both opens and closes it.
     */
    private boolean hasShowAwardTypes = false;

    private View mButtonPlay;

    private TextView mAwardTypesTxt;

    private View awardLineSeparator;

    private FilterAwardsOption filterOption;
    /**
     * Starts at 0 to match valid = true set in onCreate; picking the entry already in use
     * therefore does not reload.
     */
    private int lastFilterPosition = 0;

    /**
     * Filled in onCreate before setupLayouts and reloadData; getAdapter passes it to
     * GameAwardAdapter.
     */
    private DisplayMetrics metrics;

    private TextView mEmptyTitle;
    private TextView mEmptyDataDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_game_awards);
        ctx = this;
        try {
            // When checkPermissionChanges returns false the application is recreated instead of
            // building this screen.
            if (checkPermissionChanges()) {
                Storage.getInstance().setScreen("SCREEN_GAME_AWARDS");
                setupToolbar((Toolbar) findViewById(R.id.toolbar), R.string.nav_sub_menu_game_awards, FontsHelper.getInstance().robotoRegularFont);
                mEmptyTitle = findViewById(R.id.empty_data_title);
                mEmptyDataDetail = findViewById(R.id.empty_data_detail);
                filterOption = new FilterAwardsOption();
                // Page size, also the limit of the short-page checks in onNext and updateData.
                filterOption.count = ConstantsUtil.PAGE_COUNT;
                // Starts on the valid filter, which matches index 0 of the types list.
                filterOption.valid = true;
                metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                setupLayouts();
                setupFonts();
                // Runs after setupLayouts because it attaches to mAwardTypesAdapter, created
                // there, and to mAwardAdapter, which getAdapter creates on first use.
                setupListeners();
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
        // Cancels any pending awards request before the activity goes away.
        cancelAllRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Only the play button and the types button have work here; other ids are left to the base
        // handler called above.
        switch (id) {
            case R.id.button_play:
                toPlay();
                break;
            case R.id.award_types_btn:
                checkShowAwardTypesPanel();
                break;
        }
    }

    @Override
    protected void setupLayouts() {
        super.setupLayouts();

        mAwardTypesSelectBox = findViewById(R.id.award_types_select_box);
        mAwardTypesButton = findViewById(R.id.award_types_btn);
        mAwardTypesButton.setOnClickListener(this);

        awardLineSeparator = findViewById(R.id.award_line_separator);
        mAwardTypesListBox = findViewById(R.id.award_types_list_box);
        mAwardTypesTxt = findViewById(R.id.award_types_txt);

        // Order matters: the click listener treats position 0 as valid and any other position as
        // invalid.
        mAwardTypesList = new ArrayList<>();
        mAwardTypesList.add(getResources().getString(R.string.award_type_valid));
        mAwardTypesList.add(getResources().getString(R.string.award_type_invalid));

        mAwardRypesRecyclerView = findViewById(R.id.award_types_recycler_view);
        mAwardTypesAdapter = new StringAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mAwardRypesRecyclerView.getContext());
        mAwardRypesRecyclerView.setLayoutManager(mLayoutManager);
        mAwardRypesRecyclerView.setAdapter(mAwardTypesAdapter);
        mAwardRypesRecyclerView.setHasFixedSize(true);


        mButtonPlay = findViewById(R.id.button_play);
        mButtonPlay.setOnClickListener(this);
    }

    @Override
    public void onNext() {
        try {
            filterOption.page = page;
            GameManager.getInstance().cancelRequest("REQ_GAME_AWARDS");
            GameManager.getInstance().loadGameAwards(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        showProgress(false);

                        ResponseGameAwardsItem awards = (ResponseGameAwardsItem) baseResponse;

                        Log.e(TAG, "onNext  awards size: !!!!! " + awards.awards.size());

                        // An empty page ends paging and redraws the awards already loaded; page is
                        // not advanced.
                        if (awards.awards.isEmpty()) {
                            mAwardAdapter.setThereAreMoreItems(false);
                            mAwardAdapter.onRefresh(mAwardList);
                        } else {
                            mAwardList.addAll(awards.awards);
                            if (awards.awards.size() < ConstantsUtil.PAGE_COUNT) {
                                mAwardAdapter.setThereAreMoreItems(false);
                            }
                            mAwardAdapter.onRefresh(mAwardList);
                            // Advanced only after a non-empty page, so the next onNext asks for
                            // the following page.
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
        if (mAwardAdapter == null) {
            mAwardAdapter = new GameAwardAdapter(metrics, Glide.with(this));
            mAwardAdapter.setOnNextPageListener(this);
        }
        return mAwardAdapter;
    }

    private void setupListeners() {
        //Award Types listener
        mAwardTypesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Log.e(TAG, "AwardType Click !  + position : " + position);
                    mAwardTypeIndex = position;
                    String data = mAwardTypesList.get(mAwardTypeIndex);
                    Log.e(TAG, "Data: " + data);
                    hideAwardTypesPanel();
                    mAwardTypesTxt.setText(data);

                    //Filter request
                    if (position != lastFilterPosition) {
                        if (position == 0) {
                            filterOption.valid = true;
                        } else {
                            filterOption.valid = false;
                        }
                        lastFilterPosition = position;
                        mRecyclerView.setVisibility(View.GONE);
                        reloadData();
                    }

                } catch (Throwable t) {
                }
            }
        });

        //to eCommerce page link
        mAwardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // position indexes mAwardList, which is the same list last handed to the
                    // adapter through onRefresh.
                    GameAwardInfoItem awardInfoItem = mAwardList.get(position);
                    String ecommerceLink = awardInfoItem.ecommerce;
                    Log.e(TAG, "ecommerceLink: " + ecommerceLink);
                    toEcommerce(ecommerceLink);
                } catch (Throwable t) {
                }
            }
        });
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

    /**
     * Resets paging to page 1 and fetches it. On success it either shows an empty layout or
     * replaces the list and sets whether more pages may follow. onEndedRefresh is called on both
     * success and error.
     */
    private void updateData() {
        try {

            page = 1;
            filterOption.page = page;
            Log.e(TAG, "FirstCall service !!!!! page:  " + page);

            GameManager.getInstance().cancelRequest("REQ_GAME_AWARDS");
            GameManager.getInstance().loadGameAwards(filterOption, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    showProgress(false);

                    ResponseGameAwardsItem awards = (ResponseGameAwardsItem) baseResponse;

                    Log.e(TAG, "FirstCall service  items size: !!!!! " + awards.awards.size());

                    if (awards.awards.isEmpty()) {
                        Log.e(TAG, "Filter option valid: " + filterOption.valid);
                        // The empty layout depends on the filter: valid shows the play prompt,
                        // invalid shows a message without it.
                        if (filterOption.valid) {
                            showEmptyListLayout();
                        } else {
                            showEmptyListInvalidLayout();
                        }
                    } else {
                        showDataListLayout();
                        mRecyclerView.setVisibility(View.VISIBLE);

                        // The response list itself becomes the backing list, so later onNext calls
                        // append to it.
                        mAwardList = awards.awards;
                        page++;

                        // Only a full page suggests more may exist; for example, a first page
                        // holding fewer items than PAGE_COUNT disables onNext at once.
                        if (awards.awards.size() < ConstantsUtil.PAGE_COUNT) {
                            mAwardAdapter.setThereAreMoreItems(false);
                        } else {
                            mAwardAdapter.setThereAreMoreItems(true);
                        }
                        mAwardAdapter.onRefresh(mAwardList);
                    }
                    onEndedRefresh();
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    showProgress(false);
                    // Shows the error through the handler; progress is hidden both before posting
                    // and again inside the posted task.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            showError(mAllDataView, errorResponse);
                        }
                    });
                    onEndedRefresh();
                }
            });
        } catch (Throwable t) {
        }
    }

    private void checkShowAwardTypesPanel() {
        try {
            if (hasShowAwardTypes) {
                hideAwardTypesPanel();
            } else {
                hasShowAwardTypes = true;
                mAwardTypesListBox.setVisibility(View.VISIBLE);
                // The separator is grey while the panel is open and blue once hideAwardTypesPanel
                // closes it.
                awardLineSeparator.setBackground(getResources().getDrawable(R.drawable.gradient_category_grey_separator));
                // Redraws the two choices with the current selection marked.
                mAwardTypesAdapter.onRefresh(mAwardTypeIndex, mAwardTypesList);
            }
        } catch (Throwable t) {
        }
    }

    public void hideAwardTypesPanel() {
        hasShowAwardTypes = false;
        mAwardTypesListBox.setVisibility(View.GONE);
        awardLineSeparator.setBackground(getResources().getDrawable(R.drawable.gradient_category_blue_separator));
    }

    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        GameManager.getInstance().cancelRequest("REQ_GAME_AWARDS");
        showProgress(false);
    }

    @Override
    protected void showEmptyListLayout() {
        super.showEmptyListLayout();
        mEmptyTitle.setText(getResources().getString(R.string.award_empty_data));
        mEmptyDataDetail.setVisibility(View.VISIBLE);
        mButtonPlay.setVisibility(View.VISIBLE);
    }

    private void showEmptyListInvalidLayout() {
        // Uses the base empty layout but swaps the title and hides the detail text and the play
        // button, which showEmptyListLayout shows.
        super.showEmptyListLayout();
        mEmptyTitle.setText(getResources().getString(R.string.award_empty_data_invalid));
        mEmptyDataDetail.setVisibility(View.GONE);
        mButtonPlay.setVisibility(View.GONE);
    }

    private void setupFonts() {
        mEmptyTitle.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mEmptyDataDetail.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) findViewById(R.id.button_play_txt)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
    }

    /**
     * Starts GameActivity and finishes this screen, so it is not left in the back stack.
     */
    private void toPlay() {
        try {
            Log.e(TAG, "toEditUserBasicData");
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
            finish();
        } catch (Throwable t) {
        }
    }

    //Opens the eCommerce link in a browser, adding a scheme when missing
    private void toEcommerce(String ecommerceLink) {
        if (!ecommerceLink.startsWith("http")) {
            ecommerceLink = "http://" + ecommerceLink;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ecommerceLink));
        startActivity(browserIntent);
    }
}

/*
 * Shows a category's list tab, with a carousel of up to six recommended discount items plus page
 * dots above a paged list of benefits. More benefit pages load when the scroll box reaches its
 * bottom. Each load builds a FilterOption from the current category and subcategory, cancels any
 * pending request with the same request code, issues the request through ItemManager and fills the
 * matching adapter from the callback. hasLoadRecommended and hasLoadBenefits turn true once each
 * first-page request answers. checkEmptyDataThreads polls them to choose between the empty view
 * and the scroll box. The subcategory picker, filter buttons and item clicks hand control to
 * CategoryDetailActivity, and item and filter clicks first cancel pending work. Views are bound
 * only after onViewCreated sets viewCreated, so before that the public update methods mostly just
 * store their arguments.
 */
package com.sylatix.clubpersonal.fragments.category.tabs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.category.CategoryDetailActivity;
import com.sylatix.clubpersonal.adapter.OnFavoriteListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.list.DataItemAdapter;
import com.sylatix.clubpersonal.adapter.list.SubCategoryItemAdapter;
import com.sylatix.clubpersonal.adapter.pager.ItemCarouselPageAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.model.SubCategoryItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks from the apply button, the categories button, the filter icon and the filter
 * button. Carousel, list and picker clicks arrive through the adapter listeners set in
 * setupListeners.
 */
public class ListTabFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "CATG_LIST_FRG";

    private View view;
    private RelativeLayout mMainBox;
    private CategoryItem mCategory;
    /**
     * Null means the whole category is shown. A picker row click sets it, and nothing reloads
     * until the apply button is pressed.
     */
    private SubCategoryItem mSubCategory;
    /**
     * filterSubCategories replaces this with mCategory.subCategoryList. It is the list the
     * picker's click positions index into.
     */
    private List<DataItem> mSubCategoryList = new ArrayList<>();
    private NestedScrollView mScrollBox;
    private RelativeLayout mSubCategorySelectBox;
    private RelativeLayout mSubCategoryListBox;
    private RecyclerView mSubCategoryRecyclerView;
    private TextView mSubCategoryTxt;
    private ImageView selectSubCategoryIcon;
    private SubCategoryItemAdapter mSubCategoryAdapter;
    private RelativeLayout mSubCategoryBtnApply;
    private RelativeLayout mRecommendedBox;
    private TextView mRecommendedText;
    private ViewPager mRecommendedGallery;
    private ItemCarouselPageAdapter mRecommendedCarouselAdapter;
    private ImageButton mBtnLeftRecommended;
    private ImageButton mBtnRightRecommended;
    private LinearLayout mDotsLayoutRecommended;
    /**
     * Passed to the subcategory adapter on each refresh. It is -1 when nothing has been picked or
     * when the list object shown has been replaced.
     */
    private int mSubcategoryIndex = -1;

    private RelativeLayout mBenefitBox;
    private RelativeLayout mSearchPannel;
    private TextView mBenefitText;
    private ProgressBar mNextProgress;
    private RecyclerView mRecyclerView;
    private NestedScrollView mSubCategoryScrollView;

    private LinearLayout filter_btn;
    private View mFilterOptionIcon;
    private View mCategoriesButton;
    private View mEmptyData;
    /**
     * Makes only the first failing request of a load show an error, so a failure of both sections
     * shows one message. resetErrors and updateListDataByFilter clear it.
     */
    private boolean hasError = false;
    /**
     * Toggle state for the picker panel, flipped by checkShowSubCategoriesPanel and cleared by
     * hideSubCategoryPanel.
     */
    private boolean hasShowSubcategories = false;

    private List<DataItem> mRecommendedItemList = new ArrayList<>();
    /**
     * Holds one ImageView per carousel item, in page order. selectDot indexes it up to
     * dotsRecommendedCount, so the two must agree.
     */
    private List<ImageView> dotsRecommended;
    /**
     * Size of the last recommended response, zero included. refreshData and selectDot also read
     * it.
     */
    private int dotsRecommendedCount = 0;
    /**
     * Once true, the dots are built again only when the item count changes.
     */
    private boolean dotsRecommendedShowed = false;

    private DataItemAdapter mBenefitsAdapter = null;
    private List<DataItem> mBenefitsList = new ArrayList<>();

    /**
     * Rebuilt by every load, so values set on it earlier do not carry into the next load.
     */
    private FilterOption mFORecommended;
    private FilterOption mFOBenefits;
    /**
     * The next page onNext will request. It is 1 before any benefits arrive and goes up after each
     * non-empty page. After a first page of 10 items it is 2.
     */
    private int benefitPage = 1;
    /**
     * Holds only the most recently started checker thread, which cancelAllRequest interrupts.
     */
    private Thread thChecker;

    /**
     * Both flags are false while their request is in flight and true once it answers, on success
     * or on error. onFragmentSelected reloads a section whose flag is still false.
     */
    private boolean hasLoadRecommended = false;
    private boolean hasLoadBenefits = false;
    /**
     * True only after a full page arrived. The scroll listener clears it before it calls onNext,
     * so at most one next-page request runs at a time.
     */
    private boolean hasToNext = false;
    /**
     * Set by cancelAllRequest to stop the empty-data polling. It is cleared only just before a new
     * checkEmptyData starts.
     */
    private boolean hasCancel = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView !!!!!!!!!!-----------------");
        view = inflater.inflate(R.layout.fragment_tab_category_list, container, false);


        // Every delayed step in this fragment is posted to this handler. The host must therefore
        // be a BaseActivity, or this cast fails.
        handler = ((BaseActivity) getActivity()).getHandler();
        mMainBox = (RelativeLayout) view.findViewById(R.id.main_box);
        mEmptyData = view.findViewById(R.id.empty_data);
        mSearchPannel = (RelativeLayout) view.findViewById(R.id.search_panel);
        mScrollBox = (NestedScrollView) view.findViewById(R.id.scroll_box);
        filter_btn = (LinearLayout) view.findViewById(R.id.filter_btn);
        filter_btn.setOnClickListener(this);
        mSubCategorySelectBox = (RelativeLayout) view.findViewById(R.id.subCategory_select_box);
        mCategoriesButton = view.findViewById(R.id.categories_btn);
        mCategoriesButton.setOnClickListener(this);
        mSubCategoryScrollView = (NestedScrollView) view.findViewById(R.id.subCategory_ScrollView);
        mSubCategoryListBox = (RelativeLayout) view.findViewById(R.id.subCategory_list_box);
        mSubCategoryTxt = (TextView) view.findViewById(R.id.subCategory_txt);
        selectSubCategoryIcon = (ImageView) view.findViewById(R.id.select_icon);
        mFilterOptionIcon = view.findViewById(R.id.filter_option_icon);
        mFilterOptionIcon.setOnClickListener(this);

        mSubCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.sub_category_recycler_view);
        // The subcategory picker list. Its click listener is attached later, in setupListeners.
        mSubCategoryAdapter = new SubCategoryItemAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mSubCategoryRecyclerView.getContext());
        mSubCategoryRecyclerView.setLayoutManager(linearLayoutManager);
        mSubCategoryRecyclerView.setAdapter(mSubCategoryAdapter);
        mSubCategoryRecyclerView.setHasFixedSize(true);

        mSubCategoryBtnApply = (RelativeLayout) view.findViewById(R.id.button_apply);
        mSubCategoryBtnApply.setOnClickListener(this);

        mRecommendedBox = (RelativeLayout) view.findViewById(R.id.recommended_box);
        mRecommendedText = (TextView) view.findViewById(R.id.recommended_txt);
        mRecommendedGallery = (ViewPager) view.findViewById(R.id.recommended_gallery);
        // The adapter gets a Glide request manager tied to this fragment, so its image loads
        // follow the fragment's lifecycle.
        mRecommendedCarouselAdapter = new ItemCarouselPageAdapter(getActivity(), Glide.with(this));
        mRecommendedGallery.setAdapter(mRecommendedCarouselAdapter);
        mBtnLeftRecommended = (ImageButton) view.findViewById(R.id.leftArrow);
        mBtnRightRecommended = (ImageButton) view.findViewById(R.id.rightArrow);
        mDotsLayoutRecommended = (LinearLayout) view.findViewById(R.id.dotsRecommended);

        mBenefitBox = (RelativeLayout) view.findViewById(R.id.benefit_box);
        mBenefitText = (TextView) view.findViewById(R.id.benefit_txt);
        mNextProgress = (ProgressBar) view.findViewById(R.id.next_progress);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.benefit_recycler_view);
        // The adapter's list is replaced through onRefresh after each load or page. Click
        // positions index mBenefitsList, which is the list handed to it.
        mBenefitsAdapter = new DataItemAdapter(Glide.with(this));
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(recyclerLayoutManager);
        mRecyclerView.setAdapter(mBenefitsAdapter);
        mRecyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before onListTabFragmentCreated, so any updateListData call made from within that
        // callback takes the branch that touches views and loads data.
        viewCreated = true;
        Log.e(TAG, "onViewCreated !!!!!!!!!!!! ------------------------");
        setupFonts(view);
        setupListeners();
        scrollToTop();
        ((CategoryDetailActivity) getActivity()).onListTabFragmentCreated();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // Adapters are detached before unbindDrawables walks the view tree. cancelAllRequest then
        // stops pending requests and the polling before the view reference is dropped.
        if (mSubCategoryRecyclerView != null) mSubCategoryRecyclerView.setAdapter(null);
        if (mRecommendedGallery != null) mRecommendedGallery.setAdapter(null);
        if (mRecyclerView != null) mRecyclerView.setAdapter(null);
        cancelAllRequest();
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    /**
     * Empties both sections' lists and adapters while leaving the load flags and paging state as
     * they are.
     */
    public void refreshData() {
        mRecommendedItemList = new ArrayList<>();
        mRecommendedCarouselAdapter.onRefresh(mRecommendedItemList);
        // Dots are built here only if a recommended response has set a count and none have been
        // built yet. The first dot is then marked as current.
        if (dotsRecommendedCount > 0 && !dotsRecommendedShowed) {
            dotsRecommendedShowed = true;
            dotsRecommended = new ArrayList<>();
            for (int i = 0; i < dotsRecommendedCount; i++) {
                ImageView dot = prepareDots(mDotsLayoutRecommended);
                dotsRecommended.add(dot);
            }
            selectDot(0);
        }
        mBenefitsList = new ArrayList<>();
        mBenefitsAdapter.onRefresh(mBenefitsList);
    }

    /**
     * Creates one unselected dot and appends it to the given row.
     */
    private ImageView prepareDots(LinearLayout layoutDots) {
        ImageView dot = new ImageView(getActivity());
        dot.setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_off));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutDots.addView(dot, params);
        // The params object is the one given to addView, so the margins set afterwards still
        // apply. They are 4 pixels on each side, not density-scaled.
        params.setMargins(4, 0, 4, 0);
        return dot;
    }

    /**
     * Marks the dot at idx and clears every other dot. With a count of 3 and idx 1, dots 0 and 2
     * get the off drawable and dot 1 the bordered one. An idx outside the range leaves all dots
     * off.
     */
    private void selectDot(int idx) {
        Resources res = getResources();
        for (int i = 0; i < dotsRecommendedCount; i++) {
            int drawableId = (i == idx) ? (R.drawable.pager_dot_border_on) : (R.drawable.pager_dot_off);
            Drawable drawable = res.getDrawable(drawableId);
            dotsRecommended.get(i).setImageDrawable(drawable);
        }
    }


    /**
     * Switches to a new category and always drops any subcategory. Before the view exists it only
     * stores the category.
     */
    public void updateListData(CategoryItem category) {
        mCategory = category;
        mSubCategory = null;
        if (viewCreated) {
            // A null category takes the else branch and hides the subcategory controls.
            if (mCategory != null && !mCategory.id.equals("todos")) {
                mSubCategoryTxt.setVisibility(View.VISIBLE);
                selectSubCategoryIcon.setVisibility(View.VISIBLE);
                mCategoriesButton.setVisibility(View.VISIBLE);
            } else {
                mSubCategoryTxt.setVisibility(View.GONE);
                selectSubCategoryIcon.setVisibility(View.GONE);
                mCategoriesButton.setVisibility(View.GONE);
            }
            // The analytics event is logged before the reload is started.
            logCategoryEvent();
            loadData();
        }
    }

    /**
     * Like the one-argument form, but it keeps the given subcategory, shows its name and logs its
     * event. It leaves the categories button's visibility unchanged.
     */
    public void updateListData(CategoryItem category, SubCategoryItem subCategory, boolean filter) {
        mCategory = category;
        mSubCategory = subCategory;
        if (viewCreated) {
            if (mCategory != null && !mCategory.id.equals("todos")) {
                mSubCategoryTxt.setVisibility(View.VISIBLE);
                selectSubCategoryIcon.setVisibility(View.VISIBLE);
                if (mSubCategory != null) {
                    mSubCategoryTxt.setText(mSubCategory.name);
                    mSubCategoryTxt.setVisibility(View.VISIBLE);
                    selectSubCategoryIcon.setVisibility(View.VISIBLE);
                    logSubCategoryEvent();
                }
            } else {
                mSubCategoryTxt.setVisibility(View.GONE);
                selectSubCategoryIcon.setVisibility(View.GONE);
            }
            logCategoryEvent();
            loadData();
        }
    }

    /**
     * Only updates the label and logs the event, without reloading. The subcategory must be
     * non-null once the view exists, because its name is read directly.
     */
    public void updateListData(CategoryItem category, SubCategoryItem subCategory) {
        mCategory = category;
        mSubCategory = subCategory;
        if (viewCreated) {
            mSubCategoryTxt.setText(mSubCategory.name);
            mSubCategoryTxt.setVisibility(View.VISIBLE);
            selectSubCategoryIcon.setVisibility(View.VISIBLE);
            logSubCategoryEvent();
        }
    }

    /**
     * Applies filter options chosen elsewhere. Before the view exists only hasError is cleared,
     * and the options are not kept.
     */
    public void updateListDataByFilter(FilterOption optionFilter) {
        Log.e(TAG, "updateListDataByFilter------------------------");
        hasError = false;
        if (viewCreated) {

            // The recommended filter is marked important before setup. Setup then overrides the
            // request code, page, count, group flag and any non-null ids.
            mFORecommended = optionFilter.aClone();
            mFORecommended.important = true;
            setupRecommnededOptionFilter();

            mFOBenefits = optionFilter.aClone();
            setupBenefitOptionFilter();
            benefitPage = 1;
            hasToNext = false;

            // loadRecommendedItems and loadAllBenefits are called directly instead of the initial
            // variants, because those would replace the filters just built with fresh ones.
            resetErrors();
            loadRecommendedItems();
            loadAllBenefits();
            // Polling starts 100 ms later and first clears hasCancel, which an earlier
            // cancelAllRequest may have set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasCancel = false;
                    checkEmptyData();
                }
            }, 100);
        }
    }

    @Override
    public void onLeaveFragment() {
        Log.e(TAG, "onLeaveFragment------------------------");
        cancelAllRequest();
    }

    @Override
    public void onFragmentSelected() {
        // Reloads only the sections whose flag is false, meaning never answered or still in
        // flight. A request still pending is cancelled and sent again.
        Log.e(TAG, "onLoadFragment------------------------");
        if (viewCreated) {
            scrollToTop();
            ((CategoryDetailActivity) getActivity()).showSearchView(true);
            if (!hasLoadRecommended) {
                resetErrors();
                loadInitialRecommendedItems();
            }

            if (!hasLoadBenefits) {
                resetErrors();
                loadAllInitialBenefits();
            }
            // Both load calls set their flag to false synchronously. This test is therefore true
            // exactly when at least one reload started, and only then is polling scheduled.
            if (!hasLoadRecommended || !hasLoadBenefits) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hasCancel = false;
                        checkEmptyData();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onActivityResume() {
        Log.e(TAG, "onActivityResume------------------------");
        // Clearing both flags makes onFragmentSelected reload both sections each time the activity
        // resumes.
        hasLoadRecommended = false;
        hasLoadBenefits = false;
        onFragmentSelected();
    }

    @Override
    public void onClick(View view) {
        if (viewCreated) {
            switch (view.getId()) {
                case R.id.button_apply:
                    try {
                        // Paging is blocked at once. loadAllInitialBenefits only resets hasToNext
                        // after its 30 ms delay, and until then a scroll to the bottom could
                        // otherwise page the old list.
                        hasToNext = false;
                        loadData();
                        hideSubCategoryPanel();
                        // Both sections stay hidden until their responses arrive. Only a non-empty
                        // successful response shows a section again.
                        mRecommendedBox.setVisibility(View.GONE);
                        mBenefitBox.setVisibility(View.GONE);
                        ((CategoryDetailActivity) getActivity()).onSelectedSubCategory(mSubCategory);
                    } catch (Throwable e) {

                    }
                    break;
                case R.id.categories_btn:
                    if (mCategory != null && !mCategory.id.equals("todos")) {
                        checkShowSubCategoriesPanel();
                    }
                    break;
                case R.id.filter_option_icon:
                    toFilterOptions();
                    break;
                case R.id.filter_btn:
                    toFilterOptions();
                    break;
            }
        }
    }

    /**
     * The scroll is posted 10 ms later, so it runs after the current call and any work already
     * queued on the handler.
     */
    private void scrollToTop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollBox.scrollTo(0, 0);
            }
        }, 10);
    }

    /**
     * Handler messages run in order of their delay. Recommended starts now, benefits at 30 ms,
     * then polling at 60 ms, so both flags are already false when the first check reads them.
     */
    private void loadData() {
        loadInitialRecommendedItems();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAllInitialBenefits();
            }
        }, 30);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hasCancel = false;
                checkEmptyData();
            }
        }, 60);
    }

    /**
     * The first check runs on a new thread, and later rounds are posted to the handler by
     * checkEmptyDataThreads. Each call starts its own polling chain.
     */
    private void checkEmptyData() {
        thChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                checkEmptyDataThreads();
            }
        });
        thChecker.start();
    }

    /**
     * Opening the panel assumes mCategory is non-null, which the categories_btn branch checks.
     * With an empty subcategory list the flag is still set and nothing is shown, so the next click
     * only hides the panel.
     */
    private void checkShowSubCategoriesPanel() {
        if (hasShowSubcategories) {
            hideSubCategoryPanel();
        } else {
            hasShowSubcategories = true;
            mSubCategorySelectBox.setBackgroundColor(getResources().getColor(R.color.colorGrey));
            if (mCategory.subCategoryList.size() > 0) {
                mSubCategoryListBox.setVisibility(View.VISIBLE);
                mSubCategoryScrollView.scrollTo(0, 0);
                // The label shows the subcategories heading while the panel is open. A later
                // updateListData call sets it back to a subcategory name.
                mSubCategoryTxt.setText(getResources().getString(R.string.category_subcategories));
                filterSubCategories();
            }
        }
    }

    /**
     * Also shows the filter icon again. The background gets the same grey color as when the panel
     * opens.
     */
    public void hideSubCategoryPanel() {
        hasShowSubcategories = false;
        mSubCategoryListBox.setVisibility(View.GONE);
        mSubCategorySelectBox.setBackgroundColor(getResources().getColor(R.color.colorGrey));
        mFilterOptionIcon.setVisibility(View.VISIBLE);
    }


    private void setupListeners() {
        mScrollBox.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    // Bottom test: the scroll offset has reached content height minus viewport
                    // height. With content 2000 px tall in an 800 px viewport, any scrollY of 1200
                    // or more counts.
                    if (scrollY >= (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // hasToNext is cleared before onNext runs, so repeated scroll events at
                        // the bottom start one request. The progress bar appears and the view
                        // scrolls fully down to show it.
                        if (hasToNext) {
                            hasToNext = false;
                            mNextProgress.setVisibility(View.VISIBLE);
                            mScrollBox.fullScroll(View.FOCUS_DOWN);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onNext();
                                }
                            }, 300);
                        }
                    }
                } catch (Throwable e) {

                }
            }
        });

        mSubCategoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    Log.e(TAG, "SubCategory Click !  + position : " + position);
                    // The element is cast to SubCategoryItem. A failed cast or a stale position is
                    // caught, and the earlier pick stays.
                    mSubCategory = (SubCategoryItem) mSubCategoryList.get(position);
                    if (mSubCategory != null) {
                        mSubcategoryIndex = position;
                    }
                } catch (Throwable e) {

                }
            }
        });

        mRecommendedCarouselAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    Log.e(TAG, "Celda Click !  -----------");
                    // The position indexes mRecommendedItemList, which is the list last given to
                    // the carousel adapter. An out-of-range position is caught and ignored.
                    DataItem item = mRecommendedItemList.get(position);
                    if (item != null) {
                        toItemDetail(item.id);
                    }
                } catch (Throwable e) {

                }
            }
        });

        mRecommendedCarouselAdapter.setOnItemShareListener(new OnItemShareListener() {
            @Override
            public void onItemShare(View itemView, int position, Bitmap bmpItem) {
                try {
                    Log.e(TAG, "Cell to Share !  -----------");
                    DataItem item = mRecommendedItemList.get(position);
                    if (item != null) {
                        ((BaseActivity) getActivity()).shareDiscountItem(item, bmpItem, "lista");
                    }
                } catch (Throwable e) {

                }
            }
        });

        mBtnLeftRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arrowScroll moves the pager by one page in the given direction.
                mRecommendedGallery.arrowScroll(View.FOCUS_LEFT);
            }
        });
        mBtnRightRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecommendedGallery.arrowScroll(View.FOCUS_RIGHT);
            }
        });
        mRecommendedCarouselAdapter.setmOnItemFavoriteListener(new OnFavoriteListener() {
            @Override
            public void onFavoriteAction(View view, int position) {
                try {
                    // Only DiscountItem entries reach the activity. Any other item fails the cast,
                    // which is caught, so nothing happens.
                    DiscountItem discount = (DiscountItem) mRecommendedItemList.get(position);
                    if (discount != null) {
                        ((BaseActivity) getActivity()).onFavoriteActionError(mMainBox, discount);
                    }
                } catch (Throwable e) {

                }
            }
        });

        mRecommendedGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // With a single item the dot keeps the state it got when the dots were built.
                    if (dotsRecommendedCount > 1) {
                        selectDot(position);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBenefitsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    Log.e(TAG, "Celda Click !  -----------");
                    DataItem item = mBenefitsList.get(position);

                    if (item != null) {
                        // Partner groups open their own item list and discount items open the
                        // detail screen. Any other item type is ignored.
                        if (item instanceof PartnerGroupItem) {
                            toPartnerItemsList((PartnerGroupItem) item);
                        } else if (item instanceof DiscountItem) {
                            toItemDetail(item.id);
                        }
                    }
                } catch (Throwable e) {

                }
            }
        });

        mBenefitsAdapter.setOnItemShareListener(new OnItemShareListener() {
            @Override
            public void onItemShare(View itemView, int position, Bitmap bmpItem) {
                try {
                    Log.e(TAG, "Cell to Share !  -----------");
                    DataItem item = mBenefitsList.get(position);
                    if (item != null) {
                        // Discount items and partner groups go to different share methods on the
                        // activity. Both are tagged with "lista".
                        if (item instanceof DiscountItem) {
                            ((BaseActivity) getActivity()).shareDiscountItem(item, bmpItem, "lista");
                        } else if (item instanceof PartnerGroupItem) {
                            ((BaseActivity) getActivity()).shareHome(item, bmpItem, "lista");
                        }
                    }
                } catch (Throwable e) {

                }
            }
        });

        mBenefitsAdapter.setmOnItemFavoriteListener(new OnFavoriteListener() {
            @Override
            public void onFavoriteAction(View view, int position) {
                try {
                    // Same cast rule as the carousel's favorite listener: a non-discount entry is
                    // caught and ignored.
                    DiscountItem discount = (DiscountItem) mBenefitsList.get(position);
                    if (discount != null) {
                        ((BaseActivity) getActivity()).onFavoriteActionError(mMainBox, discount);
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Requests the next benefits page using the filter from the last benefits load. It updates
     * only the page number and any current, non-null ids.
     */
    private void onNext() {
        try {
            Log.e(TAG, "mBenefitsAdapter: setOnNextPageListener");
            mFOBenefits.page = benefitPage;
            if (mSubCategory != null) {
                mFOBenefits.subCategoryId = mSubCategory.id;
                Log.e(TAG, "Load all Benefits for subcategory: " + mSubCategory.name + " sub cat id: " + mSubCategory.id);
            }
            if (mCategory != null) {
                mFOBenefits.categoryId = mCategory.id;
                if (mSubCategory == null)
                    Log.e(TAG, "Load all Benefits for category: " + mCategory.name + " cat id: " + mCategory.id);
            }
            // Cancelling first means only the newest REQ_DISC_BENEFITS request can answer.
            ItemManager.getInstance().cancelRequest("REQ_DISC_BENEFITS");
            ItemManager.getInstance().getDiscountItems(mFOBenefits, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        mNextProgress.setVisibility(View.GONE);
                        ResponseDataItem response = (ResponseDataItem) baseResponse;
                        Log.e(TAG, "onNext  items size: !!!!! " + response.dataItems.size());
                        if (response.dataItems.isEmpty()) {
                            Log.e(TAG, "Next : emptydata ------- ");
                            hasToNext = false;
                        } else {
                            // New items are appended to the list already shown, and the adapter
                            // gets the whole list again below.
                            mBenefitsList.addAll(response.dataItems);
                            benefitPage++;
                            // The page size is set in setupBenefitOptionFilter. A short page
                            // means there is nothing more to fetch. For example, 10 items go on to
                            // request the next page, while 7 items stop paging. If the total is an
                            // exact multiple of 10, paging stops on the empty page that follows.
                            if (response.dataItems.size() < ConstantsUtil.PAGE_COUNT)
                                hasToNext = false;
                            else
                                hasToNext = true;
                        }
                        mBenefitsAdapter.onRefresh(mBenefitsList);
                    } catch (Throwable e) {

                    }
                }

                @Override
                public void onErrorRequest(BaseResponse baseResponse) {
                    try {
                        Log.e(TAG, "Error getDiscountItems for Categ/SubCat");
                        Log.e(TAG, "Error on next get Benefits for Categ/SubCat");
                        mNextProgress.setVisibility(View.GONE);
                        // The benefits section is hidden even when earlier pages are on screen.
                        // hasToNext stays false, so paging stops until the next full reload.
                        if (!hasError) {
                            hasError = true;
                            mBenefitBox.setVisibility(View.GONE);
                            showError(mMainBox, baseResponse);
                        }
                    } catch (Throwable e) {

                    }
                }
            });

        } catch (Throwable e) {
            // The progress bar is hidden here as well, so a failure before the request starts does
            // not leave it spinning.
            try {
                Log.e(TAG, "Next Benefit Thread error");
                mNextProgress.setVisibility(View.GONE);
            } catch (Throwable err) {

            }
        }
    }

    /**
     * Both filters are rebuilt for the current category and subcategory before requests are
     * cancelled and the activity opens its filter screen.
     */
    private void toFilterOptions() {
        try {
            Log.e(TAG, "Filter icon click !!!");
            mFORecommended = new FilterOption();
            setupRecommnededOptionFilter();

            mFOBenefits = new FilterOption();
            setupBenefitOptionFilter();

            toCategoryFilterOptions();
        } catch (Throwable e) {

        }
    }

    /**
     * The recommended request always asks for page 1 with 6 items, ungrouped. Ids are set only
     * when non-null, so a null keeps whatever the filter already held.
     */
    private void setupRecommnededOptionFilter() {
        mFORecommended.requestCode = "REQ_DISC_RECOMENDED";
        mFORecommended.page = 1;
        mFORecommended.count = 6;
        mFORecommended.group = false;
        if (mSubCategory != null)
            mFORecommended.subCategoryId = mSubCategory.id;
        if (mCategory != null)
            mFORecommended.categoryId = mCategory.id;
    }

    /**
     * Benefit pages hold ConstantsUtil.PAGE_COUNT items with group set to true. onNext changes
     * only page and ids on this object.
     */
    private void setupBenefitOptionFilter() {
        mFOBenefits.requestCode = "REQ_DISC_BENEFITS";
        mFOBenefits.page = 1;
        mFOBenefits.count = ConstantsUtil.PAGE_COUNT;
        mFOBenefits.group = true;
        if (mSubCategory != null)
            mFOBenefits.subCategoryId = mSubCategory.id;
        if (mCategory != null)
            mFOBenefits.categoryId = mCategory.id;

    }

    private void loadInitialRecommendedItems() {
        Log.e(TAG, "loadInitialRecommendedItems");
        // A fresh filter is created on every initial load, so the important flag is set again each
        // time before setup.
        mFORecommended = new FilterOption();
        mFORecommended.important = true;
        setupRecommnededOptionFilter();
        if (mSubCategory != null)
            Log.e(TAG, "Load all recommended for subcategory: " + mSubCategory.name + " sub cat id: " + mSubCategory.id);
        if (mCategory != null) {
            if (mSubCategory == null)
                Log.e(TAG, "Load all recommended for category: " + mCategory.name + " cat id: " + mCategory.id);
        }
        loadRecommendedItems();
    }

    /**
     * Public and reads mFORecommended as it stands, so a filter must be in place before the call.
     * The search panel is shown here and hidden by the benefits response, by polling or by
     * cancelAllRequest.
     */
    public void loadRecommendedItems() {
        try {
            Log.e(TAG, "loadRecommendedItems");
            hasLoadRecommended = false;
            mSearchPannel.setVisibility(View.VISIBLE);
            try {
                ItemManager.getInstance().cancelRequest("REQ_DISC_RECOMENDED");
                ItemManager.getInstance().getDiscountItems(mFORecommended, new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse baseResponse) {
                        try {
                            ResponseDataItem response = (ResponseDataItem) baseResponse;
                            // The count is updated even when it is zero, and refreshData and
                            // selectDot then use it.
                            dotsRecommendedCount = response.dataItems.size();
                            Log.e(TAG, "FirstCall Recommend service  items size: !!!!! " + dotsRecommendedCount);
                            if (dotsRecommendedCount >= 1) {
                                mRecommendedBox.setVisibility(View.VISIBLE);
                                mRecommendedItemList = response.dataItems;
                                mRecommendedCarouselAdapter.onRefresh(mRecommendedItemList);

                                // Dots are built on the first non-empty result. Later loads
                                // rebuild them only when the item count changes.
                                if (!dotsRecommendedShowed || dotsRecommended.size() != dotsRecommendedCount) {
                                    dotsRecommendedShowed = true;
                                    mDotsLayoutRecommended.removeAllViews();
                                    dotsRecommended = new ArrayList<>();

                                    for (int i = 0; i < dotsRecommendedCount; i++) {
                                        ImageView dot = prepareDots(mDotsLayoutRecommended);
                                        dotsRecommended.add(dot);
                                    }
                                    // The dot for the pager's current page is marked, not always
                                    // the first one.
                                    selectDot(mRecommendedGallery.getCurrentItem());
                                }
                            } else {
                                Log.e(TAG, "Empty recommended for Categ/SubCat:");
                                mRecommendedBox.setVisibility(View.GONE);
                                // The list is replaced with a new empty one. This lets the
                                // empty-data check see no recommended items.
                                mRecommendedItemList = new ArrayList<>();
                                mRecommendedCarouselAdapter.onRefresh(mRecommendedItemList);
                            }
                            hasLoadRecommended = true;
                        } catch (Throwable e) {

                        }
                    }

                    @Override
                    public void onErrorRequest(BaseResponse baseResponse) {
                        try {
                            Log.e(TAG, "Error getRecommended for Categ/SubCat");
                            // The flag is set to true on error as well, so polling can finish and
                            // show the empty view when nothing loaded.
                            hasLoadRecommended = true;
                            mRecommendedBox.setVisibility(View.GONE);
                            if (!hasError) {
                                hasError = true;
                                showError(mMainBox, baseResponse);
                            }
                        } catch (Throwable e) {

                        }
                    }
                });

            } catch (Throwable e) {
                Log.e(TAG, "Recommended Thread error");
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Resets paging to page 1 and builds a fresh benefits filter before loading.
     */
    private void loadAllInitialBenefits() {
        Log.e(TAG, "loadAllInitialBenefits");
        benefitPage = 1;
        hasToNext = false;
        Log.e(TAG, "FirstCall service !!!!! benefitPage:  " + benefitPage);
        mFOBenefits = new FilterOption();
        setupBenefitOptionFilter();
        if (mSubCategory != null)
            Log.e(TAG, "Load all benefits for subcategory: " + mSubCategory.name + " sub cat id: " + mSubCategory.id);
        if (mCategory != null) {
            if (mSubCategory == null)
                Log.e(TAG, "Load all benefits for category: " + mCategory.name + " cat id: " + mCategory.id);
        }
        loadAllBenefits();
    }

    /**
     * Reads mFOBenefits as it stands. The first page replaces the list rather than appending to
     * it, and a non-empty page moves benefitPage from 1 to 2.
     */
    private void loadAllBenefits() {
        try {
            Log.e(TAG, "loadAllBenefits");
            hasLoadBenefits = false;
            ItemManager.getInstance().cancelRequest("REQ_DISC_BENEFITS");
            ItemManager.getInstance().getDiscountItems(mFOBenefits, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        // The search panel is hidden as soon as benefits answer, whether or not
                        // the recommended request has finished.
                        mSearchPannel.setVisibility(View.GONE);
                        ResponseDataItem response = (ResponseDataItem) baseResponse;
                        Log.e(TAG, "FirstCall Bennefits service  items size: !!!!! " + response.dataItems.size());
                        if (response.dataItems.isEmpty()) {
                            Log.e(TAG, "empty data ------- ");
                            mBenefitBox.setVisibility(View.GONE);
                            hasToNext = false;
                            // A new empty list is set, so the empty-data check and later list
                            // clicks see no stale items.
                            mBenefitsList = new ArrayList<>();
                            mBenefitsAdapter.onRefresh(mBenefitsList);
                        } else {
                            mBenefitBox.setVisibility(View.VISIBLE);

                            mBenefitsList = response.dataItems;
                            benefitPage++;
                            // Same end-of-paging rule as in onNext: a short page means the last
                            // page.
                            if (response.dataItems.size() < ConstantsUtil.PAGE_COUNT)
                                hasToNext = false;
                            else
                                hasToNext = true;

                            mBenefitsAdapter.onRefresh(mBenefitsList);
                        }
                        hasLoadBenefits = true;
                    } catch (Throwable e) {

                    }
                }

                @Override
                public void onErrorRequest(BaseResponse baseResponse) {
                    try {
                        // The flag is marked as answered even on failure, so the polling ends.
                        hasLoadBenefits = true;
                        mBenefitBox.setVisibility(View.GONE);
                        Log.e(TAG, "Error gt Benefits for subcategory: Categ/SubCat");
                        if (!hasError) {
                            hasError = true;
                            showError(mMainBox, baseResponse);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "Benefit Thread error, thread possible interrupted");
        }
    }

    /**
     * Polls until both first-page requests have answered, then updates the empty-state views on
     * the handler's thread. The first call runs on thChecker and later rounds run on the handler
     * every 1000 ms. Polling stops for good once hasCancel is set. Only the delayed runnables in
     * updateListDataByFilter, onFragmentSelected and loadData clear hasCancel again.
     */
    private void checkEmptyDataThreads() {
        try {
            Log.e(TAG, "checkEmptyDataThreads ....");
            if (!hasCancel) {
                if (hasLoadRecommended && hasLoadBenefits) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler. The empty view appears only when both lists are
                            // empty, including after errors that cleared or left them empty.
                            if (mRecommendedItemList.isEmpty() && mBenefitsList.isEmpty()) {
                                mEmptyData.setVisibility(View.VISIBLE);
                                mScrollBox.setVisibility(View.GONE);
                                mSearchPannel.setVisibility(View.GONE);
                            } else {
                                mEmptyData.setVisibility(View.GONE);
                                mScrollBox.setVisibility(View.VISIBLE);
                                mSearchPannel.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkEmptyDataThreads();
                        }
                    }, 1000);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Brings back the content view and lets the next error show again. It is called before every
     * fresh load.
     */
    private void resetErrors() {
        mEmptyData.setVisibility(View.GONE);
        mScrollBox.setVisibility(View.VISIBLE);
        hasError = false;
    }

    /**
     * Compares list references, not contents. Reopening the panel for the same category keeps the
     * picked index, while a different category's list resets it to -1.
     */
    private void filterSubCategories() {
        if (mSubCategoryList != mCategory.subCategoryList) {
            mSubcategoryIndex = -1;
        }
        mSubCategoryList = mCategory.subCategoryList;
        mSubCategoryAdapter.onRefresh(mSubcategoryIndex, mSubCategoryList);
    }

    /**
     * Regular typeface for the subcategory label and bold for the two section titles, all taken
     * from the FontsHelper singleton.
     */
    private void setupFonts(View view) {
        mSubCategoryTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mRecommendedText.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mBenefitText.setTypeface(FontsHelper.getInstance().robotoBoldFont);
    }

    /**
     * Stops the polling through hasCancel and interrupts the checker thread. It hides the loading
     * indicators and cancels all four request codes this fragment uses.
     */
    private void cancelAllRequest() {
        hasCancel = true;
        if (thChecker != null) {
            thChecker.interrupt();
        }
        // The null checks let this run when the views were never bound or have already been
        // released.
        if (mSearchPannel != null) {
            mSearchPannel.setVisibility(View.GONE);
        }
        if (mNextProgress != null) {
            mNextProgress.setVisibility(View.GONE);
        }
        ItemManager.getInstance().cancelRequest("REQ_DISC_BENEFITS");
        ItemManager.getInstance().cancelRequest("REQ_DISC_RECOMENDED");
        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
    }

    /**
     * Starts from the current benefits filter through aClone, keeping the category and subcategory
     * ids. It then sets the partner request code, page 1, a full page count, ungrouped, and the
     * partner id.
     */
    private void toPartnerItemsList(PartnerGroupItem item) {
        try {
            cancelAllRequest();
            FilterOption filterOption = mFOBenefits.aClone();
            filterOption.requestCode = "REQ_DISC_FOR_PARTNER";
            filterOption.page = 1;
            filterOption.count = ConstantsUtil.PAGE_COUNT;
            filterOption.group = false;
            filterOption.partnerId = item.id;
            ((CategoryDetailActivity) getActivity()).toPartnerItemsList(item, filterOption);
        } catch (Throwable e) {

        }
    }

    /**
     * Pending requests and polling are cancelled before the activity navigates away.
     */
    private void toItemDetail(String itemId) {
        try {
            cancelAllRequest();
            ((CategoryDetailActivity) getActivity()).toItemDetail(itemId);
        } catch (Throwable e) {

        }
    }

    /**
     * Cancels work, then hands off to the activity's filter screen. The chosen options come back
     * through updateListDataByFilter.
     */
    private void toCategoryFilterOptions() {
        try {
            cancelAllRequest();
            ((CategoryDetailActivity) getActivity()).toFilterOptions();
        } catch (Throwable e) {

        }
    }

    /**
     * The event name uses the trimmed category name with spaces turned into underscores. " Home
     * Goods " gives "A_Visita_Categoria_Home_Goods". A null category or name throws, which is
     * caught, so nothing is logged.
     */
    private void logCategoryEvent() {
        try {
            Bundle bundle = new Bundle();
            logEvent("A_Visita_Categoria_" + mCategory.name.trim().replace(" ", "_"), bundle);
        } catch (Throwable e) {
        }
    }

    /**
     * Joins the category and subcategory names with the same trimming and underscore rule. "Home"
     * and "Bed Linen" give "A_Visita_SubCategoria_Home_Bed_Linen". The event is skipped if either
     * is null.
     */
    private void logSubCategoryEvent() {
        try {
            Bundle bundle = new Bundle();
            logEvent("A_Visita_SubCategoria_" + mCategory.name.trim().replace(" ", "_") + "_" + mSubCategory.name.trim().replace(" ", "_"), bundle);
        } catch (Throwable e) {
        }
    }
}

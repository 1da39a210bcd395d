/*
 * Shows the explore tab: a horizontal gallery of categories and a short list of the items closest
 * to the user, plus buttons that open a map or the full closest list. Categories come from the
 * Storage cache when it has entries and otherwise from ItemManager. The closest list is requested
 * from ItemManager with the current location, after location permission and settings are checked.
 * Both loads set flags that a polling check reads once per second to choose between the content
 * scroll view and the empty-data view. The navigation helpers, onLeaveFragment and onDestroyView
 * call cancelAllRequest, which stops pending runnables, the poll and the in-flight requests.
 */
package com.sylatix.clubpersonal.fragments.home.tabs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.explore.ExploreActivity;
import com.sylatix.clubpersonal.adapter.OnFavoriteListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.gallery.CategoryGalleryAdapter;
import com.sylatix.clubpersonal.adapter.list.DataItemAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.LocationData;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseCategoryItem;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ExploreTabFragment extends BaseFragment {

    private static final String TAG = "EXPLORE_FRG";

    /**
     * Root inflated in onCreateView; onDestroyView passes it to unbindDrawables and then clears
     * it.
     */
    private View view;

    /**
     * Backing list for the category gallery. Adapter click positions index into it, so it has to
     * be the same list last passed to onRefresh.
     */
    private List<CategoryItem> mCategoryGalleryList = new ArrayList<>();
    /**
     * Backing list for the closest-items adapter. It is replaced on each successful closest load,
     * even when the result is empty, and is read by the click, share and favorite listeners and by
     * the empty-data check.
     */
    private List<DataItem> mClosestList = new ArrayList<>();

    private RelativeLayout mMainBox;
    private View mEmptyData;
    private ProgressBar mProgressView;
    private RelativeLayout buttonMap;
    private RelativeLayout categoryBox;

    private NestedScrollView mScrollBox;

    private RelativeLayout mClosestBox;
    private RecyclerView mClosestRecyclerView;
    private LinearLayoutManager mClosestLinearLayoutManager;
    private TextView mClosestButtonText;
    private DataItemAdapter mClosestListAdapter = null;

    private RecyclerView mCategoryGallery;
    private CategoryGalleryAdapter mCategoryGalleryAdapter;

    /**
     * Shared by both loads, so only the first failure after resetErrors shows an error message;
     * later failures stay silent until resetErrors clears it.
     */
    private boolean hasError = false;
    /**
     * Worker thread started by checkEmptyData; cancelAllRequest interrupts it.
     */
    private Thread thChecker;
    /**
     * Set once categories are shown from cache or network, and cleared when a category request
     * starts or fails; the empty-data poll waits for it.
     */
    private boolean hasLoadedCategories = false;
    /**
     * Cleared when a closest load starts and set when it returns, on success or on error, so the
     * empty-data poll can finish.
     */
    private boolean hasLoadedClosestItmes = false;
    /**
     * True while a closest request is in flight; the list click, share and more-button listeners
     * ignore taps while it is set.
     */
    private boolean inloadedProcess = false;

    /**
     * Set by cancelAllRequest and read by the empty-data poll, which stops rescheduling itself
     * while it is true. onFragmentSelected and the delayed check runnable set it back to false.
     */
    private boolean hasCancel = false;

    /**
     * Holds the latest scheduled runnables so cancelAllRequest can remove them from the handler
     * before they run.
     */
    private Runnable mLoadClosestRunnable;
    private Runnable mCheckEmptyRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_explore, container, false);

        // The handler comes from the hosting BaseActivity, so the host must be one; every delayed
        // runnable in this fragment is posted through it.
        handler = ((BaseActivity)getActivity()).getHandler();

        mMainBox = (RelativeLayout) view.findViewById(R.id.main_box);
        mEmptyData = view.findViewById(R.id.empty_data);
        mProgressView = (ProgressBar)view.findViewById(R.id.progress_view);
        mScrollBox = (NestedScrollView)view.findViewById(R.id.scroll_box);
        buttonMap = (RelativeLayout)view.findViewById(R.id.button_map);
        categoryBox = (RelativeLayout) view.findViewById(R.id.category_box);
        mCategoryGallery = (RecyclerView) view.findViewById(R.id.category_gallery);
        // Both adapters get a Glide request manager bound to this fragment for loading their
        // images.
        mCategoryGalleryAdapter = new CategoryGalleryAdapter(Glide.with(this));

        // Categories scroll horizontally; the closest list below uses a default vertical layout
        // manager.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mCategoryGallery.setLayoutManager(horizontalLayoutManagaer);
        mCategoryGallery.setAdapter(mCategoryGalleryAdapter);
        mCategoryGallery.setHasFixedSize(true);

        mClosestBox = (RelativeLayout)view.findViewById(R.id.closest_box);
        mClosestRecyclerView = (RecyclerView) view.findViewById(R.id.closest_recycler_view);
        mClosestListAdapter = new DataItemAdapter(Glide.with(this));
        mClosestLinearLayoutManager = new LinearLayoutManager(mClosestRecyclerView.getContext());
        mClosestRecyclerView.setAdapter(mClosestListAdapter);
        mClosestRecyclerView.setLayoutManager(mClosestLinearLayoutManager);
        mClosestRecyclerView.setHasFixedSize(true);
        mClosestButtonText = (TextView) view.findViewById(R.id.closest_more_button_txt);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated !!!!!!!!!!!! ------------------------");
        // Marks the view as ready; onFragmentSelected and onLocationSettingsChange do nothing
        // until this is set.
        viewCreated = true;
        setupFonts(view);
        setupListeners();
        scrollToTop();
        // With a cache hit the flag is already true when onFragmentSelected runs on the next line,
        // so categories are not loaded a second time.
        loadCategories();
        onFragmentSelected();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // Adapters are detached before the view is released so the recycler views drop their
        // adapter references.
        if(mCategoryGallery != null) {
            mCategoryGallery.setAdapter(null);
        }
        if(mClosestRecyclerView != null) {
            mClosestRecyclerView.setAdapter(null);
        }
        cancelAllRequest();
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onLeaveFragment() {
        // Leaving the tab stops pending work but keeps the loaded lists and flags, so returning
        // reuses categories that already loaded.
        Log.e(TAG, "onLeaveFragment------------------------");
        cancelAllRequest();
    }

    @Override
    public void onFragmentSelected() {
        Log.e(TAG, "onFragmentSelected------------------------");
        if(viewCreated){
            Log.e(TAG, "onFragmentSelected  viewCreated ------------------------");
            ((BaseActivity)getActivity()).trackEvent("Explorar");

            scrollToTop();
            logEvent("A_Visita_Home_Explorar");

            // Cleared so the empty-data poll can run again after an earlier cancelAllRequest set
            // it.
            hasCancel = false;

            // Categories are refetched only if the last attempt did not finish; resetErrors runs
            // first so a new failure can be shown.
            if(!hasLoadedCategories){
                resetErrors();
                loadCategories();
            }

            // Schedules the closest load 200 ms out and the empty-data check 100 ms after that.
            checkLocationEnable(200);
        }
    }


    @Override
    public void onActivityResume() {
        Log.e(TAG, "onActivityResume------------------------");
        // Resuming the activity is handled exactly like selecting the tab.
        onFragmentSelected();
    }

    @Override
    public void onLocationSettingsChange() {
        Log.e(TAG, "onLocationSettingsChange------------------------");
        if(viewCreated) {
            scrollToTop();
            // Waits 3000 ms before loading, with the check at 3100 ms, instead of the 200 ms used
            // on selection.
            checkLocationEnable(3000);
        }
    }


    /**
     * On Android 6.0 and later, asks the activity to check location permission, then reads the
     * permission and location-enabled flags from Storage. With both set, it schedules the closest
     * load after millis and the empty-data check 100 ms later; for 200 that is 200 ms and 300 ms,
     * and the check relies on its own polling to wait for the request. With permission but
     * location off, it shows an alert. Without permission, nothing is scheduled.
     */
    private void checkLocationEnable(long millis) {
        Log.e(TAG, "checkLocationEnable------------------------");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            ((BaseActivity)getActivity()).checkPermissionForAccessLocation();
        }

        if(Storage.getInstance().hasPermissionForLocation()){
            if(Storage.getInstance().hasLocationEnable()){
                mLoadClosestRunnable = new Runnable() {
                    public void run() {
                        resetErrors();
                        loadMoreClosestItems();
                    }
                };
                handler.postDelayed(mLoadClosestRunnable, millis);

                mCheckEmptyRunnable = new Runnable() {
                    public void run() {
                        // Clears hasCancel right before the poll starts so an earlier
                        // cancelAllRequest does not stop it at once.
                        hasCancel = false;
                        checkEmptyData();
                    }
                };
                handler.postDelayed(mCheckEmptyRunnable, millis + 100);
            } else {
                ((ExploreActivity)getActivity()).showWarnAlert(R.string.location_desactivated, R.string.location_settings_error, R.string.option_cancel, new AlertCallback() {
                            @Override
                            public void onCallBack() {
                                Log.e(TAG, "LOCATION DISABLE!!!!!!!");
                            }
                        },
                        R.string.option_activate, new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        Log.e(TAG, "ACTIVATING LOCATION !!!!!!!");
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((ExploreActivity)getActivity()).startActivity(intent);
                    }
                });
            }
        }


    }

    private void scrollToTop(){
        // Posted through the handler with a 10 ms delay, so the scroll reset runs after the
        // current work on that handler rather than inside the caller.
        handler.postDelayed(new Runnable() {
            public void run() {
                mScrollBox.scrollTo(0,0);
            }
        }, 10);
    }

    //---------------------------------------------------------------------------------------------
    // Setup

    private void setupListeners() {

        // Gallery taps look up the category by adapter position in mCategoryGalleryList; a lookup
        // that throws is swallowed by the catch.
        mCategoryGalleryAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                try {
                    Log.e(TAG, "CAteg Click ! "+" -----------");
                    CategoryItem categoryItem = mCategoryGalleryList.get(position);
                    if(categoryItem != null) {
                        Log.e(TAG, "categoryItem.firstName " + " -----------: "+categoryItem.name);
                        toCategoryDetail(categoryItem);
                    }
                } catch (Throwable e) {}
            }

        });

        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    logEvent("A_Visita_Home_Explorar_ExplorarEnElMapa");
                    // Opens the category that ItemManager picks as the default from the loaded
                    // list; if none is returned, the tap does nothing.
                    CategoryItem selectedCategory = ItemManager.getInstance().findDefaultCategory(mCategoryGalleryList);
                    if(selectedCategory != null) {
                        toMapCategoryDetail(selectedCategory);
                    }
                }catch (Throwable e) {}
            }
        });

        // Closest Listeners
        mClosestListAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Taps are ignored while a closest request is in flight, because mClosestList
                    // is about to be replaced. Partner groups open their item list, discounts open
                    // their detail by id, and any other DataItem type does nothing.
                    if(!inloadedProcess) {
                        Log.e(TAG, "Celda Click ! " + " -----------");
                        DataItem dataItem = mClosestList.get(position);
                        if (dataItem != null) {
                            if (dataItem instanceof PartnerGroupItem) {
                                toPartnerItemsList((PartnerGroupItem) dataItem);
                            } else if (dataItem instanceof DiscountItem) {
                                toItemDetail(dataItem.id);
                            }
                        }
                    }
                } catch (Throwable e) {}
            }

        });

        mClosestListAdapter.setOnItemShareListener(new OnItemShareListener() {

            @Override
            public void onItemShare(View view, int position, Bitmap imageBitmap) {
                try {
                    // Shares the row's item with the bitmap the adapter passed in, using the
                    // source label "lista"; taps during a closest load are ignored.
                    if(!inloadedProcess) {
                        Log.e(TAG, "Cell to Share ! " + " -----------");
                        DataItem dataItem = mClosestList.get(position);
                        if (dataItem != null) {
                            ((BaseActivity) getActivity()).shareDiscountItem(dataItem, imageBitmap, "lista");
                        }
                    }
                } catch (Throwable e) {}
            }

        });


        mClosestListAdapter.setmOnItemFavoriteListener(new OnFavoriteListener() {

            @Override
            public void onFavoriteAction(View view, int position) {
                try {
                    // The row is cast to DiscountItem and handed to the activity with mMainBox as
                    // the parent view; this listener does not check inloadedProcess, and any throw
                    // is swallowed.
                    DiscountItem dataItem = (DiscountItem) mClosestList.get(position);
                    if (dataItem != null) {
                        ((BaseActivity) getActivity()).onFavoriteActionError(mMainBox, dataItem);
                    }
                } catch (Throwable e) {}
            }

        });

        mClosestButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Ignored while a closest load runs; otherwise it cancels pending work and
                    // opens the full closest list.
                    if(!inloadedProcess) {
                        Log.e(TAG, "mClosestButton ! " + " -----------");
                        toMoreClosestItemList();
                    }
                }catch (Throwable e) {}
            }
        });
        //------------------------------------------------------

    }

    private void checkEmptyData() {

        // Only the first pass of the poll runs on this new thread. Later passes are posted through
        // the handler, and thChecker is replaced on each call.
        thChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                checkEmptyDataThreads();
            }
        });

        thChecker.start();
    }

    //---------------------------------------------------------------------------------------------
    // Data Loading

    private void loadCategories() {

        // Uses Storage's category cache when it is not empty, so no request is made. Otherwise it
        // shows the progress bar and fetches through ItemManager under REQ_CATEGORIES, calling
        // cancelRequest for that code first.
        try {
            if(Storage.getInstance().getCategoryItems().isEmpty()) {
                hasLoadedCategories = false;
                mProgressView.setVisibility(View.VISIBLE);

                String requestCode = "REQ_CATEGORIES";

                try {
                    ItemManager.getInstance().cancelRequest(requestCode);
                    ICallback callback = new ICallback() {

                        @Override
                        public void onSuccessRequest(BaseResponse data) {
                            Log.e(TAG, "Load Categories OK !!! ");
                            try {
                                mProgressView.setVisibility(View.GONE);
                                ResponseCategoryItem result = (ResponseCategoryItem) data;
                                // An empty result hides the category box and keeps the previous
                                // mCategoryGalleryList; the flag is still set so the empty-data
                                // check can proceed.
                                if (!result.categoryItems.isEmpty()) {
                                    categoryBox.setVisibility(View.VISIBLE);
                                    mCategoryGalleryList = result.categoryItems;
                                    mCategoryGalleryAdapter.onRefresh(mCategoryGalleryList);

                                } else {
                                    Log.e(TAG, "Empty list!!!");
                                    categoryBox.setVisibility(View.GONE);
                                }

                                hasLoadedCategories = true;
                            } catch (Throwable e) {
                            }

                        }

                        @Override
                        public void onErrorRequest(BaseResponse data) {
                            try {
                                Log.e(TAG, "Error Load Categories !!! ");
                                // A failure leaves the flag false, so the empty-data poll keeps
                                // rescheduling and the next onFragmentSelected retries the load.
                                hasLoadedCategories = false;
                                mProgressView.setVisibility(View.GONE);
                                categoryBox.setVisibility(View.GONE);
                                if (!hasError) {
                                    hasError = true;
                                    showError(mMainBox, data);
                                }
                            } catch (Throwable e) {
                            }
                        }

                    };

                    ItemManager.getInstance().getCategories(callback);

                } catch (Throwable e) {
                    Log.e(TAG, "Categories Thread error");
                }


            } else{
                // Cache branch: the gallery shows Storage's list directly and the loaded flag is
                // set at once.
                Log.e(TAG, "Loading categories form cache ****************************");
                hasLoadedCategories = true;
                categoryBox.setVisibility(View.VISIBLE);
                mCategoryGalleryList = Storage.getInstance().getCategoryItems();
                mCategoryGalleryAdapter.onRefresh(mCategoryGalleryList);
            }

        } catch (Throwable e) {}

    }

    /**
     * Requests the closest discount items for the current location and shows them in the closest
     * box. REQ_DISC_CLOSEST is cancelled before the request, and cancelAllRequest cancels the same
     * code. With no activity attached, only the progress bar is hidden and hasLoadedClosestItmes
     * stays false.
     */
    private void loadMoreClosestItems() {

        try {
            Log.e(TAG, "loadMoreClosestItems !!! ");
            mProgressView.setVisibility(View.VISIBLE);
            hasLoadedClosestItmes = false;
            if((ExploreActivity)getActivity() != null) {
                // Set before the request so the row listeners ignore taps until one of the
                // callbacks clears it.
                inloadedProcess = true;
                String requestCode = "REQ_DISC_CLOSEST";
                try {

                    Log.e(TAG, "Load Closest !!! ");

                    FilterOption requestFilterSettings = new FilterOption();
                    requestFilterSettings.requestCode = requestCode;

                    LocationData locationData = ((AppPersonal) getActivity().getApplication()).getLocationData();
                    // Coordinates are copied only when the location and both values are present;
                    // otherwise the filter keeps FilterOption's own latitude and longitude.
                    if (locationData != null && locationData.latitude != null && locationData.longitude != null) {
                        Log.e(TAG, "locationData.latitude: " + locationData.latitude);
                        Log.e(TAG, "locationData.longitude: " + locationData.longitude);

                        requestFilterSettings.latitude = locationData.latitude;
                        requestFilterSettings.longitude = locationData.longitude;
                    }

                    // Asks for page 1 with a count of 3, closest set and group cleared.
                    requestFilterSettings.closest = true;
                    requestFilterSettings.page = 1;
                    requestFilterSettings.count = 3;
                    requestFilterSettings.group = false;

                    ItemManager.getInstance().cancelRequest(requestCode);

                    ICallback callback = new ICallback() {

                        @Override
                        public void onSuccessRequest(BaseResponse data) {
                            Log.e(TAG, "Load Closest OK !!! ");
                            try {
                                mProgressView.setVisibility(View.GONE);
                                ResponseDataItem result = (ResponseDataItem) data;
                                if (!result.dataItems.isEmpty()) {
                                    mClosestBox.setVisibility(View.VISIBLE);

                                    mClosestList = result.dataItems;
                                    mClosestListAdapter.onRefresh(mClosestList);

                                } else {
                                    // An empty result still replaces mClosestList, so the
                                    // empty-data check sees no closest items.
                                    mClosestList = result.dataItems;
                                    mClosestBox.setVisibility(View.GONE);
                                }

                                inloadedProcess = false;

                                hasLoadedClosestItmes = true;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorRequest(BaseResponse data) {
                            try {
                                Log.e(TAG, "Error Load closest !!! ");
                                // Unlike the category error path, an error here marks the load as
                                // finished so the empty-data poll can decide; the closest box is
                                // hidden.
                                hasLoadedClosestItmes = true;
                                mClosestBox.setVisibility(View.GONE);
                                mProgressView.setVisibility(View.GONE);
                                if (!hasError) {
                                    hasError = true;
                                    showError(mMainBox, data);
                                }

                                inloadedProcess = false;

                            } catch (Throwable e) {
                            }
                        }

                    };

                    ItemManager.getInstance().getDiscountItems(requestFilterSettings, callback);

                } catch (Throwable e) {
                    Log.e(TAG, "Closest Thread error");
                }
            } else {
                mProgressView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    //---------------------------------------------------------------------------------------------
    // Common

    private void setupFonts(View view) {
        TextView mCategories_txt = (TextView)view.findViewById(R.id.categories_txt);

        TextView mButtonMap_txt = (TextView)view.findViewById(R.id.button_map_txt);

        TextView mClosest_txt = (TextView)view.findViewById(R.id.closest_txt);

        TextView mClosestButton_txt = (TextView)view.findViewById(R.id.closest_more_button_txt);
        // Of the views looked up here, only the more button gets the helper's regular font.
        mClosestButton_txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Stops all pending work: sets hasCancel so the poll stops at its next pass, removes the two
     * stored delayed runnables, interrupts the checker thread, cancels both load request codes and
     * the two favorite codes, and hides the progress bar. The null checks let it run before the
     * handler and views are set and after the view is destroyed.
     */
    private void cancelAllRequest() {
        hasCancel = true;
        if(handler != null && mLoadClosestRunnable != null) {
            handler.removeCallbacks(mLoadClosestRunnable);
        }
        if(handler != null && mCheckEmptyRunnable != null) {
            handler.removeCallbacks(mCheckEmptyRunnable);
        }
        if(thChecker != null){
            thChecker.interrupt();
        }
        String categoryReq = "REQ_CATEGORIES";
        ItemManager.getInstance().cancelRequest(categoryReq);
        String closestReq = "REQ_DISC_CLOSEST";
        ItemManager.getInstance().cancelRequest(closestReq);
        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
        if(mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * One pass of the empty-data poll: it stops if cancelled, posts the view switch when both
     * flags are set, and otherwise posts itself again 1000 ms later. For example, if categories
     * come from cache and the closest request returns 1.5 s after a first pass at 300 ms, the
     * passes at 300 and 1300 ms reschedule and the pass at 2300 ms switches the views.
     */
    private void checkEmptyDataThreads(){
        try{
            Log.e(TAG, "checkEmptyDataThreads ....");
            if(!hasCancel) {
                if (hasLoadedCategories && hasLoadedClosestItmes) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The empty view appears only when both lists are empty; one non-empty
                            // list is enough to show the scroll content. Progress is hidden either
                            // way.
                            if ((mCategoryGalleryList.isEmpty() && mClosestList.isEmpty())) {
                                mEmptyData.setVisibility(View.VISIBLE);
                                mScrollBox.setVisibility(View.GONE);
                                mProgressView.setVisibility(View.GONE);
                            } else {
                                mEmptyData.setVisibility(View.GONE);
                                mScrollBox.setVisibility(View.VISIBLE);
                                mProgressView.setVisibility(View.GONE);
                            }
                        }

                    });

                } else {
                    // Poll again until both loads have finished
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            checkEmptyDataThreads();
                        }
                    }, 1000);
                }
            }
        } catch (Throwable e) {}
    }

    /**
     * Puts the screen back in the content state before a reload and clears hasError so the next
     * failure is shown.
     */
    private void resetErrors() {
        mEmptyData.setVisibility(View.GONE);
        mScrollBox.setVisibility(View.VISIBLE);
        hasError = false;
    }

    //---------------------------------------------------------------------------------------------
    // Notify Activity

    private void logEvent(String eventName) {
        ((ExploreActivity)getActivity()).logEvent(eventName);
    }

    private void toCategoryDetail(CategoryItem categoryItem) {
        // Each navigation helper cancels pending loads and polls before handing off to
        // ExploreActivity; any throw, such as from a missing or differently typed activity, is
        // swallowed.
        try{
            cancelAllRequest();
            ((ExploreActivity)getActivity()).toCategoryDetail(categoryItem);
        } catch (Throwable e) {}
    }

    private void toMapCategoryDetail(CategoryItem categoryItem) {
        try{
            cancelAllRequest();
            ((ExploreActivity)getActivity()).toMapCategoryDetail(categoryItem);
        } catch (Throwable e) {}
    }

    private void toItemDetail(String itemId) {
        try{
            cancelAllRequest();
            ((ExploreActivity)getActivity()).toItemDetail(itemId);
        } catch (Throwable e) {}
    }


    public void toPartnerItemsList(PartnerGroupItem partnerGroupItem) {
        // Public, unlike the other helpers, but it uses the same order: cancel first, then
        // delegate.
        try{
            cancelAllRequest();
            ((ExploreActivity)getActivity()).toPartnerItemsList(partnerGroupItem);
        } catch (Throwable e) {}

    }

    private void toMoreClosestItemList() {
        try{
            cancelAllRequest();
            ((ExploreActivity)getActivity()).toMoreClosestItemList();
        } catch (Throwable e) {}
    }
}

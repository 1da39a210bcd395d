/*
 * Shows one category in two ViewPager tabs, a list tab and a map tab. The category arrives either
 * as a serialized CategoryItem, in which case the tabs are built at once, or as an id from a link.
 * For an id, location permission is handled first, and its callbacks match the id against cached
 * or freshly fetched categories before building the tabs. The tab fragments call
 * onListTabFragmentCreated and onMapTabFragmentCreated, which retry every second until mCategory
 * is resolved or hasError is set. Filter results from onActivityResult and the navigation helpers
 * update the fragments or open other screens.
 */
package com.sylatix.clubpersonal.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.activity.items.ListPartnerItemsActivity;
import com.sylatix.clubpersonal.activity.items.ListSalePointItemsActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.tabs.TabFragmentAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.fragments.category.tabs.ListTabFragment;
import com.sylatix.clubpersonal.fragments.category.tabs.MapTabFragment;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.model.SubCategoryItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseCategoryItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.LocationEnableCallback;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public class CategoryDetailActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener,
        OnItemClickListener {

    private final String TAG = "CATG_ACTV";

    /**
     * Null until it comes from the intent extras or is resolved from mCategoryId; the fragment
     * retry loops wait on it.
     */
    private CategoryItem mCategory;
    private SubCategoryItem mSubCategory;
    /**
     * Tab index, where 0 is the list tab and 1 is the map tab, in the order setupViewPager adds
     * them. onPageSelected also reads it as the page being left.
     */
    private int currentPage = 0;
    private boolean hasToLoadSubCategory = false;
    private ViewPager viewPager;
    private TextView mToolbarTitle;
    private ListTabFragment listTabFragment;
    private MapTabFragment mapTabFragment;
    private TabFragmentAdapter adapter;
    private FilterOption filterOption;
    private String mCategoryId;
    private String mSubCategoryId;
    /**
     * Set on a failed lookup, a failed request or onDestroy; once true, the one-second retry loops
     * stop re-posting themselves.
     */
    private boolean hasError  = false;
    /**
     * True only on the id path, and only then does a failed lookup show the invalid-category
     * message and go back.
     */
    private boolean fromDeepLink  = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        ctx = CategoryDetailActivity.this;
        try {

            // When this check fails, recreateApplication runs instead and none of the screen setup
            // below happens.
            if (checkPermissionChanges()) {
                Storage.getInstance().setNavigation("FOWARD");
                Storage.getInstance().setScreen("SCREEN_CATEG_DETAIL");

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setupHeader(toolbar, null);

                mToolbarTitle = (TextView) findViewById(R.id.header_text);
                mToolbarTitle.setTypeface(FontsHelper.getInstance().robotoRegularFont);

                viewPager = (ViewPager)findViewById(R.id.view_pager);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);

                filterOption = new FilterOption();

                Bundle extras = getIntent().getExtras();
                if (extras != null) {

                    mCategory = (CategoryItem) extras.getSerializable("CATEGORY_DATA");
                    if (mCategory != null) {
                        Log.e(TAG, "CATG_NAME: " +  mCategory.name + " ----------------------------");
                        Log.e(TAG, "CATG_ID: " + mCategory.id + " ----------------------------");

                        mToolbarTitle.setText(mCategory.name);
                        // A missing TAB_INDEX falls back to 0, which opens the list tab.
                        currentPage = extras.getInt("TAB_INDEX", 0);
                        Log.e(TAG, "tabIndex: " + currentPage);
                        // The category is already known here, so when the fragments report they
                        // were created, they find mCategory set and fill in without retrying.
                        setupViewPager();

                    } else {

                        mCategoryId = extras.getString("CATEGORY_ID");
                        mSubCategoryId = extras.getString("SUBCATEGORY_ID");
                        hasToLoadSubCategory = extras.getBoolean("HAS_TO_LOAD_SUBCATEGORY", false);

                        if (mCategoryId != null && !mCategoryId.isEmpty()) {

                            fromDeepLink = true;
                            Log.e(TAG, "CATEGORY LINK ID: " + mCategoryId);

                            if (mSubCategoryId != null && !mSubCategoryId.isEmpty()) {
                                Log.e(TAG, "SUBCATEGORY LINK ID: " + mSubCategoryId);
                            }

                            // The id path always opens on the list tab, and its tabs are built
                            // later in the permission callbacks, not here.
                            currentPage = 0;
                            // The lookup and setupViewPager are deferred to
                            // onGrantedLocationPermission or onDeniedLocationPermission; if
                            // CATEGORY_ID is missing or empty, this method builds no tabs.
                            checkPermissionForLocation();
                        }
                    }
                }

                setupMenu();
            } else {

                recreateApplication();
            }

        } catch (Throwable ie) {
            ie.printStackTrace();
        }
    }

    @Override
    protected void onGrantedLocationPermission() {
        try {

            Log.e(TAG, "onGrantedLocationPermission !!!!!!!");

            ((AppPersonal) getApplication()).checkLocationEnabled(new LocationEnableCallback() {
                @Override
                public void onSettingsLocation(boolean enable) {
                    if (enable) {
                        Log.e(TAG, "LOCATION ENABLE !!!!!!!");
                        Storage.getInstance().setHasLocationEnable(true);
                        ((AppPersonal) getApplication()).checkSetupLocationsService();
                    } else {
                        Storage.getInstance().setHasLocationEnable(false);
                    }

                    loadCategoriesAndMatchById();
                    setupViewPager();
                }
            });
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onDeniedLocationPermission() {

        Log.e(TAG, "onDeniedLocationPermission .....");
        // Same path as a grant, minus the location settings check.
        loadCategoriesAndMatchById();
        setupViewPager();
    }

    @Override
    public void onDestroy() {

        Log.e(TAG, "onDestroy!!");
        // Setting hasError makes any pending one-second retry stop instead of posting again, and
        // the categories request tagged REQ_CATEGORIES is cancelled.
        hasError = true;
        ItemManager.getInstance().cancelRequest("REQ_CATEGORIES");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e(TAG, "onResume....");

        // Resets the screen name each time the screen returns, for example after a child screen
        // opened by one of the to* methods closes.
        Storage.getInstance().setScreen("SCREEN_CATEG_DETAIL");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult !!!");

        // Cancelled results and results with no data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The filter options result, from toFilterOptions, replaces the current
                    // filter.
                    if (requestCode == ConstantsUtil.ACTIVITY_CATEGORY_FILTER_REQUEST) {
                        // A category chosen on the filter screen replaces mCategory and the
                        // toolbar title, then both tabs are refreshed through onSelectedCategory.
                        mCategory = (CategoryItem) extras.getSerializable("CATEGORY_SELECTED");
                        Log.e(TAG, mCategory.name + " ----------------------------");
                        mToolbarTitle.setText(mCategory.name);
                        onSelectedCategory();

                    } else if (requestCode == ConstantsUtil.ACTIVITY_CATEGORY_FILTER_OPTIONS_REQUEST) {
                        // The returned filter replaces the current one, and onFilterOptionFilled
                        // applies it on the list tab.
                        filterOption = (FilterOption) extras.getSerializable("FILTER_OPTIONS");
                        onFilterOptionFilled();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage still holds the old page here, so the old fragment is told it was left
        // before the index moves to the new one. Reversing the order would notify the new page
        // twice. A fragment that is not a BaseFragment fails the cast, and the failure is
        // swallowed.
        try {
            ((BaseFragment)adapter.getItem(currentPage)).onLeaveFragment();
            currentPage = position;
            Log.e(TAG, "currentPage:" + currentPage);
            ((BaseFragment)adapter.getItem(currentPage)).onFragmentSelected();

        } catch (Throwable t) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onSelectedCategory() {
        try {
            // The map tab only receives the category; filters and subcategories reach the list tab
            // alone.
            listTabFragment.refreshData();
            listTabFragment.updateListData(mCategory);
            mapTabFragment.updateMapData(mCategory);
        } catch (Throwable t) {
        }
    }

    public void onSelectedSubCategory(SubCategoryItem subCategory) {
        try {
            Log.e(TAG, "SubCategy selected: " + subCategory.id);
            // The subcategory filters only the list tab.
            listTabFragment.updateListData(mCategory, subCategory);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onFilterOptionFilled() {
        try {
            // Switches to the list tab first, because the filter is applied only there.
            viewPager.setCurrentItem(0);
            listTabFragment.refreshData();
            listTabFragment.updateListDataByFilter(filterOption);

        }catch (Throwable t) {
        }
    }

    public void onListTabFragmentCreated(){
        try {
            Log.e(TAG, "onListTabFragmentCreated ....");
            // There are three cases. The category and subcategory load together when the flag asks
            // for it. The category loads alone when the flag is off or no subcategory was found.
            // Otherwise this polls every 1000 ms until the data is resolved or hasError is set.
            if (mCategory != null && mSubCategory != null && hasToLoadSubCategory) {
                listTabFragment.updateListData(mCategory, mSubCategory, true);
            } else if (mCategory != null && (!hasToLoadSubCategory || mSubCategory == null)) {
                listTabFragment.updateListData(mCategory);
            } else if (!hasError){
                 // Category not loaded yet: retry later
                 handler.postDelayed(new Runnable(){
                     public void run(){
                         onListTabFragmentCreated();
                     }
                 }, 1000);
            }
        }catch (Throwable t) {
        }
    }

    public void onMapTabFragmentCreated(){
        try {
            Log.e(TAG, "onMapTabFragmentCreated ....");

            // The map needs only the category, so it skips the subcategory checks but retries in
            // the same one-second way.
            if (mCategory != null) {
                mapTabFragment.updateMapData(mCategory);
            } else if (!hasError){
                handler.postDelayed(new Runnable(){
                    public void run(){
                        onMapTabFragmentCreated();
                    }
                }, 1000);
            }
        }catch (Throwable t) {
        }
    }

    private void loadCategoriesAndMatchById() {

        try {
            // Runs only on the id path; when the category came as an extra, mCategoryId is null
            // and nothing happens.
            if (mCategoryId != null && !mCategoryId.isEmpty()) {

                Log.e(TAG, "loadCategoriesAndMatchById ....");

                // An empty category cache triggers a network fetch; otherwise the id is matched
                // against the cache right away in the else branch.
                if (Storage.getInstance().getCategoryItems().isEmpty()) {

                    // Drops any earlier request under the same tag before starting a new one.
                    ItemManager.getInstance().cancelRequest("REQ_CATEGORIES");
                    ItemManager.getInstance().getCategories(new ICallback() {
                        @Override
                        public void onSuccessRequest(final BaseResponse successResponse) {
                            try {

                                Log.e(TAG, "Load Categories OK !!! ");
                                // The result is applied through the handler, the same one the
                                // fragment retry loops post to, so mCategory and hasError change
                                // on that handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The size check uses the response, but the match itself
                                        // goes through ItemManager's lookup.
                                        if (((ResponseCategoryItem) successResponse).categoryItems.size() > 0) {

                                            mCategory = ItemManager.getInstance().findCategoryById(mCategoryId);
                                            // A category with an empty id counts as not found,
                                            // just like null.
                                            if (mCategory != null && !mCategory.id.isEmpty()) {
                                                mToolbarTitle.setText(mCategory.name);
                                                // mSubCategoryId may be null or unmatched. A null
                                                // result makes onListTabFragmentCreated fall back to
                                                // loading the category alone.
                                                mSubCategory = ItemManager.getInstance().findSubCategoryById(mSubCategoryId, mCategory);

                                            } else {
                                                hasError  = true;
                                            }

                                        } else {
                                            Log.e(TAG, "Empty Category list!!!");
                                            hasError  = true;
                                        }

                                        if (hasError && fromDeepLink){
                                            showErrorForDeepLink();
                                        }
                                    }
                                });

                            } catch (Throwable e) {
                            }
                        }

                        @Override
                        public void onErrorRequest(final BaseResponse errorResponse) {
                            try {

                                Log.e(TAG, "Error Load Categories !!! ");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hasError  = true;
                                            // A request error stops the retries and shows the
                                            // server's error, but unlike showErrorForDeepLink it
                                            // does not leave the screen.
                                            showError(viewPager, errorResponse);
                                        } catch (Throwable e) {
                                        }
                                    }
                                });

                            } catch (Throwable e) {
                            }
                        }
                    });

                } else {

                    // Same matching as the fetch callback, done synchronously against the cache.
                    mCategory = ItemManager.getInstance().findCategoryById(mCategoryId);
                    if (mCategory != null && !mCategory.id.isEmpty()) {
                        mToolbarTitle.setText(mCategory.name);
                        mSubCategory = ItemManager.getInstance().findSubCategoryById(mSubCategoryId, mCategory);

                    } else {
                        hasError  = true;
                    }

                    if (hasError && fromDeepLink){
                        showErrorForDeepLink();
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Shows the category_invalid message, then after 2000 ms goes back so the user is not left on
     * an empty screen.
     */
    private void showErrorForDeepLink(){

        BaseResponse errorResponse = new BaseResponse();
        errorResponse.message = getResources().getString(R.string.category_invalid);
        showError(viewPager, errorResponse);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 2000L);
    }

    private void setupViewPager() {

        // Each call creates new fragments and a new adapter, replacing any earlier ones in the
        // fields.
        listTabFragment = new ListTabFragment();
        mapTabFragment = new MapTabFragment();

        adapter = new TabFragmentAdapter(getSupportFragmentManager());

        // The order of addFragment calls sets the tab indexes that currentPage and
        // onFilterOptionFilled depend on: list is 0, map is 1.
        adapter.addFragment(listTabFragment, getApplicationContext().getResources().getString(R.string.tab_category_list), 18);
        adapter.addFragment(mapTabFragment, getApplicationContext().getResources().getString(R.string.tab_category_map), 18);

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate the map.
        viewPager.setOffscreenPageLimit(2);
        // Runs after setAdapter, so currentPage (from TAB_INDEX, or 0) picks the starting tab.
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * If mCategory is still null, reading its id throws, the failure is swallowed and no event is
     * logged.
     */
    public void logVisitMapEvent(){

        try {

            Bundle params = new Bundle();

            params.putString("ID", mCategory.id);
            params.putString("Titulo", mCategory.name);
            // The Partner parameter is added only when the category has a partner name.
            if (mCategory.partnerName != null ) {
                params.putString("Partner", mCategory.partnerName);
            }

            logEvent("A_Visita_Categoria_Mapa", params);

        } catch (Throwable t) {

        }
    }

    /**
     * Same parameters as logVisitMapEvent under a different event name, for when the map has
     * rendered.
     */
    public void logRenderMapEvent(){

        try {

            Bundle params = new Bundle();
            params.putString("ID", mCategory.id);
            params.putString("Titulo", mCategory.name);
            if (mCategory.partnerName != null ) {
                params.putString("Partner", mCategory.partnerName);
            }

            logEvent("A_Visita_Categoria_Mapa_RenderMapa", params);

        } catch (Throwable t) {

        }
    }

    public void toPartnerItemsList(PartnerGroupItem item){
        try {
            Intent intent = new Intent(this, ListPartnerItemsActivity.class);
            intent.putExtra("ITEM_DATA", item);
            startActivity(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Same as the single-argument version, but also forwards the current filter to the partner
     * list.
     */
    public void toPartnerItemsList(PartnerGroupItem item, FilterOption filterOption){
        try {
            Intent intent = new Intent(this, ListPartnerItemsActivity.class);
            intent.putExtra("ITEM_DATA", item);
            intent.putExtra("FILTER_OPTIONS", filterOption);
            startActivity(intent);
        } catch (Throwable t) {
        }
    }

    public void toItemDetail(String itemId){
        try {
            Intent intent = new Intent(this, DiscountItemDetailActivity.class);
            intent.putExtra("ITEM_ID", itemId);
            startActivity(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Unlike the neighbouring helpers, this has no try block, so a failure to start the activity
     * reaches the caller.
     */
    public void toDiscountsForSalePoint(String salePointId, String partnerName){
        Intent intent = new Intent(this, ListSalePointItemsActivity.class);

        intent.putExtra("SALE_POINT_ID", salePointId);
        intent.putExtra("SALE_POINT_NAME", partnerName);

        startActivity(intent);
    }

    /**
     * Sends the current filter so the filter screen starts from it; the result comes back through
     * onActivityResult with ACTIVITY_CATEGORY_FILTER_OPTIONS_REQUEST.
     */
    public void toFilterOptions() {
        try {
            Intent intent = new Intent(this, FilterOptionsActivity.class);
            intent.putExtra("FILTER_OPTIONS", filterOption);
            startActivityForResult(intent, ConstantsUtil.ACTIVITY_CATEGORY_FILTER_OPTIONS_REQUEST);
        } catch (Throwable t) {
        }
    }

    private void toFilterCategoryActivity() {
        try {

            // Closes the list tab's subcategory panel before the intent is built.
            listTabFragment.hideSubCategoryPanel();

            Intent intent = new Intent(this, FilterCategoryActivity.class);
            intent.putExtra("CATEGORY_TITLE", mCategory.name);

        } catch (Throwable t) {
        }
    }
}

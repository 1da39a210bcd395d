/*
 * Shows the detail screen for one discount, whose id arrives as the ITEM_ID intent extra. The
 * activity builds a three-tab ViewPager (details, uses, legals), fetches the item through
 * ItemManager and stores it in mDataItem. reloadData then fills the header views, and each tab
 * fragment pulls mDataItem through its onXxxTabFragmentCreated callback, retrying every second
 * until the item or an error arrives. The coupon button's alpha doubles as its state: 0.2 before
 * the item loads, 0.5 while a redeem call runs through CodeManager, and 1.0 when it can be
 * pressed. Launches from a deep link go through a location-permission check before any loading
 * starts, and onDestroy cancels every pending request by its tag.
 */
package com.sylatix.clubpersonal.activity.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.codes.CouponInfoActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.tabs.TabDetailFragmentAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.fragments.discount.DetailsTabFragment;
import com.sylatix.clubpersonal.fragments.discount.LegalsTabFragment;
import com.sylatix.clubpersonal.fragments.discount.UsesTabFragment;
import com.sylatix.clubpersonal.manager.CodeManager;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.model.DiscountDetailItem;
import com.sylatix.clubpersonal.model.RedeemData;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseCouponCode;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.LocationEnableCallback;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public class DiscountItemDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, NavigationView.OnNavigationItemSelectedListener, OnItemClickListener {

    private final String TAG = "ITEM_DETAIL_ACT";

    /**
     * Null until loadDiscountItem succeeds; the tab callbacks, the page-selection hook, coupon and
     * share clicks and the log helpers all test or read it, so most behaviour waits on this field.
     */
    private DiscountDetailItem mDataItem;

    private ImageView mShareIcon;
    private View mMainBox;
    private ImageView mImageView;
    private ProgressBar mItemProgressView;
    private TextView mItemName;
    private TextView mItemPartner;
    private RelativeLayout mBlackBox;
    private LinearLayout mPreTabBox;
    private RelativeLayout mClassicBox;
    private TextView mClassicData;
    private TextView mClassicTypeText;
    private TextView mClassicValueText;
    private TextView mBlackValueText;
    private TextView mBlackTypeText;

    private TabDetailFragmentAdapter adapter;
    private DetailsTabFragment detailsTabFragment;
    private UsesTabFragment usesTabFragment;
    private LegalsTabFragment legalsTabFragment;
    private ProgressBar progressBar;

    /**
     * Id read from the ITEM_ID extra; it is used both to fetch the item and as discountId when
     * redeeming, so it is not taken from the loaded item.
     */
    private String mDataItemId;
    /**
     * Index of the last page reported by onPageSelected; reloadData reads it to notify page 1 when
     * that page was chosen before the data arrived.
     */
    private int currentPage = 0;
    private boolean hasShare = false;
    /**
     * Cleared while a favorites request runs, so repeated taps on the favorite box are ignored
     * until either callback sets it back.
     */
    boolean favoriteEnable = true;
    /**
     * Set on a load error and in cancelAllRequest; while false, the tab callbacks keep re-posting
     * themselves every 1000 ms, so this is the only thing that stops the polling when no item ever
     * arrives.
     */
    private boolean hasError = false;
    /**
     * Set only when Glide delivers a BitmapDrawable; until then the share action receives null.
     */
    private Bitmap mBitmap;
    /**
     * Read from the FROM_DEEP_LINK extra; it selects the location-permission path in onCreate and
     * the automatic back navigation after an invalid item.
     */
    private boolean fromDeepLink = false;

    private ImageView mFavoriteIcon;
    private TextView mTextFavorite;
    private TextView mTextShare;
    private RelativeLayout mCouponButton;
    private ViewPager viewPager;

    private View mFavoriteBox;
    private View mShareBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the session check, so findViewById works on every path
        // after it.
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate !!!!.......");

        ctx = this;
        setContentView(R.layout.activity_detail_discount_item);

        try {
            // An invalid session rebuilds the application and returns before any view is wired or
            // any request is made.
            boolean isValidSession = this.checkPermissionChanges();
            if (!isValidSession) {
                recreateApplication();
                return;
            }
            Storage.getInstance().setNavigation("FOWARD");
            Storage.getInstance().setScreen("SCREEN_ITEM_DETAIL");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            this.setupHeader(toolbar, R.string.benefit_header);
            this.setupMenu();
            this.setupAdditionalsHeader(toolbar);

            mMainBox = findViewById(R.id.main_box);
            mImageView = (ImageView) findViewById(R.id.img_detail);
            mItemProgressView = (ProgressBar) findViewById(R.id.item_progress_view);
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            mBlackBox = (RelativeLayout) findViewById(R.id.black_box);

            mPreTabBox = (LinearLayout) findViewById(R.id.pre_tab_box);
            mCouponButton = (RelativeLayout) findViewById(R.id.coupon_button);
            mCouponButton.setOnClickListener(this);
            mFavoriteBox = (View) findViewById(R.id.favorite_box);
            mFavoriteBox.setOnClickListener(this);
            mShareBox = (View) findViewById(R.id.share_box);
            mShareBox.setOnClickListener(this);
            mFavoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
            mShareIcon = (ImageView) findViewById(R.id.share_icon);
            progressBar = (ProgressBar) findViewById(R.id.progress_view);

            // setupFonts also assigns mItemName, mClassicData and mItemPartner, which reloadData
            // writes to, so it has to run before any load can complete.
            this.setupFonts();

            // With no extras at all, neither the pager nor the load is set up and the screen stays
            // empty.
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                this.fromDeepLink = bundle.getBoolean("FROM_DEEP_LINK", false);
                mDataItemId = bundle.getString("ITEM_ID");

                Log.e(TAG, "DISCOUNT ID: " +  mDataItemId);

                String appToken = Storage.getInstance().getAppToken();
                // The favorite box is shown only when a non-empty app token exists; reloadData
                // applies the same test before setting the favorite icon.
                if(appToken != null && !appToken.isEmpty()) {
                    mFavoriteBox.setVisibility(View.VISIBLE);
                }
                else {
                    mFavoriteBox.setVisibility(View.GONE);
                }

                // In the deep-link case neither setupViewPager nor loadDiscountItem runs here; in
                // this class they run from onGrantedLocationPermission and
                // onDeniedLocationPermission, each of which calls both.
                if(this.fromDeepLink) {
                    this.checkPermissionForLocation();
                }
                else {
                    this.setupViewPager();
                    this.loadDiscountItem();
                }
            }
        }
        catch(Throwable ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Turns on the action bar's up arrow and routes the toolbar navigation click to the same back
     * handling as the system back key; setupHeader must already have installed the toolbar, or
     * getSupportActionBar would be null.
     */
    private void setupAdditionalsHeader(Toolbar toolbar) {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "CLICK!!");
                GoToBack();
            }
        });

        //MyRewards Icon
        ImageView iconRewards = (ImageView)findViewById(R.id.reward_icon_discount);
        iconRewards.setVisibility(View.GONE);
    }

    private void GoToBack() {
       this.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume....");
        Storage.getInstance().setScreen("SCREEN_ITEM_DETAIL");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        mBitmap = null;
        mDataItem = null;
        this.cancelAllRequest();
        super.onDestroy();
    }

    @Override
    protected void onGrantedLocationPermission() {
        try {
            Log.e(TAG, "onGrantedLocationPermission !!!!!!!");
            AppPersonal app = ((AppPersonal)getApplication());
            app.checkLocationEnabled(new LocationEnableCallback() {
                @Override
                public void onSettingsLocation(boolean locationEnabled) {
                    if(locationEnabled) {
                        Log.e(TAG, "LOCATION ENABLE !!!!!!!");
                        Storage.getInstance().setHasLocationEnable(true);
                        AppPersonal app = ((AppPersonal)getApplication());
                        app.checkSetupLocationsService();

                    }
                    else {
                        Storage.getInstance().setHasLocationEnable(false);
                    }

                    setupViewPager();
                    loadDiscountItem();
                }
            });
        }
        catch(Throwable ex) {
        }
    }

    @Override
    protected void onDeniedLocationPermission() {
        Log.e(TAG, "onDeniedLocationPermission .....");
        this.setupViewPager();
        this.loadDiscountItem();
    }

    /**
     * Called when the details fragment is created. If the item is not loaded yet, this method
     * re-posts itself on the handler every 1000 ms until mDataItem is set or hasError becomes
     * true. For example, with a 2.5 s load the fragment is filled on the third attempt, about 3 s
     * after creation.
     */
    public void onDetailsTabFragmentCreated() {

        try {
            Log.e(TAG, "onDetailsTabFragmentCreated!!!!!!!");
            if (mDataItem != null ) {
                detailsTabFragment.updateData(mDataItem);
            }
            else {

                // Retry until the item is loaded, unless loading failed
                if(!hasError) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDetailsTabFragmentCreated();
                        }
                    }, (1000));
                }
            }
        }
        catch(Throwable ex) {

        }

    }

    /**
     * Same polling as onDetailsTabFragmentCreated, feeding the legals fragment; it also stops once
     * hasError is set by a load error or by onDestroy.
     */
    public void onLegalsTabFragmentCreated() {
        try {
            Log.e(TAG,"onLegalsTabFragmentCreated");
            if (mDataItem != null ) {
                legalsTabFragment.updateData(mDataItem);
            }
            else {
                if(!hasError) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLegalsTabFragmentCreated();
                        }
                    }, (1000));
                }

            }
        }
        catch(Throwable ex) {
        }

    }

    /**
     * Same polling as onDetailsTabFragmentCreated, feeding the uses fragment.
     */
    public void onUsesTabFragmentCreated() {
        try {

            Log.e(TAG,"onUsesTabFragmentCreated");
            if (mDataItem != null ) {
                usesTabFragment.updateData(mDataItem);
            }
            else {

                if(!hasError) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onUsesTabFragmentCreated();
                        }
                    }, (1000));
                }

            }
        }
        catch(Throwable ex) {
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Coupon and share act only after the item has loaded; the favorite box is gated by
        // favoriteEnable instead, so it can be tapped before mDataItem exists.
        switch (view.getId()) {
            case R.id.coupon_button:
                if(mDataItem != null)
                    this.attemptReedemCouponCode();
                break;
            case R.id.favorite_box:
                if(favoriteEnable)
                    accionInFavorites();
                break;
            case R.id.share_box:
                // mBitmap is null until Glide has delivered the header image, so an early share
                // passes no image.
                if(mDataItem != null)
                    this.shareDiscountItem(mDataItem, mBitmap, "detalle");
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

        try {
            // The page index is stored even before the item loads, but the fragment is notified
            // only once mDataItem exists; reloadData covers the case where page 1 was selected
            // before that.
            currentPage = i;
            Log.e(TAG, "currentPage:" + currentPage + " ********************************************");
            if(mDataItem != null) {
                ((BaseFragment) adapter.getItem(currentPage)).onFragmentSelected();
            }
        }
        catch(Throwable ex) {

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {

            // Depends on the custom tab views installed in setupWithViewPager's loop: each needs a
            // TextView with id title whose start compound drawable (index 0 of
            // getCompoundDrawablesRelative) gets the tint. A missing custom view or drawable
            // throws and is swallowed, leaving the tab unstyled.
            TextView title = (TextView) (tab.getCustomView().findViewById(R.id.title));
            title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            Drawable image = (title.getCompoundDrawablesRelative())[0];
            // SRC_ATOP tints only the drawable's opaque pixels, so the icon keeps its shape and
            // takes the primary blue.
            image.setColorFilter(getResources().getColor(R.color.azul_primario), PorterDuff.Mode.SRC_ATOP);

        }
        catch(Throwable ex) {

        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        try {
            // Mirror of onTabSelected: text and icon both go back to the off-tab colour.
            TextView title = (TextView) (tab.getCustomView().findViewById(R.id.title));
            title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorOffItemTab));
            Drawable image = (title.getCompoundDrawablesRelative())[0];
            image.setColorFilter(getResources().getColor(R.color.colorOffItemTab), PorterDuff.Mode.SRC_ATOP);
        }
        catch(Throwable ex) {

        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Shows or hides a separator view and ignores a null one.
     */
    private void setVisibleTabSeparator(View separator, boolean visible) {
        if(separator != null) {
            separator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void loadDiscountItem() {
        try {

            Log.e(TAG, "loadDiscountItem .....................");

            // A null or empty id skips the request, so the item progress view stays visible and
            // the tab callbacks keep polling.
            if (mDataItemId != null && !mDataItemId.isEmpty()) {
                // Any request still pending under the REQ_DISC_BY_ID tag is cancelled before a new
                // one is issued under the same tag.
                ItemManager.getInstance().cancelRequest("REQ_DISC_BY_ID");
                ItemManager.getInstance().getDiscountById(mDataItemId, new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse response) {
                        try {
                            mItemProgressView.setVisibility(View.GONE);
                            ResponseDataItem responseBean = (ResponseDataItem) response;
                            // Only the first element of dataItems is used; an empty list throws
                            // here and the catch swallows it, leaving mDataItem null and hasError
                            // false.
                            mDataItem = (DiscountDetailItem) responseBean.dataItems.get(0);

                            // A returned item with an empty id is treated as not found: the
                            // item_invalid message is shown, and a deep-link launch also goes back
                            // after 2000 ms because there is no earlier screen in this flow to
                            // fall back to.
                            if(mDataItem.id.isEmpty()) {
                                BaseResponse baseResponse = new BaseResponse();
                                baseResponse.message = getResources().getString(R.string.item_invalid);
                                showError(mMainBox, baseResponse);

                                if(fromDeepLink) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onBackPressed();
                                        }
                                    }, 2000);
                                }
                            }
                            else {
                                // The view event is logged before reloadData, so it is recorded
                                // even if filling the views throws.
                                logItemDetailEvent();

                                reloadData();
                            }

                        }
                        catch(Throwable ex) {

                        }
                    }

                    @Override
                    public void onErrorRequest(BaseResponse response) {
                        try {
                            Log.e(TAG, "onErrorRequest: " + response.message);
                            // Setting hasError stops the tab fragments' retry loops, which would
                            // otherwise keep waiting for an item that will not come.
                            hasError = true;
                            showError(mMainBox, response);
                        }
                        catch(Throwable ex) {

                        }
                    }
                });
            }
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Builds the adapter with the screen width in pixels and three new fragments, in a fixed
     * order: details is index 0, uses is 1 and legals is 2. reloadData relies on index 1 being the
     * uses tab.
     */
    private void setupViewPager() {

        //Calculate width for tab layout
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.e(TAG, "Display width in px is " + metrics.widthPixels);

        adapter = new TabDetailFragmentAdapter(metrics.widthPixels, getSupportFragmentManager());

        detailsTabFragment = new DetailsTabFragment();
        usesTabFragment = new UsesTabFragment();
        legalsTabFragment = new LegalsTabFragment();

        adapter.addFragment(detailsTabFragment, getApplicationContext().getResources().getString(R.string.tab_detail_details), 12);
        adapter.addFragment(usesTabFragment, getApplicationContext().getResources().getString(R.string.tab_detail_uses), 12);
        adapter.addFragment(legalsTabFragment, getApplicationContext().getResources().getString(R.string.tab_detail_legals), 12);

        // The page listener is attached before setAdapter, so onPageSelected sees page changes
        // from the start.
        viewPager.addOnPageChangeListener(this);

        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every fragment alive, so their creation callbacks
        // run once and the data they were given stays put while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter, so the custom views can only be set
        // after it; the loop then replaces each default tab view with the adapter's view for that
        // index.
        tabLayout.setupWithViewPager(viewPager);
        int k = tabLayout.getTabCount();
        for (int i = 0; i < k; i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(getApplicationContext(), tabLayout, i));
        }
        tabLayout.addOnTabSelectedListener(this);

        //Initial control state
        mCouponButton.setAlpha(.2f);
        // The button starts at alpha 0.2 and disabled, which fails attemptReedemCouponCode's alpha
        // == 1.0 check until reloadData enables it.
        mCouponButton.setEnabled(false);
    }

    private void attemptReedemCouponCode() {
        try {
            Log.e(TAG, "attemptReedemCouponCode !!!!!!!!!!!!!!!");
            // Redeeming requires both alpha 1.0 and enabled, a state set only by
            // enableCouponBox(true). The initial 0.2 and the 0.5 set during a redeem both fail
            // this test, so a second tap during a request does nothing.
            if(mCouponButton.getAlpha() == 1.0f && mCouponButton.isEnabled()) {
                //Disable coupon button while redeeming
                this.enableCouponBox(false);

                // Without a clientOf value the user is sent to the invitation screen instead of
                // redeeming, and the button is re-enabled right away.
                String clientOf = Storage.getInstance().getClientOf();
                if(clientOf != null && !clientOf.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    RedeemData redeemData = new RedeemData();
                    // The discount id comes from the intent extra, and the partner id comes from
                    // the loaded item.
                    redeemData.discountId = mDataItemId;
                    redeemData.partnerId = mDataItem.partnerId;

                    Log.e(TAG, "RedeemData id:" +  redeemData.discountId);
                    Log.e(TAG, "RedeemData partner Id:" +  redeemData.partnerId);

                    CodeManager.getInstance().cancelRequest("REQ_REEDEM_COUPON");
                    CodeManager.getInstance().reedemCouponCode(redeemData, new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse response) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                ResponseCouponCode responseCouponCode = (ResponseCouponCode)response;
                                // Success with at least one code logs the first code, opens
                                // CouponInfoActivity with it and re-enables the button; an empty
                                // list shows the generic redeem error, and the button comes back
                                // only when that alert's callback runs.
                                if(responseCouponCode.couponCodes.size() > 0) {
                                    //Info event
                                    CouponCodeItem couponCode = responseCouponCode.couponCodes.get(0);
                                    logCouponInfoEvent(couponCode);
                                    //Go to Coupon Info
                                    toCouponInfo(couponCode);
                                    enableCouponBox(true);
                                }
                                else {

                                    Log.e(TAG, "Error on Redeem coupon!");
                                    showAlert(R.string.app_name, getResources().getString(R.string.code_redeem_error), R.string.option_ok, new AlertCallback() {
                                        @Override
                                        public void onCallBack() {
                                            enableCouponBox(true);
                                        }
                                    });
                                }
                            }
                            catch(Throwable ex) {
                                enableCouponBox(true);
                            }
                        }

                        @Override
                        public void onErrorRequest(final BaseResponse errorResponse) {
                            try {

                                Log.e(TAG, "Error on Reedem discuont");
                                progressBar.setVisibility(View.GONE);

                                //Error code 8
                                if(errorResponse.code == 8) {

                                    Log.e(TAG, "Error :" + errorResponse.code);
                                    Storage.getInstance().setFbkDisable(true);
                                    toInviteClient();
                                    enableCouponBox(true);
                                }
                                else if (errorResponse.code == ConstantsUtil.ERROR_STOCK) {
                                    showAlert(R.string.app_name, errorResponse.message, R.string.option_ok, new AlertCallback() {
                                        @Override
                                        public void onCallBack() {
                                            enableCouponBox(true);
                                        }
                                    });
                                }
                                else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError(mMainBox, errorResponse);
                                            enableCouponBox(true);
                                        }
                                    });
                                }
                            }
                            catch(Throwable ex) {
                                enableCouponBox(true);
                            }
                        }
                    });

                }
                else {
                    toInviteClient();
                    enableCouponBox(true);
                }
            }
        }
        catch(Throwable ex) {
            enableCouponBox(true);
        }
    }

    /**
     * These two alpha values are the states attemptReedemCouponCode tests: 1.0 with enabled means
     * ready, and 0.5 with disabled means a request is in flight.
     */
    private void enableCouponBox(boolean activated) {
        if(activated) {
            mCouponButton.setEnabled(true);
            mCouponButton.setAlpha(1.0f);
        }
        else {
            mCouponButton.setEnabled(false);
            mCouponButton.setAlpha(.5f);
        }
    }

    /**
     * Shows the loading icon and blocks further taps, then passes the current item to ItemManager.
     * Both callbacks pick the on or off icon from mDataItem.isFavorite as it stands when they run,
     * treating a null item as off, and set favoriteEnable back to true. If the call itself throws,
     * the catch leaves favoriteEnable false and the loading icon in place.
     */
    private void accionInFavorites() {

        favoriteEnable = false;
        mFavoriteIcon.setImageResource(R.drawable.ic_favorite_loading);
        try {
            ItemManager.getInstance().accionInFavorites(mDataItem, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {

                        favoriteEnable = true;
                        if(mDataItem != null && mDataItem.isFavorite) {
                            mFavoriteIcon.setImageResource(R.drawable.ic_favorite_on);
                        }
                        else {
                            mFavoriteIcon.setImageResource(R.drawable.ic_favorite_white_off);
                        }
                    }
                    catch(Throwable ex) {

                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "Error in favorites accion");
                        favoriteEnable = true;
                        mFavoriteIcon.setImageResource(mDataItem != null && mDataItem.isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_white_off);
                        // After resetting the icon, the error is handed to onFavoriteActionError
                        // with the main box and the item.
                        onFavoriteActionError(mMainBox, mDataItem);
                    }
                    catch(Throwable ex) {

                    }
                }
            });
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Looks up the header text views, keeping three of them in fields for reloadData, and applies
     * the shared Roboto typefaces from FontsHelper.
     */
    private void setupFonts() {
        mItemName = (TextView) findViewById(R.id.item_name);
        mItemName.setTypeface(FontsHelper.getInstance().robotoLightFont);

        mClassicData = (TextView) findViewById(R.id.classic_data);
        mClassicData.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mItemPartner = (TextView) findViewById(R.id.item_partner);
        mItemPartner.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        TextView couponBtn = (TextView) findViewById(R.id.coupon_button_txt);
        couponBtn.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Copies the loaded item into the header views and enables the coupon button. Any exception,
     * such as a null mDataItem, is swallowed, and the button then stays at its initial disabled
     * state.
     */
    private void reloadData() {
        try {
            Log.e(TAG, "mDataItem imgUrl:" +  mDataItem.imgUrl);

            if(mDataItem.imgUrl != null && !mDataItem.imgUrl.isEmpty()) {
                // Glide loads the image with ic_default_img as both the placeholder and the error
                // drawable; the listener only changes the scale type and caches the bitmap.
                Glide.with(this).load(mDataItem.imgUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "ERROR");
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Returning false lets Glide still place the error drawable into the view;
                        // CENTER_INSIDE keeps that default image unscaled rather than cropped.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e(TAG, "OK");
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (resource instanceof BitmapDrawable) {
                            // Only a BitmapDrawable yields a bitmap here; any other drawable type
                            // leaves mBitmap null, so sharing then has no image.
                            mBitmap = ((BitmapDrawable)resource).getBitmap();
                        }
                        return false;
                    }
                }).apply(RequestOptions.placeholderOf(R.drawable.ic_default_img).error(R.drawable.ic_default_img)).into(mImageView);
            }
            mItemName.setText(mDataItem.name);
            mItemPartner.setText(mDataItem.partnerName);

            //Classic data cost
            if(mDataItem.classicData != null && !mDataItem.classicData.isEmpty()) {
                mClassicData.setText(mDataItem.classicData);
            }

            //Black data cost
            if(mDataItem.blackData != null && !mDataItem.blackData.isEmpty()) {
                ((TextView) findViewById(R.id.black_data)).setText(mDataItem.blackData);
            }

            String appToken = Storage.getInstance().getAppToken();
            // The favorite icon is set only for users with an app token, the same test onCreate
            // uses to show the favorite box.
            if(appToken != null && !appToken.isEmpty()) {
                if(mDataItem.isFavorite) {
                    mFavoriteIcon.setImageResource(R.drawable.ic_favorite_on);
                }
                else {
                    mFavoriteIcon.setImageResource(R.drawable.ic_favorite_white_off);
                }
            }

            //Enabled coupon code button
            this.enableCouponBox(true);
            // If the user moved to page 1 (uses) before the data arrived, onPageSelected skipped
            // its notification, so it is sent here after 100 ms. Pages 0 and 2 get no such
            // catch-up.
            if(currentPage == 1) {

                if(mDataItem != null) {
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           ((BaseFragment) adapter.getItem(1)).onFragmentSelected();
                       }
                   }, 100);
                }
            }
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Sets hasError first so any tab polling stops. It then cancels the item, both favorites and
     * the redeem requests by tag, and hides the item progress view if the layout had been bound.
     */
    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        hasError = true;
        ItemManager.getInstance().cancelRequest("REQ_DISC_BY_ID");
        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
        CodeManager.getInstance().cancelRequest("REQ_REEDEM_COUPON");

        if(mItemProgressView != null) {
            mItemProgressView.setVisibility(View.GONE);
        }
    }

    /*Log Manager event*/
    private void logItemDetailEvent() {
        try {
            Bundle data = new Bundle();
            data.putString("ID", mDataItem.id);
            data.putString("Titulo", mDataItem.name);
            if(mDataItem.partnerName != null)
                data.putString("Partner", mDataItem.partnerName);
            this.logEvent("A_Visita_Beneficio", data);
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Public so callers outside this class can log the uses-tab visit; it uses the same id, name
     * and optional partner bundle as logItemDetailEvent and relies on mDataItem being loaded, with
     * any exception swallowed.
     */
    public void logItemDetailUsesEvent() {
        try {
            Bundle data = new Bundle();
            data.putString("ID", mDataItem.id);
            data.putString("Titulo", mDataItem.name);
            if(mDataItem.partnerName != null)
                data.putString("Partner", mDataItem.partnerName);
            this.logEvent("A_Visita_Beneficio_DondeLoUso", data);
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Same bundle as the other item events, logged under the map-render event name.
     */
    public void logItemDetailRenderMapEvent() {
        try {
            Bundle data = new Bundle();
            data.putString("ID", mDataItem.id);
            data.putString("Titulo", mDataItem.name);
            if(mDataItem.partnerName != null)
                data.putString("Partner", mDataItem.partnerName);
            this.logEvent("A_Visita_Beneficio_RenderMapa", data);
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Adds the redeemed coupon's code under the Cupon key to the usual item bundle before logging
     * the request event.
     */
    private void logCouponInfoEvent(CouponCodeItem couponCodeItem) {
        try {
            Bundle data = new Bundle();
            data.putString("ID", mDataItem.id);
            data.putString("Titulo", mDataItem.name);
            if(mDataItem.partnerName != null)
                data.putString("Partner", mDataItem.partnerName);
            data.putString("Cupon", couponCodeItem.code);
            this.logEvent("A_Solicitud_Beneficio", data);
        }
        catch(Throwable ex) {

        }
    }

    /* Navigation */
    private void toCouponInfo(CouponCodeItem couponCodeItem) {
        try {
            Intent intent = new Intent(this, CouponInfoActivity.class);
            intent.putExtra("COUPON_CODE", couponCodeItem);
            this.startActivity(intent);
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Opens the sales point list with the whole loaded item as ITEM_DATA; if the item has not
     * loaded, the extra is null.
     */
    public void toSalesPointList() {
        try {
            Intent sendIntent = new Intent(this, ListSalesPointActivity.class);
            sendIntent.putExtra("ITEM_DATA", mDataItem);
            startActivity(sendIntent);
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Delegates to the inherited toLink overload, passing the ViewPager as its view argument.
     */
    public void toLink(String link) {
        try {
            this.toLink(viewPager, link);
        }
        catch(Throwable ex) {

        }
    }

    /**
     * Reached when the user has no clientOf value or the redeem call fails with code 8; a failure
     * to start the activity is swallowed.
     */
    private void toInviteClient() {
        try {
           this.startActivity(new Intent(this, InvitationActivity.class));
        }
        catch(Throwable ex) {
            
        }
    }
}

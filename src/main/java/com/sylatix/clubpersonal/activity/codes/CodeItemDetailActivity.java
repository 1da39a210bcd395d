/*
 * Shows one coupon code whose id comes from the "CODE_ID" intent extra. onCreate builds the
 * header, a three-tab ViewPager (details, uses, legals), fonts and menu, and then asks CodeManager
 * for the coupon. The success callback stores the result in mCodeItem and fills the image, code
 * and partner views. The public onDetailsTabFragmentCreated, onUsesTabFragmentCreated and
 * onLegalsTabFragmentCreated methods pass mCodeItem to their fragment once it exists, and
 * otherwise re-post themselves every second until it does or until the failure callback sets
 * hasError. mCodeItem and mBitmap are shared state that sharing and the sales-point navigation
 * also read, and onDestroy cancels the pending request.
 */
package com.sylatix.clubpersonal.activity.codes;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.explore.ExploreActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.adapter.tabs.TabDetailFragmentAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.fragments.code.DetailsTabFragment;
import com.sylatix.clubpersonal.fragments.code.LegalsTabFragment;
import com.sylatix.clubpersonal.fragments.code.UsesTabFragment;
import com.sylatix.clubpersonal.manager.CodeManager;
import com.sylatix.clubpersonal.model.CouponCodeDetailItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseCouponCode;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public class CodeItemDetailActivity extends BaseActivity
                       implements NavigationView.OnNavigationItemSelectedListener,
                                    ViewPager.OnPageChangeListener,
                                     TabLayout.OnTabSelectedListener {

    private final String TAG = "CODE_ACT";
    protected static final long MENU_ACTION_DELAY = 200;
    protected static final long MENU_ACTION_MIN_DELAY = 100;
    /**
     * Recorded in Storage in both onCreate and onResume, so coming back to this screen makes it
     * the current one again.
     */
    private final static String SCREEN_NAME = "SCREEN_CODE_DETAIL";

    private String mNickName;
    private String mCodeId;
    /**
     * Bitmap of the detail image, taken in reloadData and handed to the share call. It stays null
     * when the image URL is empty, the load fails or the drawable is not a BitmapDrawable.
     */
    private Bitmap mBitmap;
    private ImageView mImageView;
    private ProgressBar mItemProgressView;
    /**
     * Null until the coupon request succeeds; the three tab hooks poll on this field.
     */
    private CouponCodeDetailItem mCodeItem;

    private RecyclerView mSearchRecyclerView;
    private RelativeLayout searchPanel;
    private View mShareBox;
    private ImageView mShareIcon;
    private TextView mPartnerValue;
    private TextView mCodeValue;
    private ViewPager viewPager;
    /**
     * Index of the selected ViewPager page, updated in onPageSelected; 0 is the details tab.
     */
    private int currentPage = 0;

    private TabDetailFragmentAdapter adapter;
    private DetailsTabFragment detailsTabFragment;
    private UsesTabFragment usesTabFragment;
    private LegalsTabFragment legalsTabFragment;

    /**
     * Set only by the request failure callback. It stops the one-second retry loops of the tab
     * hooks, which keep re-posting while mCodeItem is null.
     */
    private boolean hasError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"onCreate !!!!.......");
        ctx = this;
        setContentView(R.layout.activity_detail_code_item);

        // All setup runs inside one catch-all, so a throw part way through skips the remaining
        // steps without ending the activity.
        try {
            // When the permission check fails, the app is recreated and every later step,
            // including the coupon request, is skipped.
            if (!checkPermissionChanges()) {
                recreateApplication();
                return;
            }

            Storage.getInstance().setScreen(SCREEN_NAME);

            // a. Bar setup.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setupHeader(toolbar, R.string.detail_code_item_title);

            // Without extras, mCodeId stays null and loadCodeItem sends no request.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mCodeId = extras.getString("CODE_ID");
            }

            mImageView = findViewById(R.id.img_detail);
            mItemProgressView = findViewById(R.id.item_progress_view);
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            mShareBox = findViewById(R.id.share_box);
            // Clicks on the share box reach this activity's onClick, which handles share_box.
            mShareBox.setOnClickListener(this);
            mShareIcon = findViewById(R.id.share_icon);

            // Needs viewPager found first. It also creates the three fragment instances that the
            // tab hooks update.
            setupViewPager();

            // f. Setup fonts.
            setupFonts();

            // g. Navigation view menu.
            setupMenu();

            // Load code item
            loadCodeItem();

        } catch (Throwable e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"onResume....");
        Storage.getInstance().setScreen(SCREEN_NAME);
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG,"onBackPressed!!");
        // Ends the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy!!");
        // Drops the item and bitmap references, then cancels the coupon request by its tag before
        // the base teardown.
        mBitmap = null;
        mCodeItem = null;
        cancelAllRequest();
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every navigation item is reported as handled, with no action taken.
        return true;
    }

    /**
     * Gives the details tab the loaded item. While mCodeItem is null and no error has been seen,
     * it posts itself on handler again after 1000 ms. For example, a response that lands 2.5 s
     * after the first call is delivered on the third retry, at about 3 s.
     */
    public void onDetailsTabFragmentCreated() {
        try {
            Log.e(TAG,"onDetailsTabFragmentCreated!!!!!!!");
            if (mCodeItem != null) {
                detailsTabFragment.updateData(mCodeItem);
            } else {
                // Retry until the item has been loaded or the request failed
                if (!hasError) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDetailsTabFragmentCreated();
                        }
                    }, 1000);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same retry scheme as onDetailsTabFragmentCreated, but for the legals tab.
     */
    public void onLegalsTabFragmentCreated() {
        try {
            Log.e(TAG,"onLegalsTabFragmentCreated");
            if (mCodeItem != null) {
                legalsTabFragment.updateData(mCodeItem);
            } else {
                if (!hasError) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLegalsTabFragmentCreated();
                        }
                    }, 1000);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same retry scheme as onDetailsTabFragmentCreated, but for the uses tab.
     */
    public void onUsesTabFragmentCreated() {
        try {
            Log.e(TAG,"onUsesTabFragmentCreated");
            if (mCodeItem != null) {
                usesTabFragment.updateData(mCodeItem);
            } else {
                if (!hasError) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onUsesTabFragmentCreated();
                        }
                    }, 1000);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Only the share box is handled here; the base onClick above has already seen every
            // click.
            if (v.getId() == R.id.share_box) {
                // Copies the coupon's discount fields into a DiscountItem for the share call.
                // mBitmap may still be null at this point.
                DiscountItem itemDiscount = new DiscountItem();
                itemDiscount.id = mCodeItem.discountId;
                itemDiscount.name = mCodeItem.discountName;
                itemDiscount.partnerName = mCodeItem.partnerName;
                itemDiscount.imgUrl = mCodeItem.discountUrl;
                shareContentForCoupon(mCodeItem.description, mCodeItem.partnerName, mCodeItem.code,
                                                itemDiscount, mBitmap, "detalle_de_codigo");
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Stores the page index, then notifies the fragment that the adapter returns for that
            // index, cast to BaseFragment.
            currentPage = position;
            Log.e(TAG,"currentPage:"+currentPage);
            BaseFragment fragment = (BaseFragment) adapter.getItem(currentPage);
            fragment.onFragmentSelected();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            // Tab custom views come from adapter.getTabView in setupViewPager. The title text and
            // its first relative compound drawable (the start one) are both tinted
            // colorPrimaryDark.
            View view = tab.getCustomView();
            TextView itemTitle = view.findViewById(R.id.title);
            itemTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorPrimaryDark));
            itemTitle.getCompoundDrawablesRelative()[0].setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        try {
            // Reverses onTabSelected by tinting the title text and start drawable with
            // colorOffItemTab.
            View view = tab.getCustomView();
            TextView itemTitle = view.findViewById(R.id.title);
            itemTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.colorOffItemTab));
            itemTitle.getCompoundDrawablesRelative()[0].setColorFilter(getResources().getColor(R.color.colorOffItemTab), PorterDuff.Mode.SRC_ATOP);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * GONE also removes the separator from layout. A null separator is ignored.
     */
    private void setVisibleTabSeparator(View separator, boolean visible) {
        if (separator != null) {
            separator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void loadCodeItem() {
        try {
            // A null or empty id sends nothing. Cancelling the "REQ_COUPON_BY_ID" tag first drops
            // any earlier request of the same kind.
            if (mCodeId != null && !mCodeId.isEmpty()) {
                CodeManager.getInstance().cancelRequest("REQ_COUPON_BY_ID");
                CodeManager.getInstance().getCouponCodeById(mCodeId, new ICallback() {
                    @Override
                    public void onSuccessRequest(final BaseResponse response) {
                        try {
                            mItemProgressView.setVisibility(View.GONE);
                            ResponseCouponCode responseCoupon = (ResponseCouponCode) response;
                            // Only the first entry of couponCodes is used, cast to the detail
                            // type.
                            mCodeItem = (CouponCodeDetailItem) responseCoupon.couponCodes.get(0);
                            reloadData();
                        } catch (Throwable ignored) {
                        }
                    }

                    @Override
                    public void onErrorRequest(final BaseResponse errorResponse) {
                        try {
                            // hasError is set before the error is shown so the tab retry loops
                            // stop. showError is posted to handler and anchored on viewPager.
                            hasError = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showError(viewPager, errorResponse);
                                }
                            });
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        } catch (Throwable ignored) {
        }
    }

    private void setupViewPager() {
        // The screen width in pixels is passed to the tab adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthInPixels = displayMetrics.widthPixels;
        Log.e(TAG,"Display width in px is " + widthInPixels);
        adapter = new TabDetailFragmentAdapter(widthInPixels, getSupportFragmentManager());
        detailsTabFragment = new DetailsTabFragment();
        usesTabFragment = new UsesTabFragment();
        legalsTabFragment = new LegalsTabFragment();

        // Call order sets tab order: details is page 0, uses is page 1 and legals is page 2.
        adapter.addFragment(detailsTabFragment, getApplicationContext()
                        .getResources()
                        .getString(R.string.tab_detail_details),
                12);
        adapter.addFragment(usesTabFragment, getApplicationContext()
                        .getResources()
                        .getString(R.string.tab_detail_uses),
                12);
        adapter.addFragment(legalsTabFragment, getApplicationContext()
                        .getResources()
                        .getString(R.string.tab_detail_legals),
                12);

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three pages alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // Creates one tab per adapter page, so the loop below can set a custom view on each tab
        // index.
        tabLayout.setupWithViewPager(viewPager);

        int nTabs = tabLayout.getTabCount();
        for (int i = 0; i < nTabs; i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(getApplicationContext(), tabLayout, i));
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Finds the partner and code views that reloadData fills later, so it must run before the
     * coupon request returns.
     */
    private void setupFonts() {
        mPartnerValue = findViewById(R.id.partner_value);
        mPartnerValue.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mCodeValue = findViewById(R.id.code_value);
        mCodeValue.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Loads imgUrl into mImageView through Glide, with ic_default_img as placeholder and error
     * image. The load is skipped when the URL is null or empty, but the code and partner texts are
     * always set.
     */
    private void reloadData() {
        try {
            Log.e(TAG,"mCodeItem imgUrl:"+mCodeItem.imgUrl);
            if (mCodeItem.imgUrl != null && !mCodeItem.imgUrl.isEmpty()) {
                Glide.with(this)
                        .load(mCodeItem.imgUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.e(TAG,"ERROR ON IMAGE");
                                // CENTER_INSIDE fits the error drawable without cropping.
                                // Returning false lets Glide show that drawable.
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Log.e(TAG,"OK");
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Only a BitmapDrawable gives a bitmap. The bitmap is
                                // kept for sharing, and returning false lets Glide still set the
                                // image.
                                if (resource instanceof BitmapDrawable) {
                                    BitmapDrawable drawable = (BitmapDrawable) resource;
                                    mBitmap = drawable.getBitmap();
                                }
                                return false;
                            }
                        })
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img)
                                .error(R.drawable.ic_default_img))
                        .into(mImageView);
            }
            mCodeValue.setText(mCodeItem.code);
            mPartnerValue.setText(mCodeItem.partnerName);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same tag as loadCodeItem. The null check covers an onCreate that returned early,
     * before the progress view was found.
     */
    private void cancelAllRequest() {
        Log.e(TAG,"cancelAllRequest");
        CodeManager.getInstance().cancelRequest("REQ_COUPON_BY_ID");
        if (mItemProgressView != null) {
            mItemProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the sales point list, passing mCodeItem under the "COUPON_CODE" extra.
     */
    public void toSalesPointList() {
        try {
            Intent intent = new Intent(this, ListSalesPointActivity.class);
            intent.putExtra("COUPON_CODE", mCodeItem);
            startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Hands the link to the base toLink, with viewPager as the anchor view.
     */
    public void toEcommerce(String link) {
        try {
            toLink(viewPager, link);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Opens MainUserActivity; any failure to start it is ignored.
     */
    private void toMyTickets() {
        Log.e(TAG,"ToMyTickets ......");
        try {
            Intent intent = new Intent(this, MainUserActivity.class);
            startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Opens ExploreActivity; unlike the other navigation methods, it has no catch.
     */
    private void toExplore() {
        Intent intent = new Intent(this, ExploreActivity.class);
        startActivity(intent);
    }

}

/*
 * Edits a FilterOption that arrives in the "FILTER_OPTIONS" extra and hands it back as the
 * activity result when the user taps apply. The filter covers order-by, location, discount type
 * and available days. onCreate binds every view, loads or creates filterOption, wires the seek
 * bars, repaints the saved state with setupFilters and enables or disables the closest option with
 * checkLocationService. Each click or seek-bar change afterwards goes through a handler that
 * changes filterOption and restyles the affected buttons. On apply, fillFilterDays and
 * fillDiscountType turn the per-day flags and the slider state into the string fields that are
 * returned. A location pick goes out through toEntitySelection and comes back in onActivityResult,
 * while a receiver registered in onResume re-runs the location check after the device's location
 * providers change.
 */
package com.sylatix.clubpersonal.activity.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.LocationData;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class FilterOptionsActivity extends BaseActivity implements View.OnTouchListener,
        OnRangeChangedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag shared by every Log.e call in this activity.
     */
    private final String TAG = "FILTER_OPTS_ACTV";

    /**
     * Set on the first onResume so that later resumes do not register providerReceiver a second
     * time. Nothing resets it.
     */
    private boolean hasRegisterProviderReceiver = false;

    //Re-checks the location service a few seconds after the location providers change
    private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        // Runs for each broadcast that passes the filter set up in onResume. Only the
        // providers-changed action schedules work.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                Log.e(TAG, "providerReceiver:  PROVIDERS_CHANGED_ACTION !!!!!!");
                // The location check is not run inside onReceive. It is posted to handler and runs
                // 3000 ms later, and it then updates the closest button and may show a toast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLocationService();
                    }
                }, 3000);
            }
        }
    };

    /**
     * Tinted white when the location or closest option is selected. cleanLocationFilter removes
     * the tint.
     */
    private ImageView mLocationIcon;

    /**
     * The news, most-used and closest buttons form one order-by group. Each setup handler selects
     * one of them and deselects the other two.
     */
    private RelativeLayout mewsButton;
    private TextView mNewsButtonText;
    private RelativeLayout mMoreUsedButton;
    private TextView mMoreUsedButtonText;
    private RelativeLayout mMoreClosestButton;
    private TextView mMoreClosestButtonText;
    /**
     * Two-thumb bar whose values run from MIN_PERCENT_TYPE to MAX_PERCENT_TYPE. Its thumbs feed
     * minPercentTypeValue and maxPercentTypeValue.
     */
    private RangeSeekBar mRangePercentSeekBar;
    /**
     * Three-position bar (max 2). Its progress 0, 1 or 2 is copied into discountTypeValue by
     * onProgressChanged.
     */
    private SeekBar mTypeSeekBar;

    /**
     * Containers and labels that are dimmed or shown at full alpha together with their seek bar,
     * through setRangeSeekBarAlpha and setTypeSeekBarAlpha.
     */
    private LinearLayout mRangePercentSeekBox;
    private LinearLayout mTypeSeekBox;

    private View mMinPercentTxt;
    private View mMaxPercentTxt;
    private View mA1PercentTxt;
    private View mG2PercentTxt;
    private View mG2Txt;
    private View mTtype1Txt;
    private View mTtype3Txt;

    /**
     * Current province and locality picks, passed to the selection screen by toEntitySelection.
     * setupFilters rebuilds them from filterOption, onActivityResult replaces them and
     * cleanLocationFilter sets both to null.
     */
    private EntityOption mProvinceOption;
    private EntityOption mLocalityOption;

    private RelativeLayout mLocationButton;
    private TextView mLocationButtonText;

    /**
     * Shown only while a locality is chosen, with the locality name as its text. It has no click
     * listener.
     */
    private RelativeLayout mLocalityButton;
    private TextView mLocalityButtonText;

    /**
     * The all-days button and the seven day buttons are exclusive. Turning any single day on or
     * off clears all-days, and toggling all-days clears every day.
     */
    private RelativeLayout mAllDayButton;
    private TextView mAllDayButtonText;
    private RelativeLayout mDay1Button;
    private TextView mDay1ButtonText;
    private RelativeLayout mDay2Button;
    private TextView mDay2ButtonText;
    private RelativeLayout mDay3Button;
    private TextView mDay3ButtonText;
    private RelativeLayout mDay4Button;
    private TextView mDay4ButtonText;
    private RelativeLayout mDay5Button;
    private TextView mDay5ButtonText;
    private RelativeLayout mDay6Button;
    private TextView mDay6ButtonText;
    private RelativeLayout mDay7Button;
    private TextView mDay7ButtonText;

    /**
     * Upper bound of the percent range. aproxValue snaps to 35 at or above 32, and
     * buildPrcentRangeDiscountType steps up to it in fives.
     */
    private static final int MAX_PERCENT_TYPE = 35;
    /**
     * Lower bound of the percent range, and also the first multiple of 5 that aproxValue can
     * return.
     */
    private static final int MIN_PERCENT_TYPE = 5;

    private RelativeLayout mCleanFilterButton;
    private RelativeLayout mApplyButton;

    /**
     * The single state object that every handler reads and writes. It is sent back as
     * "FILTER_OPTIONS" on apply.
     */
    private FilterOption filterOption;

    /**
     * When the permission check fails, the application is recreated and none of the views are
     * bound. Views must be bound before setupSeekBars, setupFilters and checkLocationService run,
     * since all three touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_category_options);
        ctx = this;
        try {
            // checkPermissionChanges comes from the base activity. Only a true result lets the
            // screen build normally.
            if (checkPermissionChanges()) {
                Storage.getInstance().setScreen(" SCREEN_FILTER_OPTIONS");
                Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
                setupHeader(toolbar, R.string.filters);
                setupMenu();

                setupAdditionalsHeader(toolbar);

                mewsButton = (RelativeLayout)findViewById(R.id.button_news);
                mewsButton.setOnClickListener(this);
                mNewsButtonText = (TextView)findViewById(R.id.button_news_txt);

                mMoreClosestButton = (RelativeLayout)findViewById(R.id.button_more_close);
                mMoreClosestButton.setOnClickListener(this);
                mMoreClosestButtonText = (TextView)findViewById(R.id.button_more_close_txt);

                mMoreUsedButton = (RelativeLayout)findViewById(R.id.button_more_used);
                mMoreUsedButton.setOnClickListener(this);
                mMoreUsedButtonText = (TextView)findViewById(R.id.button_more_used_txt);

                mLocationButton = (RelativeLayout)findViewById(R.id.button_location);
                mLocationButton.setOnClickListener(this);

                mLocationButtonText = (TextView)findViewById(R.id.button_location_txt);
                mLocationIcon = (ImageView)findViewById(R.id.ic_location_img);

                mLocalityButton = (RelativeLayout)findViewById(R.id.button_locality);
                mLocalityButtonText = (TextView)findViewById(R.id.button_locality_txt);

                mRangePercentSeekBox = (LinearLayout)findViewById(R.id.range_percent_box);
                mRangePercentSeekBar = (RangeSeekBar)findViewById(R.id.range_percent_seek_bar);
                mMinPercentTxt = findViewById(R.id.a1_txt);
                mMaxPercentTxt = findViewById(R.id.g1_txt);
                mA1PercentTxt = findViewById(R.id.a1_percent_txt);
                mG2PercentTxt = findViewById(R.id.g2_percent_txt);
                mG2Txt = findViewById(R.id.g2_txt);

                mTypeSeekBox = (LinearLayout)findViewById(R.id.slider_type_box);
                mTypeSeekBar = (SeekBar)findViewById(R.id.type_seek_bar);
                mTtype1Txt = findViewById(R.id.type1_txt);
                mTtype3Txt = findViewById(R.id.type3_txt);

                mAllDayButton = (RelativeLayout)findViewById(R.id.button_all_day);
                mAllDayButton.setOnClickListener(this);
                mAllDayButtonText = (TextView)findViewById(R.id.button_all_day_txt);

                mDay1Button = (RelativeLayout)findViewById(R.id.button_day1);
                mDay1Button.setOnClickListener(this);
                mDay1ButtonText = (TextView)findViewById(R.id.button_day1_txt);

                mDay2Button = (RelativeLayout)findViewById(R.id.button_day2);
                mDay2Button.setOnClickListener(this);
                mDay2ButtonText = (TextView)findViewById(R.id.button_day2_txt);

                mDay3Button = (RelativeLayout)findViewById(R.id.button_day3);
                mDay3Button.setOnClickListener(this);
                mDay3ButtonText = (TextView)findViewById(R.id.button_day3_txt);

                mDay4Button = (RelativeLayout)findViewById(R.id.button_day4);
                mDay4Button.setOnClickListener(this);
                mDay4ButtonText = (TextView)findViewById(R.id.button_day4_txt);

                mDay5Button = (RelativeLayout)findViewById(R.id.button_day5);
                mDay5Button.setOnClickListener(this);
                mDay5ButtonText = (TextView)findViewById(R.id.button_day5_txt);

                mDay6Button = (RelativeLayout)findViewById(R.id.button_day6);
                mDay6Button.setOnClickListener(this);
                mDay6ButtonText = (TextView)findViewById(R.id.button_day6_txt);

                mDay7Button = (RelativeLayout)findViewById(R.id.button_day7);
                mDay7Button.setOnClickListener(this);
                mDay7ButtonText = (TextView)findViewById(R.id.button_day7_txt);

                mCleanFilterButton = (RelativeLayout)findViewById(R.id.button_clean_filter);
                mCleanFilterButton.setOnClickListener(this);

                mApplyButton = (RelativeLayout)findViewById(R.id.button_apply);
                mApplyButton.setOnClickListener(this);

                // A missing extras bundle and a missing or null "FILTER_OPTIONS" entry both lead
                // to a fresh FilterOption, so filterOption is never null once this block
                // completes.
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    filterOption = (FilterOption)b.getSerializable("FILTER_OPTIONS");
                    if (filterOption == null) {
                        filterOption = new FilterOption();
                    }
                }
                else {
                    filterOption = new FilterOption();
                }

                // setupSeekBars sets the range and max before setupFilters posts its restore of
                // the saved values, so the restored values fall inside the configured bounds.
                setupSeekBars();
                setupFilters();
                setupFonts();
                checkLocationService();
            }
            else {
                recreateApplication();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Registration depends only on the flag, so the receiver is registered on the first resume and
     * stays registered until onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume....");

        //Register broadcast receiver that checks provider changed
        if (providerReceiver != null && hasRegisterProviderReceiver == false) {
            hasRegisterProviderReceiver = true;
            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.setPriority(10);
            registerReceiver(providerReceiver, filter);
        }
    }

    /**
     * Turns on the toolbar's up arrow and routes it through onBackPressed, so the arrow and the
     * system back key both close the screen without a result. It also hides the rewards icon on
     * this screen.
     */
    private void setupAdditionalsHeader(Toolbar toolbar) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "CLICK!!");
                onBackPressed();
            }
        });

        ImageView disclaimerIcon = (ImageView)findViewById(R.id.rewards_icon_filter);
        disclaimerIcon.setVisibility(View.GONE);
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no filter
     * data. Only applyFilter returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        finish();
    }

    /**
     * Clears the screen name that onCreate stored. If onResume never registered the receiver,
     * unregisterReceiver throws IllegalArgumentException, and the catch absorbs it so
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            Storage.getInstance().setScreen(null);

            //Unregister provider changed broadcast receiver
            if (providerReceiver != null) {
                unregisterReceiver(providerReceiver);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Only ACTIVITY_LOCATION_ENTITY_SELECTION_REQUEST, which toEntitySelection starts, is
     * handled. Cancelled results, missing data and any exception leave the filter unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult !!!");
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (requestCode == ConstantsUtil.ACTIVITY_LOCATION_ENTITY_SELECTION_REQUEST) {
                            mLocalityOption = (EntityOption)bundle.getSerializable("locality");
                            mProvinceOption = (EntityOption)bundle.getSerializable("province");

                            // A null province keeps the id and name already stored in filterOption.
                            // A null locality keeps the stored one only when no province is returned.
                            if (mLocalityOption != null) {
                                filterOption.locality = mLocalityOption.id;
                                filterOption.localityName = mLocalityOption.name;
                            }
                            else if (mProvinceOption != null) {
                                filterOption.locality = null;
                                filterOption.localityName = null;
                            }

                            if (mProvinceOption != null) {
                                filterOption.province = mProvinceOption.id;
                                filterOption.provinceName = mProvinceOption.name;
                            }

                            // The locality button follows mLocalityOption as it is now. When
                            // neither a province nor a locality came back, it still reflects the
                            // earlier locality pick.
                            showLocality();
                        }
                    }
                }
                catch (Throwable t) {}
            }
        }
    }

    /**
     * Each known button id maps to exactly one handler. Any other id, for example from views
     * handled by the base class, falls through to default after super.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_news:
                setupNewsFilter();
                break;
            case R.id.button_more_used:
                setupMoreUsedFilter();
                break;
            case R.id.button_more_close:
                setupMoreClosestFilter();
                break;
            case R.id.button_location:
                setupLocationFilter();
                break;
            case R.id.button_all_day:
                setupAllDaysFilter();
                break;
            case R.id.button_day1:
                setupAllDay1Filter();
                break;
            case R.id.button_day2:
                setupAllDay2Filter();
                break;
            case R.id.button_day3:
                setupAllDay3Filter();
                break;
            case R.id.button_day4:
                setupAllDay4Filter();
                break;
            case R.id.button_day5:
                setupAllDay5Filter();
                break;
            case R.id.button_day6:
                setupAllDay6Filter();
                break;
            case R.id.button_day7:
                setupAllDay7Filter();
                break;
            case R.id.button_clean_filter:
                cleanFilter();
                break;
            case R.id.button_apply:
                applyFilter();
                break;
            default:
                break;
        }
    }

    /**
     * Touching a seek bar highlights that bar and dims the other one. Returning false leaves the
     * touch unconsumed, so the seek bar still receives it and can be dragged.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.range_percent_seek_bar:
                showRangePercentSeekBar();
                break;
            case R.id.type_seek_bar:
                showTypeSeekBar();
                break;
        }

        return false;
    }

    /**
     * Stores the raw rounded thumb values while dragging, for example 12.6 becomes 13. The values
     * are snapped to multiples of 5 only when the drag stops.
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        filterOption.minPercentTypeValue = Math.round(leftValue);
        filterOption.maxPercentTypeValue = Math.round(rightValue);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    /**
     * Snaps both stored values with aproxValue, for example 13 to 15 and 31 to 30. It then moves
     * the thumbs to the snapped values and marks range mode as the active discount filter.
     */
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        Log.e(TAG, "onStopTrackingTouch!!!");

        filterOption.minPercentTypeValue = aproxValue(filterOption.minPercentTypeValue);
        filterOption.maxPercentTypeValue = aproxValue(filterOption.maxPercentTypeValue);

        Log.e(TAG, "minPercentTypeValue: " + filterOption.minPercentTypeValue);
        Log.e(TAG, "maxPercentTypeValue: " + filterOption.maxPercentTypeValue);

        // Runs 200 ms later on the bar's queue and only when neither stored value is -1. It
        // redraws the thumbs at the snapped positions.
        mRangePercentSeekBar.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (filterOption.minPercentTypeValue != -1 &&
                        filterOption.maxPercentTypeValue != -1) {
                    mRangePercentSeekBar.setValue(filterOption.minPercentTypeValue,
                            filterOption.maxPercentTypeValue);
                    mRangePercentSeekBar.invalidate();
                }
            }
        }, 200);

        // True selects range mode in fillDiscountType. onProgressChanged sets the same flag to
        // false when the type bar is used.
        filterOption.discountSeekBarRangeType = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only changes made by the user count. setProgress calls from setupFilters and
     * cleanDiscountTypeFilter report fromUser false and so never change filterOption or switch the
     * mode. With max 2, progress 0 gives 0, progress 2 gives 2 and only progress 1 gives 1.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && progress >= 0 && progress <= seekBar.getMax()) {
            if (progress == 0) {
                filterOption.discountTypeValue = 0;
            }
            else if (progress == seekBar.getMax()) {
                filterOption.discountTypeValue = 2;
            }
            else {
                filterOption.discountTypeValue = 1;
            }

            seekBar.setSecondaryProgress(progress);
            filterOption.discountSeekBarRangeType = false;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Uses the application's LocationData as the test. When it is null, the closest button is
     * disabled and dimmed to 0.3, a location-permission check runs on API 23 and above, and a
     * toast is shown. The "not found" toast appears only when the permission is stored as granted
     * and location is enabled, and every other case shows the "disabled" toast. When location data
     * exists, the button is enabled at full alpha.
     */
    private void checkLocationService() {
        Log.e(TAG, "checkLocationService ...");
        if (((AppPersonal)getApplication()).getLocationData() == null) {
            mMoreClosestButton.setEnabled(false);
            mMoreClosestButton.setAlpha(0.3f);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissionForAccessLocation();
            }

            if (Storage.getInstance().hasPermissionForLocation()) {
                if (Storage.getInstance().hasLocationEnable()) {
                    showToastMEssage(R.string.geo_position_not_found);
                }
                else {
                    showToastMEssage(R.string.geo_position_disable);
                }
            }
            else {
                showToastMEssage(R.string.geo_position_disable);
            }
        }
        else {
            mMoreClosestButton.setEnabled(true);
            mMoreClosestButton.setAlpha(1.0f);
        }
    }

    /**
     * Both thumbs start at 5 and 35, the full range. The type bar gets max 2, giving three stops,
     * and this activity listens for both touches and value changes on the two bars.
     */
    private void setupSeekBars() {
        //Setup percent type seek bar
        mRangePercentSeekBar.setRange(MIN_PERCENT_TYPE, MAX_PERCENT_TYPE);
        mRangePercentSeekBar.setValue(MIN_PERCENT_TYPE, MAX_PERCENT_TYPE);
        mRangePercentSeekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.thumb_drawable);
        mRangePercentSeekBar.getRightSeekBar().setThumbDrawableId(R.drawable.thumb_drawable);
        mRangePercentSeekBar.setOnRangeChangedListener(this);
        mRangePercentSeekBar.setOnTouchListener(this);

        //Setup discount type seek bar
        mTypeSeekBar.setMax(2);
        mTypeSeekBar.setOnTouchListener(this);
        mTypeSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Exactly one of the two discount bars is shown at full alpha, and the other is dimmed to 0.3.
     */
    private void showRangePercentSeekBar() {
        setRangeSeekBarAlpha(1.0f);
        setTypeSeekBarAlpha(0.3f);
    }

    private void showTypeSeekBar() {
        setTypeSeekBarAlpha(1.0f);
        setRangeSeekBarAlpha(0.3f);
    }

    /**
     * Applies one alpha to the range bar, its container and its labels.
     */
    private void setRangeSeekBarAlpha(float alpha) {
        mRangePercentSeekBar.setAlpha(alpha);
        mRangePercentSeekBox.setAlpha(alpha);
        mMinPercentTxt.setAlpha(alpha);
        mMaxPercentTxt.setAlpha(alpha);
        mA1PercentTxt.setAlpha(alpha);
        mG2PercentTxt.setAlpha(alpha);
        mG2Txt.setAlpha(alpha);
    }

    /**
     * Applies one alpha to the type bar, its container and its end labels.
     */
    private void setTypeSeekBarAlpha(float alpha) {
        mTypeSeekBar.setAlpha(alpha);
        mTypeSeekBox.setAlpha(alpha);
        mTtype1Txt.setAlpha(alpha);
        mTtype3Txt.setAlpha(alpha);
    }

    /**
     * Resets the order, location, discount and day groups in that order but does not close the
     * screen. The caller gets the cleared filter only if apply is tapped afterwards. A throw in
     * one step skips the steps after it.
     */
    private void cleanFilter() {
        try {
            cleanOrderByFilter();
            cleanLocationFilter();
            cleanDiscountTypeFilter();
            cleanAvailableDateFilter();
        }
        catch (Throwable t) {}
    }

    /**
     * fillFilterDays and fillDiscountType must run before the extra is put, because they derive
     * days and discountTypeData from the flags and slider state. When anything throws, no result
     * is set and the screen stays open.
     */
    private void applyFilter() {
        try {
            fillFilterDays();
            fillDiscountType();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("FILTER_OPTIONS", filterOption);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        catch (Throwable t) {}
    }

    /**
     * Sets news as the only order flag and restyles the group to match. It also restores the
     * location button's full alpha, which the closest option dims.
     */
    private void setupNewsFilter() {
        try {
            filterOption.news = true;
            filterOption.orederbyUsed = null;
            filterOption.important = null;
            filterOption.closest = null;

            updateFilterSelectButton(true, mewsButton, mNewsButtonText);
            updateFilterSelectButton(false, mMoreUsedButton, mMoreUsedButtonText);
            updateFilterSelectButton(false, mMoreClosestButton, mMoreClosestButtonText);

            mLocationButton.setAlpha(1.0f);
        }
        catch (Throwable t) {}
    }

    /**
     * Same as the news handler but with orederbyUsed as the only flag set.
     */
    private void setupMoreUsedFilter() {
        try {
            filterOption.news = null;
            filterOption.orederbyUsed = true;
            filterOption.important = null;
            filterOption.closest = null;

            updateFilterSelectButton(false, mewsButton, mNewsButtonText);
            updateFilterSelectButton(true, mMoreUsedButton, mMoreUsedButtonText);
            updateFilterSelectButton(false, mMoreClosestButton, mMoreClosestButtonText);

            mLocationButton.setAlpha(1.0f);
        }
        catch (Throwable t) {}
    }

    /**
     * All order flags are cleared first. Without location data a toast is shown and no order
     * option remains selected.
     */
    private void setupMoreClosestFilter() {
        try {
            filterOption.news = null;
            filterOption.orederbyUsed = null;
            filterOption.important = null;
            filterOption.closest = null;

            LocationData locationData = ((AppPersonal)getApplication()).getLocationData();
            if (locationData == null) {
                if (Storage.getInstance().hasPermissionForLocation()) {
                    if (Storage.getInstance().hasLocationEnable()) {
                        showToastMEssage(R.string.geo_position_not_found);
                    }
                    else {
                        showToastMEssage(R.string.geo_position_disable);
                    }
                }
                else {
                    showToastMEssage(R.string.geo_position_disable);
                }

                updateFilterSelectButton(false, mMoreClosestButton, mMoreClosestButtonText);
            }
            else {
                // The coordinates are copied only when both are present. Otherwise filterOption
                // keeps whatever latitude and longitude it already had.
                if (locationData.latitude != null && locationData.longitude != null) {
                    Log.e(TAG, "locationData.latitude: " + locationData.latitude);
                    Log.e(TAG, "locationData.longitude: " + locationData.longitude);

                    filterOption.latitude = locationData.latitude;
                    filterOption.longitude = locationData.longitude;
                }

                updateFilterSelectButton(false, mewsButton, mNewsButtonText);
                updateFilterSelectButton(false, mMoreUsedButton, mMoreUsedButtonText);

                mMoreClosestButton.setAlpha(1.0f);
                updateFilterSelectButton(true, mMoreClosestButton, mMoreClosestButtonText);

                // The closest option replaces any province or locality filter, so the location
                // button is dimmed and deselected and the stored ids and names are cleared.
                mLocationButton.setAlpha(0.3f);
                updateFilterSelectButton(false, mLocationButton, mLocationButtonText);
                mLocationIcon.setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.SRC_IN);

                filterOption.closest = true;

                filterOption.province = null;
                filterOption.locality = null;
                filterOption.provinceName = null;
                filterOption.localityName = null;
            }
        }
        catch (Throwable t) {}
    }

    /**
     * Selecting a location turns off "closest" and its coordinates, then opens the entity
     * selection. That screen's result arrives in onActivityResult.
     */
    private void setupLocationFilter() {
        try {
            mLocationButton.setAlpha(1.0f);
            updateFilterSelectButton(true, mLocationButton, mLocationButtonText);
            mLocationIcon.setColorFilter(getResources().getColor(R.color.colorWhite), android.graphics.PorterDuff.Mode.SRC_IN);

            mMoreClosestButton.setAlpha(0.3f);
            updateFilterSelectButton(false, mMoreClosestButton, mMoreClosestButtonText);

            filterOption.closest = null;
            filterOption.latitude = null;
            filterOption.longitude = null;

            toEntitySelection();
        }
        catch (Throwable t) {}
    }

    /**
     * Flips all-days and turns every single day off whatever the new value is. Turning all-days
     * off therefore leaves nothing selected, and fillFilterDays then yields an empty string.
     */
    private void setupAllDaysFilter() {
        try {
            filterOption.allDaysOn = !filterOption.allDaysOn;
            filterOption.day1On = false;
            filterOption.day2On = false;
            filterOption.day3On = false;
            filterOption.day4On = false;
            filterOption.day5On = false;
            filterOption.day6On = false;
            filterOption.day7On = false;

            updateSelectButton(filterOption.allDaysOn, mAllDayButton, mAllDayButtonText);

            updateSelectButton(false, mDay1Button, mDay1ButtonText);
            updateSelectButton(false, mDay2Button, mDay2ButtonText);
            updateSelectButton(false, mDay3Button, mDay3ButtonText);
            updateSelectButton(false, mDay4Button, mDay4ButtonText);
            updateSelectButton(false, mDay5Button, mDay5ButtonText);
            updateSelectButton(false, mDay6Button, mDay6ButtonText);
            updateSelectButton(false, mDay7Button, mDay7ButtonText);
        }
        catch (Throwable t) {}
    }

    /**
     * Toggles day 1 and always clears all-days. Turning off the last selected day does not turn
     * all-days back on. Days 2 to 7 below follow the same pattern.
     */
    private void setupAllDay1Filter() {
        try {
            filterOption.allDaysOn = false;
            filterOption.day1On = !filterOption.day1On;

            updateSelectButton(filterOption.day1On, mDay1Button, mDay1ButtonText);
            updateSelectButton(false, mAllDayButton, mAllDayButtonText);
        }
        catch (Throwable t) {}
    }

    private void setupAllDay2Filter() {
        try {
            filterOption.allDaysOn = false;
            filterOption.day2On = !filterOption.day2On;

            updateSelectButton(filterOption.day2On, mDay2Button, mDay2ButtonText);
            updateSelectButton(false, mAllDayButton, mAllDayButtonText);
        }
        catch (Throwable t) {}
    }

    private void setupAllDay3Filter() {
        try {
            filterOption.allDaysOn = false;
            filterOption.day3On = !filterOption.day3On;

            updateSelectButton(filterOption.day3On, mDay3Button, mDay3ButtonText);
            updateSelectButton(false, mAllDayButton, mAllDayButtonText);
        }
        catch (Throwable t) {}
    }

    private void setupAllDay4Filter() {
        try {
            filterOption.allDaysOn = false;
            filterOption.day4On = !filterOption.day4On;

            updateSelectButton(filterOption.day4On, mDay4Button, mDay4ButtonText);
            updateSelectButton(false, mAllDayButton, mAllDayButtonText);
        }
        catch (Throwable t) {}
    }

    private void setupAllDay5Filter() {
        try {
            filterOption.allDaysOn = false;
            filterOption.day5On = !filterOption.day5On;

            updateSelectButton(filterOption.day5On, mDay5Button, mDay5ButtonText);
            updateSelectButton(false, mAllDayButton, mAllDayButtonText);
        }
        catch (Throwable t) {}
    }

    private void setupAllDay6Filter() {
        try {
            filterOption.allDaysOn = false;
            filterOption.day6On = !filterOption.day6On;

            updateSelectButton(filterOption.day6On, mDay6Button, mDay6ButtonText);
            updateSelectButton(false, mAllDayButton, mAllDayButtonText);
        }
        catch (Throwable t) {}
    }

    private void setupAllDay7Filter() {
        try {
            filterOption.allDaysOn = false;
            filterOption.day7On = !filterOption.day7On;

            updateSelectButton(filterOption.day7On, mDay7Button, mDay7ButtonText);
            updateSelectButton(false, mAllDayButton, mAllDayButtonText);
        }
        catch (Throwable t) {}
    }

    /**
     * Pill style used for the order-by and location buttons: pressed background with white text,
     * or normal background with primary-blue text.
     */
    private void updateFilterSelectButton(boolean selected, View button, TextView buttonText) {
        if (selected) {
            button.setBackground(getResources().getDrawable(R.drawable.button_filter_rounded_press));
            buttonText.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        else {
            button.setBackground(getResources().getDrawable(R.drawable.button_filter_rounded_normal));
            buttonText.setTextColor(getResources().getColor(R.color.azul_primario));
        }
    }

    /**
     * Round style used for the all-days and day buttons: pressed blue with white text, or normal
     * with alternate-blue text.
     */
    private void updateSelectButton(boolean selected, View button, TextView buttonText) {
        if (selected) {
            button.setBackground(getResources().getDrawable(R.drawable.button_round_filter_press_blue));
            buttonText.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        else {
            button.setBackground(getResources().getDrawable(R.drawable.button_round_filter_normal_blue));
            buttonText.setTextColor(getResources().getColor(R.color.azul_alternativo));
        }
    }

    /**
     * Paints only the selected states stored in filterOption, so unselected buttons keep their
     * layout defaults. The order flags are each checked on their own here, so any flag that is
     * non-null is shown as selected.
     */
    private void setupFilters() {
        if (filterOption.news != null) {
            updateFilterSelectButton(true, mewsButton, mNewsButtonText);
        }

        if (filterOption.orederbyUsed != null) {
            updateFilterSelectButton(true, mMoreUsedButton, mMoreUsedButtonText);
        }

        if (filterOption.closest != null) {
            updateFilterSelectButton(true, mMoreClosestButton, mMoreClosestButtonText);
        }

        // Rebuilds the selection objects from the stored ids and names so that toEntitySelection
        // can pass the previous choice back to the selection screen.
        if (filterOption.province != null) {
            mProvinceOption = new EntityOption();
            mProvinceOption.id = filterOption.province;
            mProvinceOption.name = filterOption.provinceName;
            mProvinceOption.selected = true;

            updateFilterSelectButton(true, mLocationButton, mLocationButtonText);
        }

        if (filterOption.locality != null) {
            mLocalityOption = new EntityOption();
            mLocalityOption.id = filterOption.locality;
            mLocalityOption.name = filterOption.localityName;
            mLocalityOption.selected = true;

            mLocalityButton.setVisibility(View.VISIBLE);
            mLocalityButtonText.setText(filterOption.localityName);
            updateFilterSelectButton(true, mLocalityButton, mLocalityButtonText);
        }

        if (filterOption.allDaysOn == true) {
            updateSelectButton(filterOption.allDaysOn, mAllDayButton, mAllDayButtonText);
        }

        if (filterOption.day1On == true) {
            updateSelectButton(filterOption.day1On, mDay1Button, mDay1ButtonText);
        }

        if (filterOption.day2On == true) {
            updateSelectButton(filterOption.day2On, mDay2Button, mDay2ButtonText);
        }

        if (filterOption.day3On == true) {
            updateSelectButton(filterOption.day3On, mDay3Button, mDay3ButtonText);
        }

        if (filterOption.day4On == true) {
            updateSelectButton(filterOption.day4On, mDay4Button, mDay4ButtonText);
        }

        if (filterOption.day5On == true) {
            updateSelectButton(filterOption.day5On, mDay5Button, mDay5ButtonText);
        }

        if (filterOption.day6On == true) {
            updateSelectButton(filterOption.day6On, mDay6Button, mDay6ButtonText);
        }

        if (filterOption.day7On == true) {
            updateSelectButton(filterOption.day7On, mDay7Button, mDay7ButtonText);
        }

        // A null mode means no discount filter is active, and the bars are reset. Otherwise the
        // active bar is highlighted and both bars are restored from the stored values after
        // layout.
        if (filterOption.discountSeekBarRangeType != null) {
            if (filterOption.discountSeekBarRangeType) {
                showRangePercentSeekBar();
            }
            else {
                showTypeSeekBar();
            }

            // Restores the range thumbs 200 ms later and skips the step when either stored value
            // is -1.
            mRangePercentSeekBar.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (filterOption.minPercentTypeValue != -1 &&
                            filterOption.maxPercentTypeValue != -1) {
                        mRangePercentSeekBar.setValue(filterOption.minPercentTypeValue,
                                filterOption.maxPercentTypeValue);
                        mRangePercentSeekBar.invalidate();
                    }
                }
            }, 200);

            // Restores the type bar position unless the stored value is -1. This setProgress
            // reports fromUser false, so it does not flip the mode flag.
            mTypeSeekBar.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (filterOption.discountTypeValue != -1) {
                        mTypeSeekBar.setProgress(filterOption.discountTypeValue);
                    }
                }
            });
        }
        else {
            cleanDiscountTypeFilter();
        }
    }

    /**
     * Clears every order flag and the coordinates. It also re-enables the closest button at full
     * alpha, which a later checkLocationService call may disable again.
     */
    private void cleanOrderByFilter() {
        filterOption.news = null;
        filterOption.orederbyUsed = null;
        filterOption.important = null;
        filterOption.closest = null;
        filterOption.latitude = null;
        filterOption.longitude = null;

        updateFilterSelectButton(false, mewsButton, mNewsButtonText);
        updateFilterSelectButton(false, mMoreUsedButton, mMoreUsedButtonText);
        updateFilterSelectButton(false, mMoreClosestButton, mMoreClosestButtonText);

        mMoreClosestButton.setAlpha(1.0f);
        mMoreClosestButton.setEnabled(true);
    }

    /**
     * Removes the province and locality from both filterOption and the selection objects, hides
     * the locality button and restores the location button's normal look.
     */
    private void cleanLocationFilter() {
        mLocationButton.setAlpha(1.0f);
        mLocationButton.setEnabled(true);
        updateFilterSelectButton(false, mLocationButton, mLocationButtonText);
        mLocationIcon.clearColorFilter();

        filterOption.locality = null;
        filterOption.province = null;

        filterOption.localityName = null;
        filterOption.provinceName = null;

        mProvinceOption = null;
        mLocalityOption = null;

        mLocalityButton.setVisibility(View.GONE);
    }

    /**
     * A null mode makes fillDiscountType send null discountTypeData. The posted reset moves the
     * type bar to its middle stop and the range to 5–35 without touching the stored min, max or
     * type values, and both bars are dimmed.
     */
    private void cleanDiscountTypeFilter() {
        filterOption.discountTypeData = null;
        filterOption.discountSeekBarRangeType = null;

        mTypeSeekBar.post(new Runnable()
        {
            @Override
            public void run()
            {
                mTypeSeekBar.setProgress(1);
                mRangePercentSeekBar.setValue(MIN_PERCENT_TYPE, MAX_PERCENT_TYPE);
            }
        });

        setRangeSeekBarAlpha(0.3f);
        setTypeSeekBarAlpha(0.3f);
    }

    /**
     * All-days becomes the default again and every single day is turned off. days is set back to
     * null until fillFilterDays rebuilds it.
     */
    private void cleanAvailableDateFilter() {
        filterOption.days = null;

        filterOption.allDaysOn = true;
        filterOption.day1On = false;
        filterOption.day2On = false;
        filterOption.day3On = false;
        filterOption.day4On = false;
        filterOption.day5On = false;
        filterOption.day6On = false;
        filterOption.day7On = false;

        updateSelectButton(true, mAllDayButton, mAllDayButtonText);

        updateSelectButton(false, mDay1Button, mDay1ButtonText);
        updateSelectButton(false, mDay2Button, mDay2ButtonText);
        updateSelectButton(false, mDay3Button, mDay3ButtonText);
        updateSelectButton(false, mDay4Button, mDay4ButtonText);
        updateSelectButton(false, mDay5Button, mDay5ButtonText);
        updateSelectButton(false, mDay6Button, mDay6ButtonText);
        updateSelectButton(false, mDay7Button, mDay7ButtonText);
    }

    /**
     * Applies the regular font to labels and buttons found by id and the bold font to the clean
     * and apply texts. Every id looked up here must exist in activity_filter_category_options.
     */
    private void setupFonts() {
        TextView mFilterOrderByTxt = (TextView) findViewById(R.id.filter_order_by_txt);
        mFilterOrderByTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mNewsButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mMoreUsedButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mMoreClosestButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView mFilterLocationTxt = (TextView) findViewById(R.id.filter_location_txt);
        mFilterLocationTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mLocationButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLocalityButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView mFilterDiscountTypeTxt = (TextView) findViewById(R.id.filter_discount_type_txt);
        mFilterDiscountTypeTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView a1Txt = (TextView) findViewById(R.id.a1_txt);
        a1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView b1Txt = (TextView) findViewById(R.id.b1_txt);
        b1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView b2Txt = (TextView) findViewById(R.id.b2_txt);
        b2Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView c1Txt = (TextView) findViewById(R.id.c1_txt);
        c1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView c2Txt = (TextView) findViewById(R.id.c2_txt);
        c2Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView d1Txt = (TextView) findViewById(R.id.d1_txt);
        d1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView d2Txt = (TextView) findViewById(R.id.d2_txt);
        d2Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView e1Txt = (TextView) findViewById(R.id.e1_txt);
        e1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView e2Txt = (TextView) findViewById(R.id.e2_txt);
        e2Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView f1Txt = (TextView) findViewById(R.id.f1_txt);
        f1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView f2Txt = (TextView) findViewById(R.id.f2_txt);
        f2Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView g1Txt = (TextView) findViewById(R.id.g1_txt);
        g1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView g2Txt = (TextView) findViewById(R.id.g2_txt);
        g2Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView type1Txt = (TextView) findViewById(R.id.type1_txt);
        type1Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView type2aTxt = (TextView) findViewById(R.id.type2a_txt);
        type2aTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView type2bTxt = (TextView) findViewById(R.id.type2b_txt);
        type2bTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView type3Txt = (TextView) findViewById(R.id.type3_txt);
        type3Txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView mFilterAvailableTxt = (TextView) findViewById(R.id.filter_available_txt);
        mFilterAvailableTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mAllDayButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mDay1ButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mDay2ButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mDay3ButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mDay4ButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mDay5ButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mDay6ButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mDay7ButtonText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView cleanButtonTxt = (TextView) findViewById(R.id.button_clean_filter_txt);
        cleanButtonTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        TextView buttonTxt = (TextView) findViewById(R.id.button_apply_txt);
        buttonTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);
    }

    /**
     * Builds days from the resource strings of the days that are on, in order 1 to 7, with a comma
     * only before entries after the first. For example, days 2 and 5 on give "<day 2 text>,<day 5
     * text>". All-days alone or no selection gives "".
     */
    private void fillFilterDays() {
        filterOption.days = "";
        if (filterOption.day1On == true) {
            if (filterOption.days.isEmpty() == false) {
                filterOption.days += ",";
            }
            filterOption.days += getResources().getString(R.string.categ_filter_day_1);
        }

        if (filterOption.day2On == true) {
            if (filterOption.days.isEmpty() == false) {
                filterOption.days += ",";
            }
            filterOption.days += getResources().getString(R.string.categ_filter_day_2);
        }

        if (filterOption.day3On == true) {
            if (filterOption.days.isEmpty() == false) {
                filterOption.days += ",";
            }
            filterOption.days += getResources().getString(R.string.categ_filter_day_3);
        }

        if (filterOption.day4On == true) {
            if (filterOption.days.isEmpty() == false) {
                filterOption.days += ",";
            }
            filterOption.days += getResources().getString(R.string.categ_filter_day_4);
        }

        if (filterOption.day5On == true) {
            if (filterOption.days.isEmpty() == false) {
                filterOption.days += ",";
            }
            filterOption.days += getResources().getString(R.string.categ_filter_day_5);
        }

        if (filterOption.day6On == true) {
            if (filterOption.days.isEmpty() == false) {
                filterOption.days += ",";
            }
            filterOption.days += getResources().getString(R.string.categ_filter_day_6);
        }

        if (filterOption.day7On == true) {
            if (filterOption.days.isEmpty() == false) {
                filterOption.days += ",";
            }
            filterOption.days += getResources().getString(R.string.categ_filter_day_7);
        }

        Log.e(TAG, "filter days: " + filterOption.days);
    }

    /**
     * Range mode produces the percent list. Type mode maps discountTypeValue 0, 1 or 2 to one of
     * three resource strings, and any other value leaves discountTypeData as it was. A null mode
     * sends null.
     */
    private void fillDiscountType() {
        if (filterOption.discountSeekBarRangeType != null) {
            if (filterOption.discountSeekBarRangeType) {
                filterOption.discountTypeData = buildPrcentRangeDiscountType();
            }
            else {
                if (filterOption.discountTypeValue == 0) {
                    filterOption.discountTypeData = getResources().getString(R.string.category_dicount_type_1);
                }
                else if (filterOption.discountTypeValue == 1) {
                    filterOption.discountTypeData = getResources().getString(R.string.category_dicount_type_2);
                }
                else if (filterOption.discountTypeValue == 2) {
                    filterOption.discountTypeData = getResources().getString(R.string.category_dicount_type_3);
                }
            }
        }
        else {
            filterOption.discountTypeData = null;
        }
    }

    /**
     * Lists every value from min to max in steps of 5, for example min 10 and max 25 give
     * "10%,15%,20%,25%". If min exceeds max the string stays empty and substring(0, -1) throws,
     * and applyFilter's catch then skips setResult and finish.
     */
    private String buildPrcentRangeDiscountType() {
        String prcentRangeDiscountType = "";
        int prcentItem = filterOption.minPercentTypeValue;
        while (prcentItem <= filterOption.maxPercentTypeValue) {
            prcentRangeDiscountType += String.valueOf(prcentItem) + "%,";
            prcentItem += 5;
        }

        //Drop the trailing separator
        return prcentRangeDiscountType.substring(0, prcentRangeDiscountType.length() - 1);
    }

    /**
     * Shows the locality button with the chosen name in the selected style, or hides it when no
     * locality is picked.
     */
    private void showLocality() {
        if (mLocalityOption != null) {
            mLocalityButton.setVisibility(View.VISIBLE);
            mLocalityButtonText.setText(mLocalityOption.name);
            updateFilterSelectButton(true, mLocalityButton, mLocalityButtonText);
        }
        else {
            mLocalityButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the current province and locality, either of which may be null, to the selection
     * screen. The request code must match the check in onActivityResult.
     */
    private void toEntitySelection() {
        // A missing CategoryEntitySelectionActivity or any other start failure is swallowed, and
        // the location button stays in the selected style.
        try {
            Intent entiityIntent = new Intent(this, CategoryEntitySelectionActivity.class);
            entiityIntent.putExtra("province", mProvinceOption);
            entiityIntent.putExtra("locality", mLocalityOption);
            startActivityForResult(entiityIntent, ConstantsUtil.ACTIVITY_LOCATION_ENTITY_SELECTION_REQUEST);
        }
        catch (Throwable t) {}
    }

    /**
     * Snaps a thumb value to a multiple of 5: 5–6 to 5, 7–12 to 10, 13–16 to 15, 17–22 to 20,
     * 23–26 to 25, 27–31 to 30, and 32 or more to 35. For example, 12 gives 10 and 13 gives 15.
     * Values below 5 fall through every branch and return 0.
     */
    private int aproxValue(int value) {
        int auxValue = 0;

        if (value >= 5 && value < 7) {
            auxValue = 5;
        }
        else if (value >= 7 && value <= 10 ||
                value > 10 && value < 13) {
            auxValue = 10;
        }
        else if (value >= 13 && value <= 15 ||
                value > 15 && value < 17) {
            auxValue = 15;
        }
        else if (value >= 17 && value <= 20 ||
                value > 20 && value < 23) {
            auxValue = 20;
        }
        else if (value >= 23 && value <= 25 ||
                value > 25 && value < 27) {
            auxValue = 25;
        }
        else if (value >= 27 && value <= 30 ||
                value > 30 && value < 32) {
            auxValue = 30;
        }
        else if (value >= 32 && value <= 35 ||
                value > 35) {
            auxValue = 35;
        }

        return auxValue;
    }
}

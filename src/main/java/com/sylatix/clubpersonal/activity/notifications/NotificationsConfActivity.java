/*
 * Shows and edits the user's notification settings: a master switch, an hour-window switch with a
 * 0–24 range bar, a per-category switch with a checkable list, and a geo switch. On create it
 * binds the views, then loads categories (from the Storage cache or through ItemManager) before
 * asking ResponsysManager to fill the shared NotificationSettings object, which then drives the
 * switches, bar and list. Switch and list callbacks change only the UI and the category items
 * inside that same object. Leaving by back press or onStop copies the switch states and chosen
 * hours back into it, sends it to ResponsysManager only if loading succeeded, and finishes after a
 * short delay.
 */
package com.sylatix.clubpersonal.activity.notifications;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.adapter.OnItemCheckedChangeListener;
import com.sylatix.clubpersonal.adapter.list.NotificationCategoryAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.manager.ResponsysException;
import com.sylatix.clubpersonal.manager.ResponsysManager;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.NotificationCategory;
import com.sylatix.clubpersonal.model.NotificationSettings;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseCategoryItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class NotificationsConfActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, OnRangeChangedListener {

    private final String TAG = "NOTIF_ADMIN";
    private static final int MIN_RANGE_HOUR = 0;
    private static final int MAX_RANGE_HOUR = 24;
    private static final String NOTIF_YES = "S";
    private static final String NOTIF_NO = "N";

    /**
     * Draw Layout
     */
    protected DrawerLayout mDrawerLayout;

    private View mainBox;
    private ProgressBar mProgressView;

    private Switch mEnableNotifButton;
    private Switch mEnableHourNotifButton;
    private Switch mEnableGeoNotifButton;
    private Switch mEnableCategoryNotifButton;

    private RelativeLayout mHourBox;
    private RangeSeekBar mRangeHourSeekBar;
    private TextView mSeekBarText;
    private RecyclerView mNotifCategoryRecyclerView;
    private NotificationCategoryAdapter mNotifCategoryListAdapter;

    private List<CategoryItem> categoryItems = new ArrayList<>();
    /**
     * Hours last reported by the range bar, rounded to whole numbers; -1 in both means no range
     * has been reported on this screen yet.
     */
    private long fromHour = -1;
    private long toHour = -1;

    /**
     * Shared with ResponsysManager: filled by setupResponsysManager, read by updateScreenSettings,
     * and written back in updateSettingsAndFinish; the adapter's checkbox callback also mutates
     * its category items.
     */
    private NotificationSettings settings = new NotificationSettings();
    /**
     * Becomes true only after ResponsysManager has filled settings, so the exit path never pushes
     * the default, unloaded settings over the stored ones.
     */
    private boolean settingsLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications_config);
        ctx = this;

        try {
            // When this returns false the screen is not built at all and the application is
            // recreated instead; the view fields then stay null, which updateSettingsAndFinish
            // checks for.
            if (checkPermissionChanges()) {
                /* Header */
                Toolbar toolBar = findViewById(R.id.toolbar);
                setupHeader(toolBar, R.string.nav_menu_notif);

                //*Set up Navigation Drawer */
                mDrawerLayout = findViewById(R.id.drawer_layout);
                super.setupMenu();

                /*  Screen items   */
                mainBox = findViewById(R.id.main_box);
                mProgressView = findViewById(R.id.progress_bar);
                mEnableNotifButton = findViewById(R.id.enable_notif_button);
                mEnableNotifButton.setOnCheckedChangeListener(this);
                mEnableHourNotifButton = findViewById(R.id.enable_hour_button);
                mEnableHourNotifButton.setOnCheckedChangeListener(this);

                mHourBox = findViewById(R.id.hour_box);

                mRangeHourSeekBar = findViewById(R.id.range_hour_seek_bar);
                mSeekBarText = findViewById(R.id.hour_txt);

                mEnableCategoryNotifButton = findViewById(R.id.enable_category_button);
                mEnableCategoryNotifButton.setOnCheckedChangeListener(this);


                mNotifCategoryRecyclerView = findViewById(R.id.category_recycler_view);
                mNotifCategoryListAdapter = new NotificationCategoryAdapter();
                LinearLayoutManager lm = new LinearLayoutManager(mNotifCategoryRecyclerView.getContext());
                mNotifCategoryRecyclerView.setLayoutManager(lm);
                mNotifCategoryRecyclerView.setAdapter(mNotifCategoryListAdapter);
                mNotifCategoryRecyclerView.setHasFixedSize(true);

                mEnableGeoNotifButton = findViewById(R.id.enable_geo_button);
                mEnableGeoNotifButton.setOnCheckedChangeListener(this);

                // These run after every view above is bound, because each one dereferences the
                // bound fields.
                setupFonts();
                setupHourSeekBar();
                setupListeners();

                // Started last so the progress bar and the switch listeners are ready before
                // results arrive.
                loadCategoriesToBuldNotificationPETCategories();


            } else {
                recreateApplication();
            }
        } catch (Throwable ex) {
            Log.e(TAG, "Error building notification settings screen", ex);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        // Saving and finishing are handled together; the default back behaviour is not invoked
        // here, finish() is posted later instead.
        updateSettingsAndFinish();
    }

    @Override
    public void onStop()
    {
        Log.e(TAG, "onStop!!");
        // Runs the same save path as a back press, so leaving the screen by any route that stops
        // it still sends the settings.
        updateSettingsAndFinish();
        super.onStop();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.enable_notif_button:
                if (isChecked) {
                    Log.e(TAG, "Notif Button Switch on");
                    // Turning the master switch off disables the three child switches, greys the
                    // range bar and marks every category item disabled; turning it on reverses all
                    // of that.
                    buttonsActive(true);
                } else {
                    Log.e(TAG, "Notif Button Switch off");
                    buttonsActive(false);
                }
                break;
            case R.id.enable_hour_button:
                if (isChecked) {
                    Log.e(TAG, "hour_button Switch on");
                    seekBarActive(true);
                    mHourBox.setVisibility(View.VISIBLE);
                    // With no range reported yet, the bar is reset to the full 0–24 span and
                    // labelled with the "all hours" text instead of a formatted range.
                    if ((fromHour == -1) && (toHour == -1)) {
                        mRangeHourSeekBar.setValue(MIN_RANGE_HOUR, MAX_RANGE_HOUR);
                        mSeekBarText.setText(getResources().getString(R.string.notif_hour_all));
                    }
                } else {
                    Log.e(TAG, "hour_button Switch off");
                    // Switching off only greys and disables the bar; the hour box stays visible
                    // and the last hours stay in the fields.
                    seekBarActive(false);
                }
                break;
            case R.id.enable_category_button:
                if (isChecked) {
                    Log.e(TAG, "category_button Switch on");
                    categoryNotificationListEnable(true);
                    // Turning the switch off does not hide the list again; it only marks its items
                    // disabled.
                    mNotifCategoryRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    Log.e(TAG, "category_button Switch off");
                    categoryNotificationListEnable(false);
                }
                break;
            case R.id.enable_geo_button:
                if (isChecked) {
                    Log.e(TAG, "geo_button Switch on");
                } else {
                    Log.e(TAG, "geo_button Switch off");
                }
                break;

            default:
                break;
        }

    }

    private void buttonsActive(boolean isActive) {
        mEnableHourNotifButton.setEnabled(isActive);
        mEnableCategoryNotifButton.setEnabled(isActive);
        mEnableGeoNotifButton.setEnabled(isActive);
        seekBarActive(isActive);
        categoryNotificationListEnable(isActive);
    }

    /**
     * Dims the bar to 30% opacity with the inactive progress color when disabled, and restores
     * full opacity and the active color when enabled.
     */
    private void seekBarActive(boolean isActive) {
        float transparency = 0;
        int colorSeek = 0;

        if (isActive) {
            transparency = 1.0f;
            colorSeek = 0xFF0081B7;

        } else {
            transparency = 0.3f;
            colorSeek = 0xFF878787;
        }

        mRangeHourSeekBar.setProgressColor(colorSeek);
        mRangeHourSeekBar.setAlpha(transparency);
        mRangeHourSeekBar.setEnabled(isActive);
    }


    @Override
    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
        fromHour = Math.round(min);
        toHour = Math.round(max);

        if ((fromHour == MIN_RANGE_HOUR) && (toHour == MAX_RANGE_HOUR)) {
            mSeekBarText.setText(getResources().getString(R.string.notif_hour_all));
        } else {
            mSeekBarText.setText(getResources().getString(R.string.notif_hour_format, fromHour, toHour));
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

        Log.e(TAG, "onStopTrackingTouch!!!");
        Log.e(TAG, "min hor!: " + fromHour);
        Log.e(TAG, "max hor!: " + toHour);

        // After the drag ends, the thumbs are snapped to the rounded hours 200 ms later, so the
        // bar matches the label; nothing happens while no range has been reported.
        mRangeHourSeekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((fromHour != -1) && (toHour != -1)) {
                    mRangeHourSeekBar.setValue(fromHour, toHour);
                    mRangeHourSeekBar.invalidate();
                }
            }
        }, 200);

    }

    /**
     * Fixes the bar's scale to 0–24 and starts it at the full span; the listener is attached after
     * setValue, so this first setValue does not reach onRangeChanged.
     */
    private void setupHourSeekBar() {


        mRangeHourSeekBar.setRange(MIN_RANGE_HOUR, MAX_RANGE_HOUR);
        mRangeHourSeekBar.setValue(MIN_RANGE_HOUR, MAX_RANGE_HOUR);
        mRangeHourSeekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.thumb_drawable);
        mRangeHourSeekBar.getRightSeekBar().setThumbDrawableId(R.drawable.thumb_drawable);
        mRangeHourSeekBar.setOnRangeChangedListener(this);
        // onTouch always returns false, so touches still reach the bar's own handling.
        mRangeHourSeekBar.setOnTouchListener(this);


    }

    private void setupListeners() {

        mNotifCategoryListAdapter.setOnItemCheckedChangeListener(new OnItemCheckedChangeListener() {
            @Override
            public void onItemChecked(View view, int position, boolean isChecked) {
                try {
                  
                    Log.e(TAG, "Categ Click !  -----------");
                    // The adapter position is used as an index into settings' list, which relies
                    // on the adapter having been given that same list in the same order through
                    // onRefresh.
                    NotificationCategory categoryItem = settings.notificationCategoryList.get(position);
                    if (categoryItem != null) {
                        Log.e(TAG, "categoryItem.firstName  -----------: " + categoryItem.name + "checked:" + isChecked);
                        // Only the in-memory item changes here; it is persisted later with the
                        // rest of settings on exit.
                        categoryItem.checked = isChecked;
                    }

                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /*  ------------------------------------------------------------------------
            LOAD CATEGORY ITEMS (PET) FOR NOTIFICATION SETTINGS
    --------------------------------------------------------------------------- */
    private void loadCategoriesToBuldNotificationPETCategories() {

        // Each branch below hides this bar again, either in setupResponsysManager or in one of the
        // error handlers.
        mProgressView.setVisibility(View.VISIBLE);


        try {


            // An empty cache triggers a network fetch; otherwise the cached categories are taken
            // as already available and settings are set up at once.
            if (Storage.getInstance().getCategoryItems().isEmpty()) {
                try {
                    // Any earlier request with this key is cancelled first, so a repeated load
                    // does not leave two category requests in flight.
                    ItemManager.getInstance().cancelRequest("REQ_CATEGORIES");
                    ItemManager.getInstance().getCategories(new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse baseResponse) {
                            Log.e(TAG, "Load Categories OK !!! ");
                            try {
                                // The cast and size are used only for logging; a response of
                                // another type throws here and is reported through the error
                                // branch below.
                                Log.e(TAG, "Categories for Notification size : " + ((ResponseCategoryItem) baseResponse).categoryItems.size());


                                setupResponsysManager();

                            } catch (Throwable ex) {
                                mProgressView.setVisibility(View.GONE);
                                Log.e(TAG, "Error loading Categories for Notification:!");

                                BaseResponse err = new BaseResponse();
                                err.message = getResources().getString(R.string.notif_settings_loading_error);
                                showError(mainBox, err);

                            }
                        }

                        @Override
                        public void onErrorRequest(BaseResponse baseResponse) {

                            try {
                                mProgressView.setVisibility(View.GONE);
                                Log.e(TAG, "Error Load Categories !!! ");

                                // The server message is replaced with the screen's own
                                // loading-error text before it is shown.
                                baseResponse.message = getResources().getString(R.string.notif_settings_loading_error);
                                showError(mainBox, baseResponse);
                            } catch (Throwable ex) {
                                mProgressView.setVisibility(View.GONE);
                                Log.e(TAG, "Error loading Categories for Notification:!");
                            }
                        }
                    });

                } catch (Throwable ex) {
                    mProgressView.setVisibility(View.GONE);
                    Log.e(TAG, "Error loading Categories for Notification:!");
                }

            } else {
                Log.e(TAG, "Loading categories from cache ****************************");
                setupResponsysManager();
            }


        } catch (Throwable ex) {
            mProgressView.setVisibility(View.GONE);
            Log.e(TAG, "Error Loading categories ****************************");
        }


    }

    private void setupResponsysManager() {

        try {
            // Fills settings in place; only after this returns without a ResponsysException is the
            // screen refreshed from settings and settingsLoaded set.
            ResponsysManager.getInstance().setupResponsysManager(this, settings);

            updateScreenSettings();
            settingsLoaded = true;

            mProgressView.setVisibility(View.GONE);

        } catch (ResponsysException e) {

            Log.e(TAG, "setupResponsysManager : Error settings Notification PETs -----------------");
            mProgressView.setVisibility(View.GONE);
            BaseResponse err = new BaseResponse();
            err.message = getResources().getString(R.string.notif_settings_loading_error);
            showError(mainBox, err);

        }
    }

    private void updateScreenSettings() {

        Log.e(TAG, "updateScreenSettings -----------------------------!!");

        // setChecked fires onCheckedChanged when the state changes, so setting the master switch
        // first lets its handler enable or disable the child switches before they are set.
        mEnableNotifButton.setChecked(settings.enableNotifications);
        mEnableHourNotifButton.setChecked(settings.enableHourNotification);
        mEnableGeoNotifButton.setChecked(settings.enableGeoNotification);

        if (settings.enableHourNotification) {

            mHourBox.setVisibility(View.VISIBLE);
            mRangeHourSeekBar.setValue(settings.fromHour, settings.toHour);
            // Unlike onRangeChanged, this label always uses the formatted range, even when the
            // loaded hours are 0 and 24.
            mSeekBarText.setText(getResources().getString(R.string.notif_hour_format, settings.fromHour, settings.toHour));

        } else {
            mHourBox.setVisibility(View.GONE);
        }

        // Setting this switch can also fire its listener, which marks every category item enabled
        // or disabled before the list is refreshed below.
        if (settings.enableCategoryNotification) {
            mEnableCategoryNotifButton.setChecked(true);
        } else {
            mEnableCategoryNotifButton.setChecked(false);
        }
        mNotifCategoryListAdapter.onRefresh(settings.notificationCategoryList);
        // The list is shown only when category notifications are on and there is at least one
        // category.
        if ((settings.enableCategoryNotification) && (!settings.notificationCategoryList.isEmpty())) {
            mNotifCategoryRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mNotifCategoryRecyclerView.setVisibility(View.GONE);
        }


    }

    private void updateSettingsAndFinish() {

        Log.e(TAG, "updateSettingsAndFinish -----------------------------!!");
        // Both exit callbacks can reach here; if onCreate never bound the views (permission branch
        // or an early exception), there is nothing to read and the method returns at once.
        if (mProgressView == null || mEnableGeoNotifButton == null) {
            return;
        }
        mProgressView.setVisibility(View.VISIBLE);

        settings.enableNotifications = mEnableNotifButton.isChecked();
        settings.enableHourNotification = mEnableHourNotifButton.isChecked();
        settings.enableGeoNotification = mEnableGeoNotifButton.isChecked();
        settings.enableCategoryNotification = mEnableCategoryNotifButton.isChecked();
        // Hours are copied only while the hour switch is on; otherwise settings keeps the hours it
        // already held.
        if (settings.enableHourNotification) {
            settings.fromHour = fromHour;
            settings.toHour = toHour;
        }


        try {

            if (settingsLoaded) {
                // A save failure is only logged; the screen still finishes below.
                ResponsysManager.getInstance().setResponsysPreferences(this, settings);
            }

        } catch (ResponsysException e) {
            Log.e(TAG, "Error on updating PETS Settings -----------------------------!!");
        }

        // finish() runs 300 ms later on the base class handler, after the progress bar has been
        // shown and then hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressView.setVisibility(View.GONE);
                finish();
            }
        }, 300);

    }

    /**
     * Sets the enable flag on every category item and refreshes the adapter with the same list, so
     * checkbox positions keep matching settings' list.
     */
    private void categoryNotificationListEnable(boolean newStatus) {

        for (NotificationCategory item : settings.notificationCategoryList) {
            item.enable = newStatus;
        }
        mNotifCategoryListAdapter.onRefresh(settings.notificationCategoryList);
    }

    private void setupFonts() {

        mEnableNotifButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mEnableHourNotifButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mEnableGeoNotifButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mEnableCategoryNotifButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);

    }
}

/*
 * Lets the user pick a province and then one of its localities from lists fetched through
 * SpinnerManager, and returns both choices to the caller. The activity runs as a small state
 * machine. hasShowProvinceCombo decides whether updateData fetches provinces or localities.
 * hasShowLocalityCombo decides whether a tap sets the province or the locality. loadedProvince,
 * loadedLocality and hasCleanFilter decide how far the clean action steps back. Apply moves from
 * the province list to that province's localities, and from the locality list it returns the
 * result.
 */
package com.sylatix.clubpersonal.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.list.EntityOptionAdapter;
import com.sylatix.clubpersonal.manager.SpinnerManager;
import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.model.LocalityOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseLocality;
import com.sylatix.clubpersonal.rest.ResponseProvince;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class CategoryEntitySelectionActivity extends BaseListActivity implements OnItemClickListener {

    private static final String TAG = "CATG_ENTITY_ACT";

    private EntityOption mProvinceOption;
    private EntityOption mLocalityOption;
    private EntityOption entityOption;
    private FrameLayout mMainBox;
    private TextView mCleanFiltersTxt;
    private TextView mApplyFilterTxt;

    private List<EntityOption> mEntities = new ArrayList<>();
    private EntityOptionAdapter mAdapter = null;

    /**
     * Set once a province has been chosen, either passed in or tapped; loadedLocality is set once
     * a locality has been tapped on the locality list.
     */
    private boolean loadedProvince = false;
    private boolean loadedLocality = false;
    /**
     * True once the province list has loaded or a province was passed in; while true, updateData
     * fetches localities instead of provinces. hasShowLocalityCombo becomes true once a locality
     * list has loaded.
     */
    private boolean hasShowProvinceCombo = false;
    private boolean hasShowLocalityCombo = false;
    /**
     * Marks that a clean dropped only the locality, so the next clean returns to the province list
     * but keeps that province preselected.
     */
    private boolean hasCleanFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_popup_entities);

        ctx = this;
        try {
            if (checkPermissionChanges()) {
                mMainBox = findViewById(R.id.main_box);
                Storage.getInstance().setScreen("SCREEN_CATEGORY_SELECTION");

                ImageView closeImg = findViewById(R.id.close_img);
                closeImg.setOnClickListener(this);

                mCleanFiltersTxt = findViewById(R.id.clean_filters_txt);
                mCleanFiltersTxt.setOnClickListener(this);
                mApplyFilterTxt = findViewById(R.id.apply_filter_txt);
                mApplyFilterTxt.setOnClickListener(this);

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // A passed province skips the province list: reloadData then fetches that
                    // province's localities directly, and a passed locality is preselected there
                    // by id.
                    mProvinceOption = (EntityOption) extras.getSerializable("province");
                    mLocalityOption = (EntityOption) extras.getSerializable("locality");
                    if (mLocalityOption != null)
                        Log.e(TAG, "LOCALITY NAME: " + mLocalityOption.name +" ----------------------------");
                    if (mProvinceOption != null) {
                        loadedProvince = true;
                        hasShowProvinceCombo = true;
                        Log.e(TAG, "PROVINCE NAME: " + mProvinceOption.name +" ----------------------------");
                    }
                }
                setupLayouts();
                reloadData();

            } else {
                recreateApplication();
            }
        } catch (Throwable th) {}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                toBack();
                break;
            case R.id.clean_filters_txt:
                onCleanFilter();
                break;
            case R.id.apply_filter_txt:
                onApplyFilter();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Every item is cleared first, so the toggle below always leaves only the tapped item
        // selected, giving a single choice.
        resetFilters();
        // Taps on an empty list, such as after a fetch that returned no items, are ignored.
        if (mEntities.size() > 0) {
            try {
                entityOption = mEntities.get(position);
                if (entityOption != null) {
                    Log.e(TAG, "Celda Click entity: " + entityOption.name + "Id: " + entityOption.id);
                    entityOption.selected = !entityOption.selected;
                    refreshItems();
                }
                // A tap is stored as the province until the locality list has loaded, then as the
                // locality. Only id and name are copied.
                if (!loadedProvince || !hasShowLocalityCombo) {
                    mProvinceOption = new EntityOption();
                    mProvinceOption.id = entityOption.id;
                    mProvinceOption.name = entityOption.name;
                    loadedProvince = true;
                    loadedLocality = false;
                } else {
                    mLocalityOption = new EntityOption();
                    mLocalityOption.id = entityOption.id;
                    mLocalityOption.name = entityOption.name;
                    loadedProvince = true;
                    loadedLocality = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error on IrmClick");
            }
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Created once and reused; the activity registers itself as listener so taps reach
        // onItemClick.
        if (mAdapter == null) {
            mAdapter = new EntityOptionAdapter();
            mAdapter.setOnItemClickListener(this);
        }
        return mAdapter;
    }

    // -------------------------------------------------------------------------------
    // ACTIONS
    // -------------------------------------------------------------------------------

    private void onCleanFilter() {
        try {
            // Clean steps back one level. Example: after a province and a locality were tapped,
            // the first clean reloads that province's localities with no locality chosen and sets
            // hasCleanFilter; a second clean goes to the province list with the province still
            // preselected; a third clean also drops the province.
            if (mEntities.size() > 0) {
                resetFilters();
                refreshItems();
                if (loadedLocality) {
                    loadedLocality = false;
                    hasShowLocalityCombo = false;
                    mLocalityOption = null;
                    hasCleanFilter = true;
                    reloadData();
                } else if (loadedProvince) {
                    loadedLocality = false;
                    hasShowLocalityCombo = false;
                    mLocalityOption = null;
                    loadedProvince = false;
                    hasShowProvinceCombo = false;
                    // hasCleanFilter is consumed here, so it keeps mProvinceOption only for the
                    // first province-level clean after a locality clean.
                    if (hasCleanFilter) {
                        hasCleanFilter = false;
                    } else {
                        mProvinceOption = null;
                        hasCleanFilter = false;
                    }
                    reloadData();
                }
            }
        } catch (Throwable th) {}
    }

    private void onApplyFilter() {
        try {
            // On the locality list, apply returns the result; on the province list it reloads,
            // which now fetches localities for the chosen province, or only hides the progress if
            // none was chosen.
            if (hasShowLocalityCombo) {
                toBack();
            } else if (hasShowProvinceCombo) {
                reloadData();
            }
        } catch (Throwable th) {}
    }

    private void refreshItems() {
        try {
            if (mAdapter != null)
                mAdapter.onRefresh(mEntities);
        } catch (Throwable e) {}
    }

    /**
     * Both extras are put even when null, so a cleared choice reaches the caller as null.
     */
    private void toBack() {
        ctx = null;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("province", mProvinceOption);
        returnIntent.putExtra("locality", mLocalityOption);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void resetFilters() {
        for (EntityOption entityOption : mEntities) {
            entityOption.selected = false;
        }
    }

    // -------------------------------------------------------------------------------
    // REQUESTS
    // -------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        // Finishes without setResult, so the caller gets the default RESULT_CANCELED and no
        // extras.
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        // Pending province and locality fetches are cancelled by their tags before the activity is
        // torn down.
        cancelAllRequest();
        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        showProgress(true);
        updateData();
    }

    @Override
    protected void onRefreshData() {
        showProgress(false);
        // Refresh keeps the current list level, which hasShowProvinceCombo decides, and only
        // lowers the loaded flags: a tapped locality is forgotten first, otherwise the
        // province-loaded flag is cleared.
        if ((!loadedProvince) && (!loadedLocality)) {
            loadedProvince = false;
        } else if (loadedProvince && (!loadedLocality)) {
            loadedProvince = false;
        } else if (loadedProvince && loadedLocality) {
            loadedLocality = false;
        }
        updateData();
    }

    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        SpinnerManager.getInstance().cancelRequest("REQ_PROVINCES");
        SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
        showProgress(false);
    }

    /**
     * Update data
     **/
    private void updateData() {
        try {
            // Province level: a fresh list is assigned before the request so the callback appends
            // to an empty list, and any pending province request is cancelled first.
            if (!hasShowProvinceCombo) {
                mEntities = new ArrayList<>();
                SpinnerManager.getInstance().cancelRequest("REQ_PROVINCES");

                SpinnerManager.getInstance().getProvinces(new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse request) {
                        try {
                            showProgress(false);

                            ResponseProvince response = (ResponseProvince) request;
                            List<EntityOption> entities = response.provinces;
                            if (entities.size() > 0) {
                                // The leading entry has only a name, taken from resources; the
                                // provinces follow it, so list positions sit one past their index
                                // in the response.
                                EntityOption property = new EntityOption();
                                property.name = getResources().getString(R.string.categ_all_entities);
                                mEntities.add(property);
                                mEntities.addAll(entities);

                                refreshItems();
                                // Marks the remembered province as selected, matched by id, when
                                // returning to this list.
                                if (mProvinceOption != null)
                                    searchActualEntity(mProvinceOption.id);
                            } else {
                                Log.e(TAG, "empty Provinces List");
                            }
                            // Set even when the response was empty, so the next apply or reload
                            // moves on to localities.
                            hasShowProvinceCombo = true;
                            onEndedRefresh();
                        } catch (Throwable th) {}
                    }

                    @Override
                    public void onErrorRequest(BaseResponse response) {
                        try {
                            Log.e(TAG, "Error loading provinces");
                            showProgress(false);
                            showError(mMainBox, response);
                        } catch (Throwable th) {}
                    }
                });
            } else {
                // The locality level needs a chosen province; without one only the progress
                // indicator is hidden and the list stays as it was.
                if (mProvinceOption != null) {
                    mEntities = new ArrayList<>();
                    SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");

                    SpinnerManager.getInstance().getLocalities(mProvinceOption.id, new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse request) {
                            try {
                                showProgress(false);

                                ResponseLocality response = (ResponseLocality) request;
                                List<EntityOption> entities = response.localities;
                                if (entities.size() > 0) {
                                    // The leading entry is named after the province; for a
                                    // province named X its name is "Todas:X".
                                    LocalityOption property = new LocalityOption();
                                    property.name = "Todas:" + mProvinceOption.name;
                                    mEntities.add(property);
                                    mEntities.addAll(entities);
                                    if (mLocalityOption != null)
                                        searchActualEntity(mLocalityOption.id);
                                    refreshItems();
                                } else {
                                    Log.e(TAG, "empty Localities List");
                                }
                                // Once set, further taps on this list are stored as the locality
                                // rather than the province.
                                hasShowLocalityCombo = true;
                                onEndedRefresh();
                            } catch (Throwable th) {}
                        }

                        @Override
                        public void onErrorRequest(BaseResponse response) {
                            try {
                                Log.e(TAG, "Error loading initial localities");
                                showProgress(false);
                                showError(mMainBox, response);
                            } catch (Throwable th) {}
                        }
                    });
                } else {
                    showProgress(false);
                }
            }
        } catch (Throwable th) {}
    }

    /**
     * Marks every entry whose id equals entityId as selected without clearing the others; both
     * callers run it right after rebuilding the list.
     */
    private void searchActualEntity(String entityId) {
        for (EntityOption lOption : mEntities) {
            if (lOption.id.equals(entityId)) {
                lOption.selected = true;
            }
        }
    }
}

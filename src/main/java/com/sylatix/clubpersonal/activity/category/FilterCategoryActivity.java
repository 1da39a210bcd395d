/*
 * Shows the stored category list with the category named by the CATEGORY_TITLE extra highlighted,
 * and returns the tapped category to the caller. onCreate sets up the screen only when that title
 * is present and non-empty. updateData then reads the list from Storage and passes the matching
 * index to the adapter. A tap stores the item at that position and toBack returns it with
 * RESULT_OK. Back sets canceled, so toBack returns RESULT_CANCELED instead.
 */
package com.sylatix.clubpersonal.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.list.CategoryItemAdapter;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.util.Storage;

import java.util.List;

public class FilterCategoryActivity extends BaseListActivity implements OnItemClickListener {

    private final String TAG = "FILTER_CATG_ACTV";

    private CategoryItem mCategory;
    private List<CategoryItem> mCategoryList;
    private String mCategoryTitle;
    private CategoryItemAdapter mAdapter;

    /**
     * Chooses the result code in toBack; it is reset to false before loading and set only by back.
     */
    private boolean canceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_category);

        ctx = this;
        try {
            if (checkPermissionChanges()) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                Storage.getInstance().setScreen("SCREEN_CATEGORY_FILTER");

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    mCategoryTitle = (String) extras.getSerializable("CATEGORY_TITLE");
                    // Without a non-empty title neither the toolbar nor the list is set up.
                    if ((mCategoryTitle != null) && (!mCategoryTitle.isEmpty())) {
                        setupToolbar(toolbar);
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        TextView mToolbarTxt = findViewById(R.id.toobar_txt);
                        mToolbarTxt.setText(mCategoryTitle);

                        setupLayouts();
                        canceled = false;
                        loadCategories();
                    }
                }
            } else {
                recreateApplication();
            }
        } catch (Throwable th) {}
    }


    // -------------------------------------------------------------------------------
    // ACTIONS
    // -------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        canceled = true;
        ctx = null;
        toBack();
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            Log.e(TAG, "Celda Click ! " + " -----------");
            // The position indexes mCategoryList, the list read in updateData; an out-of-range
            // position is swallowed by the catch.
            mCategory = mCategoryList.get(position);
            toBack();
        } catch (Throwable th) {}
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CategoryItemAdapter();
            mAdapter.setOnItemClickListener(this);
        }
        return mAdapter;
    }

    private void toBack() {
        Intent returnIntent = new Intent();
        if (canceled) {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        } else {
            // With no category chosen and not canceled, finish runs without setResult, so the
            // caller gets the default RESULT_CANCELED.
            if (mCategory != null) {
                returnIntent.putExtra("CATEGORY_SELECTED", mCategory);
                setResult(Activity.RESULT_OK, returnIntent);
            }
        }
        finish();
    }

    // -------------------------------------------------------------------------------
    // REQUESTS
    // -------------------------------------------------------------------------------

    private void loadCategories() {
        updateData();
    }

    /**
     * Update business data
     **/
    protected void updateData() {
        mCategoryList = Storage.getInstance().getCategoryItems();
        int actual = findActualCategory();
        // Relies on mAdapter already existing, created through getAdapter; the index is -1 when no
        // category matches the title.
        mAdapter.onRefresh(actual, Storage.getInstance().getCategoryItems());
    }

    private int findActualCategory() {
        int index = -1;
        // Linear search by exact name where the first match wins; for example, a title equal to
        // the third item's name gives 2.
        for (int nx = 0; nx < mCategoryList.size(); nx++) {
            CategoryItem categoryItem = mCategoryList.get(nx);
            if (categoryItem.name.equals(mCategoryTitle)) {
                index = nx;
                break;
            }
        }
        return index;
    }

}

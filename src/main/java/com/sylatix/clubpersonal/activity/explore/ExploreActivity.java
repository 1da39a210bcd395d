/*
 * Shows the explore screen by hosting an ExploreTabFragment in the R.id.frame container. Creation
 * first runs the inherited permission-change check. If it passes, the screen and navigation state
 * go into Storage, the toolbar gets a back arrow, the menu is set up and the fragment is placed;
 * if it fails, the application is recreated instead. The public to... methods are navigation entry
 * points that start detail or list activities with the selected data as extras, and they swallow
 * any launch error. onResume passes every resume except the first on to the fragment.
 */
package com.sylatix.clubpersonal.activity.explore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.category.CategoryDetailActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.activity.items.ListClosestItemActivity;
import com.sylatix.clubpersonal.activity.items.ListPartnerItemsActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.fragments.home.tabs.ExploreTabFragment;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;

public class ExploreActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener, OnItemClickListener {

    private static final String TAG = "ACT_EXPLORE";

	/**
	 * Set to true in setupInitialization and cleared by the first onResume, so the resume that
	 * directly follows creation is not forwarded to the fragment.
	 */
	private boolean onResumeFirstTime;

	/**
	 * Assigned only by toExploreFragment, which runs only on the successful permission path;
	 * onResume calls it on later resumes.
	 */
	private BaseFragment exploreFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore);
		setupInitialization(savedInstanceState);
	}
	
	protected void setupInitialization(Bundle savedInstanceState) {

        Log.e(TAG, "setupInitialization *********************************************");

        // The flag is reset before the try block, so it is true even when the permission check
        // fails or setup throws.
        onResumeFirstTime = true;
		ctx = this;		
		
		try {

            // checkPermissionChanges is inherited; false skips the whole screen setup and restarts
            // the application through recreateApplication.
            if (checkPermissionChanges() == true) {
                Storage.getInstance().setScreen("SCREEN_EXPLORE");
                // The navigation value is stored exactly as spelled here, so any code reading it
                // back must compare against the same string.
                Storage.getInstance().setNavigation("FOWARD");

				Toolbar toolbar = findViewById(R.id.toolbar);
				setupHeader(toolbar, R.string.activity_explore_title);
				setupAdditionalsHeader(toolbar);
				
				initScreen();
                
            }  else {
            	recreateApplication();
            }

		} catch (Throwable e) {
			// Any failure during setup is only printed, leaving the activity open with whatever
			// part of the screen was already built.
			e.printStackTrace();
		}
	}
	
	private void setupAdditionalsHeader(Toolbar toolbar) {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        // The toolbar's up arrow goes through onBackPressed, so it behaves exactly like the system
        // back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "CLICK!!");
                onBackPressed();
            }
        });

		View profileQuantityBox = findViewById(R.id.reward_icon);
		profileQuantityBox.setVisibility(View.GONE);
	}

	private void initScreen() {
	    
	    Log.d(TAG, "initScreen------------");
	    
		setupMenu();
		initFragment();
	}
	
	private void initFragment() {

	    Log.d(TAG, "initExploreFragment---------");
	    
		toExploreFragment();
		// mDrawerLayout is inherited; the drawer on the end edge is closed once the fragment
		// transaction has been queued.
		mDrawerLayout.closeDrawer(GravityCompat.END);
	}
	
	private void toExploreFragment() {
	    
	    // The assignment inside the call keeps the new fragment for onResume, and the "EXPLORE"
	    // tag lets it be found later with findFragmentByTag.
	    replaceFragment(exploreFragment = new ExploreTabFragment(), "EXPLORE");
	}
	
    private void replaceFragment(Fragment fragment, String nameTag) {

		try {
    	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	    // replace removes whatever fragment is currently in R.id.frame. commit runs
    	    // asynchronously, and a failure such as committing after the state is saved is
    	    // swallowed, leaving the frame unchanged.
    	    transaction.replace(R.id.frame, fragment, nameTag);
            transaction.commit();
		} catch (Throwable e){
		    //NOOP
		}
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the drawer item as selected; no other action is taken.
        return true;
    }

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}
	
	public void toCategoryDetail(CategoryItem category) {

		try {

			Intent intent = new Intent(this, CategoryDetailActivity.class);
			intent.putExtra("CATEGORY_DATA", category);
			startActivity(intent);

		} catch (Throwable e){
			//NOOP
		}
	}
	
	public void toMoreClosestItemList() {

		try {

			startActivity(new Intent(this, ListClosestItemActivity.class));

		} catch (Throwable e){
			//NOOP
		}
	}
	
	public void toMapCategoryDetail(CategoryItem category) {

		try {

			Intent intent = new Intent(this, CategoryDetailActivity.class);
			intent.putExtra("CATEGORY_DATA", category);
			// The only difference from toCategoryDetail is this extra, which passes TAB_INDEX 1 to
			// CategoryDetailActivity.
			intent.putExtra("TAB_INDEX", 1);
			startActivity(intent);

		} catch (Throwable e){
			//NOOP
		}
	}

	@Override
	public void onItemClick(View view, int position) { }
	
	public void toItemDetail(String itemId) {

		try {

            Log.e(TAG, "toItemDetail *****************************");

			Intent intent = new Intent(this, DiscountItemDetailActivity.class);
			intent.putExtra("ITEM_ID", itemId);
			// FROM_DEEP_LINK is set to true for every item opened from this screen;
			// DiscountItemDetailActivity receives it together with the item id.
			intent.putExtra("FROM_DEEP_LINK", true);
			startActivity(intent);

		} catch (Throwable e){
			//NOOP
		}
	}

    public void toPartnerItemsList(PartnerGroupItem partner) {

		try {

			Intent intent = new Intent(this, ListPartnerItemsActivity.class);
			intent.putExtra("ITEM_DATA", partner);
			startActivity(intent);

		} catch (Throwable e) {
			//NOOP
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// On the first resume the flag is only cleared; on every later resume the explore fragment
		// is told through onActivityResume.
		if (onResumeFirstTime == false)
			exploreFragment.onActivityResume();
		else
		    onResumeFirstTime = false;
	}
}

/*
 * Builds the services screen once checkPermissionChanges passes: it writes navigation and screen
 * markers into the shared Storage singleton, sets up the toolbar and menu, and hosts a
 * RewardTabFragment in the webview_my_services container. If the check fails, recreateApplication
 * runs instead. Any Throwable during setup is only printed.
 */
package com.sylatix.clubpersonal.activity.services;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.fragments.home.tabs.RewardTabFragment;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;

public class MyServicesActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MYSERVICES_ACT";
    /**
     * Holds the fragment created in onCreate; a new one is made on every onCreate.
     */
    private RewardTabFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        ctx = this;

        try {
            // The layout is already set by this point, so a failed check leaves an empty container
            // while recreateApplication takes over.
            if(checkPermissionChanges()) {
                Storage.getInstance().setNavigation("FOWARD");
                Storage.getInstance().setScreen("SCREEN_ITEM_DETAIL");
                Toolbar toolbar = findViewById(R.id.toolbar);
                setupHeader(toolbar, R.string.my_services_title);

                FragmentManager fragmentManager = getSupportFragmentManager();
                // replace swaps out any fragment already in the container, such as one restored
                // after recreation, instead of stacking a second one on top.
                fragmentManager.beginTransaction()
                        .replace(R.id.webview_my_services, fragment = new RewardTabFragment())
                        .commit();

                setupMenu();
            } else {
                recreateApplication();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Reports every item as handled and does nothing else.
        return true;
    }

}

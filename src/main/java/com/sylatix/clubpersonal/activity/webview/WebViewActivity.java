/*
 * Hosts a RewardTabFragment in the webview container and decides where the back button leads,
 * based on the page that fragment shows. onCreate builds the toolbar, swaps in the fragment, sets
 * up the menu and shows the reward icon, but only after checkPermissionChanges() passes.
 * onBackPressed closes an active search first, then an open end-side drawer. Only after both does
 * it call GoToBack, which reads the fragment's current URL and either loads /history in place or
 * starts another activity and calls finishAffinity.
 */
package com.sylatix.clubpersonal.activity.webview;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.user.UserDataActivity;
import com.sylatix.clubpersonal.fragments.home.tabs.RewardTabFragment;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.google.android.material.navigation.NavigationView;

public class WebViewActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private final String TAG = "WEBVIEW_ACTV";
    /**
     * Assigned only inside the permission branch of onCreate; GoToBack calls it on each back press
     * that reaches it.
     */
    private RewardTabFragment fragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ctx = this;

        try {
            // The toolbar, fragment and menu are set up only when checkPermissionChanges() returns
            // true. Any Throwable thrown during this setup is logged.
            if(checkPermissionChanges()) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setupHeader(toolbar, R.string.activity_main_title);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                fragment = new RewardTabFragment();
                // replace removes whatever fragment R.id.webview already holds, so the container
                // ends up with just this RewardTabFragment.
                transaction.replace(R.id.webview, fragment);
                transaction.commit();
                setupMenu();
                setupAdditionalsHeader(toolbar);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to set up toolbar, fragment or menu", e);
        }
    }

    /**
     * Looks up reward_icon in the activity layout and makes it visible.
     */
    private void setupAdditionalsHeader(Toolbar toolbar){
        ImageView rewardIcon = (ImageView)findViewById(R.id.reward_icon);
        rewardIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if(isSearching) {
            Log.e(TAG,"onBackPressed");
            onCloseSearch();
            // setIconified(true) collapses the SearchView to its icon once onCloseSearch has run.
            mSearchView.setIconified(true);
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        }else {
            GoToBack();
        }
    }

    /**
     * Branches on the URL suffix, and the first match wins: /history, /AvailableRewards, any other
     * URL and a null URL go to MainUserActivity; /UserLevel goes to UserDataActivity; /CardReward
     * and /SelectLine stay here and load /history. Each branch that starts an activity then calls
     * finishAffinity, which also finishes the activities below this one in the task.
     */
    private void GoToBack() {
        Intent goIntent;
        String currentUrl = fragment.GetcurrentUrl();
        if(currentUrl!=null) {
            Log.e("CURRENT URL: ", currentUrl);
            // endsWith is case-sensitive and needs the suffix at the very end, so a URL like
            // .../history?tab=1 falls through to the final else.
            if (currentUrl.endsWith("/history")) {
                goIntent = new Intent(this, MainUserActivity.class);
                startActivity(goIntent);
                finishAffinity();
            } else if (currentUrl.endsWith("/UserLevel")) {
                goIntent = new Intent(this, UserDataActivity.class);
                startActivityForResult(goIntent, ConstantsUtil.ACTIVITY_USER_UPDATE_REQUEST);
                finishAffinity();
            } else if (currentUrl.endsWith("/AvailableRewards")) {
                goIntent = new Intent(this, MainUserActivity.class);
                startActivity(goIntent);
                finishAffinity();
            }else if (currentUrl.endsWith("/CardReward")) {
                // No activity change here; if the fragment then reports a URL ending in /history,
                // the next back press goes to MainUserActivity.
                fragment.LoadUrl("/history");
            }else if (currentUrl.endsWith("/SelectLine")) {
                fragment.LoadUrl("/history");
            }else {
                goIntent = new Intent(this, MainUserActivity.class);
                startActivity(goIntent);
                finishAffinity();
            }
        }else{
            goIntent = new Intent(this, MainUserActivity.class);
            startActivity(goIntent);
            finishAffinity();
        }
    }
}

/*
 * Main screen that runs the shared initialization from MainActivity, places the home fragment on
 * tab 0 and then checks location permission. It uses its own drawer layout, which has a session
 * entry. Backing out of the main screen returns a result that asks the caller to finish as well.
 */
package com.sylatix.clubpersonal.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

public class MainDummyActivity extends MainActivity
{
    private final String TAG = "MAIN_DUMMY_ACTV";

    public MainDummyActivity()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs after the base onCreate has set the layout and applied any "Tab" extra.
        setupInitialization(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void initFragment(){

        Log.e(TAG,"initFragment:---------");
        toHomeFragment(0);

        this.checkPermissionForLocation();
    }

    @Override
    public void setupMenu(){
        super.setupMenu();

        TextView titleLbl = (TextView) this.findViewById(R.id.txt_club);
        titleLbl.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        findViewById(R.id.nav_menu_session).setOnClickListener(this);

        TextView txtSession = (TextView) (findViewById(R.id.nav_menu_session_txt));
        txtSession.setTypeface(FontsHelper.getInstance().robotoBlackFont);

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        int vId = v.getId();
        // When Storage flags a deep-link launch, the session entry goes to the tutorial and clears
        // that flag first, so this applies only once; otherwise it goes back to the tutorial.
        if(vId == R.id.nav_menu_session){

            if(Storage.getInstance().isFromDeepLink()){
                Storage.getInstance().setFromDeepLink(false);
                toTutorial();
            }else{
                toBackTutorial();
            }

        }

    }

    /**
     * Instead of only finishing, reports RESULT_OK with HAS_TO_FINISH set to true to the activity
     * that started this one.
     */
    @Override
    protected void onMainBack(){
        Log.e(TAG, "onMainBack ------");

        Storage.getInstance().removeCategories();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("HAS_TO_FINISH", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected int getMenuResourceId(){
        return R.layout.nav_menu_dummy;
    }
}

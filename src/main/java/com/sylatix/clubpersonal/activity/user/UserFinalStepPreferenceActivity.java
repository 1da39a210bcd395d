/*
 * Sends the user's preference answers, passed in as the USER_PREFERENCES intent extra, through
 * UserManager.sendGroupQuestions as soon as the screen opens. The request callbacks record the
 * outcome in success, then relabel and re-enable the back label. onClick reads that flag to choose
 * between returning RESULT_OK and sending again. The back key does nothing, so the label is the
 * only way out.
 */
package com.sylatix.clubpersonal.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;

public class UserFinalStepPreferenceActivity extends BaseActivity {

    private static final String  TAG = "USR_FINAL_ACT";

    private View        mainBox;
    private ProgressBar mProgressBar;
    private TextView    mBackTxt;

    private String  sPreferences;
    /**
     * Written by the request callbacks and read by onClick to choose between finishing with
     * RESULT_OK and resending.
     */
    private boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_final_preference_data);
        ctx = this;
        try {
            // When this check fails, no views are looked up and the app is recreated instead; any
            // Throwable from setup is only printed.
            if(checkPermissionChanges()) {

                mainBox = findViewById(R.id.main_box);
                mProgressBar = (ProgressBar) findViewById(R.id.progress_view);

                mBackTxt = (TextView) findViewById(R.id.back_txt);
                mBackTxt.setOnClickListener(this);
                // The label stays disabled until the first request replies, so the user can
                // neither leave nor resend while it runs.
                mBackTxt.setEnabled(false);

                setupFonts();

                Bundle bundle = getIntent().getExtras();
                // Without extras, sPreferences stays null and no request is sent, so nothing
                // enables the label.
                if (bundle != null) {
                    sPreferences = bundle.getString("USER_PREFERENCES");
                    sendUserPreferences();
                }
            } else{
                recreateApplication();
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_txt:
                if(success){
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else{
                    // The previous send failed, so the label is locked and progress shown before
                    // resending; either callback undoes both.
                    mBackTxt.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    sendUserPreferences();
                }
                break;
        }
    }

    private void setupFonts(){
        ((TextView)findViewById(R.id.title_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        ((TextView)findViewById(R.id.text_a)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.text_b)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mBackTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);
    }


    private void sendUserPreferences(){

        UserManager.getInstance().sendGroupQuestions(sPreferences, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                Log.e(TAG, "onSuccessRequest!!");
                mProgressBar.setVisibility(View.GONE);
                success = true;
                mBackTxt.setEnabled(true);
                mBackTxt.setText(getResources().getString(R.string.user_pref_back));
            }

            @Override
            public void onErrorRequest(BaseResponse response) {
                Log.e(TAG, "onErrorRequest ...");
                mProgressBar.setVisibility(View.GONE);
                success = false;
                mBackTxt.setEnabled(true);
                mBackTxt.setText(getResources().getString(R.string.option_reinsert));
                showError(mainBox, getResources().getString(R.string.user_pref_error));
            }
        });
    }

    /**
     * Left empty with no super call, so the back key neither finishes nor sets a result.
     */
    @Override
    public void onBackPressed() {
    }
}

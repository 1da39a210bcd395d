/*
 * Sends the user's preference answers from the USER_PREFERENCES intent extra through
 * UserManager.sendGroupQuestions when the screen opens, then offers a next button and a later
 * link. Both controls are disabled while a request runs, and either callback re-enables them,
 * records the outcome in success and relabels the next text. The next button finishes with
 * RESULT_OK after a success or resends after a failure. Any other click finishes with
 * RESULT_CANCELED.
 */
package com.sylatix.clubpersonal.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;

public class UserNextStepPreferenceActivity extends BaseActivity {

    private static final String  TAG = "USR_NEXT_ACT";

    private View                 mainBox;
    private ProgressBar          mProgressBar;
    private RelativeLayout       mNextButton;
    private TextView             mTxtLater;
    private TextView             mTxtNext;

    private String  sPreferences;
    /**
     * Written by the request callbacks; decides whether the next button finishes with RESULT_OK or
     * starts another send.
     */
    private boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_next_preference_data);
        ctx = this;
        try {
            // When this check fails, no views are set up and the app is recreated; a Throwable
            // during setup is only printed.
            if(checkPermissionChanges()) {

                mainBox = findViewById(R.id.main_box);
                mProgressBar = (ProgressBar) findViewById(R.id.progress_view);

                mNextButton = (RelativeLayout) findViewById(R.id.next_button);
                mNextButton.setOnClickListener(this);

                mTxtNext = (TextView) findViewById(R.id.next_txt);
                mTxtLater = (TextView) findViewById(R.id.later_txt);
                mTxtLater.setOnClickListener(this);
                // Both controls start disabled, so the user can neither continue nor skip until
                // the first request replies.
                disableButtons();

                setupFonts();

                Bundle bundle = getIntent().getExtras();
                // With no extras, no request is made and the controls stay disabled.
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

            case R.id.next_button:
                if(success){
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else{
                    // The earlier send failed, so progress is shown and both controls are locked
                    // before resending.
                    mProgressBar.setVisibility(View.VISIBLE);
                    disableButtons();
                    sendUserPreferences();
                }
                // Returning here keeps the next button away from the RESULT_CANCELED lines at the
                // end of the method.
                return;
            case R.id.later_txt:
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
                break;
        }
        // Reached by the later link after its break and by any other view id, so every click
        // except the next button ends with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    private void setupFonts(){
        ((TextView)findViewById(R.id.title_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        ((TextView)findViewById(R.id.text_a)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.text_b)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mTxtNext.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mTxtLater.setTypeface(FontsHelper.getInstance().robotoBoldFont);
    }


    private void sendUserPreferences(){

        UserManager.getInstance().sendGroupQuestions(sPreferences, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                Log.e(TAG, "onSuccessRequest!!");
                mProgressBar.setVisibility(View.GONE);
                success = true;
                enableButtons();
                mTxtNext.setText(getResources().getString(R.string.option_next));
            }

            @Override
            public void onErrorRequest(BaseResponse response) {
                Log.e(TAG, "onErrorRequest ...");
                mProgressBar.setVisibility(View.GONE);
                success = false;
                enableButtons();
                mTxtNext.setText(getResources().getString(R.string.option_reinsert));
                showError(mainBox, getResources().getString(R.string.user_pref_error));
            }
        });
    }

    /**
     * Called from both callbacks, so the controls come back after a failure as well as after a
     * success.
     */
    private void enableButtons(){
        mNextButton.setEnabled(true);
        mTxtLater.setEnabled(true);
    }
    private void disableButtons(){
        mNextButton.setEnabled(false);
        mTxtLater.setEnabled(false);
    }

    /**
     * Left empty with no super call, so the back key does nothing; the screen closes only through
     * onClick.
     */
    @Override
    public void onBackPressed() {
    }
}

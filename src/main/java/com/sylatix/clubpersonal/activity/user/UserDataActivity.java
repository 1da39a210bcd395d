/*
 * Builds the profile menu after a permission check. It labels the cards and fetches the user
 * through UserManager.getUserData, keeping the result in mUser, which the editor and game
 * launchers require to be non-null. Card taps go through onClick to the editors or the level
 * screen. Editor results come back to onActivityResult, which may finish, open the game, chain
 * into the complementary editor, reload the user, or update stepQuestion. The preferences card is
 * visible only while stepQuestion is null or below 3, and back starts MainUserActivity and
 * finishes the rest of the task.
 */
package com.sylatix.clubpersonal.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.game.GameActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.webview.WebViewActivity;
import com.sylatix.clubpersonal.manager.SpinnerManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseUserData;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.google.android.material.navigation.NavigationView;

/**
 * Profile menu with cards for basic data, complementary data and user level. The data editors
 * start under ACTIVITY_USER_DATA_REQUEST and the preferences editor under
 * ACTIVITY_USER_PREFERENCES_REQUEST.
 */
public class UserDataActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "USRDATA_ACT";

    private RelativeLayout mAllDataBox;
    private ProgressBar mProgressView;

    private RelativeLayout card_basic_data;
    private RelativeLayout card_compl_data;
    private RelativeLayout card_preference;
    private RelativeLayout card_user_level;

    private TextView title_card_basic_data;
    private TextView title_card_compl_data;
    private TextView title_card_preference;
    private TextView title_card_user_level;

    private TextView subtitle_card_basic_data;
    private TextView subtitle_card_compl_data;
    private TextView subtitle_card_preference;
    private TextView subtitle_card_user_level;

    /**
     * Null until loadUserData succeeds; until then the editor and game launchers silently do
     * nothing.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        ctx = this;

        // When the check fails, no view is looked up. mProgressView stays null, so onBackPressed
        // would then throw.
        if(checkPermissionChanges()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setupHeader(toolbar, R.string.my_data_title);

            mAllDataBox = findViewById(R.id.all_data);


            mProgressView = findViewById(R.id.progress_view);

            card_basic_data = findViewById(R.id.card_basic_data);
            title_card_basic_data = card_basic_data.findViewById(R.id.simple_card_title);
            title_card_basic_data.setText(R.string.my_data_title_card_basic_data);
            subtitle_card_basic_data  = card_basic_data.findViewById(R.id.simple_card_subtitle);
            subtitle_card_basic_data.setText(R.string.my_data_subtitle_card_basic_data);
            subtitle_card_basic_data.setVisibility(View.VISIBLE);
            // The activity itself is the listener for every card, and onClick dispatches on the
            // view id.
            card_basic_data.setOnClickListener(this);


            card_compl_data = findViewById(R.id.card_compl_data);
            title_card_compl_data = card_compl_data.findViewById(R.id.simple_card_title);
            title_card_compl_data.setText(R.string.my_data_title_card_compl_data);
            subtitle_card_compl_data = card_compl_data.findViewById(R.id.simple_card_subtitle);
            subtitle_card_compl_data.setText(R.string.my_data_subtitle_card_compl_data);
            subtitle_card_compl_data.setVisibility(View.VISIBLE);
            card_compl_data.setOnClickListener(this);

            // The preference card keeps its layout's own text, and only its visibility is changed
            // later, in checkShowPreferencesData.
            card_preference = findViewById(R.id.card_preference);
            card_preference.setOnClickListener(this);

            card_user_level = findViewById(R.id.card_user_level);
            title_card_user_level = card_user_level.findViewById(R.id.simple_card_title);
            title_card_user_level.setText(R.string.my_data_title_card_user_level);
            subtitle_card_user_level = card_user_level.findViewById(R.id.simple_card_subtitle);
            // The level card shows its title alone.
            subtitle_card_user_level.setVisibility(View.GONE);
            card_user_level.setOnClickListener(this);


            setupMenu();

            loadUserData();
        } else {
            recreateApplication();
        }
    }

    private void checkShowPreferencesData() {

        // Shows the card while the questionnaire step is unknown or below 3. For example,
        // stepQuestion 2 shows it and 3 hides it. mUser must already be set, or this throws.
        if(mUser.stepQuestion == null || mUser.stepQuestion < 3){
            card_preference.setVisibility(View.VISIBLE);
        } else {
            card_preference.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult !!!");

        // Both the basic and complementary editors return here. Flags are checked in order
        // TO_HOME, HAS_TO_PLAY, then HAS_TO_GO_TO_NEXT_FORM. Extras with none of these set do
        // nothing.
        if(requestCode == ConstantsUtil.ACTIVITY_USER_DATA_REQUEST) {
            // A cancelled editor leaves the screen as it is. Result codes other than OK and
            // CANCELED also fall through with nothing done.
            if(resultCode == RESULT_CANCELED){
                return;
            } else if (resultCode == RESULT_OK){
                try{
                    // A null data intent throws here and the result is dropped by the empty catch.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        boolean hasToGoToHome = extras.getBoolean("TO_HOME", false);
                        if(hasToGoToHome){
                            Log.e(TAG, "TO_HOMEEEEEEEEEEEEE!!!!!!!!!!!!!!!!!!!!!! ");
                            // Going home means closing this screen and returning to whatever is
                            // below it.
                            finish();
                        } else {
                            boolean hasToPlay = extras.getBoolean("HAS_TO_PLAY", false);
                            if(hasToPlay){
                                Log.e(TAG, "TO_PLAY!!!!!!!!!!!!!!!!!!!!!! ");
                                // toPlay starts the game and finishes this screen, but only if
                                // mUser is loaded.
                                toPlay();
                            } else {
                                boolean hasToGoNextForm = extras.getBoolean("HAS_TO_GO_TO_NEXT_FORM", false);
                                if(hasToGoNextForm){
                                    Log.e(TAG, "TO_NEXT_FORM ");
                                    // Chains from the basic editor into the complementary editor,
                                    // again under the same request code.
                                    toEditUserComplementaryData();
                                }
                            }
                        }
                    } else {
                        // No flags returned: reload the user profile
                        loadUserData();
                    }
                } catch (Throwable e) {
                }
            }

        } else if(requestCode == ConstantsUtil.ACTIVITY_USER_PREFERENCES_REQUEST){

            try {

                if (resultCode == RESULT_OK) {

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // getInt returns 0 when the key is missing, and 0 keeps the preferences
                        // card visible.
                        int stepQuestion = extras.getInt("USER_STEP_QUESTION");
                        // If the user has not loaded yet, this assignment throws and the catch
                        // drops the result.
                        mUser.stepQuestion = stepQuestion;
                        checkShowPreferencesData();
                    }
                }
            }catch (Throwable e){
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Hides the spinner. super.onBackPressed then finishes this activity, and GoToBack starts
        // the main screen on top of the finishing task.
        mProgressView.setVisibility(View.GONE);
        Log.e(TAG,"onBackPressed!!");
        super.onBackPressed();
        GoToBack();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!");
        // Cancels pending requests under these three tags before the activity is destroyed.
        SpinnerManager.getInstance().cancelRequest("REQ_PROVINCES");
        SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
        UserManager.getInstance().cancelRequest("REQ_USER_DATA");
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // The base class handles every tap first, then the card ids are matched here. Any other id
        // matches no case and is left to that base handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.card_basic_data:
                toEditUserBasicData();
                break;
            case R.id.card_compl_data:
                toEditUserComplementaryData();
                break;
            case R.id.card_preference:
                toEditPreferencesData();
                break;
            case R.id.card_user_level:
                toUserLevel();
                break;

        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Reports every menu item as handled and does nothing else.
        return true;
    }

    private void loadUserData() {
        try{
            Log.e(TAG,"loadUserData ------");
            // The spinner stays visible until one of the callbacks below hides it.
            mProgressView.setVisibility(View.VISIBLE);
            // Clears the same tag that onDestroy cancels before issuing a new fetch, because
            // loadUserData also runs again from onActivityResult.
            UserManager.getInstance().cancelRequest("REQ_USER_DATA");
            UserManager.getInstance().getUserData(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse pResponse) {
                    try{
                        Log.e(TAG, "onSuccessRequest!!");

                        // Assumes the success response is a ResponseUserData. Any other type
                        // throws, the catch swallows it, and the spinner stays on screen.
                        ResponseUserData response = (ResponseUserData)pResponse;
                        mUser = response.user;
                        mProgressView.setVisibility(View.GONE);
                        // Refreshes the preferences card from the newly loaded stepQuestion.
                        checkShowPreferencesData();
                    } catch (Throwable e){
                    }
                }
                @Override
                public void onErrorRequest(BaseResponse response) {
                    try{
                        Log.e(TAG, "onErrorRequest ...");
                        mProgressView.setVisibility(View.GONE);
                        // Shows the error anchored to the all_data container; mUser keeps its
                        // previous value.
                        showError(mAllDataBox, response);
                    } catch (Throwable e){
                    }
                }
            });

        }catch (Throwable e){
        }
    }

    private void GoToBack() {
        Intent intent = new Intent(this, MainUserActivity.class);
        startActivity(intent);
        // Finishes this activity and every activity below it with the same affinity, so the new
        // MainUserActivity becomes the only screen left.
        finishAffinity();
    }

    private void toEditUserBasicData() {
        try{
            Log.e(TAG, "toEditUserBasicData");

            if(this.mUser != null){
                Intent intent = new Intent(this, UserBasicDataActivity.class);
                intent.putExtra("USER_DATA", mUser);
                // Both button labels get the same string, so the editor shows user_back_data
                // whether or not the form is complete.
                intent.putExtra("BUTTON_TXT_COMPLETED_FORM", getResources().getString(R.string.user_back_data));
                intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", getResources().getString(R.string.user_back_data));
                startActivityForResult(intent, ConstantsUtil.ACTIVITY_USER_DATA_REQUEST);
            }

        }catch (Throwable e){
        }
    }

    private void toEditUserComplementaryData() {
        try{
            Log.e(TAG, "toEditUserComplementaryData");
            if(this.mUser != null){
                Intent intent = new Intent(this, UserComplementaryDataActivity.class);
                intent.putExtra("USER_DATA", mUser);
                intent.putExtra("BUTTON_TXT_COMPLETED_FORM", getResources().getString(R.string.user_back_data));
                intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", getResources().getString(R.string.user_back_data));
                // Uses the same request code as the basic editor, so results from both editors are
                // handled by the same branch.
                startActivityForResult(intent, ConstantsUtil.ACTIVITY_USER_DATA_REQUEST);
            }

        }catch (Throwable e){
        }
    }

    private void toEditPreferencesData() {
        try{
            Log.e(TAG, "toEditPreferencesData");

            if(this.mUser != null){
                Intent intent = new Intent(this, UserPreferenceDataActivity.class);
                if(mUser.stepQuestion != null){
                    intent.putExtra("USER_STEP_QUESTION", mUser.stepQuestion);
                } else{
                    // -1 is passed when stepQuestion is null, so the editor always receives an
                    // int.
                    intent.putExtra("USER_STEP_QUESTION", -1);
                }

                // Its result comes back under the preferences request code and only updates
                // stepQuestion.
                startActivityForResult(intent, ConstantsUtil.ACTIVITY_USER_PREFERENCES_REQUEST);
            }

        }catch (Throwable e){
        }
    }

    private void toPlay() {
        try{
            Log.e(TAG, "toPlay");

            if(this.mUser != null){
                Intent intent = new Intent(this, GameActivity.class);
                startActivity(intent);
                // The game replaces this screen instead of stacking on top of it.
                finish();
            }

        }catch (Throwable e){
        }
    }

    private void toUserLevel() {
        try {
            Log.e(TAG, "toUserLevel");
            Intent intent = new Intent(this, WebViewActivity.class);
            // Opens the web view on the MyRewards tab at the /RenderLevel path, then finishes this
            // screen.
            intent.putExtra("Tab", "MyRewards");
            intent.putExtra("TAB_REWARDS_PATH", "/RenderLevel");
            startActivity(intent);
            finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

 }

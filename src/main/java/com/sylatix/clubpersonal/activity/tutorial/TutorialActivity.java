/*
 * Runs a five-page onboarding pager. onCreate finds the views, fills TutorialPageAdapter with
 * Tutorial0Fragment to Tutorial4Fragment and installs the listeners; after that the page-change
 * listener drives dot highlighting and which controls are visible. Intent extras can jump straight
 * to the last page and set hastoLoadHome, which onResume turns into a MockItemService job. Results
 * from MainDummyActivity update hastoLoadHome and keepBackDummyScreen, and keepBackDummyScreen
 * decides whether back reopens the dummy screen or closes the tutorial. The to… methods start the
 * login, registration or main screens, and only toMainAccount and toRegisterUser also finish this
 * activity.
 */
package com.sylatix.clubpersonal.activity.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.login.LoginArnetActivity;
import com.sylatix.clubpersonal.activity.login.LoginFibertelActivity;
import com.sylatix.clubpersonal.activity.login.LoginPersonalActivity;
import com.sylatix.clubpersonal.activity.login.RegistrationActivity;
import com.sylatix.clubpersonal.activity.main.MainDummyActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.adapter.pager.TutorialPageAdapter;
import com.sylatix.clubpersonal.fragments.tutorial.Tutorial0Fragment;
import com.sylatix.clubpersonal.fragments.tutorial.Tutorial1Fragment;
import com.sylatix.clubpersonal.fragments.tutorial.Tutorial2Fragment;
import com.sylatix.clubpersonal.fragments.tutorial.Tutorial3Fragment;
import com.sylatix.clubpersonal.fragments.tutorial.Tutorial4Fragment;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.MockItemService;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;

/**
 * Tutorial pager with five pages (0 to 4) but only four dots. MainDummyActivity results come back
 * under ACTIVITY_MAIN_DUMMY_REQUEST.
 */
public class TutorialActivity extends BaseActivity {

    private final String TAG = "TUTOR_ACTV";
    protected TutorialPageAdapter adapter;
    /**
     * Filled in onCreate with exactly the four dot views in order, so indices 0 to 3 match pages 0
     * to 3 and page 4 has no dot.
     */
    private ArrayList<ImageView> dots = new ArrayList<>();
    protected ViewPager mTutorPager;

    protected ImageView dot0;
    protected ImageView dot1;
    protected ImageView dot2;
    protected ImageView dot3;

    protected TextView mJumpButton;
    protected TextView mNextButton;
    protected TextView mBackButton;

    protected RelativeLayout mGoToClubButton;
    protected LottieAnimationView mConfettiAnimationView;

    protected RelativeLayout mSkipButtonContainerView;
    protected RelativeLayout mPaginationContainerView;
    protected RelativeLayout mDotContainerView;

    /**
     * True only after MainDummyActivity returns without HAS_TO_FINISH; while true, back reopens
     * the dummy screen instead of closing.
     */
    private boolean keepBackDummyScreen = false;
    /**
     * Read on every onResume, and each resume enqueues MockItemService work while it stays true.
     */
    private boolean hastoLoadHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        try{
            mTutorPager = findViewById(R.id.viewPager);
            dot0 = findViewById(R.id.dot0);
            dot1 = findViewById(R.id.dot1);
            dot2 = findViewById(R.id.dot2);
            dot3 = findViewById(R.id.dot3);

            mJumpButton = findViewById(R.id.jump_txt);
            mNextButton = findViewById(R.id.jump_txt_next);
            mBackButton = findViewById(R.id.jump_txt_back);
            mGoToClubButton = findViewById(R.id.goto_club_button);
            mSkipButtonContainerView = findViewById(R.id.skip_box);
            mPaginationContainerView = findViewById(R.id.pagination_box_nav);
            mDotContainerView = findViewById(R.id.dots_box);
            mConfettiAnimationView = findViewById(R.id.animation_confetti);

            dots.add(dot0);
            dots.add(dot1);
            dots.add(dot2);
            dots.add(dot3);

            adapter = new TutorialPageAdapter(getSupportFragmentManager());
            adapter.addFragment(new Tutorial0Fragment());
            adapter.addFragment(new Tutorial1Fragment());
            adapter.addFragment(new Tutorial2Fragment());
            adapter.addFragment(new Tutorial3Fragment());
            adapter.addFragment(new Tutorial4Fragment());
            mTutorPager.setAdapter(adapter);
            // With clipping off, neighbouring pages can draw outside the pager's bounds and
            // padding.
            mTutorPager.setClipChildren(false);
            mTutorPager.setClipToPadding(false);
            // Keeps two pages on each side of the current one alive, so up to five tutorial
            // fragments, the whole set, can stay in memory.
            mTutorPager.setOffscreenPageLimit(2);

            mJumpButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            mNextButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            mBackButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            // Listeners are installed before the LAST_TUTORIAL jump below, so that jump passes
            // through onPageSelected and updates the controls.
            setupListeners();

            // ViewPager does not call onPageSelected for the initial page, so the first dot is lit
            // by hand here.
            selectDot(0);


            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // LAST_TUTORIAL jumps straight to page 4. HAS_TO_LOAD_HOME may later be
                // overwritten by a result from MainDummyActivity.
                boolean openLastPage = extras.getBoolean("LAST_TUTORIAL", false);
                hastoLoadHome = extras.getBoolean("HAS_TO_LOAD_HOME", false);

                if (openLastPage) {
                    // Goes through onPageSelected(4): all four dots are cleared, and skip, dots,
                    // pagination, the go-to-club button and the confetti are all hidden.
                    toLastTutorial();

                }
            }


        }catch (Throwable e){
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult !!!");
        // Only results from MainDummyActivity are handled (see toMainDummy). Anything else is
        // ignored.
        if (requestCode == ConstantsUtil.ACTIVITY_MAIN_DUMMY_REQUEST && resultCode == RESULT_OK){
            try {
                // A null data intent throws here and the empty catch swallows it, so neither flag
                // changes.
                Bundle extras = data.getExtras();

                if (extras != null) {
                    boolean hasToFinish = extras.getBoolean("HAS_TO_FINISH", false);

                    // Overwrites the value taken from the launching intent and defaults to false.
                    // A result without the key therefore stops the enqueueing in onResume, which
                    // runs after this callback when the activity returns.
                    hastoLoadHome = extras.getBoolean("HAS_TO_LOAD_HOME", false);
                    if (hasToFinish) {
                        keepBackDummyScreen = false;
                        finish();
                    }else{
                        keepBackDummyScreen = true;
                    }
                } else {
                    // A result that carries no extras closes the tutorial.
                    finish();
                }
            }catch (Throwable e){
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Defaults to finishing. Only a non-finishing MainDummyActivity result switches back to
        // reopening that screen.
        if(keepBackDummyScreen){
            toMainDummy();
        }else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume....");
        if(hastoLoadHome){
            Log.e(TAG, "START SERVICE FROM TUTOR! ");
            // Fires on every resume while the flag holds, including the first resume after
            // onCreate. A launch with HAS_TO_LOAD_HOME therefore enqueues work right away, and
            // again after each return to this screen.
            MockItemService.enqueueWork(this.getApplicationContext(), new Intent());
        }

    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        // Cancels whatever is registered on UserManager under REQ_LOGIN_FBK before the activity
        // goes away.
        UserManager.getInstance().cancelRequest("REQ_LOGIN_FBK");
        super.onDestroy();
    }

    private void setupListeners() {
        try{
            mJumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip jumps to page 4, the same as the go-to-club button.
                    goToClub();
                }
            });

            mGoToClubButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToClub();
                }
            });

            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No bounds check is needed because ViewPager clamps the index to the adapter
                    // range; Next on page 4 stays on page 4.
                    mTutorPager.setCurrentItem(mTutorPager.getCurrentItem()+1);
                }
            });

            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ViewPager clamps this to 0 as well, and the Back button is hidden on page 0
                    // anyway.
                    mTutorPager.setCurrentItem(mTutorPager.getCurrentItem()-1);
                }
            });

            mTutorPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int posItem) {
                    Log.e(TAG,"posItem "+posItem+"--------------------------");
                    selectDot(posItem);


                    boolean isFirst = posItem == 0;

                    // Back shows on every page except the first.
                    mBackButton.setVisibility(isFirst ? View.GONE : View.VISIBLE );


                    // Pages 3 and 4 hide skip, dots and pagination. For example, page 2 keeps all
                    // three visible and page 3 hides them.
                    boolean hideSkipButtonAndDots = posItem >= 3;

                    mSkipButtonContainerView.setVisibility( hideSkipButtonAndDots ? View.GONE : View.VISIBLE );
                    mDotContainerView.setVisibility( hideSkipButtonAndDots ? View.GONE : View.VISIBLE );
                    mPaginationContainerView.setVisibility( hideSkipButtonAndDots ? View.GONE : View.VISIBLE );


                    // Only page 3 shows the go-to-club button and the confetti. Page 4 hides them
                    // together with the navigation, so no on-screen control is left there.
                    mGoToClubButton.setVisibility( posItem == 3 ? View.VISIBLE : View.GONE);
                    mConfettiAnimationView.setVisibility( posItem == 3 ? View.VISIBLE : View.GONE);

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }catch (Throwable e){
        }
    }

    private void toLastTutorial() {
        // Index 4 is the last of the five fragments added in onCreate.
        mTutorPager.setCurrentItem(4);
    }

    /**
     * Turns off all four dots, then lights the requested one only if a dot exists for it.
     * selectDot(4) or any higher index leaves every dot off.
     */
    private void selectDot(int dotToSelect) {
        for (int x = 0; x < dots.size(); x++)
            dots.get(x).setImageResource(R.drawable.tutor_pager_dot_off);
        if (dotToSelect < dots.size())
            dots.get(dotToSelect).setImageResource(R.drawable.tutor_pager_dot_on);
    }

    /**
     * Sends two analytics events through the inherited logEvent: a total-login event tagged with
     * the Empresa parameter, and a Facebook-specific one without parameters.
     */
    public void logLoginFbkEvent(){
        try{
            Bundle params = new Bundle();
            params.putString("Empresa", "Facebook");
            logEvent("A_Login_Totales", params);
            logEvent("A_Login_Facebook");
        }catch (Throwable e){
        }

    }

    public void toMainDummy() {
        try {
            // Clears stored keys and combos before showing the dummy main screen. Its result
            // returns to onActivityResult.
            Storage.getInstance().removeAllKeys();
            Storage.getInstance().removeAllCombos();
            Intent intent = new Intent(this, MainDummyActivity.class);
            startActivityForResult(intent, ConstantsUtil.ACTIVITY_MAIN_DUMMY_REQUEST);
        } catch (Throwable e) {
        }
    }

    public void toPersonalLogin() {
        try {
            Intent intent = new Intent(this, LoginPersonalActivity.class);
            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    public void toFibertelLogin() {
        try {
            Intent intent = new Intent(this, LoginFibertelActivity.class);
            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    public void toArnetLogin() {
        try {
            Intent intent = new Intent(this, LoginArnetActivity.class);
            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    public void toMainAccount() {
        try {
                Intent intent = new Intent(this, MainUserActivity.class);
                startActivity(intent);
                // Finishing removes the tutorial from the back stack once the main screen is up.
                finish();
        } catch (Throwable e) {
        }
    }

    public void toRegisterUser(User objUserFb) {
        try {
            // New user
            Intent intent = new Intent(this, RegistrationActivity.class);
            // The user is passed as an intent extra, which requires User to be Parcelable or
            // Serializable.
            intent.putExtra("USER_DATA", objUserFb);
            startActivity(intent);
            finish();
        } catch (Throwable e) {
        }
    }

    public void goToClub() {
        // The page change already clears the dots through onPageSelected. The explicit
        // selectDot(4) does the same thing when the pager is already on page 4 and no page-change
        // event fires.
        toLastTutorial();
        selectDot(4);
    }
}

/*
 * Runs a six-sector prize game screen. onCreate binds, scales and paints a default board, and for
 * client users it loads the game configuration from GameManager after a short delay. Each load or
 * play response replaces game, gameConf and gameUser and hands them to GameHelper.
 * checkGameConfiguration then chooses one state: a terms prompt, a location prompt, a countdown,
 * an empty-coins alert or an enabled play button. Pressing play starts a flashing animation on a
 * background thread while the play request runs alongside it; both share count, awardResultItem,
 * hasPlayError and playError through the fields. A round that ends with a positive award position
 * reveals the winning sector and opens the award detail; otherwise rounds repeat until an error, a
 * stop or MAX_ATTEMPS rounds.
 */
package com.sylatix.clubpersonal.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.user.UserBasicDataActivity;
import com.sylatix.clubpersonal.activity.user.UserComplementaryDataActivity;
import com.sylatix.clubpersonal.manager.GameManager;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.Game;
import com.sylatix.clubpersonal.model.GameAwardItem;
import com.sylatix.clubpersonal.model.GameConfiguration;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseGame;
import com.sylatix.clubpersonal.rest.ResponsePlayGame;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Relies on the inherited handler, ctx, logEvent, getErrorMessage and showSimpleWarnAlert; every
 * view change made from the animation thread is posted through handler so it runs on the main
 * thread.
 */
public class GameActivity extends BaseActivity {

    private static final String TAG = "GAME_ACT";

    /**
     * Limit on animation rounds that end without a result. A round is seven flashes of about 400
     * ms each, about 2.8 s, so 80 rounds give the play request roughly 224 s before the error
     * alert appears.
     */
    public static final int MAX_ATTEMPS = 80;

    /**
     * Milliseconds waited before the first configuration load, before the first round of flashes
     * and before the award detail opens.
     */
    public static final long GAME_INITIAL_DELAY     = 300;
    /**
     * Milliseconds a flashed sector stays uncovered, and then covered, within one flash.
     */
    public static final long GAME_SECTOR_DELAY      = 200;


    /**
     * Day-first, 24-hour pattern used to parse both gameConf.serverDate and game.validSince in
     * checkValidServerDate.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
    private SimpleDateFormat dateFormat;


    private ProgressBar mProgressView;
    /**
     * mBaseBox holds the board and mGameTimerBox the countdown; setupGameScaleAndListeners gives
     * both the same scale and top margin.
     */
    private ConstraintLayout mBaseBox,mGameTimerBox;

    private ImageView mBorderS0Img,mBorderS1Img,mBorderS2Img,
            mBorderS3Img,mBorderS4Img,mBorderS5Img;

    private ImageView mFrontS0Img,mFrontS1Img,mFrontS2Img,
            mFrontS3Img,mFrontS4Img,mFrontS5Img;

    private ImageView mAward0Img,mAward1Img,mAward2Img,
            mAward3Img,mAward4Img,mAward5Img;

    private ImageView mPartnerLogoImg;
    private ImageView mMaskS0,mMaskS1,mMaskS2,mMaskS3,mMaskS4,mMaskS5;
    private ConstraintLayout mOutterPath, mInnerPath;

    private RelativeLayout mPlayButton;

    private RelativeLayout mGamePointBox;
    private TextView mGamePointsTxt,mGameTitle1Txt,mGameTitle2Txt;

    private ImageView bannerAddImg;


    private ConstraintLayout noGameBox;
    private ConstraintLayout gameTimerBox;


    /**
     * The three lists are filled in setupViews in sector order, so index i in each list belongs to
     * sector i; GameHelper paints and loads images by that order.
     */
    private List<ImageView> mSectorImgViewList          = new ArrayList<ImageView>();
    private List<ImageView> mSectorBorderImgViewList    = new ArrayList<ImageView>();
    private List<ImageView> mAwardImgViewList           = new ArrayList<ImageView>();
    /**
     * Maps a sector index (boxed Integer 0..5) to its mask view. A VISIBLE mask covers its sector,
     * and setting it to GONE lights the sector up.
     */
    private Map maskMap                                 = new HashMap();
    /**
     * Index to award entry, filled from the first six items of game.gameAwardList in
     * setGameConfiguration.
     */
    private Map sectorMap                               = new HashMap();

    /**
     * Written by the animation thread; the winning index is read later inside a Runnable posted to
     * the main thread.
     */
    private int sectorIndex                             = -1;
    /**
     * Sector of the previous flash in the current round, kept so that two consecutive flashes
     * never hit the same sector.
     */
    private int lastSectorIndex                         = -1;
    /**
     * Flashes finished in the current round. Only the main thread increments it, inside the second
     * post of each flash, and the worker loop stops once it reaches 7.
     */
    private int count                                   = 0;
    /**
     * Rounds finished without a result; it goes back to 0 when the loop gives up.
     */
    private int attemps                                 = 0;

    // helper
    private GameHelper helper;

    private Game game;
    private GameConfiguration gameConf;
    private User gameUser;

    /**
     * Filled by the play request's failure paths; once hasPlayError is true, the flash loop ends
     * and the alert shows playError.
     */
    private String playError    ="";
    private boolean hasPlayError=false;

    /**
     * Replaced with an empty item at each animation start and overwritten by the play response. A
     * position above 0 is a 1-based winning sector; -2 marks a failed play. For example, position
     * 3 selects index 2 and mask mMaskS2.
     */
    private GameAwardItem awardResultItem = new GameAwardItem();

    private ImageView currentMask;


    /**
     * Filled from the default display in onCreate before setupGameScaleAndListeners and GameHelper
     * read it.
     */
    private DisplayMetrics metrics  =new DisplayMetrics();

    /**
     * Read from the "GAME_FROM_REGISTRATION" extra and false when it is absent.
     */
    private boolean isGameFrormRegistration=false;

    /**
     * Set on back and on destroy; the worker loop, startGameAnimation, sectorAnimation and
     * doPlayRequest all check it, so no new round or request starts afterwards.
     */
    private boolean hasToStopGame = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters: views are bound before setupViews builds the lists, metrics are filled
        // before the scaling reads them, and loadDefaultGame paints through the lists. Any
        // Throwable is printed and the screen stays as far as it got.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        // ctx is needed by setupGameScaleAndListeners to read the screen density.
        ctx = this;

        try {

            // Check if has permission changes
            if(checkPermissionChanges()) {

                setupToolbar((Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.game));
                mProgressView       = (ProgressBar)findViewById(R.id.progress_view);

                // Parses in the device's default time zone, so both compared strings are read
                // under the same zone.
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
                dateFormat.setTimeZone(TimeZone.getDefault());

                bannerAddImg        = (ImageView)findViewById(R.id.banner_add_img);
                mGameTitle1Txt      = (TextView)findViewById(R.id.game_title1_txt);
                mGameTitle2Txt      = (TextView)findViewById(R.id.game_title2_txt);

                mGameTimerBox       = (ConstraintLayout) findViewById(R.id.game_timer_box);



                mBaseBox= (ConstraintLayout) findViewById(R.id.base_box);

                mPartnerLogoImg     = (ImageView)findViewById(R.id.game_logo);

                mBorderS0Img        = (ImageView)findViewById(R.id.game_s0_border);
                mBorderS1Img        = (ImageView)findViewById(R.id.game_s1_border);
                mBorderS2Img        = (ImageView)findViewById(R.id.game_s2_border);
                mBorderS3Img        = (ImageView)findViewById(R.id.game_s3_border);
                mBorderS4Img        = (ImageView)findViewById(R.id.game_s4_border);
                mBorderS5Img        = (ImageView)findViewById(R.id.game_s5_border);


                mFrontS0Img        = (ImageView)findViewById(R.id.game_s0_front);
                mFrontS1Img        = (ImageView)findViewById(R.id.game_s1_front);
                mFrontS2Img        = (ImageView)findViewById(R.id.game_s2_front);
                mFrontS3Img        = (ImageView)findViewById(R.id.game_s3_front);
                mFrontS4Img        = (ImageView)findViewById(R.id.game_s4_front);
                mFrontS5Img        = (ImageView)findViewById(R.id.game_s5_front);

                mAward0Img          = (ImageView)findViewById(R.id.game_s0_icon);
                mAward1Img          = (ImageView)findViewById(R.id.game_s1_icon);
                mAward2Img          = (ImageView)findViewById(R.id.game_s2_icon);
                mAward3Img          = (ImageView)findViewById(R.id.game_s3_icon);
                mAward4Img          = (ImageView)findViewById(R.id.game_s4_icon);
                mAward5Img          = (ImageView)findViewById(R.id.game_s5_icon);

                mMaskS0             = (ImageView)findViewById(R.id.game_s0_mask);
                mMaskS1             = (ImageView)findViewById(R.id.game_s1_mask);
                mMaskS2             = (ImageView)findViewById(R.id.game_s2_mask);
                mMaskS3             = (ImageView)findViewById(R.id.game_s3_mask);
                mMaskS4             = (ImageView)findViewById(R.id.game_s4_mask);
                mMaskS5             = (ImageView)findViewById(R.id.game_s5_mask);

                mOutterPath         = (ConstraintLayout)findViewById(R.id.outter_path);
                mInnerPath          = (ConstraintLayout)findViewById(R.id.inner_path);

                mPlayButton         = (RelativeLayout)findViewById(R.id.button_play);
                // Stays disabled until checkGameConfiguration reaches its playable branch.
                mPlayButton.setEnabled(false);

                mGamePointBox       = (RelativeLayout)findViewById(R.id.game_points_box);
                mGamePointsTxt      = (TextView)findViewById(R.id.game_points_txt);


                noGameBox       = (ConstraintLayout)findViewById(R.id.no_game_box);
                // Same view id as mGameTimerBox. That field is the one scaled here, and this one
                // is handed to GameHelper to show or hide.
                gameTimerBox    = (ConstraintLayout)findViewById(R.id.game_timer_box);


                // Create Game Helper
                helper = new GameHelper(this);
                // Must run before setupGameScaleAndListeners, which chooses the scale and margin
                // from these pixel sizes.
                getWindowManager().getDefaultDisplay().getMetrics(metrics);



                Log.e(TAG,"Resolution: w,h: "+metrics.widthPixels+", "+metrics.heightPixels);




                // Game visit Log
                logEvent("A_Visita_Ruleta");

                // setupViews must come first because loadDefaultGame paints through the lists it
                // builds.
                setupViews();
                setupFonts();
                setupGameScaleAndListeners();

                // Paints the helper's default board so the wheel is not blank while the server
                // responds.
                loadDefaultGame();


                Bundle bundle = getIntent().getExtras();
                if(bundle != null)
                    isGameFrormRegistration = bundle.getBoolean("GAME_FROM_REGISTRATION", false);

                ((AppPersonal)getApplication()).stopGameTimer();

                // The spinner is hidden by whichever load callback answers, or right away for
                // non-clients.
                mProgressView.setVisibility(View.VISIBLE);

                // Only client users trigger a load; everyone else gets the no-client alert, and no
                // request is made.
                if(UserManager.getInstance().isUserClient()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadGameConfiguration();
                        }
                    }, GameActivity.GAME_INITIAL_DELAY);
                }
                else {

                    Log.e(TAG, "NO CLIENT !");

                    mProgressView.setVisibility(View.GONE);
                    helper.showNoClientAlert(noGameBox,mGamePointBox);
                }
            }
            else
                recreateApplication();

        }
        catch (Throwable t) {
            t.printStackTrace();
        }




    }





    /**
     * On Back Pressed
     */
    @Override
    public void onBackPressed() {
        // Setting the flag before finish lets a running flash loop see it at its next check and
        // skip its alert.
        hasToStopGame = true;
        finish();

    }




    /**
     * On Destroy
     */
    @Override
    public void onDestroy() {

        Log.e(TAG,"ON DESTROY");
        // Stops the animation thread and the play path once the screen is gone.
        hasToStopGame = true;
        // Both application timers are stopped so neither keeps counting after the screen is gone.
        stopTimers();

        cancelAllRequest();

        if(helper!=null)
            helper.onDestroy();
        super.onDestroy();
    }

    /**
     * Stops both timers held on the application object; any failure, such as a cast error, is
     * ignored.
     */
    private void stopTimers() {
        try{
            ((AppPersonal)getApplication()).stopGameTimer();
            ((AppPersonal)getApplication()).stopNoGameTimer();
        }
        catch (Throwable t) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results from both user data forms arrive under ACTIVITY_USER_DATA_FOR_GAME_REQUEST, so
        // this code tells them apart by their extras.
        super.onActivityResult(requestCode, resultCode, data);
        try{

            // Either user data form returns under the same request code. A return from the award
            // detail re-enables play only when it ended with RESULT_OK.
            if(resultCode == RESULT_OK && requestCode == ConstantsUtil.ACTIVITY_GAME_AWARD_REQUEST) {
                onBackedFromGameAwardDetail();
            }
            else if(requestCode == ConstantsUtil.ACTIVITY_USER_DATA_FOR_GAME_REQUEST) {

                // No extras means a reload. HAS_TO_GO_TO_NEXT_FORM is checked first and opens the
                // complementary form. HAS_TO_PLAY reloads, TO_HOME closes the screen, and any
                // other result reloads.
                Bundle bundle = data != null ? data.getExtras() : null;
                if(bundle == null)
                    onEditedUserForGame();
                else if(bundle.getBoolean("HAS_TO_GO_TO_NEXT_FORM", false))
                    toEditUserComplementaryDataForGame();
                else if(bundle.getBoolean("HAS_TO_PLAY", false))
                    onEditedUserForGame();
                else if(bundle.getBoolean("TO_HOME", false))
                    finish();
                else
                    onEditedUserForGame();
            }
        }
        catch (Throwable t) {

        }
    }

    public void onEditedUserForGame() {
        // Reloads the configuration so the terms, location and coins checks see the edited user
        // data.
        Log.e(TAG,"onEditedUserForGame !!!! ------------------------");
        loadGameConfiguration();
    }

    public void onBackedFromGameAwardDetail() {
        Log.e(TAG,"onBackedFromGameAwardDetail load new game !!!!! ------------------------");
        // Undoes the disabling and the 0.4 alpha set by startGameAnimation, so another play is
        // possible. The coin count comes from the gameUser that doPlayRequest stored, so gameUser
        // must not be null here.
        mPlayButton.setEnabled(true);
        mPlayButton.setAlpha(1);
        mGamePointsTxt.setText(Integer.valueOf(gameUser.coins).toString().trim());
    }


    @Override
    public Handler getHandler() {
        return handler;
    }


    public void checkGameConfiguration(boolean fromPlay) {

        // Precondition: gameUser and gameConf are not null, which both callers check or ensure.
        // The button is disabled first and enabled again only in the final playable branch.
        mPlayButton.setEnabled(false);

        showGameTitle(true);

        // update game points
        mGamePointsTxt.setText(Integer.valueOf(gameUser.coins).toString().trim());


        // Checks run in a fixed order: terms accepted for this user id, then location, then a game
        // present, then game availability, then coins. The first one that fails picks the screen
        // state.
        if(!Storage.getInstance().hasAcceptGameTerms(gameUser.id)) {

            stopTimers();

            helper.showGameTermsAlert(metrics,noGameBox,gameTimerBox);
        }
        else {

            // Check Location
            if (!gameConf.haveLocation) {

                stopTimers();

                helper.showCustomProvinceLocalityAlert(fromPlay,noGameBox,gameTimerBox);
            }
            else {
                // has location !
                if(game == null) {

                    // With no game at all, the generic three-day countdown is shown.
                    showThreeDaysRemainingTimer();
                }
                else {

                    stopTimers();

                    // enable game
                    setGameConfiguration();


                    if(!gameConf.isGameAvailable) {

                        // Check Date Limits
                        if(checkValidServerDate()) {

                            showServerRemainingTimer();
                        }
                        else {

                            showThreeDaysRemainingTimer();
                        }
                    }
                    else if(gameUser.coins <= 0) {

                        Log.e(TAG,"USER HAS NO POINTS ... !!!!!!!");

                        helper.checkShowEmptyPointsAlert(noGameBox,gameTimerBox);
                    }
                    else {

                        mPlayButton.setEnabled(true);

                        noGameBox.setVisibility(View.GONE);

                        // Play
                        if(fromPlay && !hasToStopGame) {

                            hasPlayError = false;

                            // start game animation
                            startGameAnimation();

                            // call play service
                            doPlayRequest();
                        }
                    }
                }
            }
        }
    }




    private void showThreeDaysRemainingTimer() {

        // Any Exception from the application timer or the helper falls back to the empty-game
        // alert.
        try {

            ((AppPersonal) getApplication()).showThreeDaysRemainingTimer();

            showGameTitle(false);

            helper.showTwoDaysTimer(noGameBox, gameTimerBox);


        } catch (Exception e) {

            helper.showEmptyGameAlert(noGameBox, gameTimerBox);
        }
    }


    /**
     * Countdown from game server date to game start date
     */
    private void showServerRemainingTimer() {

        // Passes the raw serverDate and validSince strings to the application timer; it needs game
        // and gameConf to be non-null, and any Exception shows the empty-game alert instead.
        try {

            ((AppPersonal) getApplication()).countDownGameTimer(gameConf.serverDate,game.validSince);

            showGameTitle(false);

            helper.showGameTimer(noGameBox, gameTimerBox);


        } catch (Exception e) {

            helper.showEmptyGameAlert(noGameBox, gameTimerBox);
        }
    }




    private void loadDefaultGame() {

        // Uses the helper's built-in game and a bundled logo, with no network data.
        Game defGame = helper.getDefaultGame();

        // load default partner logo
        helper.loadDefaultPartnerLogoIamge(mPartnerLogoImg, getDrawable(R.drawable.game_partner_img));

        // Set Sectors colors
        helper.setSectorsColors(mSectorBorderImgViewList,mSectorImgViewList,defGame);

        // Set sectors positions
        helper.setSectorsData(metrics,
                mOutterPath,
                mInnerPath,
                defGame);
    }



    public void loadGameConfiguration() {

        // Called after the initial delay, after a user form returns, and from the helper. Any
        // request tagged REQ_LOAD_GAME is cancelled before the new one is issued.
        Log.e(TAG,"Load Game Configuration------------------------");

        try {

            GameManager.getInstance().cancelRequest("REQ_LOAD_GAME");

            GameManager.getInstance().loadGame(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {

                    try {

                        mProgressView.setVisibility(View.GONE);

                        // A wrong response type throws here and lands in the catch below, which
                        // shows the generic error and closes the screen.
                        ResponseGame resp = (ResponseGame) response;

                        gameConf = resp.gameConf;
                        gameUser = resp.gameUser;
                        game = resp.game;

                        // Setup values into helper !!!!
                        helper.setGameConf(gameConf);
                        // The helper gets the new objects before any of its alerts run inside
                        // checkGameConfiguration.
                        helper.setGameUser(gameUser);

                        // Check Configuration

                        if (gameUser == null || gameConf == null) {

                            showGameTitle(false);

                            noGameBox.setVisibility(View.VISIBLE);

                            showSimpleWarnAlert(R.string.error_unknow_title, R.string.error_unknow, R.string.option_ok, new AlertCallback() {
                                @Override
                                public void onCallBack() {
                                    finish();
                                }
                            });
                        }
                        else {

                            // Save User GameID
                            if (game != null) {
                                // Game id and validity strings are stored per user id, only when a
                                // game came back.
                                Storage.getInstance().setUserGameID(resp.gameUser.id, game.id);
                                Storage.getInstance().setUserGameValidSince(resp.gameUser.id, game.validSince);
                                Storage.getInstance().setUserGameValidTo(resp.gameUser.id, game.validTo);
                            }


                            // check game
                            checkGameConfiguration(false);

                        }
                    }
                    catch (Throwable t) {

                        mProgressView.setVisibility(View.GONE);

                        showGameTitle(false);

                        noGameBox.setVisibility(View.VISIBLE);

                        showSimpleWarnAlert(R.string.error_unknow_title, R.string.error_unknow, R.string.option_ok, new AlertCallback() {
                            @Override
                            public void onCallBack() {
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {

                    // The server's message from getErrorMessage is shown, and the screen closes
                    // after the user confirms.
                    mProgressView.setVisibility(View.GONE);

                    noGameBox.setVisibility(View.VISIBLE);

                    showSimpleWarnAlert(R.string.error_unknow_title,getErrorMessage(response),R.string.option_ok, new AlertCallback() {
                        @Override
                        public void onCallBack() {
                            finish();
                        }
                    });
                }
            });
        }
        catch (Throwable t) {

        }
    }



    private void setupGameScaleAndListeners() {

        // Picks a scale and top margin from the pixel width, pixel height and density. Example:
        // 1080x2220 at density 3 takes the tall branch, giving margin 8dp = 24px and scale 1. A
        // 720x1280 screen at density 2 gets margin -40dp = -80px and keeps scale 0.8.
        Log.e(TAG,"metrics.widthPixels: "+metrics.widthPixels);
        Log.e(TAG,"metrics.heightPixels: "+metrics.heightPixels);

        float density = ctx.getResources().getDisplayMetrics().density;

        Log.e(TAG,"density:::: "+density);

        int margin = 0;
        // Defaults that are used when a branch sets only the margin.
        float scale = 0.8f;


        // 'Checking from width'

        if(metrics.widthPixels < 1200) {
            // "Checking lower resolutions"

            if(metrics.heightPixels <= 800) {

                if(density <= 1) {
                    margin = (int)dpToPx(ctx,48f);
                    scale = 1.1f;
                }
                else {

                        margin = (int)dpToPx(ctx,-40f);
                }
            }
            else if(metrics.heightPixels > 800 && metrics.heightPixels < 1920) {

                if(density <= 1) {

                    margin = (int)dpToPx(ctx,230f);
                    scale = 1.45f;
                }
                else if(density > 1 && density < 2) {

                        margin = (int)dpToPx(ctx,-16f);
                        scale = 0.9f;
                }
                else
                    margin = (int)dpToPx(ctx,-40f);

            }
            else {


                if(density >= 3) {
                    margin = (int)dpToPx(ctx,8f);
                    scale = 1f;
                }
                else {
                    margin = (int)dpToPx(ctx,48f);
                    scale = 1.1f;
                }

            }
        }
        else {

            // "Checking higher resolutions"

            if(density >= 3) {
                margin = (int)dpToPx(ctx,8f);
                scale = 1f;
            }
            else {
                margin = (int)dpToPx(ctx,48f);
                scale = 1.1f;
            }
        }


        // The timer box gets the same scale and margin as the board so both sit at the same size
        // and offset.
        mBaseBox.setScaleX(scale);
        mBaseBox.setScaleY(scale);

        mGameTimerBox.setScaleX(scale);
        mGameTimerBox.setScaleY(scale);


        // Setup Margins !!!!!!!!!
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams)mBaseBox.getLayoutParams();
        margins.setMargins(0, margin, 0, 0);
        mBaseBox.setLayoutParams(margins);


        ConstraintLayout.LayoutParams gameTimerParams = (ConstraintLayout.LayoutParams)mGameTimerBox.getLayoutParams();
        gameTimerParams.setMargins(0, margin, 0, 0);
        mGameTimerBox.setLayoutParams(gameTimerParams);


        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hasPlayError= false;

                // Clicks do nothing until a load has set both gameUser and gameConf.
                if(gameUser != null && gameConf!= null)
                    checkGameConfiguration(true);
            }
        });

    }



    private void setupViews() {

        /**
         * Setup views
         */

        mSectorBorderImgViewList.add(mBorderS0Img);
        // Insertion order defines the sector index shared by the lists, the masks and
        // awardResultItem.position - 1.
        mSectorBorderImgViewList.add(mBorderS1Img);
        mSectorBorderImgViewList.add(mBorderS2Img);
        mSectorBorderImgViewList.add(mBorderS3Img);
        mSectorBorderImgViewList.add(mBorderS4Img);
        mSectorBorderImgViewList.add(mBorderS5Img);

        mSectorImgViewList.add(mFrontS0Img);
        mSectorImgViewList.add(mFrontS1Img);
        mSectorImgViewList.add(mFrontS2Img);
        mSectorImgViewList.add(mFrontS3Img);
        mSectorImgViewList.add(mFrontS4Img);
        mSectorImgViewList.add(mFrontS5Img);

        mAwardImgViewList.add(mAward0Img);
        mAwardImgViewList.add(mAward1Img);
        mAwardImgViewList.add(mAward2Img);
        mAwardImgViewList.add(mAward3Img);
        mAwardImgViewList.add(mAward4Img);
        mAwardImgViewList.add(mAward5Img);


        // Keys are autoboxed Integers, so maskMap.get(sectorIndex) with an int index finds the
        // same entry.
        maskMap.put(0, mMaskS0);
        maskMap.put(1, mMaskS1);
        maskMap.put(2, mMaskS2);
        maskMap.put(3, mMaskS3);
        maskMap.put(4, mMaskS4);
        maskMap.put(5, mMaskS5);


        helper.setupFontsTimer();

    }

    private void setGameConfiguration() {

        // Called only when game is not null; an award list shorter than six throws
        // IndexOutOfBoundsException.
        Log.e(TAG,"setGameConfiguration ------------");

        /**
         * Game configuration
         */

        // Setup Sectors maps
        sectorMap               .put(0, game.gameAwardList.get(0));
        sectorMap               .put(1, game.gameAwardList.get(1));
        sectorMap               .put(2, game.gameAwardList.get(2));
        sectorMap               .put(3, game.gameAwardList.get(3));
        sectorMap               .put(4, game.gameAwardList.get(4));
        sectorMap               .put(5, game.gameAwardList.get(5));

        // Set Sectors colors
        helper.setSectorsColors(mSectorBorderImgViewList,mSectorImgViewList,game);

        // Set sectors positions
        helper.setSectorsData(metrics,
                mOutterPath,
                mInnerPath,
                game);

        // Load sector award images
        helper.loadSectorAwardsImages(mAwardImgViewList,game);

        // Load partner logo image
        helper.loadPartnerLogoIamge(mPartnerLogoImg,game.imagePartnerUrl);

        // bannerAdd must not be null. INVISIBLE rather than GONE keeps the banner's space in the
        // layout.
        if(!game.bannerAdd.isEmpty()) {
            helper.loadBannerAddImage(bannerAddImg, game.bannerAdd);
            bannerAddImg.setVisibility(View.VISIBLE);
        }
        else
            bannerAddImg.setVisibility(View.INVISIBLE);

    }

    private void startGameAnimation() {

        // Disables and dims play, covers every sector, and after GAME_INITIAL_DELAY resets count
        // and starts the first round.
        if(!hasToStopGame) {

            awardResultItem = new GameAwardItem();

            mPlayButton.setEnabled(false);
            mPlayButton.setAlpha(0.4f);



            hideAllSectors();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    count = 0;
                    sectorAnimation();
                }
            }, GAME_INITIAL_DELAY);
        }
    }

    private void sectorAnimation() {

        // Each call starts a new thread for one round of seven flashes. When a round ends without
        // a result, the thread calls this method again, so the next round runs on a fresh thread.
        if(!hasToStopGame) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (count < 7 && !hasToStopGame && !hasPlayError) {

                        Log.e(TAG, "enter loop :");

                        // Math.random() is in [0,1), so r is one of 0..5.
                        int r = (int) (Math.random() * 6);
                        sectorIndex = r;

                        // The first flash of a round has no predecessor. Later flashes re-roll
                        // until they differ from the previous one, so the first flash of a new
                        // round may repeat the last flash of the previous round.
                        if (count == 0) {
                            lastSectorIndex = sectorIndex;
                        } else {
                            while (sectorIndex == lastSectorIndex) {
                                r = (int) (Math.random() * 6);
                                sectorIndex = r;
                            }
                            lastSectorIndex = sectorIndex;
                        }

                        Log.e(TAG, "count :" + count);
                        Log.e(TAG, "showSector :  index: " + sectorIndex);


                        // Each flash keeps its own mask for the posted Runnables, so both posts of
                        // one flash act on the same sector even when they run late.
                        final ImageView mask = (ImageView) maskMap.get(sectorIndex);
                        currentMask = mask;

                        // Uncovers the chosen sector on the main thread, then the worker sleeps
                        // while it stays lit.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mask.setVisibility(View.GONE);
                            }
                        });

                        try {
                            Thread.sleep(GAME_SECTOR_DELAY);
                        } catch (Exception e) {

                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mask.setVisibility(View.VISIBLE);
                                // The count rises only when this post runs, so the loop condition
                                // counts flashes that have actually finished on screen.
                                count++;
                            }
                        });

                        try {
                            Thread.sleep(GAME_SECTOR_DELAY);
                        } catch (Exception e) {

                        }
                    }


                    Log.e(TAG, "count!!! :" + count);

                    Log.e(TAG, "End Animation");

                    // Success needs a positive position from the play response. The -2 failure
                    // marker and the empty item's default both fall through to the retry branch.
                    if (!hasToStopGame && awardResultItem.position > 0 && !hasPlayError) {

                        // Converts the 1-based server position to a list index, e.g. position 6
                        // becomes index 5.
                        sectorIndex = awardResultItem.position - 1;

                        Log.e(TAG, "Winner Sector index: " + sectorIndex);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Leaves the winning sector uncovered and opens the award flow
                                // from the main thread.
                                currentMask = (ImageView) maskMap.get(sectorIndex);
                                currentMask.setVisibility(View.GONE);

                                toAwardDetail();

                            }
                        });
                    } else {

                        // Reset Count
                        count = 0;
                        // No result yet, e.g. the play request is still pending after the round,
                        // so another round follows.
                        attemps++;

                        // Gives up on a stop, an error or when the limit is reached; the alert is
                        // skipped when the screen is stopping.
                        if (hasToStopGame || attemps >= GameActivity.MAX_ATTEMPS || hasPlayError) {

                            attemps = 0;

                            if (!hasToStopGame) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        Log.e(TAG, "Game final attemps: " + attemps);

                                        // avoid any further request
                                        cancelAllRequest();


                                        noGameBox.setVisibility(View.VISIBLE);

                                        showSimpleWarnAlert(R.string.error_unknow_title, playError, R.string.option_ok, R.color.colorPrimary, new AlertCallback() {
                                            @Override
                                            public void onCallBack() {
                                                finish();
                                            }
                                        });
                                    }
                                });
                            }


                        } else {

                            Log.e(TAG, "Game attemps: " + attemps);

                            // Starts the next round on a new thread.
                            sectorAnimation();
                        }
                    }


                }
            }).start();


        }
    }

    private void hideAllSectors() {
        // All masks visible means every sector is covered before a round begins.
        mMaskS0.setVisibility(View.VISIBLE);
        mMaskS1.setVisibility(View.VISIBLE);
        mMaskS2.setVisibility(View.VISIBLE);
        mMaskS3.setVisibility(View.VISIBLE);
        mMaskS4.setVisibility(View.VISIBLE);
        mMaskS5.setVisibility(View.VISIBLE);
    }

    private void showAllSectors() {
        // Removes every mask; it runs after the award flow starts or ends.
        mMaskS0.setVisibility(View.GONE);
        mMaskS1.setVisibility(View.GONE);
        mMaskS2.setVisibility(View.GONE);
        mMaskS3.setVisibility(View.GONE);
        mMaskS4.setVisibility(View.GONE);
        mMaskS5.setVisibility(View.GONE);
    }

    private void doPlayRequest() {

        // Sends the play request for the current game. Its callbacks only set fields, and the
        // flash loop on the other thread reads them between flashes.
        if(!hasToStopGame) {

            try {
                Log.e(TAG, "doPlayRequest....");

                // Cancels any request tagged REQ_PLAY_GAME before the new one is sent.
                GameManager.getInstance().cancelRequest("REQ_PLAY_GAME");

                GameManager.getInstance().playGame(game.id, new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse response) {

                        try {

                            hasPlayError = false;

                            // Logs the name of the game that was played, read before game is
                            // replaced by the response.
                            logPlayEvent(game.name);

                            ResponsePlayGame resp = (ResponsePlayGame) response;

                            gameConf = resp.gameConf;
                            gameUser = resp.gameUser;
                            game = resp.game;

                            // Setup values into helper !!!!
                            helper.setGameConf(gameConf);
                            helper.setGameUser(gameUser);


                            // Stores the game id and validity per user, as the load path does,
                            // only when a game came back.
                            if (game != null) {
                                Storage.getInstance().setUserGameID(resp.gameUser.id, game.id);
                                Storage.getInstance().setUserGameValidSince(resp.gameUser.id, game.validSince);
                                Storage.getInstance().setUserGameValidTo(resp.gameUser.id, game.validTo);
                            }


                            // get award result item
                            awardResultItem = resp.gameAwardItem;

                            Log.e(TAG, "doPlayRequest: position: " + awardResultItem.position);
                        } catch (Throwable t) {

                            hasPlayError = true;
                            // -2 is not above 0, so the winner branch never runs, and hasPlayError
                            // makes the loop give up with playError.
                            awardResultItem.position = -2;
                            playError = getResources().getString(R.string.error_unknow);
                        }
                    }

                    @Override
                    public void onErrorRequest(BaseResponse response) {
                        hasPlayError = true;
                        awardResultItem.position = -2;

                        Log.e(TAG, "Error al jugar ! " + getErrorMessage(response));

                        // This message becomes the text of the alert shown when the flash loop
                        // gives up.
                        playError = getErrorMessage(response);
                    }
                });
            } catch (Throwable t) {
                // Any failure before the request is sent is turned into the same error state the
                // callbacks use.
                hasPlayError = true;
                awardResultItem.position = -2;
                playError = getResources().getString(R.string.error_unknow);
            }
        }
    }

    private boolean checkValidServerDate() {

        // Returns true only if both strings parse and the server date is strictly before
        // validSince. A parse failure or a missing value returns false.
        boolean isBeforeValid = false;
        try {

            Date validSinceDate = dateFormat.parse(game.validSince);
            Date serverDate = dateFormat.parse(gameConf.serverDate);

            if(serverDate.before(validSinceDate))
                isBeforeValid = true;

        }
        catch (Exception ex){

        }

        return isBeforeValid;
    }


    /**
     * Looks up the timer, back and play-button labels by id, so those views must exist in
     * activity_game.
     */
    private void setupFonts() {

        // points txt
        mGamePointsTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        // game titles
        mGameTitle1Txt.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mGameTitle2Txt.setTypeface(FontsHelper.getInstance().robotoBlackFont);

        // timer box fonts
        ((TextView)findViewById(R.id.timer_title1_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        ((TextView)findViewById(R.id.timer_title2_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);

        // back title font
        ((TextView)findViewById(R.id.back_title)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
        // button play fonts
        ((TextView)findViewById(R.id.button_play_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
    }

    private void showGameTitle(boolean hasGame) {
        // Both title lines are shown only while a playable game is set up, and hidden behind
        // timers and alerts.
        mGameTitle1Txt.setVisibility(hasGame?View.VISIBLE:View.GONE);
        mGameTitle2Txt.setVisibility(hasGame?View.VISIBLE:View.GONE);

    }
    private void cancelAllRequest(){

        // Called from onDestroy and before the give-up alert. It cancels the request tagged
        // REQ_PLAY_GAME through ItemManager.
        Log.e(TAG,"cancelAllRequest!!!");

        ItemManager.getInstance().cancelRequest("REQ_PLAY_GAME");
    }


    /**
     * This Method navigates to basic data but for game
     */
    public void toEditUserBasicDataForGame(){

        try {
            // Passes the current gameUser and the form flags. The result returns under
            // ACTIVITY_USER_DATA_FOR_GAME_REQUEST, where extras from the form decide between the
            // next form, a reload, or closing the screen.
            Intent intent = new Intent(this, UserBasicDataActivity.class);
            intent.putExtra("USER_DATA",gameUser);

            // to hide toolbar
            intent.putExtra("HAS_TO_HIDE_TOOLBAR",true);
            // to show uncomplete fields
            intent.putExtra("HAS_TO_SHOW_UNCOMPLETE_FIELDS",true);

            // Set Button Texts
            intent.putExtra("BUTTON_TXT_COMPLETED_FORM",getResources().getString(R.string.game_back_home));
            intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM",getResources().getString(R.string.game_back_game));

            startActivityForResult(intent,ConstantsUtil.ACTIVITY_USER_DATA_FOR_GAME_REQUEST);
        }
        catch (Throwable t) {

        }
    }


    public void toEditUserComplementaryDataForGame(){

        try {
            // Reached from onActivityResult when the basic form asks for the next form. It shares
            // that form's request code, so its result goes through the same branch.
            Intent intent = new Intent(this, UserComplementaryDataActivity.class);
            intent.putExtra("USER_DATA",gameUser);

            // to hide toolbar
            intent.putExtra("HAS_TO_HIDE_TOOLBAR",true);
            // to show uncomplete fields
            intent.putExtra("HAS_TO_SHOW_UNCOMPLETE_FIELDS",true);

            // Set Button Texts
            intent.putExtra("BUTTON_TXT_COMPLETED_FORM",getResources().getString(R.string.game_back_home));
            intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM",getResources().getString(R.string.game_back_game));
            startActivityForResult(intent,ConstantsUtil.ACTIVITY_USER_DATA_FOR_GAME_REQUEST);
        }
        catch (Throwable t) {

        }
    }



    public void toAwardDetail() {

        // Runs on the main thread after a winning round; type must not be null. A type equal to
        // "SEGUI_PARTICIPANDO" shows a message and closes the screen instead of opening the
        // detail.
        if(awardResultItem.type.equals("SEGUI_PARTICIPANDO")) {

            showSimpleWarnAlert(R.string.app_name, R.string.game_keep_going, R.string.option_ok, R.color.colorPrimary, new AlertCallback() {
                @Override
                public void onCallBack() {
                    finish();
                    showAllSectors();
                }
            });
        }
        else {

            // Opens the detail after GAME_INITIAL_DELAY so the revealed sector stays visible
            // briefly. Coming back with RESULT_OK calls onBackedFromGameAwardDetail.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        Intent intent = new Intent(GameActivity.this, GameAwardDetailActivity.class);
                        intent.putExtra("GAME_AWARD_DETAIL", awardResultItem);
                        startActivityForResult(intent, ConstantsUtil.ACTIVITY_GAME_AWARD_REQUEST);

                        // Removes all masks 400 ms after the detail starts, so the board is fully
                        // visible again on return.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAllSectors();
                            }
                        }, 400);
                    }
                    catch (Throwable t) {

                    }
                }
            }, GAME_INITIAL_DELAY);

        }
    }


    private void logPlayEvent(String partnerName){

        try {
            // Sends the played game's name under the "Nombre" key; logging failures are ignored.
            Bundle bundle = new Bundle();
            bundle.putString("Nombre", partnerName);
            logEvent("A_Ruleta_Jugar", bundle);
        }
        catch (Throwable t) {

        }
    }



}

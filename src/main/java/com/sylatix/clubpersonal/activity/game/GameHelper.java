/*
 * Drives the screen logic of GameActivity for a six-sector prize wheel. It builds a fallback game,
 * tints sectors, draws curved labels, loads award and logo images through Glide, and runs
 * countdown loops that poll the application-wide timer every second, reloading the game
 * configuration once that timer stops. It also shows blocking dialogs for the game terms, a
 * missing client status, empty points, a missing game, and a province/locality choice. The
 * province/locality flow shares the list and index fields below across several methods; index 0 of
 * each list holds a placeholder and -1 means nothing chosen. setGameUser, setGameConf and
 * setupFontsTimer need to run before the dialogs and timers that read those fields, and onDestroy
 * ends the timer loops.
 */
package com.sylatix.clubpersonal.activity.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.CustomSpinnerDropDownAdapter;
import com.sylatix.clubpersonal.manager.SpinnerManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.model.Game;
import com.sylatix.clubpersonal.model.GameAwardItem;
import com.sylatix.clubpersonal.model.GameConfiguration;
import com.sylatix.clubpersonal.model.LocalityOption;
import com.sylatix.clubpersonal.model.ProvinceOption;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseLocality;
import com.sylatix.clubpersonal.rest.ResponseLogin;
import com.sylatix.clubpersonal.rest.ResponseProvince;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.CurvePaintView;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls back into the owning GameActivity for its handler, alerts, navigation and configuration
 * reloads, rather than managing any lifecycle of its own.
 */
public class GameHelper {

    private static final String TAG = "GAME_HELPER";
    /**
     * Set to null by onDestroy; the timer loops and the two timer starters check it, so callbacks
     * already posted stop instead of touching a destroyed activity.
     */
    private GameActivity activity;
    /**
     * Countdown views assigned only by setupFontsTimer; the update loops write to them, so
     * setupFontsTimer must run before showGameTimer or showTwoDaysTimer.
     */
    private TextView mHourTextView;
    private TextView mMinTextView;
    private TextView mSecTextView;
    /**
     * User whose province, locality and id are read by the location and terms dialogs; it is
     * replaced by the server's copy after a successful location update.
     */
    private User gameUser;
    /**
     * Supplies the terms HTML and the two form-completion flags, so it must be set before
     * showGameTermsAlert or checkShowEmptyPointsAlert.
     */
    private GameConfiguration gameConf;

    /**
     * Text views inside the province/locality dialog, reassigned each time that dialog is built.
     */
    private TextView mProvinceText;
    private TextView mLocalityText;
    /**
     * Option lists rebuilt by fillArraysData; entry 0 is a placeholder with id "-1", so real
     * options start at index 1.
     */
    private List<EntityOption> mProvinces;
    private List<EntityOption> mLocalities;
    /**
     * Indices into mProvinces and mLocalities; -1 means nothing chosen, and choosing the
     * placeholder at index 0 in a chooser resets the value to -1.
     */
    private int mSelectedProvince = -1;
    private int mSelectedLocality = -1;
    private CustomSpinnerDropDownAdapter mProvinceAlertAdapter;
    private CustomSpinnerDropDownAdapter mLocalityAlertAdapter;


    protected Handler handler = new Handler();

    /**
     * Only stores the activity; the user and configuration arrive later through their setters.
     */
    public GameHelper(GameActivity activity) {
        this.activity = activity;
    }

    public void setGameUser(User gameUser) {
        this.gameUser = gameUser;
    }

    public void setGameConf(GameConfiguration gameConf) {
        this.gameConf = gameConf;
    }

    /**
     * Stops the application-level game timer and drops the activity reference, so a pending update
     * callback finds activity null and ends its loop instead of rescheduling.
     */
    public void onDestroy() {
        if (activity != null) {
            ((AppPersonal)activity.getApplication()).stopGameTimer();
        }
        activity = null;
    }

    /**
     * Builds a fallback game from string resources when no server game is available, with three
     * colours and six award sectors.
     */
    public Game getDefaultGame() {
        Game game = new Game();

        // Colours are stored without '#' or alpha; setSectorsColors adds them, so "03b2ee" becomes
        // "#ff03b2ee".
        game.firstColor = "03b2ee";
        game.secondColor = "80287e";
        game.thirdColor = "ff007a";

        GameAwardItem sector0 = new GameAwardItem();
        sector0.lineOne = activity.getResources().getString(R.string.game_s0_lineOne);
        sector0.lineTwo = activity.getResources().getString(R.string.game_s0_lineTwo);

        GameAwardItem sector1 = new GameAwardItem();
        sector1.lineOne = activity.getResources().getString(R.string.game_s1_lineOne);
        sector1.lineTwo = activity.getResources().getString(R.string.game_s1_lineTwo);

        GameAwardItem sector2 = new GameAwardItem();
        sector2.lineOne = activity.getResources().getString(R.string.game_s2_lineOne);
        sector2.lineTwo = activity.getResources().getString(R.string.game_s2_lineTwo);

        // The three award objects are each added twice, at positions i and i+3, so positions 0 and
        // 3 hold the same instance and a change to one shows in both.
        game.gameAwardList.add(sector0);
        game.gameAwardList.add(sector1);
        game.gameAwardList.add(sector2);
        game.gameAwardList.add(sector0);
        game.gameAwardList.add(sector1);
        game.gameAwardList.add(sector2);

        return game;
    }

    /**
     * Rebuilds the curved text labels of all six sectors, one label per sector in each layout. It
     * reads gameAwardList positions 0 to 5, so the game needs at least six awards or get() throws
     * IndexOutOfBoundsException.
     */
    public void setSectorsData(DisplayMetrics metrics, ConstraintLayout wheelFirstLayout, ConstraintLayout wheelSecondLayout, Game game) {

        // Clearing first keeps repeated calls, such as the default game followed by a loaded one,
        // from stacking labels on top of each other.
        wheelFirstLayout.removeAllViews();
        wheelSecondLayout.removeAllViews();

        CurvePaintView firstLineSector0 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(0).lineOne, 10, 10, 254, 254, -120, 60);
        CurvePaintView secondLineSector0 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(0).lineTwo, 10, 10, 234, 234, -120, 60);

        CurvePaintView firstLineSector1 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(1).lineOne, 10, 10, 254, 254, -62, 62);
        CurvePaintView secondLineSector1 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(1).lineTwo, 10, 10, 234, 234, -62, 62);

        // For sectors 2, 3 and 4 the lines are swapped: lineTwo goes to the first layout and
        // lineOne to the second, and these sectors pass different numeric arguments than sectors
        // 0, 1 and 5.
        CurvePaintView firstLineSector2 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(2).lineTwo, 4, 4, 260, 260, 62, -62);
        CurvePaintView secondLineSector2 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(2).lineOne, 4, 4, 240, 240, 62, -62);

        CurvePaintView firstLineSector3 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(3).lineTwo, 4, 4, 260, 260, 120, -62);
        CurvePaintView secondLineSector3 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(3).lineOne, 4, 4, 240, 240, 120, -62);

        CurvePaintView firstLineSector4 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(4).lineTwo, 4, 4, 260, 260, 182, -65);
        CurvePaintView secondLineSector4 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(4).lineOne, 4, 4, 240, 240, 182, -65);

        CurvePaintView firstLineSector5 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(5).lineOne, 10, 10, 254, 254, -180, 60);
        CurvePaintView secondLineSector5 = new CurvePaintView(activity.getApplicationContext(), metrics, game.gameAwardList.get(5).lineTwo, 10, 10, 234, 234, -180, 60);

        // Both layouts receive their views in sector order 0 to 5.
        wheelFirstLayout.addView(firstLineSector0);
        wheelFirstLayout.addView(firstLineSector1);
        wheelFirstLayout.addView(firstLineSector2);
        wheelFirstLayout.addView(firstLineSector3);
        wheelFirstLayout.addView(firstLineSector4);
        wheelFirstLayout.addView(firstLineSector5);

        wheelSecondLayout.addView(secondLineSector0);
        wheelSecondLayout.addView(secondLineSector1);
        wheelSecondLayout.addView(secondLineSector2);
        wheelSecondLayout.addView(secondLineSector3);
        wheelSecondLayout.addView(secondLineSector4);
        wheelSecondLayout.addView(secondLineSector5);


    }

    /**
     * Tints the six sector images and their strokes with the game's three colours, repeating the
     * cycle so sector i uses colour i mod 3. Fills get alpha ff (opaque) and strokes get alpha e6
     * (230 of 255), so firstColor "03b2ee" gives the stroke "#e603b2ee". Color.parseColor throws
     * IllegalArgumentException if a colour is not six hex digits, and both lists need at least six
     * views.
     */
    public void setSectorsColors(List<ImageView> listSectors, List<ImageView> listSectorsStroke, Game game) {
        // SRC_IN keeps each image's own alpha shape and replaces its colours with the tint.
        listSectors.get(0).setColorFilter(Color.parseColor("#ff"+game.firstColor), PorterDuff.Mode.SRC_IN);
        listSectors.get(1).setColorFilter(Color.parseColor("#ff"+game.secondColor), PorterDuff.Mode.SRC_IN);
        listSectors.get(2).setColorFilter(Color.parseColor("#ff"+game.thirdColor), PorterDuff.Mode.SRC_IN);
        listSectors.get(3).setColorFilter(Color.parseColor("#ff"+game.firstColor), PorterDuff.Mode.SRC_IN);
        listSectors.get(4).setColorFilter(Color.parseColor("#ff"+game.secondColor), PorterDuff.Mode.SRC_IN);
        listSectors.get(5).setColorFilter(Color.parseColor("#ff"+game.thirdColor), PorterDuff.Mode.SRC_IN);

        listSectorsStroke.get(0).setColorFilter(Color.parseColor("#e6"+game.firstColor), PorterDuff.Mode.SRC_IN);
        listSectorsStroke.get(1).setColorFilter(Color.parseColor("#e6"+game.secondColor), PorterDuff.Mode.SRC_IN);
        listSectorsStroke.get(2).setColorFilter(Color.parseColor("#e6"+game.thirdColor), PorterDuff.Mode.SRC_IN);
        listSectorsStroke.get(3).setColorFilter(Color.parseColor("#e6"+game.firstColor), PorterDuff.Mode.SRC_IN);
        listSectorsStroke.get(4).setColorFilter(Color.parseColor("#e6"+game.secondColor), PorterDuff.Mode.SRC_IN);
        listSectorsStroke.get(5).setColorFilter(Color.parseColor("#e6"+game.thirdColor), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Loads each award's imgUrl into the matching sector view through loadImage, so every sector
     * uses CENTER_INSIDE and falls back to the default image on failure.
     */
    public void loadSectorAwardsImages(List<ImageView> listSectors, Game game) {
        loadImage(listSectors.get(0), game.gameAwardList.get(0).imgUrl);
        loadImage(listSectors.get(1), game.gameAwardList.get(1).imgUrl);
        loadImage(listSectors.get(2), game.gameAwardList.get(2).imgUrl);
        loadImage(listSectors.get(3), game.gameAwardList.get(3).imgUrl);
        loadImage(listSectors.get(4), game.gameAwardList.get(4).imgUrl);
        loadImage(listSectors.get(5), game.gameAwardList.get(5).imgUrl);
    }

    /**
     * Applies Roboto typefaces to the timer screen and caches the hour, minute and second views in
     * fields; the countdown loops update those cached views, so this must run first.
     */
    public void setupFontsTimer() {
        ((TextView) activity.findViewById(R.id.timer_title1_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        ((TextView) activity.findViewById(R.id.timer_title2_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        ((TextView) activity.findViewById(R.id.back_title)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) activity.findViewById(R.id.hour_label)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) activity.findViewById(R.id.min_label)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) activity.findViewById(R.id.sec_label)).setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mHourTextView = (TextView) activity.findViewById(R.id.hour_txt);
        mMinTextView = (TextView) activity.findViewById(R.id.min_txt);
        mSecTextView = (TextView) activity.findViewById(R.id.sec_txt);

        mHourTextView.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mMinTextView.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mSecTextView.setTypeface(FontsHelper.getInstance().robotoBoldFont);
    }

    /**
     * Uses CENTER_INSIDE as the scale type.
     */
    public void loadImage(final ImageView imageView, String urlString){
        loadImage(imageView, urlString, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Loads urlString into imageView with the default image as both placeholder and error
     * drawable, and applies scale when the load ends either way. Using the application context
     * ties the request to the application rather than to the activity's lifecycle.
     */
    public void loadImage(final ImageView imageView, String urlString, final ImageView.ScaleType scale){
        Glide.with(activity.getApplicationContext())
                .load(urlString)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "ERROR LOADING IMAGE: " + e.getMessage());
                        imageView.setScaleType(scale);
                        // Returning false lets Glide still place the error drawable into the view;
                        // the listener only logs and sets the scale.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(scale);
                        // Returning false lets Glide set the loaded drawable itself.
                        return false;
                    }
                })
                .apply(RequestOptions
                        .placeholderOf(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img))
                .into(imageView);
    }

    /**
     * Loads a partner logo cropped to a circle, shows the default image only on error, and shows
     * no placeholder while loading; the listener only logs failures.
     */
    public void loadPartnerLogoIamge(final ImageView imageView, String urlString){
        Glide.with(activity.getApplicationContext())
                .load(urlString)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "ERROR LOADING PARTNER LOGO IMAGE: " + e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions
                        .circleCropTransform()
                        .error(R.drawable.ic_default_img))
                .into(imageView);
    }

    /**
     * Applies the same circular crop as loadPartnerLogoIamge to a local Drawable, with no error
     * drawable configured.
     */
    public void loadDefaultPartnerLogoIamge(final ImageView imageView, Drawable defaultImage){
        Glide.with(activity.getApplicationContext())
                .load(defaultImage)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "ERROR LOADING PARTNER LOGO IMAGE: " + e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions
                        .circleCropTransform())
                .into(imageView);
    }

    /**
     * Loads a banner with no placeholder or error drawable; CENTER_INSIDE is set only after a
     * successful load, so a failed load keeps the view's current scale type.
     */
    public void loadBannerAddImage(final ImageView imageView, String urlString){
        Glide.with(activity.getApplicationContext())
                .load(urlString)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "ERROR LOADING IMAGE: " + e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        return false;
                    }
                })
                .into(imageView);
    }

    //Show if is game timer
    public void showGameTimer(final ConstraintLayout noGameBox, final ConstraintLayout gameBox) {
        // Both boxes are shown before the loop starts; the first poll runs 100 ms later on the
        // activity's handler, and the loop hides noGameBox when the timer ends.
        noGameBox.setVisibility(View.VISIBLE);
        gameBox.setVisibility(View.VISIBLE);
        if (activity != null) {
            activity.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateGameNextData(noGameBox);
                }
            }, 100);
        }
    }

    /**
     * Polls AppPersonal once per second while the game timer runs, showing the remaining hours,
     * minutes and seconds. Each run reposts itself, so the loop continues until the timer stops or
     * onDestroy clears activity. Once the timer is no longer running, it hides noGameBox and asks
     * the activity to reload the game configuration.
     */
    private void updateGameNextData(final ConstraintLayout noGameBox) {
        if (activity != null) {
            if (((AppPersonal)activity.getApplication()).isTimerRunnging()) {
                // %1d has a minimum width of 1 and no zero padding, so 5 minutes shows "5", not
                // "05".
                mHourTextView.setText(String.format("%1d", ((AppPersonal) activity.getApplication()).getHoursToPlay()));
                mMinTextView.setText(String.format("%1d", ((AppPersonal) activity.getApplication()).getMinToPllay()));
                mSecTextView.setText(String.format("%1d", ((AppPersonal) activity.getApplication()).getSecToPlay()));
                // Reposting keeps the loop alive; without it the display would freeze after one
                // update.
                activity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateGameNextData(noGameBox);
                    }
                }, 1000);
            }else{
                noGameBox.setVisibility(View.GONE);
                activity.loadGameConfiguration();
            }
        }
    }

    //Show next days timer
    public void showTwoDaysTimer(final ConstraintLayout noGameBox, final ConstraintLayout gameBox) {
        // Starts the same way as showGameTimer, but the loop follows the two-day timer.
        noGameBox.setVisibility(View.VISIBLE);
        gameBox.setVisibility(View.VISIBLE);
        if (activity != null) {
            activity.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTwoDaysData(noGameBox);
                }
            }, 100);
        }
    }

    /**
     * Uses the same polling loop as updateGameNextData, keyed on isTwoDayTimerRunnging while
     * reading the same hour, minute and second getters.
     */
    private void updateTwoDaysData(final ConstraintLayout noGameBox) {
        if (activity != null) {
            if (((AppPersonal)activity.getApplication()).isTwoDayTimerRunnging()) {
                mHourTextView.setText(String.format("%1d", ((AppPersonal) activity.getApplication()).getHoursToPlay()));
                mMinTextView.setText(String.format("%1d", ((AppPersonal) activity.getApplication()).getMinToPllay()));
                mSecTextView.setText(String.format("%1d", ((AppPersonal) activity.getApplication()).getSecToPlay()));
                activity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateTwoDaysData(noGameBox);
                    }
                }, 1000);
            }else{
                noGameBox.setVisibility(View.GONE);
                activity.loadGameConfiguration();
            }
        }
    }

    //Show alert for client invitation
    public void showNoClientAlert(final ConstraintLayout warningBox, final RelativeLayout contentBox) {
        // Hides the game content behind the warning box, then offers a choice between going back
        // and going to login.
        warningBox.setVisibility(View.VISIBLE);
        contentBox.setVisibility(View.GONE);
        activity.showWarnAlert(R.string.game_client_invitation,
                R.string.option_back_home, new AlertCallback() {
            @Override
            public void onCallBack() {
                activity.onBackPressed();
            }
        }, R.string.game_enter, new AlertCallback() {
            @Override
            public void onCallBack() {
                activity.toLogin();
            }
        });
    }

    /**
     * Fills mProvinces after the placeholder. It asks the server only when the stored list exists
     * and is empty; otherwise it appends the stored list. Both paths end in fillFields, which
     * preselects the user's saved province, and an empty server result leaves only the
     * placeholder.
     */
    private void fillProvinces(final View acceptButton) {
        if (Storage.getInstance().getProvinces() != null && Storage.getInstance().getProvinces().isEmpty()) {
            // Asks SpinnerManager to cancel any request under the REQ_PROVINCES tag before issuing
            // a new one.
            SpinnerManager.getInstance().cancelRequest("REQ_PROVINCES");
            SpinnerManager.getInstance().getProvinces(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        ResponseProvince response = (ResponseProvince) baseResponse;

                        List<EntityOption> provinces = response.provinces;
                        if (provinces.size() > 0) {
                            mProvinces.addAll(provinces);
                            Storage.getInstance().setProvinces(provinces);
                        }

                        fillFields(acceptButton);
                    } catch (Throwable ignored) {
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        Log.e(TAG, "Error loading provinces");

                        // fillFields still runs on error, with only the placeholder in mProvinces.
                        fillFields(acceptButton);
                    } catch (Throwable ignored) {
                    }
                }
            });
        } else {
            mProvinces.addAll(Storage.getInstance().getProvinces());
            fillFields(acceptButton);
        }
    }

    /**
     * When both the saved province and mProvinces are non-empty, preselects the province using the
     * index SpinnerManager reports on the matched option. It then loads that province's localities
     * in init mode to preselect the saved locality. Any exception is swallowed and leaves the
     * selection unchanged.
     */
    private void fillFields(final View acceptButton) {
        try {
            if (!gameUser.province.isEmpty() && !mProvinces.isEmpty()) {
                ProvinceOption option = (ProvinceOption) SpinnerManager.getInstance().getProvince(gameUser.province, mProvinces);
                if (option != null) {
                    mSelectedProvince = option.index;
                    mProvinceText.setText(option.name);
                    fillLocaltiesForProvince(acceptButton, true);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fetches localities for the selected province. A non-empty result replaces mLocalities with a
     * new list headed by the placeholder. With init true it quietly preselects the user's saved
     * locality; with init false it opens the locality chooser. An empty result or an error leaves
     * mLocalities as it was and shows nothing.
     */
    private void fillLocaltiesForProvince(final View acceptButton, final boolean init) {
        try {
            // mSelectedProvince must be a valid index here; fillFields sets it just before
            // calling, and the locality box only calls when it is not -1.
            ProvinceOption option = (ProvinceOption) mProvinces.get(mSelectedProvince);
            SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
            SpinnerManager.getInstance().getLocalities(option.id, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {
                    try {
                        ResponseLocality response = (ResponseLocality) baseResponse;

                        List<EntityOption> localities = response.localities;
                        if (localities.size() > 0) {
                            // A fresh list is built instead of appending, so localities from two
                            // provinces are never mixed.
                            mLocalities = new ArrayList<>();
                            LocalityOption noLocality = new LocalityOption("-1", activity.getResources().getString(R.string.reg_locality));
                            mLocalities.add(noLocality);
                            mLocalities.addAll(localities);

                            if (init) {
                                if (!gameUser.locality.isEmpty() && !mLocalities.isEmpty()) {
                                    LocalityOption option = (LocalityOption) SpinnerManager.getInstance().getLocality(gameUser.locality, mLocalities);
                                    if (option != null) {
                                        // Accept stays disabled here; only a pick in
                                        // showLocalityAlert enables it.
                                        mSelectedLocality = option.index;
                                        mLocalityText.setText(option.name);
                                    }
                                }
                            } else {
                                showLocalityAlert(acceptButton);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        Log.e(TAG, "Error loading initial localities");
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    //Show game terms alert
    public void showGameTermsAlert(DisplayMetrics metrics, final ConstraintLayout termsBox, final ConstraintLayout contentBox) {
        // Shows a non-cancellable dialog with the game terms rendered in a WebView; the content
        // box stays hidden behind termsBox.
        termsBox.setVisibility(View.VISIBLE);
        contentBox.setVisibility(View.GONE);

        final View alertLayout = LayoutInflater.from(activity).inflate(R.layout.alert_game_terms, null);
        final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
        alert.setView(alertLayout);
        // Not cancelable, so the back key and taps outside do not close it; only the two buttons
        // do.
        alert.setCancelable(false);
        final android.app.AlertDialog dialog = alert.create();

        final ProgressBar progressView = alertLayout.findViewById(R.id.progress_view);

        TextView mTitleText = alertLayout.findViewById(R.id.title_txt);
        mTitleText.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        TextView mAcceptButton = alertLayout.findViewById(R.id.button_accept_txt);
        mAcceptButton.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        TextView mCancelButton = alertLayout.findViewById(R.id.button_cancel_txt);
        mCancelButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        WebView webView = alertLayout.findViewById(R.id.web_view);

        // Requires gameConf to be set, because its terms field is loaded as HTML.
        setupTermsWebView(metrics, gameConf.terms, webView, progressView);

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (gameUser != null && gameConf != null) {
                    // Acceptance is stored per user id, then the activity re-runs its
                    // configuration check with false.
                    Storage.getInstance().setHasAcceptGameTerms(gameUser.id, true);
                    activity.checkGameConfiguration(false);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                activity.onBackPressed();
            }
        });

        dialog.show();
    }

    /**
     * Configures the WebView to render the terms HTML string directly. Initial scale is 120
     * percent, or 165 when the screen is wider than 480 pixels: a 1080-pixel-wide screen gets 165,
     * while a 480-pixel one stays at 120. The progress bar is hidden when the page finishes
     * loading.
     */
    private void setupTermsWebView(DisplayMetrics metrics, String terms, final WebView webView, final ProgressBar progressView) {
        int scale = 120;
        if (metrics.widthPixels > 480) {
            scale = 165;
        }

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG,"onPageFinished....");
                progressView.setVisibility(View.GONE);
            }
        });

        WebSettings settings = webView.getSettings();
        // Neither the HTTP cache nor the app cache is used, so nothing from earlier loads is
        // reused.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);

        webView.setInitialScale(scale);
        String mime = "text/html";
        String encoding = "UTF-8";
        // The terms string is loaded as a document with no base URL.
        webView.loadDataWithBaseURL(null, terms, mime, encoding, null);
    }

    //show alert for province and locality
    public void showCustomProvinceLocalityAlert(final boolean from, final ConstraintLayout warningBox, final ConstraintLayout contentBox) {
        // Builds the non-cancellable province/locality dialog and wires its interactions. The
        // accept button starts disabled and is enabled only after a locality is picked from the
        // chooser. Opening the province chooser, long-pressing either box, or tapping the locality
        // box disables it again. Accept writes the chosen ids into gameUser and sends them to the
        // server.
        warningBox.setVisibility(View.VISIBLE);
        contentBox.setVisibility(View.GONE);

        final View alertLayout = LayoutInflater.from(activity).inflate(R.layout.alert_province_locality, null);
        final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
        alert.setView(alertLayout);
        alert.setCancelable(false);
        final android.app.AlertDialog dialog = alert.create();

        TextView mText1 = alertLayout.findViewById(R.id.title1_txt);
        mText1.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        TextView mText2 = alertLayout.findViewById(R.id.title2_txt);
        mText2.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        // province_txt and locality_txt are each looked up twice, so mTextProvince and
        // mProvinceText are the same view, as are mTextLocality and mLocalityText.
        TextView mTextProvince = alertLayout.findViewById(R.id.province_txt);
        mTextProvince.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        TextView mTextLocality = alertLayout.findViewById(R.id.locality_txt);
        mTextLocality.setTypeface(FontsHelper.getInstance().robotoBlackFont);

        RelativeLayout mProvinceBox = alertLayout.findViewById(R.id.province_box);
        mProvinceText = alertLayout.findViewById(R.id.province_txt);

        RelativeLayout mLocalityBox = alertLayout.findViewById(R.id.locality_box);
        mLocalityText = alertLayout.findViewById(R.id.locality_txt);

        final TextView mAcceptButton = alertLayout.findViewById(R.id.button_accept_txt);
        mAcceptButton.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        enableView(mAcceptButton, false);
        TextView mBackButton = alertLayout.findViewById(R.id.button_back_txt);
        mBackButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mProvinceBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    activity.hideSoftKeyboard(v);
                    if (!mProvinces.isEmpty()) {
                        // Changing the province invalidates the locality, so the locality is
                        // cleared and accept disabled before the chooser opens.
                        mSelectedLocality = -1;
                        mLocalityText.setText("");
                        enableView(mAcceptButton, false);
                        showProvinceAlert();
                    }
                } catch (Throwable ignored) {
                }
            }
        });
        mProvinceBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    activity.hideSoftKeyboard(v);
                    // A long press clears only the province; the locality text and index keep
                    // their values.
                    mSelectedProvince = -1;
                    mProvinceText.setText("");
                    enableView(mAcceptButton, false);
                } catch (Throwable ignored) {
                }
                return true;
            }
        });

        mLocalityBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    activity.hideSoftKeyboard(v);
                    // Localities are fetched on every tap, and the chooser opens from the fetch
                    // callback only when the result is non-empty.
                    if (mSelectedProvince != -1) {
                        fillLocaltiesForProvince(mAcceptButton, false);
                        enableView(mAcceptButton, false);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
        mLocalityBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    activity.hideSoftKeyboard(v);
                    mSelectedLocality = -1;
                    mLocalityText.setText("");
                    enableView(mAcceptButton, false);
                } catch (Throwable ignored) {
                }
                return true;
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                activity.onBackPressed();
            }
        });

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
                // Accept is enabled only after a non-placeholder locality is picked, which in turn
                // needs a selected province, so both indices point into the lists here.
                gameUser.province = ((ProvinceOption) mProvinces.get(mSelectedProvince)).id;
                gameUser.locality = ((LocalityOption) mLocalities.get(mSelectedLocality)).id;

                UserManager.getInstance().updateUserLocation(gameUser, new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse baseResponse) {
                        try {
                            ResponseLogin response = (ResponseLogin) baseResponse;
                            // The server's returned user replaces gameUser before the
                            // configuration reloads.
                            gameUser = response.user;

                            activity.loadGameConfiguration();
                        } catch (Throwable ignored) {
                        }
                    }

                    @Override
                    public void onErrorRequest(BaseResponse errorResponse) {
                        try {
                            // The dialog is already dismissed, so the error is shown against the
                            // warning box.
                            activity.showError(warningBox, errorResponse);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        });

        // Resets both lists and starts loading provinces before the dialog appears; results arrive
        // asynchronously and fill the text views in place.
        fillArraysData(mAcceptButton);

        dialog.show();
    }

    /**
     * Disabled buttons are dimmed to 30% opacity and also made unclickable.
     */
    private void enableView(View button, boolean enable) {
        if (enable) {
            button.setAlpha(1);
            button.setEnabled(true);
        } else {
            button.setAlpha((float) 0.3);
            button.setEnabled(false);
        }
    }

    /**
     * Starts each dialog with fresh lists holding only the placeholder, id "-1", at index 0; the
     * choosers rely on that position to mean "none".
     */
    private void fillArraysData(final View acceptButton) {
        mProvinces = new ArrayList<>();
        ProvinceOption noProvince = new ProvinceOption("-1", activity.getResources().getString(R.string.reg_province));
        mProvinces.add(noProvince);
        mLocalities = new ArrayList<>();
        LocalityOption noLocality = new LocalityOption("-1", activity.getResources().getString(R.string.reg_locality));
        mLocalities.add(noLocality);

        fillProvinces(acceptButton);
    }

    /**
     * Lists every province title, the placeholder included, in a chooser whose adapter receives
     * the current index. Picking index 0 clears the province, and any other pick shows its name. A
     * province pick neither enables accept nor fetches localities; that waits for a tap on the
     * locality box.
     */
    private void showProvinceAlert() {
        try {
            final List<String> provinceTitles = new ArrayList<>();
            for (EntityOption option : mProvinces) {
                ProvinceOption pOption = (ProvinceOption) option;
                provinceTitles.add(pOption.optionName());
            }

            mProvinceAlertAdapter = new CustomSpinnerDropDownAdapter(provinceTitles, mSelectedProvince);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setAdapter(mProvinceAlertAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int witch) {
                    mSelectedProvince = witch;

                    if (witch == 0) {
                        mSelectedProvince = -1;
                        mProvinceText.setText("");
                    } else {
                        mProvinceText.setText(((ProvinceOption) mProvinces.get(witch)).optionName());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProvinceAlertAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            builder.create().show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Works like the province chooser, except that a non-placeholder pick also enables accept
     * inside the posted runnable, which is the only path that enables it.
     */
    private void showLocalityAlert(final View acceptButton) {
        try {
            final List<String> localityTitles = new ArrayList<>();
            for (EntityOption option : mLocalities) {
                LocalityOption lOption = (LocalityOption) option;
                localityTitles.add(lOption.optionName());
            }

            mLocalityAlertAdapter = new CustomSpinnerDropDownAdapter(localityTitles, mSelectedLocality);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setAdapter(mLocalityAlertAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int witch) {
                    mSelectedLocality = witch;

                    if (witch == 0) {
                        mSelectedLocality = -1;
                        mLocalityText.setText("");
                    } else {
                        mLocalityText.setText(((LocalityOption) mLocalities.get(witch)).optionName());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLocalityAlertAdapter.notifyDataSetChanged();
                                enableView(acceptButton, true);
                            }
                        });
                    }
                }
            });
            builder.create().show();
        } catch (Throwable ignored) {
        }
    }

    //Complete user data
    public void checkShowEmptyPointsAlert(final ConstraintLayout warningBox, final ConstraintLayout contentBox) {
        // An incomplete form sends the user to fill it in; only when both forms are complete is
        // the "next week" message shown.
        final boolean toForm1 = !gameConf.isCompleteFormOne;
        final boolean toFomr2 = !gameConf.isCompleteFormTwo;

        if (toForm1 || toFomr2) {
            showEmptyPointsAlertForMissingUserData(toForm1, toFomr2, warningBox, contentBox);
        } else {
            showEmptyPointsAlertForCompleteUserData(warningBox, contentBox);
        }
    }

    private void showEmptyPointsAlertForMissingUserData(final boolean toForm1, final boolean toFomr2,
                                                                                        final ConstraintLayout warningBox, final ConstraintLayout contentBox) {
        warningBox.setVisibility(View.VISIBLE);
        contentBox.setVisibility(View.GONE);
        activity.showWarnAlert(R.string.game_no_points_title,
                R.string.game_no_points_mssg,
                R.string.option_back_home, new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        activity.onBackPressed();
                    }
                }, R.string.option_continue, new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        // Form one takes precedence: when both flags are false, the user goes to
                        // the basic data form first.
                        if (toForm1) {
                            activity.toEditUserBasicDataForGame();
                        } else if (toFomr2) {
                            activity.toEditUserComplementaryDataForGame();
                        }
                    }
                });
    }

    /**
     * Used when the user's data is complete but there are no points; its single action goes back.
     */
    private void showEmptyPointsAlertForCompleteUserData(ConstraintLayout warningBox, ConstraintLayout contentBox) {
        warningBox.setVisibility(View.VISIBLE);
        contentBox.setVisibility(View.GONE);
        activity.showSimpleWarnAlert(R.string.game_no_points_title, R.string.game_next_week,
                R.string.option_back, new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        activity.onBackPressed();
                    }
                });
    }

    //Game not created yet
    public void showEmptyGameAlert(ConstraintLayout warningBox, ConstraintLayout contentBox) {
        // Shown when no game exists yet; like the complete-data case, it only offers going back.
        warningBox.setVisibility(View.VISIBLE);
        contentBox.setVisibility(View.GONE);
        activity.showSimpleWarnAlert(R.string.game_no_game_title, R.string.game_next_week,
                R.string.option_back, new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        activity.onBackPressed();
                    }
                });
    }
}

/*
 * Activity that collects a user's complementary profile answers: civil status, children, pet,
 * social networks, and the internet provider, TV service and credit card chosen from server lists.
 * onCreate binds the views and starts a chain that loads the three option lists one after another
 * and ends in fillForm, which copies the launching User into the controls. Every answer lives in a
 * field until onAttemptSave copies it into mUser and sends it through UserManager.updateMoreUser.
 * Validation marks unanswered fields and moves focus to the first one, and every exit goes through
 * setResult and finish.
 */
package com.sylatix.clubpersonal.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.login.ModalCompleteFormDataActivity;
import com.sylatix.clubpersonal.activity.login.ModalMissingFormDataActivity;
import com.sylatix.clubpersonal.adapter.CustomSpinnerDropDownAdapter;
import com.sylatix.clubpersonal.manager.SpinnerManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.Option;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseLogin;
import com.sylatix.clubpersonal.rest.ResponseOption;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps reach the onClick override, which first calls BaseActivity's handler. Long presses come
 * through OnLongClickListener and clear an answer. The TextWatcher callbacks set the pet answer
 * from typed text.
 */
public class UserComplementaryDataActivity extends BaseActivity
        implements View.OnLongClickListener, TextWatcher {

    /**
     * Log tag used by every Log.e call in this activity.
     */
    private static final String TAG = "USR_COMPLEMENT_ACT";

    private RelativeLayout mLaterButton;
    private RelativeLayout mSaveButton;
    private TextView mTitleA;
    private TextView mTitleB;
    private ProgressBar mProgressView;
    /**
     * Each group acts like a radio group: a click checks one box and unchecks the others, and
     * updateSelectButton keeps the matching label's colour in step.
     */
    private CheckBox mStatusSingleButton, mStatusMariedButton, mStatusCoupleButton,
            mChildrenYesButton, mChildrenNoButton, mPetYesButton, mPetNoButton;
    /**
     * Labels paired with the checkboxes above. Black means selected and dark grey means not
     * selected.
     */
    private TextView mStatusSingleLabel, mStatusMarriedLabel, mStatusCoupleLabel,
            mYesChildrenLabel, mNoChildrenLabel, mYesPetLabel, mNoPetLabel;
    /**
     * Toggle buttons for the four social networks. They have no long-click listener, because a
     * second tap already switches them off.
     */
    private RelativeLayout mInstagramButton, mSnapchatButton, mTwitterButton, mFbkButton;
    private TextView mInstagramLabel, mFbkLabel, mTwitterLabel, mSnaptchatLabel;
    /**
     * Tapping a box opens a single-choice dialog over the matching option list, and a long press
     * clears the choice.
     */
    private RelativeLayout mInternetBox, mTvBox, mCreditCardBox;
    private TextView mInternetText, mTvText, mCreditCardText;
    private TextView mRegError;
    /**
     * These EditTexts are never read for content. The validation methods only use them as targets
     * for requestChildFocus, so the scroll view brings the unanswered question into sight.
     */
    private EditText mCivilStatusAuxEditText, mChildrenAuxEditText, mInternetAuxEditText,
            mTvAuxEditText, mCreditCardAuxEditText;
    private ImageView mInstagramImg, mFbkImg, mTwitterImg, mSnaptchatImg;
    /**
     * Index 0 always holds the placeholder added by fillArraysData, with code -1. Server options
     * follow it, so a position in the choice dialog equals an index in this list.
     */
    private List<Option> mInternetServiceList;
    private List<Option> mCreditCardList;
    private List<Option> mTvServiceList;
    /**
     * Holds -1 when nothing is chosen, or else an index into mInternetServiceList. The dialog
     * turns a choice of 0 (the placeholder) back into -1.
     */
    private int mSelectedInternetService = -1;
    private int mSelectedTvService = -1;
    private int mSelectedCreditCard = -1;
    private CustomSpinnerDropDownAdapter mInternetServiceAlertAdapter, mTvServiceAlertAdapter,
            mCreditCardAlertAdapter;
    /**
     * Read from the USER_DATA extra and replaced by the user the server returns after a successful
     * save.
     */
    private User mUser;
    /**
     * Holds "SOLTERO", "CASADO" or "EN PAREJA". Both null and the empty string left by a long
     * press count as unanswered.
     */
    private String mSelectedCivilStatus;
    /**
     * A boxed Boolean, so null can mean "not answered". That null is what isCompleteHaveKids and
     * isCompleteHavePets test for.
     */
    private Boolean haveKids, havePet;
    private boolean haveInstagram = false;
    private boolean haveFbk = false;
    private boolean haveTwitter = false;
    private boolean haveSnapchat = false;
    /**
     * Chooses between RESULT_CANCELED and RESULT_OK in toBack. It is set by the warning dialog's
     * continue button and by onLater.
     */
    private boolean canceled = false;
    /**
     * Lets only the first incomplete field of a validation pass take focus. showMissingFields
     * resets it before each full pass.
     */
    private boolean hasSetFocus = false;
    /**
     * Set from the launching extras or from the answer of the missing-data modal.
     * While true, each cleared answer is re-validated at once.
     */
    private boolean hasToShowUncompleteFields = false;
    /**
     * Button captions received in the extras and passed on unchanged to the missing-data and
     * complete-data modals.
     */
    private String backButtonCompletedFormTxt, backButtonUnCompletedFormTxt;
    private boolean hasToHideToolBar;

    /**
     * The order matters: views are bound before fillArraysData, because its load chain ends in
     * fillForm, which writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_compl_data);

        ctx = this;

        try {
            // When checkPermissionChanges returns false, no header or views are set up and
            // recreateApplication is called instead.
            if (checkPermissionChanges()) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                setupHeader(toolbar, R.string.user_complement_data);
                setupMenu();
                setupAdditionalsHeader(toolbar);

                Bundle bundle = getIntent().getExtras();
                // Without extras, or without a USER_DATA user, the layout is shown but no
                // listeners are attached and no option lists are loaded.
                if (bundle != null) {
                    hasToHideToolBar = bundle.getBoolean("HAS_TO_HIDE_TOOLBAR", false);
                    if (hasToHideToolBar) {
                        getSupportActionBar().hide();
                    }
                    mUser = (User) bundle.getSerializable("USER_DATA");
                    hasToShowUncompleteFields =
                            bundle.getBoolean("HAS_TO_SHOW_UNCOMPLETE_FIELDS", false);
                    backButtonCompletedFormTxt = bundle.getString("BUTTON_TXT_COMPLETED_FORM");
                    backButtonUnCompletedFormTxt = bundle.getString("BUTTON_TXT_UNCOMPLETED_FORM");

                    if (mUser != null) {
                        Log.e(TAG, "USER NAME: " + mUser.firstName + " ----------------------------");

                        logEvent("A_Visita_Formulario_2");

                        mProgressView = findViewById(R.id.progress_view);

                        mLaterButton = findViewById(R.id.button_later);
                        mLaterButton.setOnClickListener(this);

                        mSaveButton = findViewById(R.id.button_save);
                        mSaveButton.setOnClickListener(this);

                        // Every choice checkbox gets both listeners: a click selects that answer
                        // and a long press clears it if it is the current one.
                        mStatusSingleButton = findViewById(R.id.chk_single);
                        mStatusSingleButton.setOnClickListener(this);
                        mStatusSingleButton.setOnLongClickListener(this);
                        mStatusSingleLabel = findViewById(R.id.status_single_label);

                        mStatusMariedButton = findViewById(R.id.chk_married);
                        mStatusMariedButton.setOnClickListener(this);
                        mStatusMariedButton.setOnLongClickListener(this);
                        mStatusMarriedLabel = findViewById(R.id.status_married_label);

                        mStatusCoupleButton = findViewById(R.id.chk_couple);
                        mStatusCoupleButton.setOnClickListener(this);
                        mStatusCoupleButton.setOnLongClickListener(this);
                        mStatusCoupleLabel = findViewById(R.id.status_coup_label);

                        mChildrenYesButton = findViewById(R.id.reg_children_yes_button);
                        mChildrenYesButton.setOnClickListener(this);
                        mChildrenYesButton.setOnLongClickListener(this);
                        mYesChildrenLabel = findViewById(R.id.reg_children_yes_label);

                        mChildrenNoButton = findViewById(R.id.reg_children_no_button);
                        mChildrenNoButton.setOnClickListener(this);
                        mChildrenNoButton.setOnLongClickListener(this);
                        mNoChildrenLabel = findViewById(R.id.reg_children_no_label);

                        mPetYesButton = findViewById(R.id.reg_pet_yes_button);
                        mPetYesButton.setOnClickListener(this);
                        mPetYesButton.setOnLongClickListener(this);
                        mYesPetLabel = findViewById(R.id.reg_pet_yes_label);

                        mPetNoButton = findViewById(R.id.reg_pet_no_button);
                        mPetNoButton.setOnClickListener(this);
                        mPetNoButton.setOnLongClickListener(this);
                        mNoPetLabel = findViewById(R.id.reg_pet_no_label);

                        // The network buttons are RelativeLayouts, not checkboxes. Their on and
                        // off state is drawn by updateNetworkButton.
                        mInstagramButton = findViewById(R.id.insta_button);
                        mInstagramButton.setOnClickListener(this);
                        mInstagramLabel = findViewById(R.id.insta_label);

                        mFbkButton = findViewById(R.id.fbk_button);
                        mFbkButton.setOnClickListener(this);
                        mFbkLabel = findViewById(R.id.fbk_label);

                        mTwitterButton = findViewById(R.id.twitter_button);
                        mTwitterButton.setOnClickListener(this);
                        mTwitterLabel = findViewById(R.id.twitter_label);

                        mSnapchatButton = findViewById(R.id.snapchat_button);
                        mSnapchatButton.setOnClickListener(this);
                        mSnaptchatLabel = findViewById(R.id.snapchat_label);

                        mInternetBox = findViewById(R.id.internet_box);
                        mInternetBox.setOnClickListener(this);
                        mInternetBox.setOnLongClickListener(this);
                        mInternetText = findViewById(R.id.internet_txt);

                        mTvBox = findViewById(R.id.tv_box);
                        mTvBox.setOnClickListener(this);
                        mTvBox.setOnLongClickListener(this);
                        mTvText = findViewById(R.id.tv_txt);

                        mCreditCardBox = findViewById(R.id.credit_card_box);
                        mCreditCardBox.setOnClickListener(this);
                        mCreditCardBox.setOnLongClickListener(this);
                        mCreditCardText = findViewById(R.id.credit_card_txt);

                        mRegError = findViewById(R.id.reg_error);
                        mTitleA = findViewById(R.id.title_label_a);
                        mTitleB = findViewById(R.id.title_label_b);
                        mCivilStatusAuxEditText = findViewById(R.id.civil_status_aux_txt);
                        mChildrenAuxEditText = findViewById(R.id.children_aux_txt);
                        mInternetAuxEditText = findViewById(R.id.internet_aux_txt);
                        mTvAuxEditText = findViewById(R.id.tv_aux_txt);
                        mCreditCardAuxEditText = findViewById(R.id.credit_card_aux_txt);

                        // fillArraysData starts the asynchronous list loading. setupFonts runs
                        // right away and uses mUser to decide whether the title is visible.
                        fillArraysData();
                        setupFonts();
                    }
                }
            }
            else{
                recreateApplication();
            }
        } catch (Throwable exc) {exc.printStackTrace();}
    }


    /**
     * The toolbar's up arrow calls onBackPressed, so it shows the same warning dialog as the
     * system back button.
     */
    private void setupAdditionalsHeader(Toolbar toolbar) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "CLICK!!");
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.reward_icon)).setVisibility(View.GONE);
    }

    /**
     * The missing-data request comes from toModalMissingForm1Data and the complete-data request
     * from toModalAllCompleteForm1Data. A result without extras just finishes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult !!!");

        try {
            // If data is null, getExtras throws inside the try, the empty catch swallows it and
            // the screen stays open.
            Bundle extras = data.getExtras();

            if (extras != null) {
                if (requestCode == ConstantsUtil.ACTIVITY_FORM1_MISSING_DATA_REQUEST) {
                    // When the modal asks to show missing data, the flag also switches on live
                    // validation for later clears. Otherwise the screen returns RESULT_OK, or
                    // RESULT_CANCELED if canceled was set earlier.
                    hasToShowUncompleteFields = extras.getBoolean("HAS_TO_SHOW_MISSING_DATA", false);

                    if (hasToShowUncompleteFields) {
                        showMissingFields();
                    }else{
                        toBack();
                    }
                }
                else if (requestCode == ConstantsUtil.ACTIVITY_FORM1_COMPLETE_DATA_REQUEST) {
                    // HAS_TO_PLAY is checked before TO_HOME, so if both are true the result
                    // carries HAS_TO_PLAY only.
                    boolean hasToPlay = extras.getBoolean("HAS_TO_PLAY", false);

                    if (hasToPlay) {
                        toBackForPlay();
                    }else{
                        boolean toHome = extras.getBoolean("TO_HOME", false);
                        if(toHome) {
                            toBackForHome();
                        }else{
                            toBack();
                        }
                    }
                }
            }else{
                toBack();
            }
        }catch(Throwable exc) {}
    }


    /**
     * The continue option marks the screen as canceled and leaves with RESULT_CANCELED. The form
     * option has an empty callback, so the user simply stays on the form.
     */
    @Override
    public void onBackPressed(){
        showWarnAlert(R.string.user_data_warn_title, R.string.user_data_warn_mssg,
                R.string.option_continue, new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        canceled = true;
                        toBack();
                    }
                }, R.string.option_form, new AlertCallback() {
                    @Override
                    public void onCallBack() {}
                }, true);
    }

    /**
     * The result Intent carries no extras, so callers can tell this exit apart only by the result
     * code. toBackForPlay and toBackForHome instead add HAS_TO_PLAY or TO_HOME.
     */
    private void toBack() {
        Intent data = new Intent();

        if (canceled) {
            // Hides the progress bar that onAttemptSave may have shown when the user cancels while
            // a save is running.
            mProgressView.setVisibility(View.GONE);
            setResult(RESULT_CANCELED, data);
        } else {
            setResult(RESULT_OK, data);
        }

        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy !!!!!!!");

        // Uses the same tag that onAttemptSave sends under, so a pending profile update is
        // cancelled along with the screen.
        UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Runs BaseActivity's click handling first, then routes by view id.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.button_save:
                onAttemptSave(false);
                break;
            // The later button still saves. It calls onAttemptSave in silent mode, which returns
            // to the caller without showing the save error.
            case R.id.button_later:
                onAttemptSave(true);
                break;
            case R.id.chk_single:
                onStatusSingleClick();
                break;
            case R.id.chk_married:
                onStatusMarriedClick();
                break;
            case R.id.chk_couple:
                onStatusCoupleClick();
                break;
            case R.id.reg_children_yes_button:
                onYesChidrenClick();
                break;
            case R.id.reg_children_no_button:
                onNoChidrenClick();
                break;
            case R.id.reg_pet_yes_button:
                onYesPetClick();
                break;
            case R.id.reg_pet_no_button:
                onNoPetClick();
                break;
            case R.id.insta_button:
                onInstagramClick();
                break;
            case R.id.fbk_button:
                onFbkClick();
                break;
            case R.id.twitter_button:
                onTwitterClick();
                break;
            case R.id.snapchat_button:
                onSnapchatClick();
                break;
            case R.id.internet_box:
                onInternetClick(v);
                break;
            case R.id.tv_box:
                onTvClick(v);
                break;
            case R.id.credit_card_box:
                onCreditCardClick(v);
                break;
        }
    }

    /**
     * Each handler clears an answer only if it is the current one. The box handlers always clear
     * their choice.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.chk_single:
                onStatusSingleLongClick();
                break;
            case R.id.chk_married:
                onStatusMarriedLongClick();
                break;
            case R.id.chk_couple:
                onStatusCoupleLongClick();
                break;
            case R.id.reg_children_yes_button:
                onYesChidrenLongClick();
                break;
            case R.id.reg_children_no_button:
                onNoChidrenLongClick();
                break;
            case R.id.reg_pet_yes_button:
                onYesPetLongClick();
                break;
            case R.id.reg_pet_no_button:
                onNoPetLongClick();
                break;
            case R.id.internet_box:
                onInternetLongClick(v);
                break;
            case R.id.tv_box:
                onTVLongClick(v);
                break;
            case R.id.credit_card_box:
                onCreditCardLongClick(v);
                break;
        }
        // Returning true consumes the long press for every view, so Android does not also fire a
        // click that would reselect the answer.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empty text sets the pet answer to No and text with visible characters sets it to Yes.
     * Whitespace-only text such as "  " has length 2 but trims to 0, so it leaves havePet
     * unchanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

        Log.e(TAG, "afterTextChanged ...");

        if (s.toString().length() == 0) {
            onPetDeSelected();
        } else if (s.toString().trim().length() > 0) {
            onPetSelected();
        }
    }

    /**
     * Leaves without saving: canceled makes toBack return RESULT_CANCELED.
     */
    private void onLater() {

        canceled = true;
        logEvent("A_BotonMasTarde_Formulario_2");

        toBack();
    }

    /**
     * silenceMode is true for the later button. It then skips the on-screen error on success-path
     * failures and leaves with TO_HOME when the request fails.
     */
    private void onAttemptSave(boolean silenceMode) {
        try {
            Log.e(TAG, "onAttemptSave .........");

            mRegError.setVisibility(View.GONE);

            // Each answer is copied as it stands, so an unanswered question sends null. Civil
            // status may also send the empty string a long press leaves behind.
            mUser.civilStatus = mSelectedCivilStatus;
            mUser.haveKids = haveKids;
            mUser.havePet = havePet;

            if (havePet != null) {
                if (havePet) {
                    mUser.pet = null;
                } else {
                    mUser.pet = null;
                }
            } else {
                mUser.pet = null;
            }

            mUser.instagram = haveInstagram;
            mUser.facebook = haveFbk;
            mUser.twitter = haveTwitter;
            mUser.snapchat = haveSnapchat;

            // A selection index maps to Option.code. For example, index 2 is the second server
            // option, because index 0 is the placeholder; -1 sends null.
            if (mSelectedInternetService != -1) {
                Option opt = mInternetServiceList.get(mSelectedInternetService);
                mUser.serviceOfInternet = opt.code;
            } else {
                mUser.serviceOfInternet = null;
            }

            if (mSelectedTvService != -1) {
                Option opt = mTvServiceList.get(mSelectedTvService);
                mUser.serviceOfTv = opt.code;
            } else {
                mUser.serviceOfTv = null;
            }

            if (mSelectedCreditCard != -1) {
                Option opt = mCreditCardList.get(mSelectedCreditCard);
                mUser.creditCard = opt.code;
            } else {
                mUser.creditCard = null;
            }

            // Any earlier update with the same tag is cancelled first, so repeated taps leave only
            // the newest request running.
            mProgressView.setVisibility(View.VISIBLE);

            UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");

            UserManager.getInstance().updateMoreUser(mUser, new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        mProgressView.setVisibility(View.GONE);

                        // The success response is expected to be a ResponseLogin. If the cast
                        // fails or the user is missing, the catch hides the progress bar and shows
                        // reg_error, or in silent mode just returns.
                        ResponseLogin loginResponse = (ResponseLogin) response;
                        mUser = loginResponse.user;

                        // Both paths end in toBack with RESULT_OK, since canceled is still false
                        // here. They differ in the analytics event logged.
                        if(silenceMode){
                            logEvent("A_BotonMasTarde_Formulario_2");
                            toBack();
                        }
                        else{
                            logEvent("A_BotonGuardar_Formulario_2");
                            checkShowDataAlert();
                        }
                    } catch (Throwable exc) {
                        mProgressView.setVisibility(View.GONE);
                        mRegError.setVisibility(View.VISIBLE);
                        if(silenceMode){
                            toBack();
                        }
                        else{
                            showError(mRegError, getResources().getString(R.string.reg_error));
                        }
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        mProgressView.setVisibility(View.GONE);

                        // A failed silent save leaves with TO_HOME, while a failed explicit save
                        // stays on screen and shows the server's message in mRegError.
                        if(silenceMode){
                            toBackForHome();
                        }
                        else{
                            mRegError.setVisibility(View.VISIBLE);
                            showError(mRegError, response);
                        }
                    } catch (Throwable exc) {exc.printStackTrace();}
                }
            });
        } catch (Throwable exc) {exc.printStackTrace();}
    }

    /**
     * Both the normal path and the catch call toBack, so a successful explicit save always closes
     * the screen with RESULT_OK.
     */
    private void checkShowDataAlert() {
        try {
            toBack();
        } catch (Throwable e) {
            toBack();
        }
    }

    /**
     * Stores the status code sent to the server and checks only the Single box, keeping the three
     * boxes exclusive.
     */
    private void onStatusSingleClick() {
        try {
            mSelectedCivilStatus = "SOLTERO";
            updateSelectButton(true, mStatusSingleButton, mStatusSingleLabel);
            updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
            updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
        } catch (Throwable exc) {}
    }

    /**
     * Clears only when Single is the current status. It stores "" rather than null, which
     * isCompleteCivilStatus also treats as unanswered, and re-validates if live validation is on.
     */
    private void onStatusSingleLongClick() {
        try {
            if (mSelectedCivilStatus != null && mSelectedCivilStatus.equals("SOLTERO")) {
                mSelectedCivilStatus = "";
                updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                showIsCompleteCivilStatus(mCivilStatusAuxEditText);
            }
        } catch (Throwable exc) {}
    }

    /**
     * Same pattern as Single: stores "CASADO" and leaves only the Married box checked.
     */
    private void onStatusMarriedClick() {
        try {
            mSelectedCivilStatus = "CASADO";
            updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
            updateSelectButton(true, mStatusMariedButton, mStatusMarriedLabel);
            updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
        } catch (Throwable exc) {}
    }

    /**
     * Clears Married only when it is the current status, then re-validates civil status while live
     * validation is on.
     */
    private void onStatusMarriedLongClick() {
        try {
            if (mSelectedCivilStatus != null && mSelectedCivilStatus.equals("CASADO")) {
                mSelectedCivilStatus = "";
                updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                showIsCompleteCivilStatus(mCivilStatusAuxEditText);
            }
        } catch (Throwable exc) {}
    }

    /**
     * Stores "EN PAREJA" and leaves only the Couple box checked.
     */
    private void onStatusCoupleClick() {
        try {
            mSelectedCivilStatus = "EN PAREJA";
            updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
            updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
            updateSelectButton(true, mStatusCoupleButton, mStatusCoupleLabel);
        } catch (Throwable exc) {}
    }

    /**
     * Clears Couple only when it is the current status, then re-validates civil status while live
     * validation is on.
     */
    private void onStatusCoupleLongClick() {
        try {
            if (mSelectedCivilStatus != null && mSelectedCivilStatus.equals("EN PAREJA")) {
                mSelectedCivilStatus = "";
                updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                showIsCompleteCivilStatus(mCivilStatusAuxEditText);
            }
        } catch (Throwable exc) {}
    }

    /**
     * Sets the tri-state answer to true and shows Yes as the only checked children box.
     */
    private void onYesChidrenClick() {
        try {

            haveKids = true;
            updateSelectButton(true, mChildrenYesButton, mYesChildrenLabel);
            updateSelectButton(false, mChildrenNoButton, mNoChildrenLabel);
        } catch (Throwable exc) {
        }
    }

    /**
     * Resets the answer to null only when Yes is current, so isCompleteHaveKids sees it as
     * unanswered again.
     */
    private void onYesChidrenLongClick() {
        try {
            if (haveKids != null && haveKids) {
                haveKids = null;
                updateSelectButton(false, mChildrenYesButton, mYesChildrenLabel);
                showIsCompleteHaveKids(mChildrenAuxEditText);
            }
        } catch (Throwable exc) {
        }
    }

    /**
     * Sets the answer to false and shows No as the only checked children box.
     */
    private void onNoChidrenClick() {
        try {
            haveKids = false;
            updateSelectButton(false, mChildrenYesButton, mYesChildrenLabel);
            updateSelectButton(true, mChildrenNoButton, mNoChildrenLabel);
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Clears the answer only when No is current, then re-validates through showIsCompleteHaveKids.
     */
    private void onNoChidrenLongClick() {
        try {
            if (haveKids != null && !haveKids) {
                haveKids = null;
                updateSelectButton(false, mChildrenNoButton, mNoChildrenLabel);
                showIsCompleteHaveKids(mChildrenAuxEditText);
            }
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Shares onPetSelected with afterTextChanged, so a tap and typed text set the same state.
     */
    private void onYesPetClick() {
        onPetSelected();
    }

    /**
     * Validation runs whether or not Yes was the current answer. The No handler validates only
     * after it actually clears something.
     */
    private void onYesPetLongClick() {
        try {
            if (havePet != null && havePet) {
                havePet = null;
                updateSelectButton(false, mPetYesButton, mYesPetLabel);
            }
            showIsCompleteHavePets();
        } catch (Throwable exc) {}
    }

    /**
     * Shares onPetDeSelected with afterTextChanged, for the case where the text becomes empty.
     */
    private void onNoPetClick() {
        try {
            onPetDeSelected();
        } catch (Throwable exc) {}
    }

    /**
     * Clears the pet answer only when No is current, then re-validates pets while live validation
     * is on.
     */
    private void onNoPetLongClick() {
        try {
            if (havePet != null && !havePet) {
                havePet = null;
                updateSelectButton(false, mPetNoButton, mNoPetLabel);
                showIsCompleteHavePets();
            }
        } catch (Throwable exc) {
        }
    }

    /**
     * The single place that sets havePet to true and redraws both pet boxes.
     */
    private void onPetSelected() {
        try {
            havePet = true;
            updateSelectButton(true, mPetYesButton, mYesPetLabel);
            updateSelectButton(false, mPetNoButton, mNoPetLabel);

        } catch (Throwable exc) {
        }
    }

    /**
     * The single place that sets havePet to false. Both a No tap and emptied text arrive here.
     */
    private void onPetDeSelected() {
        try {
            havePet = false;
            updateSelectButton(false, mPetYesButton, mYesPetLabel);
            updateSelectButton(true, mPetNoButton, mNoPetLabel);
        } catch (Throwable exc) {
        }
    }

    /**
     * The conditional just negates the flag, so each tap flips the Instagram state and redraws the
     * button.
     */
    private void onInstagramClick() {
        try {
            haveInstagram = !haveInstagram ? true : false;
            updateNetworkButton(haveInstagram, mInstagramButton, mInstagramLabel);
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Same toggle as the other networks, but without a try block around it.
     */
    private void onFbkClick() {
        haveFbk = !haveFbk ? true : false;
        updateNetworkButton(haveFbk, mFbkButton, mFbkLabel);
    }

    private void onTwitterClick() {
        try {
            haveTwitter = !haveTwitter ? true : false;
            updateNetworkButton(haveTwitter, mTwitterButton, mTwitterLabel);
        } catch (Throwable exc) {
        }
    }

    private void onSnapchatClick() {
        try {
            haveSnapchat = !haveSnapchat ? true : false;
            updateNetworkButton(haveSnapchat, mSnapchatButton, mSnaptchatLabel);
        } catch (Throwable exc) {
        }
    }

    /**
     * The keyboard is hidden before the dialog opens. The list always holds the placeholder, so
     * the dialog opens even when the server list failed to load and shows only that entry.
     */
    private void onInternetClick(View v) {
        try {
            hideSoftKeyboard(v);
            if (!mInternetServiceList.isEmpty()) {
                showInternetOperatorAlert();
            }
        } catch (Throwable exc) {
        }
    }

    /**
     * Resets to -1 and empties the text, so onAttemptSave sends null and isCompleteField sees an
     * empty field.
     */
    private void onInternetLongClick(View v) {
        try {
            mSelectedInternetService = -1;
            mInternetText.setText("");
            showIsCompleteField(mInternetText, mInternetAuxEditText);
        } catch (Throwable exc) {
        }
    }

    /**
     * Same flow as the internet box, for the TV service list.
     */
    private void onTvClick(View v) {
        hideSoftKeyboard(v);
        if (!mTvServiceList.isEmpty()) {
            showTvServiceAlert();
        }
    }

    /**
     * Clears the TV choice and re-validates it while live validation is on.
     */
    private void onTVLongClick(View v) {
        try {
            mSelectedTvService = -1;
            mTvText.setText("");
            showIsCompleteField(mTvText, mTvAuxEditText);
        } catch (Throwable exc) {
        }
    }

    /**
     * Opens the credit card dialog after hiding the keyboard. The list is never empty once
     * fillArraysData has run.
     */
    private void onCreditCardClick(View v) {
        try {
            hideSoftKeyboard(v);
            if (!mCreditCardList.isEmpty()) {
                showCreditCardAlert();
            }
        } catch (Throwable exc) {
        }
    }

    /**
     * Clears the card choice so it is sent as null and shows as missing under live validation.
     */
    private void onCreditCardLongClick(View v) {
        try {
            mSelectedCreditCard = -1;
            mCreditCardText.setText("");
            showIsCompleteField(mCreditCardText, mCreditCardAuxEditText);
        } catch (Throwable exc) {
        }
    }

    /**
     * Runs once, at the end of the list-loading chain, so the dropdown codes can be matched
     * against loaded options. Any exception stops the remaining steps silently.
     */
    private void fillForm() {
        try {
            mSelectedCivilStatus = mUser.civilStatus;

            // An unknown non-empty status leaves every box unchecked but stays in
            // mSelectedCivilStatus, so validation counts it as answered and it is sent back
            // unchanged.
            if (mSelectedCivilStatus != null && !mSelectedCivilStatus.isEmpty()) {

                if (mSelectedCivilStatus.equals("SOLTERO")) {
                    updateSelectButton(true, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                } else if (mSelectedCivilStatus.equals("CASADO")) {
                    updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(true, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                } else if (mSelectedCivilStatus.equals("EN PAREJA")) {
                    updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(true, mStatusCoupleButton, mStatusCoupleLabel);
                } else {
                    updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                }
            } else {
                updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
            }

            haveKids = mUser.haveKids;

            // A null answer leaves both boxes as the layout defines them.
            if (haveKids != null) {
                if (haveKids) {
                    updateSelectButton(true, mChildrenYesButton, mYesChildrenLabel);
                    updateSelectButton(false, mChildrenNoButton, mNoChildrenLabel);
                } else {
                    updateSelectButton(false, mChildrenYesButton, mYesChildrenLabel);
                    updateSelectButton(true, mChildrenNoButton, mNoChildrenLabel);
                }
            }

            havePet = mUser.havePet;
            if (havePet != null) {
                if (havePet) {
                    updateSelectButton(true, mPetYesButton, mYesPetLabel);
                    updateSelectButton(false, mPetNoButton, mNoPetLabel);
                } else {
                    updateSelectButton(false, mPetYesButton, mYesPetLabel);
                    updateSelectButton(true, mPetNoButton, mNoPetLabel);
                }
            }

            haveInstagram = mUser.instagram;
            updateNetworkButton(haveInstagram, mInstagramButton, mInstagramLabel);

            haveFbk = mUser.facebook;
            updateNetworkButton(haveFbk, mFbkButton, mFbkLabel);

            haveTwitter = mUser.twitter;
            updateNetworkButton(mUser.twitter, mTwitterButton, mTwitterLabel);

            haveSnapchat = mUser.snapchat;
            updateNetworkButton(mUser.snapchat, mSnapchatButton, mSnaptchatLabel);

            // A code of null or -1 means no choice. Otherwise getOptionDescription looks the code
            // up, and option.index becomes the selection that onAttemptSave and the dialog later
            // use as a list position. If no option matches, the selection stays -1.
            if (!(mUser.serviceOfInternet == null || mUser.serviceOfInternet == -1) && !mInternetServiceList.isEmpty()) {
                Option option = SpinnerManager.getInstance().getOptionDescription(mUser.serviceOfInternet, mInternetServiceList);

                if (option != null) {
                    mSelectedInternetService = option.index;
                    mInternetText.setText(option.description);
                }
            } else {
                mSelectedInternetService = -1;
                mInternetText.setText("");
            }

            if (!(mUser.serviceOfTv == null || mUser.serviceOfTv == -1) && !mTvServiceList.isEmpty()) {
                Option option = SpinnerManager.getInstance().getOptionDescription(mUser.serviceOfTv, mTvServiceList);

                if (option != null) {
                    mSelectedTvService = option.index;
                    mTvText.setText(option.description);
                }
            } else {
                mSelectedTvService = -1;
                mTvText.setText("");
            }

            if (!(mUser.creditCard == null || mUser.creditCard == -1) && !mCreditCardList.isEmpty()) {
                Option option = SpinnerManager.getInstance().getOptionDescription(mUser.creditCard, mCreditCardList);

                if (option != null) {
                    mSelectedCreditCard = option.index;
                    mCreditCardText.setText(option.description);
                }
            } else {
                mSelectedCreditCard = -1;
                mCreditCardText.setText("");
            }

            // Runs validation only now, after every control holds its loaded value, so answered
            // fields are not marked as missing.
            if (hasToShowUncompleteFields) {
                showMissingFields();
            }
        } catch (Throwable exc) {
        }
    }

    /**
     * Re-checks a field after it is cleared, but only once live validation has been switched on.
     */
    private void showIsCompleteField(TextView field, EditText auxEditText) {
        if (hasToShowUncompleteFields) {
            isCompleteField(field, auxEditText);
        }
    }

    /**
     * Clears hasSetFocus so the first incomplete field, in the order written, takes focus. The
     * non-short-circuit & runs all six checks, so every missing field is marked. It returns true
     * only when all six are answered.
     */
    private boolean showMissingFields() {
        hasSetFocus = false;

        return (isCompleteCivilStatus(mCivilStatusAuxEditText)
                & isCompleteHaveKids(mChildrenAuxEditText)
                & isCompleteHavePets()
                & isCompleteField(mInternetText, mInternetAuxEditText)
                & isCompleteField(mTvText, mTvAuxEditText)
                & isCompleteField(mCreditCardText, mCreditCardAuxEditText));
    }

    /**
     * Used after a civil status is cleared. It does nothing until live validation is on.
     */
    private void showIsCompleteCivilStatus(TextView auxEditText) {
        if (hasToShowUncompleteFields) {
            isCompleteCivilStatus(auxEditText);
        }
    }

    /**
     * Fails on null or "", which covers both the initial state and the empty string a long press
     * stores.
     */
    private boolean isCompleteCivilStatus(TextView auxEditText) {

        if (mSelectedCivilStatus == null || mSelectedCivilStatus.isEmpty()) {

            onErrorSelectButton(mStatusSingleButton);
            onErrorSelectButton(mStatusMariedButton);
            onErrorSelectButton(mStatusCoupleButton);

            if (!hasSetFocus) {
                hasSetFocus = true;
            }

            return false;
        }

        return true;
    }

    /**
     * Used after a children answer is cleared, gated by live validation.
     */
    private void showIsCompleteHaveKids(TextView auxEditText) {
        if (hasToShowUncompleteFields) {
            isCompleteHaveKids(auxEditText);
        }
    }

    /**
     * Fails only on null. requestChildFocus on the parent of the hidden EditText scrolls the
     * question into view.
     */
    private boolean isCompleteHaveKids(TextView auxEditText) {

        if (haveKids == null) {

            onErrorSelectButton(mChildrenYesButton);
            onErrorSelectButton(mChildrenNoButton);

            if (!hasSetFocus) {
                hasSetFocus = true;
                auxEditText.getParent().requestChildFocus(auxEditText, auxEditText);
            }

            return false;
        }

        return true;
    }

    /**
     * Used after a pet answer is cleared, gated by live validation.
     */
    private void showIsCompleteHavePets() {
        if (hasToShowUncompleteFields) {
            isCompleteHavePets();
        }
    }

    /**
     * Fails only on null. When it is the first failure of a pass, focus goes to the Yes pet
     * checkbox.
     */
    private boolean isCompleteHavePets() {
        if (havePet == null) {

            onErrorSelectButton(mPetYesButton);
            onErrorSelectButton(mPetNoButton);

            if (!hasSetFocus) {
                hasSetFocus = true;
                mPetYesButton.getParent().requestChildFocus(mPetYesButton, mPetYesButton);
            }

            return false;
        }

        return true;

    }

    /**
     * With no helper view, isCompleteField requests focus for the field itself.
     */
    private boolean isCompleteField(TextView field) {

        return isCompleteField(field, null);
    }

    /**
     * Empty text means missing. For example, after a long press sets "", the field gets the error
     * background; any text restores the normal one. The padding is set again because setting a
     * background drawable can replace the view's padding.
     */
    private boolean isCompleteField(TextView field, TextView auxEditText) {

        if (field.getText().length() == 0) {

            field.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_error_rounded));
            field.setPadding(16, 0, 0, 0);

            if (!hasSetFocus) {
                hasSetFocus = true;
                if (auxEditText != null) {
                    auxEditText.getParent().requestChildFocus(auxEditText, auxEditText);
                } else {
                    field.getParent().requestChildFocus(field, field);

                }
            }

            return false;
        }

        field.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_unselect_rounded));
        field.setPadding(16, 0, 0, 0);

        return true;
    }

    /**
     * Sets the checkbox and colours its label: black when active, dark grey otherwise.
     */
    private void updateSelectButton(boolean isActive, CheckBox chkBox, TextView label) {

        chkBox.setChecked(isActive);
        if (isActive) {
            label.setTextColor(getResources().getColor(R.color.colorBlack));
        } else {
            label.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        }
    }

    private void onErrorSelectButton(View button) {
    }

    /**
     * Active buttons get the pressed drawable and a white label, inactive ones the normal drawable
     * and the primary blue label.
     */
    private void updateNetworkButton(Boolean active, View btn, TextView label) {

        if (active) {
            btn.setBackground(getResources().getDrawable(R.drawable.button_filter_rounded_press));
            label.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            btn.setBackground(getResources().getDrawable(R.drawable.button_filter_rounded_normal));
            label.setTextColor(getResources().getColor(R.color.azul_primario));
        }
    }

    /**
     * Besides setting fonts, shows title A only when UserManager reports a missing complementary
     * field for mUser, and always hides title B.
     */
    private void setupFonts() {
        boolean hasMissingData = UserManager.getInstance().isMissingUserComplementaryDataField(mUser);

        mTitleA.setText(getResources().getString(R.string.reg_user_more_data));
        mTitleA.setVisibility(hasMissingData ? View.VISIBLE : View.GONE);
        mTitleB.setVisibility(View.GONE);

        TextView registerButton = (TextView) findViewById(R.id.button_save_txt);
        registerButton.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        TextView civilLabel = (TextView) findViewById(R.id.civil_status_label);
        civilLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mStatusSingleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mStatusMarriedLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mStatusCoupleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView childrenLabel = (TextView) findViewById(R.id.reg_children_label);
        childrenLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mYesChildrenLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNoChildrenLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView petLabel = (TextView) findViewById(R.id.reg_pet_label);
        petLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mYesPetLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNoPetLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView networkLabel = (TextView) findViewById(R.id.reg_what_txt);
        networkLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);

        TextView socialNetworkLabel = (TextView) findViewById(R.id.social_netws_label);
        socialNetworkLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mInstagramLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mFbkLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mTwitterLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mSnaptchatLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView internetLabel = (TextView) findViewById(R.id.internet_label);
        internetLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mInternetText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView tvLabel = (TextView) findViewById(R.id.tv_label);
        tvLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mTvText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView creditCardLabel = (TextView) findViewById(R.id.credit_card_label);
        creditCardLabel.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        mCreditCardText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

    }

    /**
     * Seeds each list with a placeholder (code -1, "select" text) at index 0, which keeps dialog
     * positions equal to list indexes. It then starts the chain internet, TV, credit cards,
     * fillForm.
     */
    private void fillArraysData() {
        mInternetServiceList = new ArrayList<Option>();
        Option opt1 = new Option(-1, getResources().getString(R.string.reg_select_option));
        mInternetServiceList.add(opt1);

        mTvServiceList = new ArrayList<Option>();
        Option opt2 = new Option(-1, getResources().getString(R.string.reg_select_option));
        mTvServiceList.add(opt2);

        mCreditCardList = new ArrayList<Option>();
        Option opt3 = new Option(-1, getResources().getString(R.string.reg_select_option));
        mCreditCardList.add(opt3);

        fillInternetService();
    }

    /**
     * First link in the chain. Success, error and a thrown exception all move on to fillTvService,
     * so the chain continues when one list fails.
     */
    private void fillInternetService() {

        Log.e(TAG, "fillInternetService...");
        try {
            SpinnerManager.getInstance().getInternetService(new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        List<Option> optList = ((ResponseOption) response).options;

                        // An empty server list leaves only the placeholder. Options are appended
                        // after it and never replace it.
                        if (optList.size() > 0) {
                            mInternetServiceList.addAll(optList);
                        }
                        fillTvService();
                    } catch (Throwable exc) {
                        fillTvService();
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "Error loading Internet Services");
                        fillTvService();
                    } catch (Throwable exc) {
                        Log.e(TAG, "Error loading Internet Services!!!");
                    }
                }
            });
        } catch (Throwable exc) {
            Log.e(TAG, "Error loading Internet Services");
            fillTvService();
        }
    }

    /**
     * Second link. Any result, successful or not, moves on to fillCreditCards.
     */
    private void fillTvService() {
        Log.e(TAG, "fillTvService...");
        try {
            SpinnerManager.getInstance().getTvService(new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        List<Option> optList = ((ResponseOption) response).options;

                        // Appends TV options after the placeholder. An empty response adds
                        // nothing.
                        if (optList.size() > 0) {
                            mTvServiceList.addAll(optList);
                        }
                        fillCreditCards();
                    } catch (Throwable exc) {
                        fillCreditCards();
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "Error loading Tv Services");
                        fillCreditCards();
                    } catch (Throwable exc) {
                        Log.e(TAG, "Error loading Tv Services!!");
                    }
                }
            });
        } catch (Throwable exc) {
            Log.e(TAG, "Error loading Tv Services");
            fillCreditCards();
        }
    }

    /**
     * Last link. Every outcome ends in fillForm, so the form is filled even if the card list
     * failed.
     */
    private void fillCreditCards() {
        Log.e(TAG, "fillCreditCards...");
        try {
            SpinnerManager.getInstance().getCreditCards(new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        List<Option> optList = ((ResponseOption) response).options;

                        // Appends card options after the placeholder, keeping index 0 reserved.
                        if (optList.size() > 0) {
                            mCreditCardList.addAll(optList);
                        }
                        fillForm();
                    } catch (Throwable exc) {
                        fillForm();
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "Error loading Credit Cards");
                        fillForm();
                    } catch (Throwable exc) {
                        Log.e(TAG, "Error loading Credit Cards");
                    }
                }
            });
        } catch (Throwable exc) {
            Log.e(TAG, "Error loading Credit Cards");
            fillForm();
        }
    }


    /**
     * Builds the dialog's rows from optionDescription, in list order. The adapter receives the
     * current selection index, which is -1 when nothing is chosen.
     */
    private void showInternetOperatorAlert() {
        try {
            List<String> dList = new ArrayList<String>();

            for (Option opt : mInternetServiceList) {
                String desc = opt.optionDescription();
                dList.add(desc);
            }

            mInternetServiceAlertAdapter = new CustomSpinnerDropDownAdapter(dList, mSelectedInternetService);

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setAdapter(mInternetServiceAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        // which is the tapped row, equal to the list index. Row 0 is the
                        // placeholder and clears the choice instead of storing 0.
                        mSelectedInternetService = which;
                        if (which == 0) {
                            mSelectedInternetService = -1;
                            mInternetText.setText("");
                            showIsCompleteField(mInternetText, mInternetAuxEditText);

                        } else {
                            // A real option shows its description and re-validates, so a field
                            // marked missing gets its normal background back.
                            mInternetText.setText(mInternetServiceList.get(which).optionDescription());
                            showIsCompleteField(mInternetText, mInternetAuxEditText);

                            // Refreshes the adapter after the choice. AlertDialog closes an
                            // adapter dialog by itself after an item is tapped.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mInternetServiceAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable exc) {
                    }
                }
            });
            builderSingle.create().show();
        } catch (Throwable exc) {}
    }

    /**
     * Same structure as the internet dialog, over mTvServiceList and mSelectedTvService.
     */
    private void showTvServiceAlert() {
        try {
            List<String> dList = new ArrayList<String>();

            for (Option opt : mTvServiceList) {
                String desc = opt.optionDescription();
                dList.add(desc);
            }

            mTvServiceAlertAdapter = new CustomSpinnerDropDownAdapter(dList, mSelectedTvService);

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setAdapter(mTvServiceAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        // Row 0 clears the TV choice to -1. Any other row stores its index, which
                        // matches the list position.
                        mSelectedTvService = which;
                        if (which == 0) {
                            mSelectedTvService = -1;
                            mTvText.setText("");
                            showIsCompleteField(mTvText, mTvAuxEditText);
                        } else {
                            mTvText.setText(mTvServiceList.get(which).optionDescription());
                            showIsCompleteField(mTvText, mTvAuxEditText);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mTvServiceAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable exc) {
                    }
                }
            });
            builderSingle.create().show();
        } catch (Throwable exc) {}
    }

    /**
     * Same structure as the internet dialog, over mCreditCardList and mSelectedCreditCard.
     */
    private void showCreditCardAlert() {
        try {
            List<String> dList = new ArrayList<String>();

            for (Option opt : mCreditCardList) {
                String desc = opt.optionDescription();
                dList.add(desc);
            }

            mCreditCardAlertAdapter = new CustomSpinnerDropDownAdapter(dList, mSelectedCreditCard);

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setAdapter(mCreditCardAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        // Row 0 clears the card choice. Other rows store the list index that
                        // onAttemptSave later turns into Option.code.
                        mSelectedCreditCard = which;
                        if (which == 0) {
                            mSelectedCreditCard = -1;
                            mCreditCardText.setText("");
                            showIsCompleteField(mCreditCardText, mCreditCardAuxEditText);
                        } else {
                            mCreditCardText.setText(mCreditCardList.get(which).optionDescription());
                            showIsCompleteField(mCreditCardText, mCreditCardAuxEditText);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCreditCardAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable exc) {
                    }
                }
            });
            builderSingle.create().show();
        } catch (Throwable exc) {
        }
    }

    /**
     * Returns RESULT_OK with HAS_TO_PLAY set. It is reached when the complete-data modal answers
     * HAS_TO_PLAY.
     */
    private void toBackForPlay() {
        Intent data = new Intent();
        data.putExtra("HAS_TO_PLAY", true);

        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Returns RESULT_OK with TO_HOME. Reached from the complete-data modal's answer and from a
     * silent save that failed.
     */
    private void toBackForHome() {
        Intent data = new Intent();
        data.putExtra("TO_HOME", true);

        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Opens the missing-data modal with the caption for an unfinished form. Its answer comes back
     * through onActivityResult.
     */
    private void toModalMissingForm1Data() {
        Intent modalFormIntent = new Intent(this, ModalMissingFormDataActivity.class);
        modalFormIntent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", backButtonUnCompletedFormTxt);
        // The request code must match the branch in onActivityResult that reads
        // HAS_TO_SHOW_MISSING_DATA.
        startActivityForResult(modalFormIntent, ConstantsUtil.ACTIVITY_FORM1_MISSING_DATA_REQUEST);
    }

    /**
     * Opens the complete-data modal with SHOW_MORE_COINS off and the caption for a finished form.
     * Its HAS_TO_PLAY or TO_HOME answer comes back through onActivityResult.
     */
    private void toModalAllCompleteForm1Data() {
        Intent modalFormIntent = new Intent(this, ModalCompleteFormDataActivity.class);
        modalFormIntent.putExtra("SHOW_MORE_COINS", false);
        modalFormIntent.putExtra("BUTTON_TXT_COMPLETED_FORM", backButtonCompletedFormTxt);
        // The request code must match the branch in onActivityResult that reads HAS_TO_PLAY and
        // TO_HOME.
        startActivityForResult(modalFormIntent, ConstantsUtil.ACTIVITY_FORM1_COMPLETE_DATA_REQUEST);
    }
}

/*
 * Collects extra profile answers for the user passed in the fragment's arguments: civil status,
 * children, pets, four social-network flags, and three service choices picked from option dialogs.
 * After the view is built, onViewCreated starts three option-list loads, one after another, and
 * the last one ends in fillForm, which copies the user's stored answers into the widgets. Taps and
 * long presses go through onClick and onLongClick to small handlers that update the selection
 * fields and repaint the controls. A long press clears an answer. Saving copies those fields back
 * onto mUser, sends them through UserManager, and hands navigation to the hosting
 * RegistrationActivity. showMissingFields can be called from outside; it flags unanswered groups
 * and from then on re-checks each group as it changes.
 */
package com.sylatix.clubpersonal.fragments.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.login.RegistrationActivity;
import com.sylatix.clubpersonal.adapter.CustomSpinnerDropDownAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.manager.SpinnerManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.Option;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseLogin;
import com.sylatix.clubpersonal.rest.ResponseOption;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener object serves every view: onClick and onLongClick switch on the view id. The
 * TextWatcher callbacks mark the pet answer from typed text.
 */
public class Registration1Fragment extends BaseFragment
        implements View.OnClickListener, View.OnLongClickListener,
        TextWatcher {

    /**
     * The inflated root is kept so onDestroyView can pass it to unbindDrawables before dropping
     * the reference.
     */
    private View view;

    /**
     * Both buttons end in onAttemptSave. The later button passes silence mode, which navigates
     * away whatever the server answers.
     */
    private RelativeLayout mLaterButton;
    private RelativeLayout mSaveButton;

    private ProgressBar mProgressView;
    private TextView mRegError;

    private RelativeLayout mNickBox;
    private EditText mNickEditText;

    /**
     * Each CheckBox is paired with a label, and updateSelectButton repaints them together: a
     * checked box gets a black label, an unchecked one a dark grey label.
     */
    private CheckBox mStatusSingleButton;
    private TextView mStatusSingleLabel;
    private CheckBox mStatusMariedButton;
    private TextView mStatusMarriedLabel;
    private CheckBox mStatusCoupleButton;
    private TextView mStatusCoupleLabel;

    private CheckBox mChildrenYesButton;
    private TextView mYesChildrenLabel;
    private CheckBox mChildrenNoButton;
    private TextView mNoChildrenLabel;

    private CheckBox mPetYesButton;
    private TextView mYesPetLabel;
    private CheckBox mPetNoButton;
    private TextView mNoPetLabel;

    /**
     * The social-network buttons only change background and label colour in updateNetworkButton.
     * Their ImageView fields are passed along but never drawn on.
     */
    private RelativeLayout mInstagramButton;
    private ImageView mInstagramImg;
    private TextView mInstagramLabel;
    private RelativeLayout mFbkButton;
    private ImageView mFbkImg;
    private TextView mFbkLabel;
    private RelativeLayout mTwitterButton;
    private ImageView mTwitterImg;
    private TextView mTwitterLabel;
    private RelativeLayout mSnapchatButton;
    private ImageView mSnaptchatImg;
    private TextView mSnaptchatLabel;

    private RelativeLayout mInternetBox;
    private TextView mInternetText;
    private RelativeLayout mTvBox;
    private TextView mTvText;
    private RelativeLayout mCreditCardBox;
    private TextView mCreditCardText;

    /**
     * These EditTexts serve only as focus anchors. The completeness checks ask the anchor's parent
     * to focus it, so an unanswered group is brought into focus.
     */
    private EditText mCivilStatusAuxEditText;
    private EditText mChildrenAuxEditText;
    private EditText mInternetAuxEditText;
    private EditText mTvAuxEditText;
    private EditText mCreditCardAuxEditText;

    private User mUser;
    /**
     * Holds one of the literals "SOLTERO", "CASADO" or "EN PAREJA". Both null and "" mean no
     * choice: long presses write "", and a fresh user may bring null.
     */
    private String mSelectedCivilStatus;

    /**
     * Tri-state answers. Null means unanswered, which the completeness checks report as missing;
     * true and false map to the yes and no boxes.
     */
    private Boolean haveKids;
    private Boolean havePet;

    private List<Option> mInternetServiceList;
    /**
     * Position in mInternetServiceList, or -1 for no choice. Position 0 holds the placeholder row
     * from fillArraysData, so a real choice is always 1 or more.
     */
    private int mSelectedInternetService = -1;
    /**
     * Rebuilt every time the dialog opens, so it reflects the current list and selection. It is
     * kept in a field so the row-click handler can refresh it.
     */
    private CustomSpinnerDropDownAdapter mInternetServiceAlertAdapter;

    private List<Option> mTvServiceList;
    private int mSelectedTvService = -1;
    private CustomSpinnerDropDownAdapter mTvServiceAlertAdapter;

    private List<Option> mCreditCardList;
    private int mSelectedCreditCard = -1;
    private CustomSpinnerDropDownAdapter mCreditCardAlertAdapter;

    /**
     * Flipped by button taps, seeded from mUser in fillForm, and copied back onto mUser on save.
     */
    private boolean haveInstagram = false;
    private boolean haveFbk = false;
    private boolean haveTwitter = false;
    private boolean haveSnapchat = false;

    /**
     * Reset at the start of every showMissingFields pass. The first check that finds a gap sets
     * it, so later checks in the same pass don't move focus again.
     */
    private boolean hasSetFocus = false;

    /**
     * Stays false until showMissingFields runs and is never reset. Once true, clearing or choosing
     * a value re-runs that group's check at once, so error marks follow the user's edits.
     */
    private boolean hasToShowUncompleteFields = false;

    /**
     * Puts the user into the argument bundle under "USER_DATA", which onCreate reads back. Keeping
     * it in arguments lets a recreated fragment get the same user without this factory.
     */
    public static Registration1Fragment newInstance(User user) {

        Registration1Fragment fragment = new Registration1Fragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("USER_DATA", user);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: -------------");
        // Without arguments mUser stays null. fillForm and onAttemptSave then throw on first use,
        // and their catch blocks swallow it, so nothing is filled or sent.
        if(getArguments() != null) {
            mUser = (User) getArguments().getSerializable("USER_DATA");
        }
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");

        // Runs before view is nulled and before the superclass call, while the hierarchy is still
        // reachable.
        unbindDrawables(view);
        view = null;

        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_registration1, container, false);

        view = v;

        // The host activity must be a BaseActivity; any other host makes this cast throw during
        // view creation.
        handler = ((BaseActivity)getActivity()).getHandler();

        mProgressView = (ProgressBar) v.findViewById(R.id.progress_view);
        mRegError = (TextView) v.findViewById(R.id.reg_error);

        mLaterButton = (RelativeLayout) v.findViewById(R.id.button_later);
        mLaterButton.setOnClickListener(this);

        mSaveButton = (RelativeLayout) v.findViewById(R.id.button_save);
        mSaveButton.setOnClickListener(this);

        mNickBox = (RelativeLayout) v.findViewById(R.id.nick_box);
        mNickEditText = (EditText) v.findViewById(R.id.nick_txt);

        // The civil-status, children, pet and service controls get both listeners, so a tap
        // chooses and a long press clears. The social buttons further down get only a click
        // listener and have no clear gesture.
        mStatusSingleButton = (CheckBox) v.findViewById(R.id.status_single_button);
        mStatusSingleButton.setOnClickListener(this);
        mStatusSingleButton.setOnLongClickListener(this);
        mStatusSingleLabel = (TextView) v.findViewById(R.id.status_single_label);

        mStatusMariedButton = (CheckBox) v.findViewById(R.id.status_married_button);
        mStatusMariedButton.setOnClickListener(this);
        mStatusMariedButton.setOnLongClickListener(this);
        mStatusMarriedLabel = (TextView) v.findViewById(R.id.status_married_label);

        mStatusCoupleButton = (CheckBox) v.findViewById(R.id.status_couple_button);
        mStatusCoupleButton.setOnClickListener(this);
        mStatusCoupleButton.setOnLongClickListener(this);
        mStatusCoupleLabel = (TextView) v.findViewById(R.id.status_couple_label);

        mChildrenYesButton = (CheckBox) v.findViewById(R.id.reg_children_yes_button);
        mChildrenYesButton.setOnClickListener(this);
        mChildrenYesButton.setOnLongClickListener(this);
        mYesChildrenLabel = (TextView) v.findViewById(R.id.reg_children_yes_label);

        mChildrenNoButton = (CheckBox) v.findViewById(R.id.reg_children_no_button);
        mChildrenNoButton.setOnClickListener(this);
        mChildrenNoButton.setOnLongClickListener(this);
        mNoChildrenLabel = (TextView) v.findViewById(R.id.reg_children_no_label);

        mPetYesButton = (CheckBox) v.findViewById(R.id.reg_pet_yes_button);
        mPetYesButton.setOnClickListener(this);
        mPetYesButton.setOnLongClickListener(this);
        mYesPetLabel = (TextView) v.findViewById(R.id.reg_pet_yes_label);

        mPetNoButton = (CheckBox) v.findViewById(R.id.reg_pet_no_button);
        mPetNoButton.setOnClickListener(this);
        mPetNoButton.setOnLongClickListener(this);
        mNoPetLabel = (TextView) v.findViewById(R.id.reg_pet_no_label);

        // No ImageView is looked up for these buttons, so the image fields passed to
        // updateNetworkButton stay null.
        mInstagramButton = (RelativeLayout) v.findViewById(R.id.insta_button);
        mInstagramButton.setOnClickListener(this);
        mInstagramLabel = (TextView) v.findViewById(R.id.insta_label);

        mFbkButton = (RelativeLayout) v.findViewById(R.id.fbk_button);
        mFbkButton.setOnClickListener(this);
        mFbkLabel = (TextView) v.findViewById(R.id.fbk_label);

        mTwitterButton = (RelativeLayout) v.findViewById(R.id.twitter_button);
        mTwitterButton.setOnClickListener(this);
        mTwitterLabel = (TextView) v.findViewById(R.id.twitter_label);

        mSnapchatButton = (RelativeLayout) v.findViewById(R.id.snapchat_button);
        mSnapchatButton.setOnClickListener(this);
        mSnaptchatLabel = (TextView) v.findViewById(R.id.snapchat_label);

        // The three service boxes open a choice dialog on tap and reset to no choice on long
        // press.
        mInternetBox = (RelativeLayout) v.findViewById(R.id.internet_box);
        mInternetBox.setOnClickListener(this);
        mInternetBox.setOnLongClickListener(this);
        mInternetText = (TextView) v.findViewById(R.id.internet_txt);

        mTvBox = (RelativeLayout) v.findViewById(R.id.tv_box);
        mTvBox.setOnClickListener(this);
        mTvBox.setOnLongClickListener(this);
        mTvText = (TextView) v.findViewById(R.id.tv_txt);

        mCreditCardBox = (RelativeLayout) v.findViewById(R.id.credit_card_box);
        mCreditCardBox.setOnClickListener(this);
        mCreditCardBox.setOnLongClickListener(this);
        mCreditCardText = (TextView) v.findViewById(R.id.credit_card_txt);

        // Anchors for the focus requests in the completeness checks; see the field comment above.
        mCivilStatusAuxEditText = (EditText) v.findViewById(R.id.civil_status_aux_txt);
        mChildrenAuxEditText = (EditText) v.findViewById(R.id.children_aux_txt);
        mInternetAuxEditText = (EditText) v.findViewById(R.id.internet_aux_txt);
        mTvAuxEditText = (EditText) v.findViewById(R.id.tv_aux_txt);
        mCreditCardAuxEditText = (EditText) v.findViewById(R.id.credit_card_aux_txt);



        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before the loads start, so onClick accepts taps from here on, even while the option
        // lists are still loading.
        viewCreated = true;

        // Must run after onCreateView, because it styles fields assigned there as well as views it
        // looks up itself.
        setupFonts(view);

        // Only starts the asynchronous loading chain. The form is filled later, when the last load
        // reports back.
        fillArraysData();


    }

    @Override
    public void onClick(View view) {

        // Taps that arrive before onViewCreated are dropped. onLongClick below has no such guard.
        if(viewCreated) {
            switch (view.getId()) {
                case R.id.button_later:
                    onAttemptSave(true);
                    break;
                case R.id.button_save:
                    onAttemptSave(false);
                    break;
                case R.id.status_single_button:
                    onStatusSingleClick();
                    break;
                case R.id.status_married_button:
                    onStatusMarriedClick();
                    break;
                case R.id.status_couple_button:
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
                    onInternetClick(view);
                    break;
                case R.id.tv_box:
                    onTvClick(view);
                    break;
                case R.id.credit_card_box:
                    onCreditCardClick(view);
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        switch (view.getId()) {
            case R.id.status_single_button:
                onStatusSingleLongClick();
                break;
            case R.id.status_married_button:
                onStatusMarriedLongClick();
                break;
            case R.id.status_couple_button:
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
                onInternetLongClick(view);
                break;
            case R.id.tv_box:
                onTVLongClick(view);
                break;
            case R.id.credit_card_box:
                onCreditCardLongClick(view);
                break;
        }

        // Returning true consumes the press, so the platform does not also deliver a click for it.
        // This holds even for ids no case handles.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Only the empty and the non-blank cases change the answer. For example, "  " has length 2
        // but trims to 0, so neither branch runs and havePet keeps its value.
        Log.e(TAG, "afterTextChanged ...");
        if(s.toString().length() == 0) {
            onPetDeSelected();
        } else if(s.toString().trim().length() > 0) {
            onPetSelected();
        }
    }

    private void onAttemptSave(final boolean silenceMode) {
        try {

            Log.e(TAG, "on Save .........");

            // Hides the message from an earlier attempt before this one starts.
            mRegError.setVisibility(View.GONE);

            // The nick is copied only when fillForm showed its box. For other users the nick
            // already on mUser is sent back unchanged.
            if(mNickBox.getVisibility() == View.VISIBLE)
                mUser.nick = mNickEditText.getText().toString().trim();

            // Copied as is: "" from a long-press clear is sent as "", and null stays null.
            mUser.civilStatus = mSelectedCivilStatus;

            mUser.haveKids = haveKids;

            mUser.havePet = havePet;

            // The pet detail survives only when havePet is true. Both null and false set mUser.pet
            // to null; true keeps whatever pet mUser already had.
            if(havePet != null) {
                if(!havePet)
                    mUser.pet = null;
            } else
                mUser.pet = null;

            mUser.instagram = haveInstagram;
            mUser.facebook = haveFbk;
            mUser.twitter = haveTwitter;
            mUser.snapchat = haveSnapchat;

            // Maps the list position back to the option's code. For example, with list
            // [placeholder, option code 7, option code 9] and position 2, serviceOfInternet
            // becomes 9. Position -1 sends null.
            if(mSelectedInternetService != -1) {
                Option selectedInternet = mInternetServiceList.get(mSelectedInternetService);
                mUser.serviceOfInternet = selectedInternet.code;
            } else
                mUser.serviceOfInternet = null;

            if(mSelectedTvService != -1) {
                Option selectedTv = mTvServiceList.get(mSelectedTvService);
                mUser.serviceOfTv = selectedTv.code;
            } else
                mUser.serviceOfTv = null;

            if(mSelectedCreditCard != -1) {
                Option selectedCard = mCreditCardList.get(mSelectedCreditCard);
                mUser.creditCard = selectedCard.code;
            } else
                mUser.creditCard = null;


            // Shown only after every field has been copied, so a throw while copying never leaves
            // the spinner visible.
            mProgressView.setVisibility(View.VISIBLE);

            // Asks UserManager to cancel any pending request under the same tag before starting a
            // new update, so repeated taps do not stack updates.
            UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
            UserManager.getInstance().updateMoreUser(mUser, new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse baseResponse) {

                    try
                    {
                        ResponseLogin responseLogin = (ResponseLogin) baseResponse;

                        // The user returned by the server replaces the local copy, so a later save
                        // starts from the server's version.
                        mUser = responseLogin.user;

                        mProgressView.setVisibility(View.GONE);

                        // The later path goes straight to the main account. The save path goes
                        // through checkShowDataAlert, which also ends there. Each path logs its
                        // own analytics label first.
                        if(silenceMode)
                        {
                            logEvent("A_BotonMasTarde_Formulario_2");
                            toMainAccount();
                        } else
                        {
                            logEvent("A_BotonGuardar_Formulario_2");
                            checkShowDataAlert();
                        }

                    } catch(Throwable e) {

                        // Reached when the response is not a ResponseLogin or a later step throws.
                        // Silence mode still leaves the screen; save mode shows the generic
                        // registration error string.
                        mProgressView.setVisibility(View.GONE);

                        if(silenceMode)
                        {
                            toMainAccount();
                        } else
                            showError(mRegError, getActivity().getResources().getString(R.string.reg_error));
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse baseResponse) {

                    try
                    {
                        // The error label is made visible before the branch, even in silence mode,
                        // which then navigates away. A throw here is swallowed without any other
                        // feedback.
                        mProgressView.setVisibility(View.GONE);
                        mRegError.setVisibility(View.VISIBLE);

                        if(silenceMode)
                        {
                            toMainAccount();
                        } else
                            showError(mRegError, baseResponse);

                    } catch(Throwable e) {}
                }
            });

        } catch(Throwable e) {
            // Reached when copying fields throws, for example with a null mUser. No request is
            // sent and the progress bar was never shown.
            e.printStackTrace();
        }
    }

    /**
     * Both branches call toMainAccount, so a throw from the first call leads to one more attempt
     * in the catch.
     */
    private void checkShowDataAlert()
    {
        try
        {
            toMainAccount();

        } catch(Throwable e) {
            toMainAccount();
        }
    }

    /**
     * Choosing one status unchecks the other two, so at most one civil-status box is checked at
     * any time.
     */
    private void onStatusSingleClick() {

        try
        {
            mSelectedCivilStatus = "SOLTERO";
            updateSelectButton(true, mStatusSingleButton, mStatusSingleLabel);
            updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
            updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
        } catch(Throwable e) {}
    }

    /**
     * Clears only when this button is the current choice; a long press on another status does
     * nothing. The cleared value is "", which the completeness check treats like null.
     */
    private void onStatusSingleLongClick()
    {
        try
        {
            if(mSelectedCivilStatus != null && mSelectedCivilStatus.equals("SOLTERO"))
            {
                mSelectedCivilStatus = "";
                updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                // Re-checks only after showMissingFields has run, so error marks don't appear
                // before the user asks to see missing fields.
                showIsCompleteCivilStatus(mCivilStatusAuxEditText);
            }

        } catch(Throwable e) {}
    }

    /**
     * Same exclusive pattern as the single status, with the married box checked.
     */
    private void onStatusMarriedClick() {

        try
        {
            mSelectedCivilStatus = "CASADO";
            updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
            updateSelectButton(true, mStatusMariedButton, mStatusMarriedLabel);
            updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
        } catch(Throwable e) {}
    }

    /**
     * Same clear-if-current rule as the single long press, keyed on "CASADO".
     */
    private void onStatusMarriedLongClick() {

        try
        {

            if(mSelectedCivilStatus != null && mSelectedCivilStatus.equals("CASADO"))
            {
                mSelectedCivilStatus = "";
                updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                showIsCompleteCivilStatus(mCivilStatusAuxEditText);
            }

        } catch(Throwable e) {}
    }

    /**
     * Same exclusive pattern, with the couple box checked.
     */
    private void onStatusCoupleClick() {

        try
        {
            mSelectedCivilStatus = "EN PAREJA";
            updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
            updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
            updateSelectButton(true, mStatusCoupleButton, mStatusCoupleLabel);
        } catch(Throwable e) {}
    }

    /**
     * Same clear-if-current rule, keyed on "EN PAREJA".
     */
    private void onStatusCoupleLongClick()
    {
        try
        {
            if(mSelectedCivilStatus != null && mSelectedCivilStatus.equals("EN PAREJA"))
            {
                mSelectedCivilStatus = "";
                updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                showIsCompleteCivilStatus(mCivilStatusAuxEditText);
            }

        } catch(Throwable e) {}
    }

    /**
     * Yes and no are exclusive: setting true checks yes and unchecks no.
     */
    private void onYesChidrenClick() {

        try
        {
            haveKids = true;
            updateSelectButton(true, mChildrenYesButton, mYesChildrenLabel);
            updateSelectButton(false, mChildrenNoButton, mNoChildrenLabel);
        } catch(Throwable e) {}
    }


    /**
     * Only a current yes is cleared. haveKids goes back to null, which counts as unanswered.
     */
    private void onYesChidrenLongClick()
    {
        try
        {
            if(haveKids != null && haveKids)
            {
                haveKids = null;
                updateSelectButton(false, mChildrenYesButton, mYesChildrenLabel);
                showIsCompleteHaveKids(mChildrenAuxEditText);
            }

        } catch(Throwable e) {}
    }

    /**
     * Mirror of the yes handler: sets false, checks no, unchecks yes.
     */
    private void onNoChidrenClick() {

        try
        {
            haveKids = false;
            updateSelectButton(false, mChildrenYesButton, mYesChildrenLabel);
            updateSelectButton(true, mChildrenNoButton, mNoChildrenLabel);
        } catch(Throwable e) {}
    }


    /**
     * Only a current no is cleared; `!haveKids` runs only after the null test, so the unboxing
     * cannot fail.
     */
    private void onNoChidrenLongClick()
    {
        try
        {
            if(haveKids != null && !haveKids)
            {
                haveKids = null;
                updateSelectButton(false, mChildrenNoButton, mNoChildrenLabel);
                showIsCompleteHaveKids(mChildrenAuxEditText);
            }

        } catch(Throwable e) {}
    }

    /**
     * Delegates to onPetSelected, the same path non-blank text takes in afterTextChanged.
     */
    private void onYesPetClick() {

        try
        {
            onPetSelected();

        } catch(Throwable e) {}
    }

    /**
     * Unlike the other long presses, the re-check runs even when nothing was cleared.
     */
    private void onYesPetLongClick()
    {
        try
        {
            if(havePet != null && havePet)
            {
                havePet = null;
                updateSelectButton(false, mPetYesButton, mYesPetLabel);
            }

            showIsCompleteHavePets();

        } catch(Throwable e) {}
    }

    /**
     * Delegates to onPetDeSelected, the same path empty text takes in afterTextChanged.
     */
    private void onNoPetClick() {

        try
        {
            onPetDeSelected();

        } catch(Throwable e) {}
    }

    /**
     * Clears only a current no; the re-check then runs whether or not anything changed.
     */
    private void onNoPetLongClick()
    {
        try
        {
            if(havePet != null && !havePet)
            {
                havePet = null;
                updateSelectButton(false, mPetNoButton, mNoPetLabel);
            }

            showIsCompleteHavePets();

        } catch(Throwable e) {}
    }

    /**
     * Sets the answer to true and keeps the two pet boxes exclusive.
     */
    private void onPetSelected()
    {
        try
        {
            havePet = true;
            updateSelectButton(true, mPetYesButton, mYesPetLabel);
            updateSelectButton(false, mPetNoButton, mNoPetLabel);

        } catch(Throwable e) {}
    }

    /**
     * Sets the answer to false; this is a real "no", not a cleared answer.
     */
    private void onPetDeSelected()
    {
        try
        {
            havePet = false;
            updateSelectButton(false, mPetYesButton, mYesPetLabel);
            updateSelectButton(true, mPetNoButton, mNoPetLabel);

        } catch(Throwable e) {}
    }

    /**
     * Each tap flips the flag, so two taps restore the starting state; the button look follows the
     * new value.
     */
    private void onInstagramClick() {

        try
        {
            haveInstagram = !haveInstagram;
            updateNetworkButton(haveInstagram, mInstagramButton, mInstagramImg, mInstagramLabel);

        } catch(Throwable e) {}
    }

    /**
     * Same flip-and-repaint toggle for the second network flag.
     */
    private void onFbkClick() {

        try
        {
            haveFbk = !haveFbk;
            updateNetworkButton(haveFbk, mFbkButton, mFbkImg, mFbkLabel);

        } catch(Throwable e) {}
    }

    /**
     * Same flip-and-repaint toggle for the third network flag.
     */
    private void onTwitterClick() {

        try
        {
            haveTwitter = !haveTwitter;
            updateNetworkButton(haveTwitter, mTwitterButton, mTwitterImg, mTwitterLabel);

        } catch(Throwable e) {}
    }

    /**
     * Same flip-and-repaint toggle for the fourth network flag.
     */
    private void onSnapchatClick() {

        try
        {
            haveSnapchat = !haveSnapchat;
            updateNetworkButton(haveSnapchat, mSnapchatButton, mSnaptchatImg, mSnaptchatLabel);

        } catch(Throwable e) {}
    }

    /**
     * fillArraysData always puts a placeholder first, so the list is not empty once created. The
     * dialog can therefore open with only the placeholder row if the load failed.
     */
    private void onInternetClick(View view) {

        try
        {
            hideSoftKeyboard(view);

            if(!mInternetServiceList.isEmpty())
                showInternetOperatorAlert();

        } catch(Throwable e) {}
    }

    /**
     * Has the same effect as picking row 0 in the dialog: index -1, empty text, and a re-check if
     * one is active.
     */
    private void onInternetLongClick(View view)
    {
        try
        {
            mSelectedInternetService = -1;
            mInternetText.setText("");

            showIsCompleteField(mInternetText, mInternetAuxEditText);

        } catch(Throwable e) {}
    }

    /**
     * Same flow as the internet box, for the TV list.
     */
    private void onTvClick(View view) {

        try
        {
            hideSoftKeyboard(view);

            if(!mTvServiceList.isEmpty())
                showTvServiceAlert();
        } catch(Throwable e) {}
    }

    /**
     * Same reset as the internet long press, for the TV choice.
     */
    private void onTVLongClick(View view)
    {
        try
        {
            mSelectedTvService = -1;
            mTvText.setText("");

            showIsCompleteField(mTvText, mTvAuxEditText);

        } catch(Throwable e) {}
    }

    /**
     * Same flow as the internet box, for the card list.
     */
    private void onCreditCardClick(View view)
    {
        try
        {
            hideSoftKeyboard(view);

            if(!mCreditCardList.isEmpty())
                showCreditCardAlert();
        } catch(Throwable e) {}
    }

    /**
     * Same reset as the internet long press, for the card choice.
     */
    private void onCreditCardLongClick(View view)
    {
        try
        {
            mSelectedCreditCard = -1;
            mCreditCardText.setText("");

            showIsCompleteField(mCreditCardText, mCreditCardAuxEditText);

        } catch(Throwable e) {}
    }

    /**
     * Runs once, at the end of the loading chain, so the option lists already hold whatever
     * loaded. A throw at any step, such as a null clientOf, is swallowed and leaves the later
     * widgets unfilled.
     */
    private void fillForm()
    {
        try
        {
            // The nick box is shown only when clientOf equals "PERSONAL" and isPartnerClub is
            // true; onAttemptSave reads the nick only in that case.
            if(mUser.clientOf.equals("PERSONAL") && mUser.isPartnerClub)
            {
                mNickBox.setVisibility(View.VISIBLE);
                mNickEditText.setText(mUser.nick);
            } else
                mNickBox.setVisibility(View.GONE);


            // An unrecognised status leaves all three boxes unchecked, but the value stays in
            // mSelectedCivilStatus. It is then saved back unchanged and passes the completeness
            // check because it is not empty.
            mSelectedCivilStatus = mUser.civilStatus;

            if(mSelectedCivilStatus != null && !mSelectedCivilStatus.isEmpty())
            {
                if(mSelectedCivilStatus.equals("SOLTERO"))
                {
                    updateSelectButton(true, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                } else if(mSelectedCivilStatus.equals("CASADO"))
                {
                    updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(true, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                } else if(mSelectedCivilStatus.equals("EN PAREJA"))
                {
                    updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(true, mStatusCoupleButton, mStatusCoupleLabel);
                } else // Default not selected
                {
                    updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                    updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                    updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
                }
            } else
            {
                updateSelectButton(false, mStatusSingleButton, mStatusSingleLabel);
                updateSelectButton(false, mStatusMariedButton, mStatusMarriedLabel);
                updateSelectButton(false, mStatusCoupleButton, mStatusCoupleLabel);
            }



            // When haveKids is null, neither box is touched and both keep their layout state.
            haveKids = mUser.haveKids;

            if(haveKids != null)
            {
                if(haveKids)
                {
                    updateSelectButton(true, mChildrenYesButton, mYesChildrenLabel);
                    updateSelectButton(false, mChildrenNoButton, mNoChildrenLabel);
                } else
                {
                    updateSelectButton(false, mChildrenYesButton, mYesChildrenLabel);
                    updateSelectButton(true, mChildrenNoButton, mNoChildrenLabel);
                }
            }


            // Same seeding as the children answer: null leaves both pet boxes as laid out.
            havePet = mUser.havePet;

            if(havePet != null)
            {
                if(havePet)
                {
                    updateSelectButton(true, mPetYesButton, mYesPetLabel);
                    updateSelectButton(false, mPetNoButton, mNoPetLabel);
                } else
                {
                    updateSelectButton(false, mPetYesButton, mYesPetLabel);
                    updateSelectButton(true, mPetNoButton, mNoPetLabel);
                }
            }

            // The button look comes from mUser directly, while the toggle field is set from the
            // same value, so the two agree.
            haveInstagram = mUser.instagram;
            updateNetworkButton(mUser.instagram, mInstagramButton, mInstagramImg, mInstagramLabel);

            haveFbk = mUser.facebook;
            updateNetworkButton(mUser.facebook, mFbkButton, mFbkImg, mFbkLabel);

            haveTwitter = mUser.twitter;
            updateNetworkButton(mUser.twitter, mTwitterButton, mTwitterImg, mTwitterLabel);

            haveSnapchat = mUser.snapchat;
            updateNetworkButton(mUser.snapchat, mSnapchatButton, mSnaptchatImg, mSnaptchatLabel);

            // Null and -1 both mean no stored choice. The position written to
            // mSelectedInternetService comes from the option's index field, so it must equal the
            // option's list position for onAttemptSave to map it back to the same code.
            if(mUser.serviceOfInternet != null && mUser.serviceOfInternet != -1 &&
                    !mInternetServiceList.isEmpty())
            {
                Option selectedInternet = SpinnerManager.getInstance().getOptionDescription(mUser.serviceOfInternet, mInternetServiceList);
                // If the lookup returns null, the selection keeps its previous value, which is -1
                // on first fill.
                if(selectedInternet != null)
                {
                    mSelectedInternetService = selectedInternet.index;
                    mInternetText.setText(selectedInternet.description);
                }

            } else {
                mSelectedInternetService = -1;
                mInternetText.setText("");
            }

            // Same lookup and fallback as the internet service, against the TV list.
            if(mUser.serviceOfTv != null && mUser.serviceOfTv != -1&&
                    !mTvServiceList.isEmpty())
            {
                Option selectedTv = SpinnerManager.getInstance().getOptionDescription(mUser.serviceOfTv, mTvServiceList);
                if(selectedTv != null)
                {
                    mSelectedTvService = selectedTv.index;
                    mTvText.setText(selectedTv.description);
                }

            } else {
                mSelectedTvService = -1;
                mTvText.setText("");
            }

            // Same lookup and fallback, against the card list.
            if(mUser.creditCard != null && mUser.creditCard != -1 &&
                    !mCreditCardList.isEmpty())
            {
                Option selectedCard = SpinnerManager.getInstance().getOptionDescription(mUser.creditCard, mCreditCardList);
                if(selectedCard != null)
                {
                    mSelectedCreditCard = selectedCard.index;
                    mCreditCardText.setText(selectedCard.description);
                }

            } else {
                mSelectedCreditCard = -1;
                mCreditCardText.setText("");
            }


        } catch(Throwable e) {}
    }

    /**
     * Only the checked state and label colour change. A background set by onErrorSelectButton is
     * left in place.
     */
    private void updateSelectButton(boolean selected, CheckBox button, TextView label) {

        button.setChecked(selected);

        if(selected) {
            label.setTextColor(getResources().getColor(R.color.colorBlack));
        } else {
            label.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        }
    }

    /**
     * Takes a Boolean, so a null flag would throw when unboxed. The image argument is not used.
     */
    private void updateNetworkButton(Boolean selected, View button, ImageView image, TextView label) {

        if(selected) {
            button.setBackground(getResources().getDrawable(R.drawable.button_filter_rounded_normal));
            label.setTextColor(getResources().getColor(R.color.colorLightBlue));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.button_filter_rounded_off));
            label.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        }
    }

    /**
     * Gate used by the service handlers, so single-field checks run only after showMissingFields
     * has been called.
     */
    private void showIsCompleteField(TextView field, EditText auxField)
    {
        if(hasToShowUncompleteFields)
            isCompleteField(field, auxField);
    }

    /**
     * `&=` on booleans evaluates its right side every time, so every group is checked and marked
     * even after a failure. For example, with no civil status and haveKids null, the civil-status
     * check claims hasSetFocus first, the children check marks its buttons without moving focus,
     * and the result is false.
     */
    public boolean showMissingFields()
    {
        hasToShowUncompleteFields = true;

        boolean isCompleteForm = true;
        hasSetFocus = false;

        isCompleteForm &= isCompleteCivilStatus(mCivilStatusAuxEditText);
        isCompleteForm &= isCompleteHaveKids(mChildrenAuxEditText);
        isCompleteForm &= isCompleteHavePets();
        isCompleteForm &= isCompleteField(this.mInternetText, mInternetAuxEditText);
        isCompleteForm &= isCompleteField(mTvText, mTvAuxEditText);
        isCompleteForm &= isCompleteField(mCreditCardText, mCreditCardAuxEditText);

        return isCompleteForm;
    }


    /**
     * Gate for re-checking civil status after a long-press clear.
     */
    private void showIsCompleteCivilStatus(TextView anchor)
    {
        if(hasToShowUncompleteFields)
            isCompleteCivilStatus(anchor);
    }

    /**
     * Marks all three status buttons with the error background when nothing is chosen. It sets
     * hasSetFocus when it is first to find a gap, but requests no focus itself.
     */
    private boolean isCompleteCivilStatus(TextView anchor)
    {
        boolean validField = true;

        if(mSelectedCivilStatus == null || mSelectedCivilStatus.isEmpty())
        {
            validField = false;

            onErrorSelectButton(this.mStatusSingleButton);
            onErrorSelectButton(this.mStatusMariedButton);
            onErrorSelectButton(this.mStatusCoupleButton);

            if(!hasSetFocus)
            {
                hasSetFocus = true;
            }
        }

        return validField;
    }

    /**
     * Gate for re-checking the children answer after a long-press clear.
     */
    private void showIsCompleteHaveKids(TextView field)
    {
        if(hasToShowUncompleteFields)
            isCompleteHaveKids(field);
    }

    /**
     * A null answer marks both boxes as errors. If no earlier check claimed focus, the parent of
     * the anchor passed in is asked to focus it.
     */
    private boolean isCompleteHaveKids(TextView field)
    {
        boolean validField = true;

        if(haveKids == null)
        {
            validField = false;
            onErrorSelectButton(this.mChildrenYesButton);
            onErrorSelectButton(this.mChildrenNoButton);

            if(!hasSetFocus)
            {
                hasSetFocus = true;
                field.getParent().requestChildFocus(field, field);


            }
        }

        return validField;
    }

    /**
     * Gate for the pet re-check run by both pet long presses.
     */
    private void showIsCompleteHavePets()
    {
        if(hasToShowUncompleteFields)
            isCompleteHavePets();
    }

    /**
     * Like the children check, except that the focus target is the yes-pet box itself, not an
     * anchor EditText.
     */
    private boolean isCompleteHavePets()
    {
        boolean validField = true;

        if(havePet == null)
        {
            validField = false;
            onErrorSelectButton(this.mPetYesButton);
            onErrorSelectButton(this.mPetNoButton);

            if(!hasSetFocus)
            {
                hasSetFocus = true;
                this.mPetYesButton.getParent().requestChildFocus(this.mPetYesButton, this.mPetYesButton);
            }
        }

        return validField;
    }

    /**
     * Passing null makes the check focus the field itself instead of an anchor.
     */
    private boolean isCompleteField(TextView field)
    {
        return isCompleteField(field, null);
    }

    /**
     * Empty text means missing, and it gets the error background; otherwise the normal background
     * is restored. The left padding of 16 is set again each time because changing the background
     * drawable can replace the view's padding.
     */
    private boolean isCompleteField(TextView field, TextView auxField)
    {
        boolean validField = true;

        if(field.getText().length() == 0) {
            validField = false;

            field.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_error_rounded));
            field.setPadding(16, 0, 0, 0);

            if(!hasSetFocus)
            {
                hasSetFocus = true;

                // An anchor, when given, takes the focus request in place of the field itself.
                if(auxField != null)
                {
                    auxField.getParent().requestChildFocus(auxField, auxField);

                } else {
                    field.getParent().requestChildFocus(field, field);

                }
            }
        } else {

            field.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_unselect_rounded));
            field.setPadding(16, 0, 0, 0);
        }

        return validField;
    }

    /**
     * Uses the activity's resources, so it needs the fragment to be attached.
     */
    private void onErrorSelectButton(View button)
    {
        button.setBackground(getActivity().getResources().getDrawable(R.drawable.input_reg_error_rounded));
    }


    /**
     * Looks up the static labels here and styles them, along with fields bound in onCreateView. It
     * also swaps the first title's text and hides the second title.
     */
    private void setupFonts(View v) {

        TextView titleA = (TextView) v.findViewById(R.id.title_label_a);
        titleA.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        TextView titleB = (TextView) v.findViewById(R.id.title_label_b);
        titleB.setTypeface(FontsHelper.getInstance().robotoBlackFont);

        titleA.setText(getResources().getString(R.string.reg_user_more_data));
        titleB.setVisibility(View.GONE);

        TextView linkSave = (TextView) v.findViewById(R.id.button_save_txt);
        linkSave.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView nickLabel = (TextView) v.findViewById(R.id.nick_label);
        nickLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNickEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView civilStatusLabel = (TextView) v.findViewById(R.id.civil_status_label);
        civilStatusLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mStatusSingleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mStatusMarriedLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mStatusCoupleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView childrenLabel = (TextView) v.findViewById(R.id.reg_children_label);
        childrenLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mYesChildrenLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNoChildrenLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView petLabel = (TextView) v.findViewById(R.id.reg_pet_label);
        petLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mYesPetLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNoPetLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView whatLabel = (TextView) v.findViewById(R.id.reg_what_txt);
        whatLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView socialLabel = (TextView) v.findViewById(R.id.social_netws_label);
        socialLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mInstagramLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mFbkLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mTwitterLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mSnaptchatLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView internetLabel = (TextView) v.findViewById(R.id.internet_label);
        internetLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mInternetText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView tvLabel = (TextView) v.findViewById(R.id.tv_label);
        tvLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mTvText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView creditCardLabel = (TextView) v.findViewById(R.id.credit_card_label);
        creditCardLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mCreditCardText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

    }

    /**
     * Each list starts with a placeholder option whose code is -1, so position 0 is the "no
     * choice" row in every dialog. Real options are appended after it by the loads.
     */
    private void fillArraysData()
    {
        mInternetServiceList = new ArrayList<>();
        Option internetTmp = new Option(-1, getResources().getString(R.string.reg_select_option));
        mInternetServiceList.add(internetTmp);

        mTvServiceList = new ArrayList<>();
        Option tvTmp = new Option(-1, getResources().getString(R.string.reg_select_option));
        mTvServiceList.add(tvTmp);

        mCreditCardList = new ArrayList<>();
        Option creditCardTmp = new Option(-1, getResources().getString(R.string.reg_select_option));
        mCreditCardList.add(creditCardTmp);

        // Starts the chain internet → TV → cards → fillForm; each step starts the next from its
        // callback.
        fillInternetService();
    }

    /**
     * A throwable inside either callback is swallowed, and the next load is then never started.
     */
    private void fillInternetService()
    {
        try
        {
            SpinnerManager.getInstance().getInternetService(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try
                    {
                        ResponseOption responseOption = (ResponseOption) response;
                        List<Option> optionResponse = responseOption.options;
                        // An empty response appends nothing, so the dialog offers only the
                        // placeholder.
                        if(optionResponse.size() > 0)
                        {
                            mInternetServiceList.addAll(optionResponse);
                        }
                        // The next load starts after success and after error alike, so a failed
                        // load does not stop the form from being filled.
                        fillTvService();

                    } catch(Throwable e) { }
                }

                @Override
                public void onErrorRequest(BaseResponse baseResponse) {
                    try
                    {
                        Log.e(TAG, "Error loading Internet Services");

                        fillTvService();

                    } catch(Throwable e) { }
                }
            });

        } catch(Throwable e) {}
    }

    private void fillTvService()
    {
        try
        {
            // Second link in the chain; it behaves the same way for the TV list.
            SpinnerManager.getInstance().getTvService(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try
                    {
                        ResponseOption responseOption = (ResponseOption) response;
                        List<Option> optionResponse = responseOption.options;
                        if(optionResponse.size() > 0)
                        {
                            mTvServiceList.addAll(optionResponse);
                        }
                        // Continues to the card load whatever this response held.
                        fillCreditCards();

                    } catch(Throwable e) { }
                }

                @Override
                public void onErrorRequest(BaseResponse baseResponse) {
                    try
                    {
                        Log.e(TAG, "Error loading Tv Services");

                        fillCreditCards();

                    } catch(Throwable e) { }
                }
            });

        } catch(Throwable e) {}
    }

    private void fillCreditCards()
    {
        try
        {
            // Last link in the chain; both of its outcomes call fillForm.
            SpinnerManager.getInstance().getCreditCards(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try
                    {
                        ResponseOption responseOption = (ResponseOption) response;
                        List<Option> optionResponse = responseOption.options;
                        if(optionResponse.size() > 0)
                        {
                            mCreditCardList.addAll(optionResponse);
                        }
                        // The form is filled only now, once all three lists have been given their
                        // chance to load.
                        fillForm();

                    } catch(Throwable e) { }
                }

                @Override
                public void onErrorRequest(BaseResponse baseResponse) {
                    try
                    {
                        Log.e(TAG, "Error loading Tv Services");

                        fillForm();

                    } catch(Throwable e) { }
                }
            });

        } catch(Throwable e) {}
    }

    /**
     * Builds the row labels from optionDescription in list order, so a row's position equals the
     * option's position in mInternetServiceList. The adapter also gets the current selection.
     */
    private void showInternetOperatorAlert()
    {
        try
        {
            List<String> registrationList = new ArrayList<String>();

            for(Option optionTmp : mInternetServiceList)
            {
                String option = optionTmp.optionDescription();
                registrationList.add(option);
            }

            mInternetServiceAlertAdapter = new CustomSpinnerDropDownAdapter(registrationList, mSelectedInternetService);

            AlertDialog.Builder optionDialogAlert = new AlertDialog.Builder(getActivity());
            optionDialogAlert.setAdapter(mInternetServiceAlertAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try
                    {
                        // which is the tapped row's position. For example, tapping row 2 stores 2
                        // and shows that option's label; tapping row 0 resets to -1 and clears the
                        // text, which counts as missing.
                        mSelectedInternetService = which;

                        if(which == 0)
                        {
                            mSelectedInternetService = -1;
                            mInternetText.setText("");
                            showIsCompleteField(mInternetText, mInternetAuxEditText);
                        } else
                        {
                            mInternetText.setText(mInternetServiceList.get(which).optionDescription());
                            showIsCompleteField(mInternetText, mInternetAuxEditText);

                            // Refreshes the adapter so it can show the new selection; it is posted
                            // with runOnUiThread on the host activity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mInternetServiceAlertAdapter.notifyDataSetChanged();
                                }
                            });

                        }

                    } catch(Throwable e) {}
                }
            });

            AlertDialog dialog = optionDialogAlert.create();

            dialog.show();

        } catch(Throwable e) {}
    }

    /**
     * Same dialog flow as the internet picker, built from mTvServiceList and mSelectedTvService.
     */
    private void showTvServiceAlert()
    {
        try
        {
            List<String> registrationList = new ArrayList<String>();

            for(Option optionTmp : mTvServiceList)
            {
                String option = optionTmp.optionDescription();
                registrationList.add(option);
            }

            mTvServiceAlertAdapter = new CustomSpinnerDropDownAdapter(registrationList, mSelectedTvService);

            AlertDialog.Builder optionDialogAlert = new AlertDialog.Builder(getActivity());
            optionDialogAlert.setAdapter(mTvServiceAlertAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try
                    {
                        // Same row mapping as the internet picker: row 0 means no choice, any
                        // other row is a list position.
                        mSelectedTvService = which;

                        if(which == 0)
                        {
                            mSelectedTvService = -1;
                            mTvText.setText("");
                            showIsCompleteField(mTvText, mTvAuxEditText);
                        } else
                        {
                            mTvText.setText(mTvServiceList.get(which).optionDescription());
                            showIsCompleteField(mTvText, mTvAuxEditText);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTvServiceAlertAdapter.notifyDataSetChanged();
                                }
                            });

                        }

                    } catch(Throwable e) {}
                }
            });

            AlertDialog dialog = optionDialogAlert.create();

            dialog.show();

        } catch(Throwable e) {}
    }

    /**
     * Same dialog flow again, for the card list.
     */
    private void showCreditCardAlert()
    {
        try
        {

            List<String> registrationList = new ArrayList<String>();

            for(Option optionTmp : mCreditCardList)
            {
                String option = optionTmp.optionDescription();
                registrationList.add(option);
            }

            mCreditCardAlertAdapter = new CustomSpinnerDropDownAdapter(registrationList, mSelectedCreditCard);

            AlertDialog.Builder optionDialogAlert = new AlertDialog.Builder(getActivity());
            optionDialogAlert.setAdapter(mCreditCardAlertAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try
                    {
                        // Same row mapping: row 0 resets to -1 and clears the text.
                        mSelectedCreditCard = which;

                        if(which == 0)
                        {
                            mSelectedCreditCard = -1;
                            mCreditCardText.setText("");
                            showIsCompleteField(mCreditCardText, mCreditCardAuxEditText);
                        } else
                        {
                            mCreditCardText.setText(mCreditCardList.get(which).optionDescription());
                            showIsCompleteField(mCreditCardText, mCreditCardAuxEditText);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCreditCardAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    } catch(Throwable e) {}
                }
            });

            AlertDialog dialog = optionDialogAlert.create();

            dialog.show();

        } catch(Throwable e) {}
    }


    /**
     * Forwards the label to the host BaseActivity; any throw, such as when the fragment is
     * detached, is ignored.
     */
    private void logEvent(String label)
    {

        try
        {
            ((BaseActivity)getActivity()).logEvent(label);

        } catch(Throwable e) {}
    }


    /**
     * Records in Storage that the complementary form was not filled before asking the host to show
     * its modal with mUser; the host must be a RegistrationActivity.
     */
    private void toModalMissingForm1Data()
    {
        try
        {
            Storage.getInstance().setHasFilledComplementaryForm(false);
            ((RegistrationActivity)getActivity()).toModalMissingForm1Data(mUser);

        } catch(Throwable e) {}
    }


    /**
     * Same as the missing-data variant, except that the Storage flag is set to true first.
     */
    private void toModalAllCompleteForm1Data()
    {
        try
        {
            Storage.getInstance().setHasFilledComplementaryForm(true);
            ((RegistrationActivity)getActivity()).toModalAllCompleteForm1Data(mUser);

        } catch(Throwable e) {}
    }

    /**
     * Navigation belongs to the host, which must be a RegistrationActivity; otherwise the cast
     * fails and the call does nothing.
     */
    private void toMainAccount()
    {
        try
        {
            ((RegistrationActivity)getActivity()).toMainAccount();
        } catch(Throwable e) {}
    }


    /**
     * Log tag used by every Log.e call in this class.
     */
    private static final String TAG = "REG1_FRG";
}

/*
 * Shows the first registration form, prefilled from the User passed in the arguments, and saves
 * the edited values back through UserManager. Loading is a chain of callbacks. For clients other
 * than "PERSONAL" the lenders load first; then the provinces load; then fillForm runs. When a
 * saved province matches, its localities load next, and finishFillForm runs last. Province,
 * locality and lender choices are kept as indexes into lists whose row 0 is a placeholder, with -1
 * meaning nothing chosen. The save button moves on to the next registration step. The later button
 * saves in silence mode, which clears a bad birthday instead of blocking and goes to the main
 * account whatever the outcome.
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
import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.model.LocalityOption;
import com.sylatix.clubpersonal.model.Option;
import com.sylatix.clubpersonal.model.ProvinceOption;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseLocality;
import com.sylatix.clubpersonal.rest.ResponseLogin;
import com.sylatix.clubpersonal.rest.ResponseOption;
import com.sylatix.clubpersonal.rest.ResponseProvince;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.ParseUtils;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click, long-click and text-change listener, and onClick and onLongClick
 * dispatch on the view id. A click opens a picker or picks a value, and a long click clears that
 * field.
 */
public class Registration0Fragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, TextWatcher {

    private static final String TAG = "REG0_FRG";
    /**
     * One pattern serves for reading the stored birthday, for writing the picked date and for the
     * age check, so day 5 of the third month is always held as "05/03/" plus the four-digit year.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Built in onCreateView, so showCalendar, validAge and dateSetListener can only use it after
     * the view exists.
     */
    private SimpleDateFormat mDateFormat;

    private ProgressBar mProgressView;

    private RelativeLayout mMainBox;

    private RelativeLayout mSaveButton;
    private RelativeLayout mLaterButton;

    private TextView mBirthDayText;

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mNickEditText;
    private EditText mDniEditText;
    private EditText mEmailEditText;

    private TextView mBirthDayError;
    private TextView mGederMaleLabel;

    private CheckBox mGenderMaleButton;
    private TextView mGederFeMaleLabel;

    private CheckBox mGenderFeMaleButton;
    private TextView mGederOtherLabel;

    private CheckBox mGenderOtherButton;

    private TextView mProvinceText;
    private TextView mLocalityText;

    private RelativeLayout mNumberLineBox;
    private RelativeLayout mLenderBox;

    private EditText mNumberLineEditText;
    private TextView mLenderLabel;
    private TextView mLenderText;
    private RelativeLayout mProvinceBox;
    private RelativeLayout mLocalityBox;

    /**
     * The aux edit texts are not read or written here; they only serve as scroll targets when the
     * field beside them is found empty.
     */
    private EditText mBirthDayAuxEditText;
    private EditText mGederAuxEditText;
    private EditText mProvinceAuxEditText;
    private EditText mLocalityAuxEditText;
    private EditText mLenderAuxEditText;

    /**
     * Kept so onDestroyView can unbind the drawables of the whole layout tree and then drop the
     * reference.
     */
    private View view;
    /**
     * Read from the "USER_DATA" argument in onCreate, written by onAttemptSave, and replaced by
     * the user in the server's reply after a successful update.
     */
    private User mUser;
    /**
     * Holds "HOMBRE", "MUJER" or "OTRO" after a click, or whatever code fillForm copied from the
     * user; null or "" both count as no gender.
     */
    private String mSelectedGender;
    /**
     * Row 0 is a placeholder with id "-1", and server provinces follow it, so a dialog row number
     * is also a list index; mSelectedProvince is such an index or -1.
     */
    private List<EntityOption> mProvinces;
    private int mSelectedProvince = -1;
    private CustomSpinnerDropDownAdapter mProvinceAlertAdapter;

    /**
     * Rebuilt with a fresh placeholder each time localities load for a province, so
     * mSelectedLocality is only meaningful against the list built for the current province.
     */
    private List<EntityOption> mLocalities;
    private int mSelectedLocality = -1;
    private CustomSpinnerDropDownAdapter mLocalityAlertAdapter;

    /**
     * Only created in fillArraysData for clients other than "PERSONAL"; for those users the lender
     * box stays hidden, so the lender handlers are not reached.
     */
    private List<Option> mLenders;
    private int mSelectedLender= -1;
    private CustomSpinnerDropDownAdapter mLenderAlertAdapter;

    /**
     * Lets only the first incomplete field in a check pass scroll into view; showMissingFields
     * resets it to false before each full pass.
     */
    private boolean hasSetFocus  = false;


    /**
     * Stays false until showMissingFields first runs; from then on, edits and clears re-check
     * their own field and recolour it live.
     */
    private boolean hasToShowUncompleteFields  = false;


    public Registration0Fragment() {
        // Required empty public constructor
    }

    /**
     * The user travels as a Serializable under "USER_DATA" in the fragment arguments, which
     * onCreate reads back, so the same data is there when the fragment is recreated.
     */
    public static Registration0Fragment newInstance(User userData) {

        Registration0Fragment fragment = new Registration0Fragment();

        Bundle args = new Bundle();
        args.putSerializable("USER_DATA", userData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: -------------");

        // The host activity must be a BaseActivity; its handler is what onAttemptSave's error
        // callback posts to.
        handler = ((BaseActivity)getActivity()).getHandler();

        if (getArguments() != null) {
            mUser = (User) getArguments().getSerializable("USER_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_registration0, container, false);

        handler = ((BaseActivity)getActivity()).getHandler();

        mProgressView = (ProgressBar) view.findViewById(R.id.progress_view);
        // Without a locale argument, SimpleDateFormat uses the device's default locale, which
        // affects only the digits here, because the pattern has no month or day names.
        mDateFormat = new SimpleDateFormat(DATE_FORMAT);

        mMainBox = view.findViewById(R.id.main_box);

        // The later and save buttons both end in onAttemptSave, told apart in onClick by their
        // ids.
        mLaterButton = view.findViewById(R.id.button_later);
        mLaterButton.setOnClickListener(this);

        mSaveButton = view.findViewById(R.id.button_save);
        mSaveButton.setOnClickListener(this);

        mFirstNameEditText = view.findViewById(R.id.first_name_txt);
        mFirstNameEditText.addTextChangedListener(this);

        mLastNameEditText = view.findViewById(R.id.last_name_txt);
        mLastNameEditText.addTextChangedListener(this);

        mNickEditText = view.findViewById(R.id.nick_txt);
        mNickEditText.addTextChangedListener(this);

        mDniEditText = view.findViewById(R.id.dni_txt);
        mDniEditText.addTextChangedListener(this);

        mEmailEditText = view.findViewById(R.id.email_txt);
        mEmailEditText.addTextChangedListener(this);

        // The birthday is a TextView, not an input: a tap opens the date picker and a long press
        // clears the date.
        mBirthDayText = view.findViewById(R.id.birthday_txt);
        mBirthDayText.setOnClickListener(this);
        mBirthDayText.setOnLongClickListener(this);

        mBirthDayError = view.findViewById(R.id.birthday_error);

        mGederMaleLabel = view.findViewById(R.id.gender_male_label);

        // Each gender checkbox takes both listeners: a click selects that gender and a long press
        // clears it only if it is the one selected.
        mGenderMaleButton = view.findViewById(R.id.gender_male_button);
        mGenderMaleButton.setOnClickListener(this);
        mGenderMaleButton.setOnLongClickListener(this);

        mGederFeMaleLabel = view.findViewById(R.id.gender_female_label);

        mGenderFeMaleButton = view.findViewById(R.id.gender_female_button);
        mGenderFeMaleButton.setOnClickListener(this);
        mGenderFeMaleButton.setOnLongClickListener(this);

        mGederOtherLabel = view.findViewById(R.id.gender_other_label);

        mGenderOtherButton = view.findViewById(R.id.gender_other_button);
        mGenderOtherButton.setOnClickListener(this);
        mGenderOtherButton.setOnLongClickListener(this);

        // The province, locality and lender boxes act as buttons that open a choice dialog, and a
        // long press on each clears its value.
        mProvinceBox = view.findViewById(R.id.province_box);
        mProvinceBox.setOnClickListener(this);
        mProvinceBox.setOnLongClickListener(this);

        mProvinceText = view.findViewById(R.id.province_txt);

        mLocalityBox = view.findViewById(R.id.locality_box);
        mLocalityBox.setOnClickListener(this);
        mLocalityBox.setOnLongClickListener(this);

        mLocalityText = view.findViewById(R.id.locality_txt);

        mNumberLineBox = view.findViewById(R.id.numberLine_box);

        mNumberLineEditText = view.findViewById(R.id.numberLine_txt);
        mNumberLineEditText.addTextChangedListener(this);

        mLenderLabel = view.findViewById(R.id.lender_label);
        mLenderBox = view.findViewById(R.id.lender_box);
        mLenderBox.setOnClickListener(this);
        mLenderBox.setOnLongClickListener(this);

        mLenderText = view.findViewById(R.id.lender_txt);

        // These views are found here but only handed to isCompleteField and isCompleteGender as
        // the view to scroll to.
        mBirthDayAuxEditText = view.findViewById(R.id.birthday_aux_txt);
        mGederAuxEditText = view.findViewById(R.id.gender_aux_txt);
        mProvinceAuxEditText = view.findViewById(R.id.province_aux_txt);
        mLocalityAuxEditText = view.findViewById(R.id.locality_aux_txt);
        mLenderAuxEditText = view.findViewById(R.id.lender_aux_txt);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);

        Log.e(TAG, "onViewCreated----------------------------------------!!!");

        // onClick ignores every tap until this flag is set, so no handler runs against fields that
        // have not been wired up yet.
        viewCreated = true;

        // Apply custom fonts
        setupFonts(view);

        // Load data to fill arrays data
        // call fillForm() when done
        fillArraysData();
    }


    @Override
    public void onDestroyView()
    {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");

        // Releases the layout's drawables before the view is dropped; view is nulled so the
        // fragment no longer holds the destroyed layout.
        unbindDrawables(view);
        view = null;

        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {

        // Only taps are gated on viewCreated; onLongClick has no such check.
        if (!viewCreated) return;

        switch (v.getId())
        {
            case R.id.birthday_txt:
                onBirthdaySelect(v);
                break;
            case R.id.gender_male_button:
                onMaleGenderClick(v);
                break;
            case R.id.gender_female_button:
                onFeMaleGenderClick(v);
                break;
            case R.id.gender_other_button:
                onOtherGenderClick(v);
                break;
            case R.id.province_box:
                onProvinceClick(v);
                break;
            case R.id.locality_box:
                onLocalityClick(v);
                break;
            case R.id.lender_box:
                onLenderClick(v);
                break;
            // Save runs in normal mode, where an invalid birthday shows an error and stops the
            // update; later runs in silence mode.
            case R.id.button_save:
                onAttemptSave(false);
                break;
            case R.id.button_later:
                onAttemptSave(true);
                break;
        }
    }


    @Override
    public boolean onLongClick(View v)
    {
        switch (v.getId())
        {
            case R.id.birthday_txt:
                onBirthdayLongClick(v);
                break;
            case R.id.gender_male_button:
                onMaleGenderLongClick(v);
                break;
            case R.id.gender_female_button:
                onFemaleGenderLongClick(v);
                break;
            case R.id.gender_other_button:
                onOtherGenderLongClick(v);
                break;
            case R.id.province_box:
                onProvinceLongClick(v);
                break;
            case R.id.locality_box:
                onLocalityLongClick(v);
                break;
            case R.id.lender_box:
                onLenderLongClick(v);
                break;
        }

        // Returning true consumes the long press for every view, so no click follows the long
        // press that cleared a field.
        return true;
    }

    //region EDIT TEXT LISTENERS

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        Log.e(TAG, "afterTextChanged ...");

        // Before showMissingFields has run, typing changes nothing. Afterwards, the Editable
        // passed in is compared by identity with each field's own Editable, so only the edited
        // field is re-checked. The number line is included only for clients other than "PERSONAL".
        if (hasToShowUncompleteFields) {

            if (s == mFirstNameEditText.getEditableText())
                isCompleteField(mFirstNameEditText);
            else if (s == mLastNameEditText.getEditableText())
                isCompleteField(mLastNameEditText);
            else if (s == mNickEditText.getEditableText())
                isCompleteField(mNickEditText);
            else if (s == mDniEditText.getEditableText())
                isCompleteField(mDniEditText);
            else if (s == mEmailEditText.getEditableText())
                isCompleteField(mEmailEditText);
            else if (!mUser.clientOf.equals("PERSONAL") && s == mNumberLineEditText.getEditableText())
                isCompleteField(mNumberLineEditText);
        }
    }

    //endregion

    //region INPUT EVENT LISTENERS

    private void onBirthdaySelect(View v)
    {
        // The soft keyboard is hidden before the dialog opens so it does not sit over the date
        // spinners.
        try {
            Log.e(TAG, "calendar onClick !!!!!!");
            hideSoftKeyboard(v);
            showCalendar();
        } catch (Throwable t) {

        }
    }

    private void onBirthdayLongClick(View v)
    {
        try {
            hideSoftKeyboard(v);
            // Clearing the text is what marks the birthday as missing; showIsCompleteField colours
            // it red only once live checking is on.
            mBirthDayText.setText("");
            showIsCompleteField(mBirthDayText, mBirthDayAuxEditText);
        } catch (Throwable t) {

        }
    }


    /**
     * Copies every form field into mUser and sends it with UserManager.updateUser, showing the
     * progress bar while the request runs. In silence mode, every outcome of the request ends in
     * toMainAccount. In normal mode, success leads to the next step and failure shows an error
     * over mMainBox.
     */
    private void onAttemptSave(final boolean silenceMode)
    {
        try {

            // In silence mode validAge always returns true, clearing a future or under-age
            // birthday first, so the birthday read below is then "".
            if (validAge(silenceMode)) {


                mUser.firstName = mFirstNameEditText.getText().toString().trim();
                mUser.lastName = mLastNameEditText.getText().toString().trim();
                mUser.nick = mNickEditText.getText().toString().trim();
                mUser.dni = mDniEditText.getText().toString().trim();
                mUser.email = mEmailEditText.getText().toString().trim();
                // The birthday is stored as the displayed dd/MM/yyyy text, or "" when it was never
                // set or was cleared by validAge.
                mUser.birthday = mBirthDayText.getText().toString();

                mUser.gender = mSelectedGender;

                // The dialogs turn the placeholder row into -1, so any index kept here points at a
                // real province and its id is sent; -1 sends null.
                if (mSelectedProvince != -1) {
                    ProvinceOption o = (ProvinceOption)mProvinces.get(mSelectedProvince);
                    mUser.province = o.id;
                } else {
                    mUser.province = null;
                }

                if (mSelectedLocality != -1) {
                    LocalityOption o = (LocalityOption) mLocalities.get(mSelectedLocality);
                    mUser.locality = o.id;
                } else {
                    mUser.locality = null;
                }


                // Number line and lender are only copied for clients other than "PERSONAL"; for
                // "PERSONAL" users those fields keep whatever values the user already had.
                if (!mUser.clientOf.equals("PERSONAL")) {

                    mUser.numberLine = mNumberLineEditText.getText().toString().trim();

                    if (mSelectedLender != -1) {
                        Option o = mLenders.get(mSelectedLender);
                        // The lender is stored by its code, which finishFillForm later looks up
                        // again with getOptionDescription.
                        mUser.lender = o.code;
                    } else {
                        mUser.lender = null;
                    }
                }


                // Update user
                mProgressView.setVisibility(View.VISIBLE);

                UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
                UserManager.getInstance().updateUser(mUser, new ICallback() {

                    @Override
                    public void onSuccessRequest(BaseResponse response) {
                        try {
                            mProgressView.setVisibility(View.GONE);
                            ResponseLogin rs = (ResponseLogin)response;
                            // The reply's user replaces the local copy, so later steps and a
                            // second save work on what the server returned.
                            mUser = rs.user;

                            if (silenceMode) {
                                logEvent("A_BotonMasTarde_Formulario_1");
                                toMainAccount();
                            } else {
                                logEvent("A_BotonGuardar_Formulario_1");
                                checkShowDataAlert();
                            }

                        } catch (Throwable t) {
                            mProgressView.setVisibility(View.GONE);
                            if (silenceMode) {
                                toMainAccount();
                            } else {
                                showError(mMainBox, getActivity().getResources().getString(R.string.reg_error));
                            }
                        }
                    }

                    @Override
                    public void onErrorRequest(final BaseResponse errorResponse) {

                        try {
                            mProgressView.setVisibility(View.GONE);
                            // The progress bar is hidden directly, while the navigation or error
                            // display is posted through the activity's handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (silenceMode) {
                                        toMainAccount();
                                    } else {
                                        showError(mMainBox, errorResponse);
                                    }
                                }
                            });
                        } catch (Throwable t) {

                        }
                    }
                });
            }

        } catch (Throwable t)
        {

        }
    }


    /**
     * Only advances to the next registration fragment; if that call throws, the user is sent to
     * the main account instead.
     */
    private void checkShowDataAlert() {

        try {

            toRegistration1Fragment();

        } catch (Throwable t) {
            toMainAccount();
        }

    }

    /**
     * A CheckBox toggles itself before its click listener runs, so the chosen box is forced back
     * on and the other two are turned off. The three boxes thus behave as a single choice, and
     * tapping the checked box keeps it checked.
     */
    private void onMaleGenderClick(View v)
    {
        try {
            hideSoftKeyboard(v);
            mSelectedGender = "HOMBRE";
            updateGenderButton(true,  mGenderMaleButton, mGederMaleLabel);
            updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
            updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
        } catch (Throwable t) {

        }
    }

    private void onMaleGenderLongClick(View v)
    {
        try {
            // Only the checked gender can be cleared; a long press on another box returns without
            // change. Clearing sets "", which isCompleteGender treats the same as null.
            if (mSelectedGender == null || !mSelectedGender.equals("HOMBRE")) return;
            hideSoftKeyboard(v);
            mSelectedGender = "";
            updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
            showIsCompleteGender(mGederAuxEditText);
        } catch (Throwable t) {

        }
    }

    private void onFeMaleGenderClick(View v)
    {
        try {
            hideSoftKeyboard(v);
            mSelectedGender = "MUJER";
            updateGenderButton(true, mGenderFeMaleButton, mGederFeMaleLabel);
            updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
            updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
        } catch (Throwable t) {

        }
    }

    private void onFemaleGenderLongClick(View v)
    {
        try {
            if (mSelectedGender == null || !mSelectedGender.equals("MUJER")) return;
            hideSoftKeyboard(v);
            mSelectedGender = "";
            updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
            showIsCompleteGender(mGederAuxEditText);
        } catch (Throwable t) {

        }
    }

    private void onOtherGenderClick(View v)
    {
        try {
            hideSoftKeyboard(v);
            mSelectedGender = "OTRO";
            updateGenderButton(true, mGenderOtherButton, mGederOtherLabel);
            updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
            updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
        } catch (Throwable t) {

        }
    }

    private void onOtherGenderLongClick(View v)
    {
        try {
            if (mSelectedGender == null || !mSelectedGender.equals("OTRO")) return;
            hideSoftKeyboard(v);
            mSelectedGender = "";
            updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
            showIsCompleteGender(mGederAuxEditText);
        } catch (Throwable t) {

        }
    }

    /**
     * Once fillArraysData has run, the list always holds at least the placeholder, so the dialog
     * still opens when provinces failed to load, offering only the placeholder row.
     */
    private void onProvinceClick(View v)
    {
        try {
            hideSoftKeyboard(v);
            if (mProvinces.isEmpty()) return;

            showProvinceAlert();

        } catch (Throwable t) {

        }
    }


    private void onProvinceLongClick(View v)
    {
        try {
            hideSoftKeyboard(v);
            // Localities depend on the province, so clearing the province also clears the locality
            // and re-checks both fields.
            mSelectedProvince = -1;
            mProvinceText.setText("");
            showIsCompleteField(mProvinceText, mProvinceAuxEditText);

            mSelectedLocality = -1;
            mLocalityText.setText("");
            showIsCompleteField(mLocalityText, mLocalityAuxEditText);

        } catch (Throwable t) {

        }
    }

    /**
     * Without a province there is nothing to list. Otherwise, every tap fetches the localities for
     * the chosen province, and the dialog appears only when that request returns at least one
     * locality.
     */
    private void onLocalityClick(View v)
    {
        try {
            hideSoftKeyboard(v);

            if (mSelectedProvince == -1) return;
            fillLocaltiesForProvince();

        } catch (Throwable t) {

        }
    }


    private void onLocalityLongClick(View v)
    {
        try {
            hideSoftKeyboard(v);
            mSelectedLocality = -1;
            mLocalityText.setText("");
            showIsCompleteField(mLocalityText, mLocalityAuxEditText);
        } catch (Throwable t) {

        }
    }

    private void onLenderClick(View v)
    {
        try {
            hideSoftKeyboard(v);

            if (mLenders.isEmpty()) return;

            showLenderAlert();

        } catch (Throwable t) {

        }
    }

    private void onLenderLongClick(View v)
    {
        try
        {
            // -1 makes onAttemptSave send a null lender.
            mSelectedLender = -1;
            mLenderText.setText("");
            showIsCompleteField(mLenderText, mLenderAuxEditText);
        } catch (Throwable t) {

        }

    }

    //endregion


    //region PRIVATE METHODS

    private void fillForm() {

        // Runs once from the provinces callback. The setText calls here also reach
        // afterTextChanged, but they re-check fields only if showMissingFields has already run.
        try {
            mFirstNameEditText.setText(mUser.firstName);
            mLastNameEditText.setText(mUser.lastName);
            mNickEditText.setText(mUser.nick);
            mDniEditText.setText(mUser.dni);
            mEmailEditText.setText(mUser.email);

            // The stored birthday is parsed and formatted again in dd/MM/yyyy; if ParseUtils
            // returns null, the birthday field is left as it was.
            if (!mUser.birthday.isEmpty()) {
                Date d = ParseUtils.parseDate(mUser.birthday, DATE_FORMAT);
                if (d != null) {
                    String bday = ParseUtils.parseDate(d, DATE_FORMAT);
                    mBirthDayText.setText(bday);
                }
            }

            // A code other than the three known ones unchecks all boxes but stays in
            // mSelectedGender, so isCompleteGender counts it as present and a save sends it back
            // unchanged.
            mSelectedGender = mUser.gender;
            if (!mSelectedGender.isEmpty()) {
                if (mSelectedGender.equals("HOMBRE")) {
                    updateGenderButton(true, mGenderMaleButton, mGederMaleLabel);
                    updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
                    updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
                } else if (mSelectedGender.equals("MUJER")) {
                    updateGenderButton(true, mGenderFeMaleButton, mGederFeMaleLabel);
                    updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
                    updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
                } else if (mSelectedGender.equals("OTRO")) {
                    updateGenderButton(true, mGenderOtherButton, mGederOtherLabel);
                    updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
                    updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
                } else {
                    updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
                    updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
                    updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
                }

            } else {
                updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
                updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
                updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
            }

            // With no saved province, the locality lookup is skipped and the fill jumps straight
            // to its last step.
            if (mUser.province.isEmpty() || mProvinces.isEmpty()) {
                finishFillForm();
                return;
            }

            // The returned option's index becomes mSelectedProvince, so it must equal that
            // option's position in mProvinces, which later get calls and the dialog highlight rely
            // on.
            ProvinceOption p = SpinnerManager.getInstance().getProvince(mUser.province, mProvinces);
            if (p != null) {
                mSelectedProvince = p.index;
                mProvinceText.setText(p.name);
                fillInitialLocaltiesForProvince();
            } else {
                finishFillForm();
            }

        } catch (Throwable t) {

        }
    }


    /**
     * Last step of the fill chain, reached from fillForm or from the initial locality load. It
     * fills the number line and the lender only for clients other than "PERSONAL".
     */
    private void finishFillForm() {

        if (!mUser.clientOf.equals("PERSONAL")) {

            mNumberLineEditText.setText(mUser.numberLine);

            // A null or -1 lender means none was saved; the lender text is then cleared, and the
            // method ends without a lookup.
            if (mUser.lender == null || mUser.lender == -1 || mLenders.isEmpty()) {
                mSelectedLender = -1;
                mLenderText.setText("");
                return;
            }

            // As with provinces, o.index must be the option's position in mLenders, because it is
            // used as mSelectedLender.
            Option o = SpinnerManager.getInstance().getOptionDescription(mUser.lender, mLenders);
            if (o != null) {
                mSelectedLender = o.index;
                mLenderText.setText(o.description);
            }

        }
    }


    /**
     * Returns false only in normal mode, for a birthday after today or an age under 8, and then
     * shows the matching error text. In silence mode the same cases clear the birthday and return
     * true. An empty or unparsable birthday throws inside the try and falls through to the final
     * return true, so a missing date never blocks saving.
     */
    private boolean validAge(boolean silenceMode) {

        try {

            Calendar c = Calendar.getInstance();

            Date now = c.getTime();
            String todayS = mDateFormat.format(now);
            // Formatting today and parsing it back drops the time of day, so a birthday on today's
            // date is not "after" today and goes on to the age check.
            Date today = mDateFormat.parse(todayS);

            final Date birthDay = mDateFormat.parse(mBirthDayText.getText().toString().trim());
            Calendar birthDay_c = Calendar.getInstance();
            birthDay_c.setTime(birthDay);

            // In silence mode an invalid birthday is cleared instead of blocking the save
            if (birthDay.after(today)) {
                if (silenceMode) {
                    mBirthDayText.setText("");
                    mBirthDayError.setVisibility(View.GONE);
                    return true;
                } else {
                    mBirthDayError.setText(getResources().getString(R.string.reg_invalid_age_error));
                    mBirthDayError.setVisibility(View.VISIBLE);
                    return false;
                }
            }

            // Age is the year difference minus one if this year's birthday is still ahead. For
            // example, a year difference of 8 with today at day-of-year 100 and the birthday at
            // day 150 gives age 7. The age > 0 guard keeps a same-year birthday at 0 rather than
            // -1.
            int age = c.get(Calendar.YEAR) - birthDay_c.get(Calendar.YEAR);
            if (age > 0 && c.get(Calendar.DAY_OF_YEAR) < birthDay_c.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }


            // Any birthday giving an age of 0 to 7 after the adjustment above falls in this
            // branch.
            if (age < 8) {
                if (silenceMode) {
                    mBirthDayText.setText("");
                    mBirthDayError.setVisibility(View.GONE);
                    return true;
                } else {
                    mBirthDayError.setText(getResources().getString(R.string.reg_age_error));
                    mBirthDayError.setVisibility(View.VISIBLE);
                    return false;
                }
            }

            mBirthDayError.setVisibility(View.GONE);
            return true;

        } catch (Throwable t) {
        }

        // Reached only when something above threw, most often because the birthday text was empty
        // or not in dd/MM/yyyy.
        mBirthDayError.setVisibility(View.GONE);
        return true;
    }

    /**
     * Clear and pick handlers call this, so a field turns red or back only after showMissingFields
     * has switched live checking on.
     */
    private void showIsCompleteField(TextView tv, EditText aux)
    {
        if (hasToShowUncompleteFields) {
            isCompleteField(tv, aux);
        }
    }

    /**
     * Switches on live checking and checks every required field in form order. It uses &= rather
     * than && so that each field is checked and coloured, not just the first missing one.
     * hasSetFocus is reset first, so the first empty field in this order is the one scrolled into
     * view.
     */
    public boolean showMissingFields() {

        hasToShowUncompleteFields = true;
        hasSetFocus = false;

        boolean valid = true;
        valid &= isCompleteField(mFirstNameEditText);
        valid &= isCompleteField(mLastNameEditText);
        valid &= isCompleteField(mNickEditText);
        valid &= isCompleteField(mDniEditText);
        valid &= isCompleteField(mEmailEditText);
        valid &= isCompleteField(mBirthDayText, mBirthDayAuxEditText);
        valid &= isCompleteGender(mGederAuxEditText);
        valid &= isCompleteField(mProvinceText, mProvinceAuxEditText);
        valid &= isCompleteField(mLocalityText, mLocalityAuxEditText);
        // The number line and lender only count as required for clients other than "PERSONAL",
        // matching the fields fillArraysData shows.
        if (!mUser.clientOf.equals("PERSONAL")) {
            valid &= isCompleteField(mNumberLineEditText);
            valid &= isCompleteField(mLenderText, mLenderAuxEditText);
        }

        return valid;
    }


    /**
     * Without an aux view, the field itself is the scroll target.
     */
    private boolean isCompleteField(TextView tv)
    {
        return  isCompleteField(tv, null);
    }

    /**
     * Judges only whether the text is empty, so the placeholder-free texts of province, locality
     * and lender stay "" until a real choice is made. The padding is set again after each
     * background change because a new background drawable can replace the view's padding.
     */
    private boolean isCompleteField(TextView tv, TextView aux)
    {
        if (tv.getText().length() == 0)
        {
            // Apply error color
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_error_rounded));
            tv.setPadding(16, 0, 0, 0);

            if (!hasSetFocus) {
                hasSetFocus = true;
                // Scroll main container
                if (aux != null) {
                    // requestChildFocus on the parent lets a scrolling ancestor bring the aux
                    // view, rather than the field, into view.
                    aux.getParent().requestChildFocus(aux, aux);
                } else {
                    tv.getParent().requestChildFocus(tv, tv);
                }
            }

            return false;
        }

        // Apply cancel error color
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_unselect_rounded));
        tv.setPadding(16, 0, 0, 0);

        return true;
    }

    private void showIsCompleteGender(TextView aux)
    {
        if (hasToShowUncompleteFields) {
            isCompleteGender(aux);
        }
    }

    /**
     * A null or "" gender marks all three boxes with the error background and may scroll to the
     * gender aux view; a chosen gender returns true without changing any background.
     */
    private boolean isCompleteGender(TextView aux)
    {
        if (mSelectedGender == null || mSelectedGender.isEmpty())
        {

            onErrorGender(mGenderMaleButton);
            onErrorGender(mGenderFeMaleButton);
            onErrorGender(mGenderOtherButton);

            if (!hasSetFocus) {
                hasSetFocus = true;
                // Scroll main container
                aux.getParent().requestChildFocus(aux, aux);
            }

            return false;
        }

        return true;
    }

    private void onErrorGender(View v)
    {
        v.setBackground(getResources().getDrawable(R.drawable.input_reg_error_rounded));
    }


    /**
     * Looks up label views by id and also styles fields assigned in onCreateView. The second title
     * is hidden here, not in the layout.
     */
    private void setupFonts(View v)
    {
        TextView titleA = (TextView) v.findViewById(R.id.title_label_a);
        titleA.setTypeface(FontsHelper.getInstance().robotoBlackFont);

        TextView titleB = (TextView) v.findViewById(R.id.title_label_b);
        titleB.setTypeface(FontsHelper.getInstance().robotoBlackFont);
        titleB.setVisibility(View.GONE);

        TextView button_save = (TextView) v.findViewById(R.id.button_save_txt);
        button_save.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView first_name_title = (TextView) v.findViewById(R.id.first_name_label);
        first_name_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mFirstNameEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView last_name_title = (TextView) v.findViewById(R.id.last_name_label);
        last_name_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLastNameEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView nick_title = (TextView) v.findViewById(R.id.nick_label);
        nick_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNickEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView dni_title = (TextView) v.findViewById(R.id.dni_label);
        dni_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mDniEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView email_title = (TextView) v.findViewById(R.id.email_label);
        email_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mEmailEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView birthday_title = (TextView) v.findViewById(R.id.birthday_label);
        birthday_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mBirthDayText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView gender_title = (TextView) v.findViewById(R.id.gender_label);
        gender_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mGederMaleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mGederFeMaleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mGederOtherLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView province_title = (TextView) v.findViewById(R.id.province_label);
        province_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mProvinceText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView locality_title = (TextView) v.findViewById(R.id.locality_label);
        locality_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLocalityText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView numberLine_title = (TextView) v.findViewById(R.id.numberLine_label);
        numberLine_title.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNumberLineEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mLenderLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLenderText.setTypeface(FontsHelper.getInstance().robotoRegularFont);


        mBirthDayError.setTypeface(FontsHelper.getInstance().robotoRegularFont);

    }


    /**
     * The picker opens on the date already shown, or on today when the field is empty or its text
     * does not parse.
     */
    private void showCalendar()
    {
        try {
            String bd = mBirthDayText.getText().toString().trim();

            Date date;

            if (bd.isEmpty()) {
                date = new Date();
            } else {
                try {
                    date = mDateFormat.parse(bd);
                } catch (Exception e) {
                    date = new Date();
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, and onDateSet adds 1 back when it builds the text.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(dateSetListener)
                    .showDaySpinner(true)
                    .spinnerTheme(R.style.DatePickerSpinner)
                    .dialogTheme(R.style.AlertDialogCustom)
                    .defaultDate(year, month, day);

            builder.build().show();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds zero-padded day/month/year text from the spinner values. For example, day 5 and
     * monthOfYear 2 give "05/03/" followed by the year. The text is then parsed and formatted
     * again with mDateFormat, and today's date is shown if parsing fails.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            try {

                String pickedDate = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", monthOfYear+1) + "/" + year;
                Log.e(TAG, "Birthday: " + pickedDate);

                Date defDate = new Date();
                try {
                    final Date birthDay = mDateFormat.parse(pickedDate);
                    mBirthDayText.setText(mDateFormat.format(birthDay));
                    // Re-checks the birthday only on a successful parse; the fallback to today
                    // does not trigger a re-check.
                    showIsCompleteField(mBirthDayText, mBirthDayAuxEditText);
                } catch (Exception e) {
                    mBirthDayText.setText(mDateFormat.format(defDate));
                }

                // Set default focus
                mBirthDayText.requestFocus();

            } catch (Throwable t) {

            }
        }
    };

    /**
     * The checked box's label turns black and the others turn dark grey, giving the visible mark
     * of the selection beside the box itself.
     */
    private void updateGenderButton(boolean on, CheckBox button, TextView label)
    {
        button.setChecked(on);
        if (on)
            label.setTextColor(getResources().getColor(R.color.colorBlack));
        else
            label.setTextColor(getResources().getColor(R.color.colorDarkGrey));
    }


    /**
     * Starts the load chain with fresh province and locality lists, each holding only its
     * placeholder. For a null user or a "PERSONAL" client, it hides the number line and lender
     * views and loads provinces at once. Otherwise, it shows those views, seeds the lender list
     * with its placeholder, and loads provinces after the lenders reply, whether that reply is a
     * success or an error.
     */
    private void fillArraysData()
    {
        try {

            mProvinces = new ArrayList<>();
            // The placeholder id "-1" keeps row 0 in place, so server entries start at index 1 and
            // dialog rows line up with list positions.
            ProvinceOption p = new ProvinceOption("-1", getResources().getString(R.string.reg_province));
            mProvinces.add(p);

            mLocalities = new ArrayList<>();
            LocalityOption lo = new LocalityOption("-1", getResources().getString(R.string.reg_locality));
            mLocalities.add(lo);

            if (mUser == null || mUser.clientOf.equals("PERSONAL")) {
                mNumberLineBox.setVisibility(View.GONE);
                mLenderLabel.setVisibility(View.GONE);
                mLenderBox.setVisibility(View.GONE);
                fillProvinces();
                return;
            }

            mNumberLineBox.setVisibility(View.VISIBLE);
            mLenderLabel.setVisibility(View.VISIBLE);
            mLenderBox.setVisibility(View.VISIBLE);

            mLenders = new ArrayList<>();
            Option lender = new Option(-1, getResources().getString(R.string.reg_select_lender));
            mLenders.add(lender);

            SpinnerManager.getInstance().getLenders(new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        ResponseOption rp = (ResponseOption)response;
                        List<Option> ln = rp.options;
                        if (ln.size() > 0) {
                            // Lenders are appended after the placeholder, so an empty reply leaves
                            // only that row and the lender dialog then offers nothing to pick.
                            mLenders.addAll(ln);
                        }
                        fillProvinces();
                    } catch (Throwable t) {

                    }
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        Log.e(TAG, "Error loading Lenders");
                        fillProvinces();
                    } catch (Throwable t) {

                    }
                }
            });


        } catch (Throwable t) {

        }
    }

    /**
     * Appends the server provinces after the placeholder, then calls fillForm on success or on
     * error, so the form is filled even when provinces cannot be loaded.
     */
    private void fillProvinces() {

        try {
            SpinnerManager.getInstance().cancelRequest("REQ_PROVINCES");
            SpinnerManager.getInstance().getProvinces(new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        ResponseProvince rp = (ResponseProvince)response;
                        List<EntityOption> pr = rp.provinces;
                        if (pr.size() > 0) {
                            mProvinces.addAll(pr);
                        }

                        fillForm();

                    } catch (Throwable t) {

                    }
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        Log.e(TAG, "Error loading provinces");
                        // Continue
                        fillForm();
                    } catch (Throwable t) {

                    }
                }
            });

        } catch (Throwable t) {

        }
    }

    /**
     * Interactive load for the locality dialog. A non-empty reply rebuilds mLocalities with its
     * placeholder and opens the dialog. An empty reply or an error leaves the previous list and
     * shows nothing.
     */
    private void fillLocaltiesForProvince() {
        try {
            ProvinceOption po = (ProvinceOption)mProvinces.get(mSelectedProvince);
            SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
            SpinnerManager.getInstance().getLocalities(po.id, new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        ResponseLocality rl = (ResponseLocality)response;
                        List<EntityOption> lo = rl.localities;
                        if (lo.size() > 0) {
                            mLocalities = new ArrayList<>();
                            LocalityOption lo_ = new LocalityOption("-1", getResources().getString(R.string.reg_locality));
                            mLocalities.add(lo_);
                            mLocalities.addAll(lo);
                            showLocalityAlert();
                        }
                    } catch (Throwable t) {

                    }
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        Log.e(TAG, "Error loading localities");
                        // Continue
                    } catch (Throwable t) {

                    }
                }
            });
        } catch (Throwable t) {

        }
    }

    /**
     * Same request as the interactive load, but it selects the user's saved locality instead of
     * opening a dialog. Every reply path, including an empty list or a failure while handling it,
     * ends in finishFillForm, so the lender part of the form is still filled.
     */
    private void fillInitialLocaltiesForProvince() {
        try {
            ProvinceOption po = (ProvinceOption)mProvinces.get(mSelectedProvince);
            SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
            SpinnerManager.getInstance().getLocalities(po.id, new ICallback() {

                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        ResponseLocality rl = (ResponseLocality)response;
                        List<EntityOption> lo = rl.localities;
                        if (lo.size() > 0) {
                            mLocalities = new ArrayList<>();
                            LocalityOption lo_ = new LocalityOption("-1", getResources().getString(R.string.reg_locality));
                            mLocalities.add(lo_);
                            mLocalities.addAll(lo);

                            if (!mUser.locality.isEmpty() && !mLocalities.isEmpty())
                            {
                                // The found option's index becomes mSelectedLocality, so it must
                                // equal its position in the rebuilt mLocalities.
                                LocalityOption p = SpinnerManager.getInstance().getLocality(mUser.locality, mLocalities);
                                if (p != null) {
                                    mSelectedLocality = p.index;
                                    mLocalityText.setText(p.name);
                                }
                            }

                            // Continue
                            finishFillForm();

                        } else {
                            finishFillForm();
                        }
                    } catch (Throwable t) {
                        finishFillForm();
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse errorResponse) {
                    try {
                        Log.e(TAG, "Error loading initial localities");
                        // Continue
                        finishFillForm();
                    } catch (Throwable t) {

                    }
                }
            });
        } catch (Throwable t) {

        }
    }


    /**
     * Labels are taken from mProvinces in list order, so the dialog's which value is a list index.
     * The adapter gets the current selection so it can show which row is chosen. Row 0 is the
     * placeholder and clears the province.
     */
    private void showProvinceAlert() {

        try {

            List<String> ps = new ArrayList<String>();
            for (EntityOption pr : mProvinces) {
                ProvinceOption p = (ProvinceOption)pr;
                ps.add(p.optionName());
            }

            mProvinceAlertAdapter = new CustomSpinnerDropDownAdapter(ps, mSelectedProvince);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setAdapter(mProvinceAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Choosing a province always invalidates the locality.
                        mSelectedLocality = -1;
                        mLocalityText.setText("");
                        showIsCompleteField(mLocalityText, mLocalityAuxEditText);
                        mSelectedProvince = which;
                        if (which == 0)
                        {
                            mSelectedProvince = -1;
                            mProvinceText.setText("");
                            showIsCompleteField(mProvinceText, mProvinceAuxEditText);
                        }
                        else
                        {
                            ProvinceOption provinceOption = (ProvinceOption) mProvinces.get(which);
                            mProvinceText.setText(provinceOption.optionName());
                            showIsCompleteField(mProvinceText, mProvinceAuxEditText);
                            // After a real choice, a refresh of the province adapter is posted to
                            // the UI thread.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mProvinceAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    } catch (Throwable t) {

                    }
                }
            });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();


        } catch (Throwable t) {

        }

    }

    /**
     * Same pattern as the province dialog, over the localities loaded for the current province.
     * Picking row 0 clears the locality, and any other row stores its index.
     */
    private void showLocalityAlert() {

        try {

            List<String> ps = new ArrayList<String>();
            for (EntityOption pr : mLocalities) {
                LocalityOption p = (LocalityOption)pr;
                ps.add(p.optionName());
            }

            mLocalityAlertAdapter = new CustomSpinnerDropDownAdapter(ps, mSelectedLocality);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setAdapter(mLocalityAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        mSelectedLocality = which;
                        if (which == 0) {
                            mSelectedLocality = -1;
                            mLocalityText.setText("");
                            showIsCompleteField(mLocalityText, mLocalityAuxEditText);
                        } else {
                            LocalityOption localityOption = (LocalityOption) mLocalities.get(which);
                            mLocalityText.setText(localityOption.optionName());
                            showIsCompleteField(mLocalityText, mLocalityAuxEditText);
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mLocalityAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    } catch (Throwable t) {

                    }
                }
            });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();


        } catch (Throwable t) {

        }

    }

    /**
     * Lender labels come from optionDescription rather than a name, in mLenders order, so a tapped
     * row is also a list index; row 0 clears the lender.
     */
    private void showLenderAlert() {

        try {

            List<String> ps = new ArrayList<String>();
            for (Option l : mLenders) {
                ps.add(l.optionDescription());
            }

            mLenderAlertAdapter = new CustomSpinnerDropDownAdapter(ps, mSelectedLender);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setAdapter(mLenderAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        mSelectedLender = which;
                        if (which == 0)
                        {
                            mSelectedLender = -1;
                            mLenderText.setText("");
                            showIsCompleteField(mLenderText, mLenderAuxEditText);
                        } else {
                            Option lender = mLenders.get(which);
                            mLenderText.setText(lender.optionDescription());
                            showIsCompleteField(mLenderText, mLenderAuxEditText);
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mLenderAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    } catch (Throwable t) {

                    }
                }
            });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

        } catch (Throwable t) {

        }

    }


    //endregion


    //region NAVIGATION


    private void logEvent(String eventName)
    {
        // Only works when the host is a BaseActivity; if the cast or the call throws, the event is
        // not logged.
        try {
            ((BaseActivity)getActivity()).logEvent(eventName);
        } catch (Throwable t) {

        }
    }


    private void toModalMissingForm0Data()
    {
        try {
            ((RegistrationActivity)getActivity()).toModalMissingForm0Data(mUser);
        } catch (Throwable t) {

        }
    }

    private void toModalAllCompleteForm0Data()
    {
        try {
            ((RegistrationActivity)getActivity()).toModalAllCompleteForm0Data(mUser);
        } catch (Throwable t) {

        }
    }

    /**
     * The host must be a RegistrationActivity; if the cast or the call fails, nothing happens and
     * the user stays on this form.
     */
    private void toMainAccount()
    {
        try {
            ((RegistrationActivity)getActivity()).toMainAccount();
        } catch (Throwable t) {

        }
    }

    /**
     * Same cast rule as toMainAccount; because this method catches its own failure,
     * checkShowDataAlert does not see the exception.
     */
    private void toRegistration1Fragment()
    {
        try {
            ((RegistrationActivity)getActivity()).toRegistration1Fragment();
        } catch (Throwable t) {

        }
    }



    //endregion
}

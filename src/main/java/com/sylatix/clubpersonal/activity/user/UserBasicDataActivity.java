/*
 * Shows a profile form prefilled from the User passed in the "USER_DATA" extra and sends the
 * edited values through UserManager.updateUser. Setup is a chain of calls that must run in order:
 * onCreate binds the views, fillArraysData builds option lists whose index 0 is a placeholder and
 * loads lenders if needed, fillProvinces loads provinces, fillForm copies the user into the views,
 * and fillInitialLocaltiesForProvince or finishFillForm completes the load. The fields
 * mSelectedProvince, mSelectedLocality and mSelectedLender index into those lists, with -1 meaning
 * nothing chosen, and onAttemptSave turns them back into ids or codes. Number line and lender
 * appear only when the user's clientOf is not "PERSONAL". The activity ends through toBack or one
 * of the toBackFor methods, which set a result code and an optional flag extra for the caller.
 */
package com.sylatix.clubpersonal.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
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
import com.sylatix.clubpersonal.activity.game.GameActivity;
import com.sylatix.clubpersonal.activity.login.ModalCompleteFormDataActivity;
import com.sylatix.clubpersonal.activity.login.ModalMissingFormDataActivity;
import com.sylatix.clubpersonal.adapter.CustomSpinnerDropDownAdapter;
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
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.ParseUtils;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own long-click listener, text watcher and navigation listener; clicks arrive through
 * onClick, which overrides the BaseActivity method and calls it first, so the widgets bound in
 * onCreate all route back into this class.
 */
public class UserBasicDataActivity extends BaseActivity implements View.OnLongClickListener, TextWatcher, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Tag used by every Log.e call in this class.
     */
    private static final String TAG = "USR_BASIC_ACT";

    /**
     * Shown while updateUser runs and hidden when it answers; toBack also hides it on the cancel
     * path.
     */
    private ProgressBar mProgressView;
    /**
     * Passed to showError together with each error message shown after a failed save.
     */
    private RelativeLayout mMainBox;

    private TextView mTitleA;
    private TextView mTitleB;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mNickEditText;
    private EditText mDniEditText;
    private EditText mEmailEditText;
    private TextView mBirthDayText;
    /**
     * Never typed into; when the birthday text is empty, isCompleteField passes it to
     * requestChildFocus, so the parent gets an editable child as the focus target for the
     * non-editable birthday TextView.
     */
    private EditText mBirthDayAuxEditText;
    /**
     * Shows the age error chosen by validAge; every path on which validAge returns true hides it.
     */
    private TextView mBirthDayError;

    private TextView mGederMaleLabel;
    private CheckBox mGenderMaleButton;
    private TextView mGederFeMaleLabel;
    private CheckBox mGenderFeMaleButton;
    private TextView mGederOtherLabel;
    private CheckBox mGenderOtherButton;
    /**
     * Focus target for isCompleteGender when no gender is selected, in the same way the other aux
     * EditTexts serve their fields.
     */
    private EditText mGederAuxEditText;

    private RelativeLayout mProvinceBox;
    private TextView mProvinceText;
    private EditText mProvinceAuxEditText;

    private RelativeLayout mLocalityBox;
    private TextView mLocalityText;
    private EditText mLocalityAuxEditText;

    private RelativeLayout mNumberLineBox;
    private EditText mNumberLineEditText;

    private TextView mLenderLabel;
    private RelativeLayout mLenderBox;
    private TextView mLenderText;
    private EditText mLenderAuxEditText;

    private RelativeLayout mLaterButton;
    protected static final long MENU_ACTION_DELAY = 200L, MENU_ACTION_MIN_DELAY = 100L;
    private RelativeLayout mSaveButton;

    /**
     * Built in onCreate from DATE_FORMAT; validAge, showCalendar and dateSetListener all parse or
     * format the birthday text with it, so the birthday view must hold that pattern for the age
     * check to run.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * Index 0 is the placeholder option with id "-1" added by fillArraysData; real provinces
     * follow, so a dialog row number equals a list index.
     */
    private List<EntityOption> mProvinces;
    /**
     * Starts with only the placeholder and is replaced whole each time localities for a province
     * are loaded.
     */
    private List<EntityOption> mLocalities;
    /**
     * Stays null for "PERSONAL" clients, whose lender box is hidden; otherwise index 0 is the
     * placeholder Option with code -1.
     */
    private List<Option> mLenders;
    /**
     * -1 means no selection; dialog row 0, the placeholder, is stored as -1 too, so a real
     * selection runs from 1 up to the list size minus one.
     */
    private int mSelectedProvince = -1;
    private int mSelectedLocality = -1;
    private int mSelectedLender = -1;

    /**
     * Holds "HOMBRE", "MUJER" or "OTRO" after a click, "" after a long-click clear, or whatever
     * mUser.gender held; isCompleteGender counts only null or empty as missing.
     */
    private String mSelectedGender;
    /**
     * Kept in fields so the dialog click callbacks can call notifyDataSetChanged on the adapter
     * that built the open dialog.
     */
    private CustomSpinnerDropDownAdapter mProvinceAlertAdapter;
    private CustomSpinnerDropDownAdapter mLocalityAlertAdapter;
    private CustomSpinnerDropDownAdapter mLenderAlertAdapter;

    /**
     * Deserialized from the "USER_DATA" extra; when it is absent no widgets are bound and no data
     * is loaded. A successful save replaces it with the server's copy.
     */
    private User mUser;
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Set by the back-confirm callback and by onLater; toBack reads it to choose RESULT_CANCELED
     * over RESULT_OK.
     */
    private boolean canceled = false;
    /**
     * Lets only the first incomplete field of a pass take focus; showMissingFields clears it at
     * its start, while single-field rechecks leave it set, so they do not move focus again until
     * the next showMissingFields.
     */
    private boolean hasSetFocus = false;
    /**
     * Read from HAS_TO_HIDE_TOOLBAR; when true the action bar is hidden, though
     * setupAdditionalsHeader still configures it.
     */
    private boolean hasToHideToolBar;
    /**
     * Comes from the launching extra or from the missing-data modal's result; while true, text
     * edits, clears and dialog picks restyle their field and finishFillForm highlights every empty
     * field.
     */
    private boolean hasToShowUncompleteFields = false;
    /**
     * Texts received from the launcher and passed on unchanged to the missing-data and
     * complete-data modals.
     */
    private String backButtonUnCompletedFormTxt;
    private String backButtonCompletedFormTxt;

    /**
     * Builds the form only when checkPermissionChanges returns true, and otherwise calls
     * recreateApplication. Views are bound and loading starts only if the extras carry a non-null
     * user; setupMenu and setupAdditionalsHeader run in the true branch either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_user_basic_data);
        // ctx, inherited from BaseActivity, holds this activity until toBack sets it to null.
        ctx = this;

        // Any Throwable during setup is swallowed by the empty catch at the end, leaving the later
        // views unbound without any message.
        try {
            if (checkPermissionChanges()) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                setupHeader(toolbar, R.string.personal_data_title);

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    hasToHideToolBar = extras.getBoolean("HAS_TO_HIDE_TOOLBAR", false);
                    if (hasToHideToolBar) {
                        getSupportActionBar().hide();
                    }

                    backButtonCompletedFormTxt = extras.getString("BUTTON_TXT_COMPLETED_FORM");
                    backButtonUnCompletedFormTxt = extras.getString("BUTTON_TXT_UNCOMPLETED_FORM");
                    // Read before fillArraysData starts the load chain, because finishFillForm
                    // checks this flag at its end.
                    hasToShowUncompleteFields = extras.getBoolean("HAS_TO_SHOW_UNCOMPLETE_FIELDS", false);
                    // The cast needs the extra to be a serialized User; another type throws and
                    // the outer catch swallows it.
                    mUser = (User) extras.getSerializable("USER_DATA");
                    if (mUser != null) {
                        Log.e(TAG, "USER NAME: " + mUser.firstName + " ----------------------------");
                        // Records the form-visit event through logEvent each time the form opens
                        // with a user.
                        logEvent("A_Visita_Formulario_1");
                        mProgressView = findViewById(R.id.progress_view);
                        // Must exist before any save or calendar click, since both parse the
                        // birthday text with it.
                        mDateFormat = new SimpleDateFormat(DATE_FORMAT);

                        //Main box
                        mMainBox = findViewById(R.id.main_box);

                        //Later Button
                        mLaterButton = findViewById(R.id.button_later);
                        // Clicks on these buttons reach onClick, where button_later saves in
                        // silence mode and button_save saves normally.
                        mLaterButton.setOnClickListener(this);

                        //Save Button
                        mSaveButton = findViewById(R.id.button_save);
                        mSaveButton.setOnClickListener(this);

                        //First Name
                        mFirstNameEditText = findViewById(R.id.first_name_txt);
                        // All six editable inputs share this activity as TextWatcher;
                        // afterTextChanged tells them apart by comparing the Editable instance.
                        mFirstNameEditText.addTextChangedListener(this);

                        //Last Name
                        mLastNameEditText = findViewById(R.id.last_name_txt);
                        mLastNameEditText.addTextChangedListener(this);

                        //Nick
                        mNickEditText = findViewById(R.id.nick_txt);
                        mNickEditText.addTextChangedListener(this);

                        //Dni
                        mDniEditText = findViewById(R.id.dni_txt);
                        mDniEditText.addTextChangedListener(this);

                        //Email
                        mEmailEditText = findViewById(R.id.email_txt);
                        mEmailEditText.addTextChangedListener(this);

                        //Birthday
                        mBirthDayText = findViewById(R.id.birthday_txt);
                        // A click opens the date picker; a long click clears the birthday.
                        mBirthDayText.setOnClickListener(this);
                        mBirthDayText.setOnLongClickListener(this);
                        mBirthDayError = findViewById(R.id.birthday_error);

                        //Gender Male
                        mGederMaleLabel = findViewById(R.id.gender_male_label);
                        mGenderMaleButton = findViewById(R.id.gender_male_button);
                        // A click selects this gender and unselects the others; a long click
                        // clears it only when it is the current choice.
                        mGenderMaleButton.setOnClickListener(this);
                        mGenderMaleButton.setOnLongClickListener(this);

                        //Gender Female
                        mGederFeMaleLabel = findViewById(R.id.gender_female_label);
                        mGenderFeMaleButton = findViewById(R.id.gender_female_button);
                        mGenderFeMaleButton.setOnClickListener(this);
                        mGenderFeMaleButton.setOnLongClickListener(this);

                        //Gender Other
                        mGederOtherLabel = findViewById(R.id.gender_other_label);
                        mGenderOtherButton = findViewById(R.id.gender_other_button);
                        mGenderOtherButton.setOnClickListener(this);
                        mGenderOtherButton.setOnLongClickListener(this);

                        //Province
                        mProvinceBox = findViewById(R.id.province_box);
                        // A click opens the province dialog; a long click clears province and
                        // locality together.
                        mProvinceBox.setOnClickListener(this);
                        mProvinceBox.setOnLongClickListener(this);
                        mProvinceText = findViewById(R.id.province_txt);

                        //Locality
                        mLocalityBox = findViewById(R.id.locality_box);
                        // A click fetches localities for the chosen province before opening the
                        // dialog and does nothing while no province is set.
                        mLocalityBox.setOnClickListener(this);
                        mLocalityBox.setOnLongClickListener(this);
                        mLocalityText = findViewById(R.id.locality_txt);

                        //Number Line
                        mNumberLineBox = findViewById(R.id.numberLine_box);
                        mNumberLineEditText = findViewById(R.id.numberLine_txt);
                        mNumberLineEditText.addTextChangedListener(this);

                        //Lender
                        mLenderLabel = findViewById(R.id.lender_label);
                        mLenderBox = findViewById(R.id.lender_box);
                        // The lender label and box are also shown or hidden in fillArraysData.
                        mLenderBox.setOnClickListener(this);
                        mLenderBox.setOnLongClickListener(this);
                        mLenderText = findViewById(R.id.lender_txt);

                        //Auxiliar EditTexts
                        mBirthDayAuxEditText = findViewById(R.id.birthday_aux_txt);
                        mGederAuxEditText = findViewById(R.id.gender_aux_txt);
                        mProvinceAuxEditText = findViewById(R.id.province_aux_txt);
                        mLocalityAuxEditText = findViewById(R.id.locality_aux_txt);
                        mLenderAuxEditText = findViewById(R.id.lender_aux_txt);

                        // Needs every field above already bound, since it styles them through
                        // those fields.
                        setupFonts();
                        // Called last because it starts the possibly asynchronous chain that ends
                        // with fillForm writing into these widgets.
                        fillArraysData();
                    }
                }
                // Runs even when the extras or the user are missing.
                setupMenu();

                setupAdditionalsHeader(toolbar);

            } else {
                // Replaces building the form when checkPermissionChanges returns false.
                recreateApplication();
            }
        } catch (Throwable e) {}
    }

    /**
     * Handles results of the two modal forms, with the request code choosing which extras are
     * read. Every handled outcome finishes this activity except a missing-data result asking to
     * show the empty fields; a result with extras but another request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult !!!");

        try {
            // A null data Intent throws here and the empty catch swallows it, so no branch runs
            // and the activity stays open.
            Bundle b =  data.getExtras();
            if (b != null) {
                // The missing-data request comes from toModalMissingForm0Data and the complete-data
                // request from toModalAllCompleteForm0Data. Each branch reads the extras that its
                // own modal returns.
                if (requestCode == ConstantsUtil.ACTIVITY_FORM0_MISSING_DATA_REQUEST) {
                    // The flag is kept in the field, so later edits keep rechecking fields after
                    // showMissingFields highlights them.
                    hasToShowUncompleteFields = b.getBoolean("HAS_TO_SHOW_MISSING_DATA", false);
                    if (hasToShowUncompleteFields) {
                        showMissingFields();
                    } else {
                        // canceled is false unless the user already chose to leave, so this
                        // usually returns RESULT_OK.
                        toBack();
                    }

                } else if (requestCode == ConstantsUtil.ACTIVITY_FORM0_COMPLETE_DATA_REQUEST) {
                    // Flags are checked in a fixed order, HAS_TO_PLAY, then
                    // HAS_TO_GO_TO_NEXT_FORM, then TO_HOME; the first true one is passed on to
                    // this activity's caller under the same key, and none true falls back to
                    // toBack.
                    boolean hasToPlay = b.getBoolean("HAS_TO_PLAY", false);
                    if (hasToPlay) {
                        toBackForPlay();

                    } else {
                        boolean hasToGotoNextForm = b.getBoolean("HAS_TO_GO_TO_NEXT_FORM", false);
                        if (hasToGotoNextForm) {
                            toBackForComplementaryData();
                        } else {
                            boolean hasToGotoHome = b.getBoolean("TO_HOME", false);
                            if (hasToGotoHome) {
                                toBackForHome();
                            } else {
                                toBack();
                            }
                        }
                    }
                }
            } else {
                // A result without extras leaves through toBack.
                toBack();
            }
        } catch (Throwable e) {}
    }

    /**
     * Asks for confirmation before leaving: the continue option marks the form as canceled and
     * finishes, the form option closes the dialog and keeps editing. The toolbar arrow also comes
     * here through setupAdditionalsHeader.
     */
    @Override
    public void onBackPressed() {
        showWarnAlert(R.string.user_data_warn_title, R.string.user_data_warn_mssg, R.string.option_continue, new AlertCallback() {
            @Override
            public void onCallBack() {
                // Set before toBack so the caller gets RESULT_CANCELED instead of RESULT_OK.
                canceled = true;
                toBack();
            }
        }, R.string.option_form, new AlertCallback() {
            @Override
            public void onCallBack() {
                //Keep in same form
            }
        }, true);
    }

    /**
     * Returns an Intent without extras, so the caller learns only RESULT_OK or RESULT_CANCELED,
     * chosen by canceled.
     */
    private void toBack() {
        Intent i = new Intent();
        if (canceled) {
            // Only the cancel path hides the progress view here; the save paths hide it in their
            // callbacks first.
            mProgressView.setVisibility(View.GONE);
            setResult(Activity.RESULT_CANCELED, i);

        } else {
            setResult(Activity.RESULT_OK, i);
        }

        // Clears the inherited ctx reference before finishing; the toBackFor methods do not do
        // this.
        ctx = null;
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy !!!!!!!");
        // Cancels any save still pending under the tag REQ_UPDATE_MORE_USER, the same tag
        // onAttemptSave cancels before each new send.
        UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
        super.onDestroy();
    }

    /**
     * Shows the up arrow and routes its click to onBackPressed, so it asks the same confirmation
     * as the system back button; it also hides the reward icon in the header.
     */
    private void setupAdditionalsHeader(Toolbar toolbar) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "CLICK!!");
                onBackPressed();
            }
        });
        ImageView mCoinsIcon = findViewById(R.id.reward_icon);
        mCoinsIcon.setVisibility(View.GONE);
    }

    /**
     * Dispatches clicks by view id after the BaseActivity handling; ids without a case are left to
     * super alone.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.birthday_txt:
                onBirthdaySelect(v);
                break;

            case R.id.button_save:
                // Normal save: an age error stops the save and shows a message, and success ends
                // through checkShowDataAlert.
                onAttemptSave(false);
                break;

            case R.id.button_later:
                // The later button also saves, but in silence mode: an invalid birthday is cleared
                // instead of blocking, and a failed request still leaves the screen. It does not
                // go through onLater.
                onAttemptSave(true);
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
        }
    }

    /**
     * Dispatches long clicks by id and returns true for every view, so the long click is consumed
     * and no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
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
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Restyles only while hasToShowUncompleteFields is true, and fillForm's setText calls also
     * pass through here. Each branch compares the changed Editable with a field's own Editable by
     * reference to find the input; the number line is checked only for clients other than
     * "PERSONAL".
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.e(TAG, "afterTextChanged ...");

        if (hasToShowUncompleteFields) {
            if (s == mFirstNameEditText.getEditableText()) {
                isCompleteField(mFirstNameEditText);

            } else if (s == mLastNameEditText.getEditableText()) {
                isCompleteField(mLastNameEditText);

            } else if (s == mNickEditText.getEditableText()) {
                isCompleteField(mNickEditText);

            } else if (s == mDniEditText.getEditableText()) {
                isCompleteField(mDniEditText);

            } else if (s == mEmailEditText.getEditableText()) {
                isCompleteField(mEmailEditText);

            } else if (!mUser.clientOf.equals("PERSONAL") && s == mNumberLineEditText.getEditableText()) {
                isCompleteField(mNumberLineEditText);

            }
        }
    }

    /**
     * Accepts every navigation item without acting on it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }


    /**
     * Hides the keyboard and opens the date picker seeded from the current birthday text.
     */
    private void onBirthdaySelect(View v) {
        try {
            Log.e(TAG, "calendar onClick !!!!!!");
            hideSoftKeyboard(v);
            showCalendar();
        } catch (Throwable e) {}
    }

    /**
     * After this clear, validAge fails to parse "" and lets the save go through without a
     * birthday.
     */
    private void onBirthdayLongClick(View v) {
        try {
            hideSoftKeyboard(v);
            mBirthDayText.setText("");
            showIsCompleteField(mBirthDayText, mBirthDayAuxEditText);
        } catch (Throwable e) {}
    }

    /**
     * Leaves without saving, returning RESULT_CANCELED, and logs the same event name as the
     * later-save success path in onAttemptSave.
     */
    private void onLater() {
        canceled = true;
        logEvent("A_BotonMasTarde_Formulario_1");
        toBack();
    }

    /**
     * Saves only when validAge allows it. Copies each input into mUser, trimming typed text, maps
     * the selected indexes back to province id, locality id and lender code, with null for -1, and
     * sends the user through UserManager.updateUser. In silence mode every answer leaves through
     * toBack; in normal mode success logs and leaves, while a failure shows an error and keeps the
     * form open.
     */
    private void onAttemptSave(final boolean silenceMode) {
        try {
            Log.e(TAG, "on Save .........");

            if (validAge(silenceMode)) {
                mUser.firstName = mFirstNameEditText.getText().toString().trim();
                mUser.lastName = mLastNameEditText.getText().toString().trim();
                mUser.nick = mNickEditText.getText().toString().trim();
                mUser.dni = mDniEditText.getText().toString().trim();
                mUser.email = mEmailEditText.getText().toString().trim();
                // Not trimmed; in silence mode an invalid birthday was already cleared by
                // validAge, so "" is sent.
                mUser.birthday = mBirthDayText.getText().toString();
                mUser.gender = mSelectedGender;

                // Example: mSelectedProvince 3 reads mProvinces.get(3), the third real province
                // after the placeholder, and sends its id; -1 sends null.
                if (mSelectedProvince != -1) {
                    ProvinceOption provinceSelected = (ProvinceOption) mProvinces.get(mSelectedProvince);
                    mUser.province = provinceSelected.id;
                } else {
                    mUser.province = null;
                }

                if (mSelectedLocality != -1) {
                    LocalityOption localitySelected = (LocalityOption) mLocalities.get(mSelectedLocality);
                    mUser.locality = localitySelected.id;
                } else {
                    mUser.locality = null;
                }

                // For "PERSONAL" clients numberLine and lender keep the values they arrived with.
                if (!mUser.clientOf.equals("PERSONAL")) {
                    mUser.numberLine = mNumberLineEditText.getText().toString().trim();
                    if (mSelectedLender != -1) {
                        Option localitySelected = mLenders.get(mSelectedLender);
                        // The lender is sent as the Option's code, not as its list index.
                        mUser.lender = localitySelected.code;
                    } else {
                        mUser.lender = null;
                    }
                }

                mProgressView.setVisibility(View.VISIBLE);
                // Cancels an earlier save under this tag before starting a new one.
                UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
                UserManager.getInstance().updateUser(mUser, new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse response) {
                        try {
                            mProgressView.setVisibility(View.GONE);
                            ResponseLogin login = (ResponseLogin) response;
                            // The server's user replaces the local one; a response that is not a
                            // ResponseLogin throws here and goes to the catch below.
                            mUser = login.user;

                            if (silenceMode) {
                                logEvent("A_BotonMasTarde_Formulario_1");
                                // canceled is still false here, so toBack returns RESULT_OK.
                                toBack();
                            } else {
                                logEvent("A_BotonGuardar_Formulario_1");
                                // checkShowDataAlert also ends in toBack, so both modes leave with
                                // RESULT_OK on success.
                                checkShowDataAlert();
                            }

                        } catch (Throwable e) {
                            // A response of the wrong shape is handled like a failure: silence
                            // mode still leaves, normal mode shows the generic registration error.
                            mProgressView.setVisibility(View.GONE);
                            if (silenceMode) {
                                toBack();
                            } else {
                                showError(mMainBox, getResources().getString(R.string.reg_error));
                            }
                        }
                    }

                    @Override
                    public void onErrorRequest(BaseResponse response) {
                        try {
                            mProgressView.setVisibility(View.GONE);
                            if (silenceMode) {
                                toBack();
                            } else {
                                showError(mMainBox, response);
                            }
                        } catch (Throwable e) {}
                    }
                });
            }
        } catch (Throwable e) {}
    }

    /**
     * Both the try and the catch call toBack, so this finishes the activity on either path with
     * the result chosen by canceled.
     */
    private void checkShowDataAlert() {
        try {
            toBack();
        } catch (Throwable e) {
            toBack();
        }
    }

    /**
     * Selects "HOMBRE": checks its box, unchecks the other two, and clears the error marks on all
     * three through updateGenderButton.
     */
    private void onMaleGenderClick(View v) {
        try {
            hideSoftKeyboard(v);
            mSelectedGender = "HOMBRE";
            updateGenderButton(true, mGenderMaleButton, mGederMaleLabel);
            updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
            updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
        } catch (Throwable e) {}
    }

    /**
     * Clears the gender only when this box is the current choice; otherwise the long click does
     * nothing. The value becomes "" rather than null, which isCompleteGender treats the same way.
     */
    private void onMaleGenderLongClick(View v) {
        try {
            if (mSelectedGender != null && mSelectedGender.equals("HOMBRE")) {
                hideSoftKeyboard(v);
                mSelectedGender = "";
                updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
                showIsCompleteGender(mGederAuxEditText);
            }
        } catch (Throwable e) {}
    }

    /**
     * Same as the male handler, with the code "MUJER".
     */
    private void onFeMaleGenderClick(View v) {
        try {
            hideSoftKeyboard(v);
            mSelectedGender = "MUJER";
            updateGenderButton(true, mGenderFeMaleButton, mGederFeMaleLabel);
            updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
            updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
        } catch (Throwable e) {}
    }

    /**
     * Long-click clear for "MUJER", acting only when it is the current choice.
     */
    private void onFemaleGenderLongClick(View v) {
        try {
            if (mSelectedGender != null && mSelectedGender.equals("MUJER")) {
                hideSoftKeyboard(v);
                mSelectedGender = "";
                updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
                showIsCompleteGender(mGederAuxEditText);
            }
        } catch (Throwable e) {}
    }

    /**
     * Same pattern with the code "OTRO".
     */
    private void onOtherGenderClick(View v) {
        try {
            hideSoftKeyboard(v);
            mSelectedGender = "OTRO";
            updateGenderButton(true, mGenderOtherButton, mGederOtherLabel);
            updateGenderButton(false, mGenderMaleButton, mGederMaleLabel);
            updateGenderButton(false, mGenderFeMaleButton, mGederFeMaleLabel);
        } catch (Throwable e) {}
    }

    /**
     * Long-click clear for "OTRO", acting only when it is the current choice.
     */
    private void onOtherGenderLongClick(View v) {
        try {
            if (mSelectedGender != null && mSelectedGender.equals("OTRO")) {
                hideSoftKeyboard(v);
                mSelectedGender = "";
                updateGenderButton(false, mGenderOtherButton, mGederOtherLabel);
                showIsCompleteGender(mGederAuxEditText);
            }
        } catch (Throwable e) {}
    }

    /**
     * After fillArraysData, mProvinces holds at least the placeholder, so the dialog opens even
     * when no provinces were loaded; if onCreate never reached fillArraysData the list is null and
     * the catch swallows the exception.
     */
    private void onProvinceClick(View v) {
        try {
            hideSoftKeyboard(v);
            if (!mProvinces.isEmpty()) {
                showProvinceAlert();
            }
        } catch (Throwable e) {}
    }

    /**
     * Clearing the province also clears the locality, since localities are loaded per province.
     */
    private void onProvinceLongClick(View v) {
        try {
            hideSoftKeyboard(v);
            mSelectedProvince = -1;
            mProvinceText.setText("");
            showIsCompleteField(mProvinceText, mProvinceAuxEditText);
            mSelectedLocality = -1;
            mLocalityText.setText("");
            showIsCompleteField(mLocalityText, mLocalityAuxEditText);
        } catch (Throwable e) {}
    }

    /**
     * Localities are fetched anew on every click, and the dialog opens only after they arrive;
     * with no province chosen nothing happens.
     */
    private void onLocalityClick(View v) {
        try {
            hideSoftKeyboard(v);
            if (mSelectedProvince != -1) {
                fillLocaltiesForProvince();
            }
        } catch (Throwable e) {}
    }

    /**
     * Clears only the locality; the province stays selected.
     */
    private void onLocalityLongClick(View v) {
        try {
            hideSoftKeyboard(v);
            mSelectedLocality = -1;
            mLocalityText.setText("");
            showIsCompleteField(mLocalityText, mLocalityAuxEditText);
        } catch (Throwable e) {}
    }

    /**
     * Opens the lender dialog built from mLenders; reachable only while the lender box is visible.
     */
    private void onLenderClick(View v) {
        try {
            hideSoftKeyboard(v);
            if (!mLenders.isEmpty()) {
                showLenderAlert();
            }
        } catch (Throwable e) {}
    }

    /**
     * Clears the lender selection, so onAttemptSave then sends lender as null.
     */
    private void onLenderLongClick(View v) {
        try {
            hideSoftKeyboard(v);
            mSelectedLender = -1;
            mLenderText.setText("");
            showIsCompleteField(mLenderText, mLenderAuxEditText);
        } catch (Throwable e) {}
    }


    /**
     * Copies mUser into the widgets once the option lists are ready. Gender buttons follow
     * mUser.gender; a known province id sets mSelectedProvince and continues with
     * fillInitialLocaltiesForProvince, while every other case calls finishFillForm directly. An
     * exception is only printed, and finishFillForm then does not run.
     */
    private void fillForm() {
        try {
            mFirstNameEditText.setText(mUser.firstName);
            mLastNameEditText.setText(mUser.lastName);
            mNickEditText.setText(mUser.nick);
            mDniEditText.setText(mUser.dni);
            mEmailEditText.setText(mUser.email);

            // A null birthday throws here and ends fillForm in its catch, before gender and
            // province are filled.
            if (!mUser.birthday.isEmpty()) {
                // Parses with DATE_FORMAT and formats back, so only a string that parses reaches
                // the view; a null parse result leaves the field empty.
                Date bd = ParseUtils.parseDate(mUser.birthday, DATE_FORMAT);
                if (bd != null) {
                    mBirthDayText.setText(ParseUtils.parseDate(bd, DATE_FORMAT));
                }
            }

            // Taken as is: a value other than the three codes unchecks every box yet still counts
            // as complete in isCompleteGender because it is not empty.
            mSelectedGender = mUser.gender;

            if (mSelectedGender != null && !mSelectedGender.isEmpty()) {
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

            // A null province on the user throws here and ends fillForm in its catch.
            if (!mUser.province.isEmpty() && !mProvinces.isEmpty()) {
                ProvinceOption provinceFound = SpinnerManager.getInstance().getProvince(mUser.province, mProvinces);
                if (provinceFound != null) {
                    // The index stored on the found option becomes mSelectedProvince, so it must
                    // equal the option's position in mProvinces, with the placeholder at 0.
                    mSelectedProvince = provinceFound.index;
                    mProvinceText.setText(provinceFound.name);
                    fillInitialLocaltiesForProvince();
                } else {
                    finishFillForm();
                }
            } else {
                finishFillForm();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step of the load chain, reached from fillForm or from the initial locality load. Fills
     * the number line and lender for clients other than "PERSONAL", then highlights empty fields
     * when hasToShowUncompleteFields is set.
     */
    private void finishFillForm() {
        if (!mUser.clientOf.equals("PERSONAL")) {
            mNumberLineEditText.setText(mUser.numberLine);

            // A lender of null or -1 counts as none; otherwise it is looked up by code, and a code
            // not in the list leaves mSelectedLender at its current value.
            if (mUser.lender != null && mUser.lender != -1  && !mLenders.isEmpty()) {
                Option lenderFounded = SpinnerManager.getInstance().getOptionDescription(mUser.lender, mLenders);
                if (lenderFounded != null) {
                    // As with provinces, the stored index must match the option's position in
                    // mLenders.
                    mSelectedLender = lenderFounded.index;
                    mLenderText.setText(lenderFounded.description);
                }

            } else {
                mSelectedLender = -1;
                mLenderText.setText("");
            }
        }

        if (hasToShowUncompleteFields) {
            showMissingFields();
        }
    }

    /**
     * Returns whether the save may go on, judged from the birthday text. Empty or unparseable text
     * returns true with the error hidden. A future date or an age under 8 returns false with a
     * message in normal mode, but in silence mode clears the birthday and returns true so the save
     * continues without it.
     */
    private boolean validAge(boolean silenceMode) {
        try {
            Calendar today = Calendar.getInstance();
            Date todayValue = today.getTime();
            // Formatting today and parsing it back drops the time of day, so a birthday equal to
            // today's date is not after todayValue.
            String todayStr = mDateFormat.format(todayValue);
            todayValue = mDateFormat.parse(todayStr);

            Date dob = mDateFormat.parse(mBirthDayText.getText().toString().trim());
            Calendar birthday = Calendar.getInstance();
            birthday.setTime(dob);

            if (dob.after(todayValue)) {
                if (silenceMode) {
                    mBirthDayText.setText("");
                    mBirthDayError.setVisibility(View.GONE);
                    return true;

                } else {
                    mBirthDayError.setText(getResources().getString(R.string.reg_invalid_age_error));
                    mBirthDayError.setVisibility(View.VISIBLE);
                    return false;
                }

            } else {
                // Age is the year difference, minus one when this year's birthday day has not come
                // yet. Example: year difference 10, today's day of year 150 and the birthday's day
                // of year 200 give age 9; with a year difference of 0 the age stays 0.
                int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

                if (age > 0 && today.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)){
                    age--;
                }

                // Minimum age accepted is 8 years
                if (age < 8){
                    if (silenceMode) {
                        mBirthDayText.setText("");
                        mBirthDayError.setVisibility(View.GONE);
                        return true;
                    } else {
                        mBirthDayError.setText(getResources().getString(R.string.reg_age_error));
                        mBirthDayError.setVisibility(View.VISIBLE);
                        return false;
                    }
                } else {
                    mBirthDayError.setVisibility(View.GONE);
                    return true;
                }
            }

        } catch (Throwable e) {
            // A parse failure, such as an empty birthday, lets the save through with the error
            // hidden.
            mBirthDayError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Checks and styles every required field and returns true only when all are complete. Using &=
     * instead of && keeps evaluating after the first failure, so every empty field is marked,
     * while hasSetFocus gives focus only to the first one in this order.
     */
    private boolean showMissingFields() {
        // Reset so the first empty field of this pass can take focus.
        hasSetFocus = false;
        boolean allComplete = true;
        allComplete &= isCompleteField(mFirstNameEditText);
        allComplete &= isCompleteField(mLastNameEditText);
        allComplete &= isCompleteField(mNickEditText);
        allComplete &= isCompleteField(mDniEditText);
        allComplete &= isCompleteField(mEmailEditText);
        allComplete &= isCompleteField(mBirthDayText, mBirthDayAuxEditText);
        allComplete &= isCompleteGender(mGederAuxEditText);
        allComplete &= isCompleteField(mProvinceText, mProvinceAuxEditText);
        allComplete &= isCompleteField(mLocalityText, mLocalityAuxEditText);
        // Number line and lender are required only for clients other than "PERSONAL".
        if (!mUser.clientOf.equals("PERSONAL")) {
            allComplete &= isCompleteField(mNumberLineEditText);
            allComplete &= isCompleteField(mLenderText, mLenderAuxEditText);
        }
        return allComplete;
    }

    /**
     * Restyles one field only while missing fields are being shown; otherwise edits leave the
     * styling alone.
     */
    private void showIsCompleteField(TextView widget, EditText auxEditText) {
        if (hasToShowUncompleteFields) {
            isCompleteField(widget, auxEditText);
        }
    }

    /**
     * Without an aux EditText the widget itself becomes the focus target.
     */
    private boolean isCompleteField(TextView widget) {
        return isCompleteField(widget, null);
    }

    /**
     * Empty text gets the error background and, if no field has taken focus yet in this pass, asks
     * the parent to focus the aux EditText or else the widget; non-empty text gets the normal
     * background. Returns whether the text is non-empty.
     */
    private boolean isCompleteField(TextView widget, EditText auxEditText) {
        if (widget.getText().length() == 0) {
            widget.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_error_rounded));
            // Setting a background can replace the view's padding with the drawable's own, so the
            // left padding of 16 pixels is set again after each background change.
            widget.setPadding(16, 0, 0, 0);
            if (!hasSetFocus) {
                hasSetFocus = true;
                if (auxEditText != null) {
                    auxEditText.getParent().requestChildFocus(auxEditText, auxEditText);
                } else {
                    widget.getParent().requestChildFocus(widget, widget);
                }
            }

            return false;

        } else {
            widget.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_reg_unselect_rounded));
            widget.setPadding(16, 0, 0, 0);
            return true;
        }
    }

    /**
     * Like showIsCompleteField, but for the gender group.
     */
    private void showIsCompleteGender(EditText auxEditText) {
        if (hasToShowUncompleteFields) {
            isCompleteGender(auxEditText);
        }
    }

    /**
     * Complete when mSelectedGender is neither null nor empty. Otherwise every gender box gets an
     * error mark and, if nothing has taken focus in this pass, the aux EditText asks for focus.
     */
    private boolean isCompleteGender(EditText auxEditText) {
        if (mSelectedGender != null && !mSelectedGender.isEmpty()) {
            return true;

        } else {
            onErrorGender(mGenderMaleButton);
            onErrorGender(mGenderFeMaleButton);
            onErrorGender(mGenderOtherButton);
            if (!hasSetFocus) {
                hasSetFocus = true;
                auxEditText.getParent().requestChildFocus(auxEditText, auxEditText);
            }

            return false;
        }
    }

    /**
     * Puts the incomplete-field message on the box with the error drawable as its icon;
     * updateGenderButton removes it with setError(null).
     */
    private void onErrorGender(CheckBox button) {
        button.setError(getString(R.string.field_incomplete), getResources().getDrawable(R.drawable.input_reg_error_rounded));
    }

    /**
     * Checks or unchecks the box, removes any error mark, and colors the label black when selected
     * and dark grey otherwise.
     */
    private void updateGenderButton(boolean value, CheckBox button, TextView text) {
        button.setChecked(value);
        button.setError(null);
        if (value) {
            text.setTextColor(getResources().getColor(R.color.colorBlack));
        } else {
            text.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        }
    }

    /**
     * Creates the option lists with their placeholders and, for clients other than "PERSONAL",
     * shows the number line and lender widgets and fills mLenders. Lenders are requested from the
     * server only when Storage holds an empty non-null list; otherwise the stored list is
     * appended. Both request success and failure continue with fillProvinces.
     */
    private void fillArraysData() {
        try {
            mProvinces = new ArrayList<>();
            ProvinceOption select = new ProvinceOption("-1", getResources().getString(R.string.reg_province));
            mProvinces.add(select);

            mLocalities = new ArrayList<>();
            LocalityOption select2 = new LocalityOption("-1", getResources().getString(R.string.reg_locality));
            mLocalities.add(select2);

            if (!mUser.clientOf.equals("PERSONAL")) {
                mNumberLineBox.setVisibility(View.VISIBLE);
                mLenderLabel.setVisibility(View.VISIBLE);
                mLenderBox.setVisibility(View.VISIBLE);

                mLenders = new ArrayList<>();
                Option select3 = new Option(-1, getResources().getString(R.string.reg_select_lender));
                mLenders.add(select3);

                // A null stored list skips the request and reaches addAll below, which throws on
                // null; the empty catch then ends the chain before fillProvinces.
                if (Storage.getInstance().getLenders() != null && Storage.getInstance().getLenders().isEmpty()) {
                    SpinnerManager.getInstance().getLenders(new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse response) {
                            try {
                                ResponseOption options = (ResponseOption) response;
                                List<Option> lendersOptions = options.options;
                                if (lendersOptions.size() > 0) {
                                    // Fetched lenders are appended after the placeholder and are
                                    // not written to Storage here.
                                    mLenders.addAll(lendersOptions);
                                }
                                // Continues the chain; a response that is not a ResponseOption
                                // throws before this line and stops it.
                                fillProvinces();

                            } catch (Throwable e) {}
                        }

                        @Override
                        public void onErrorRequest(BaseResponse response) {
                            try {
                                Log.e(TAG, "Error loading Lenders");
                                // A failed lender request still continues, so the form fills with
                                // only the placeholder lender.
                                fillProvinces();
                            } catch (Throwable e) {}
                        }
                    });

                } else {
                    mLenders.addAll(Storage.getInstance().getLenders());
                    fillProvinces();
                }

            } else {
                mNumberLineBox.setVisibility(View.GONE);
                mLenderLabel.setVisibility(View.GONE);
                mLenderBox.setVisibility(View.GONE);
                fillProvinces();
            }
        } catch (Throwable e) {}
    }

    /**
     * Same pattern for provinces: request them when Storage holds an empty non-null list,
     * otherwise append the stored list; success and failure both continue with fillForm.
     */
    private void fillProvinces() {
        if (Storage.getInstance().getProvinces() != null && Storage.getInstance().getProvinces().isEmpty()) {
            // Cancels any province request still pending under this tag before starting another.
            SpinnerManager.getInstance().cancelRequest("REQ_PROVINCES");
            SpinnerManager.getInstance().getProvinces(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        ResponseProvince provinces = (ResponseProvince) response;
                        List<EntityOption> provincesOptions = provinces.provinces;
                        if (provincesOptions.size() > 0) {
                            mProvinces.addAll(provincesOptions);
                            // Only a non-empty answer is stored in Storage.
                            Storage.getInstance().setProvinces(provincesOptions);
                        }
                        fillForm();
                    } catch (Throwable e) {}
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "Error loading provinces");
                        fillForm();
                    } catch (Throwable e) {}
                }
            });

        } else {
            mProvinces.addAll(Storage.getInstance().getProvinces());
            fillForm();
        }
    }

    /**
     * Fetches localities for the selected province when the locality box is clicked, then opens
     * the locality dialog. The request starts on a new thread, and the list rebuild and dialog run
     * in a Runnable posted to the inherited handler. An empty answer or an error only logs,
     * keeping the previous list and showing no dialog.
     */
    private void fillLocaltiesForProvince() {
        try {
            // Read before the thread starts, so the request uses the province selected at click
            // time.
            final ProvinceOption province = (ProvinceOption) mProvinces.get(mSelectedProvince);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same REQ_LOCALITIES tag as fillInitialLocaltiesForProvince.
                    SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
                    SpinnerManager.getInstance().getLocalities(province.id, new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse response) {
                            try {
                                ResponseLocality localities = (ResponseLocality) response;
                                final List<EntityOption> localitiesOptions = localities.localities;
                                if (localitiesOptions.size() > 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A new list with a fresh placeholder replaces the old
                                            // one, so row numbers now refer to this province's
                                            // localities; a province change has already reset
                                            // mSelectedLocality to -1.
                                            mLocalities = new ArrayList<>();
                                            LocalityOption select1 = new LocalityOption("-1", getResources().getString(R.string.reg_locality));
                                            mLocalities.add(select1);
                                            mLocalities.addAll(localitiesOptions);
                                            showLocalityAlert();
                                        }
                                    });

                                } else {
                                    Log.e(TAG, "No localities for province");
                                }
                            } catch (Throwable e) {}
                        }

                        @Override
                        public void onErrorRequest(BaseResponse response) {
                            try {
                                Log.e(TAG, "Error loading localities");
                            } catch (Throwable e) {}
                        }
                    });
                }
            });
            t.start();
        } catch (Throwable e) {}
    }

    /**
     * Load-time variant: runs on the calling thread, rebuilds mLocalities and selects the user's
     * stored locality by id. Every callback path, the catch included, ends in finishFillForm, so
     * the load chain completes even when localities fail.
     */
    private void fillInitialLocaltiesForProvince() {
        try {
            ProvinceOption province = (ProvinceOption) mProvinces.get(mSelectedProvince);

            SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
            SpinnerManager.getInstance().getLocalities(province.id, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        ResponseLocality localities = (ResponseLocality) response;
                        List<EntityOption> localitiesOptions = localities.localities;
                        if (localitiesOptions.size() > 0) {
                            mLocalities = new ArrayList<>();
                            LocalityOption select1 = new LocalityOption("-1", getResources().getString(R.string.reg_locality));
                            mLocalities.add(select1);
                            mLocalities.addAll(localitiesOptions);

                            // A null locality on the user throws here, and the catch still calls
                            // finishFillForm.
                            if (!mUser.locality.isEmpty() && !mLocalities.isEmpty()) {
                                LocalityOption localityFound = SpinnerManager.getInstance().getLocality(mUser.locality, mLocalities);
                                if (localityFound != null) {
                                    // The found option's index must match its position in the
                                    // rebuilt mLocalities.
                                    mSelectedLocality = localityFound.index;
                                    mLocalityText.setText(localityFound.name);
                                    finishFillForm();
                                } else {
                                    finishFillForm();
                                }
                            } else {
                                finishFillForm();
                            }

                        } else {
                            finishFillForm();
                        }
                    } catch (Throwable e) {
                        finishFillForm();
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "Error loading initial localities");
                        finishFillForm();
                    } catch (Throwable e) {}
                }
            });
        } catch (Throwable e) {}
    }

    /**
     * Shows a dialog listing every province, placeholder first, with the current selection passed
     * to the adapter. A pick first clears the locality; row 0 clears the province and any other
     * row selects it. Localities are fetched later, when the locality box is clicked.
     */
    private void showProvinceAlert() {
        try {
            List<String> values = new ArrayList<>();
            for (EntityOption option : mProvinces) {
                ProvinceOption provinceOption = (ProvinceOption) option;
                values.add(provinceOption.optionName());
            }

            mProvinceAlertAdapter = new CustomSpinnerDropDownAdapter(values, mSelectedProvince);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(mProvinceAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The old locality belongs to the old province, so it is cleared before
                        // the new province is stored.
                        mSelectedLocality = -1;
                        mLocalityText.setText("");
                        showIsCompleteField(mLocalityText, mLocalityAuxEditText);
                        mSelectedProvince = which;
                        // Example: picking row 2 stores 2 and shows the name of mProvinces.get(2);
                        // picking row 0, the placeholder, stores -1 and empties the text.
                        if (which == 0) {
                            mSelectedProvince = -1;
                            mProvinceText.setText("");
                            showIsCompleteField(mProvinceText, mProvinceAuxEditText);
                        } else {
                            mProvinceText.setText(((ProvinceOption) mProvinces.get(which)).optionName());
                            showIsCompleteField(mProvinceText, mProvinceAuxEditText);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProvinceAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable e) {}
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Throwable e) {}
    }

    /**
     * Same dialog pattern for localities; row 0 clears the locality, other rows select it without
     * touching the province.
     */
    private void showLocalityAlert() {
        try {
            List<String> values = new ArrayList<>();
            for (EntityOption option : mLocalities) {
                LocalityOption localityOption = (LocalityOption) option;
                values.add(localityOption.optionName());
            }

            mLocalityAlertAdapter = new CustomSpinnerDropDownAdapter(values, mSelectedLocality);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(mLocalityAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        mSelectedLocality = which;
                        if (which == 0) {
                            mSelectedLocality = -1;
                            mLocalityText.setText("");
                            showIsCompleteField(mLocalityText, mLocalityAuxEditText);

                        } else {
                            mLocalityText.setText(((LocalityOption) mLocalities.get(which)).optionName());
                            showIsCompleteField(mLocalityText, mLocalityAuxEditText);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLocalityAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable e) {}
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Throwable e) {}
    }

    /**
     * Same dialog pattern for lenders, labeled by optionDescription; row 0 clears the lender.
     */
    private void showLenderAlert() {
        try {
            List<String> values = new ArrayList<>();
            for (Option option : mLenders) {
                values.add(option.optionDescription());
            }
            mLenderAlertAdapter = new CustomSpinnerDropDownAdapter(values, mSelectedLender);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(mLenderAlertAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        mSelectedLender = which;
                        if (which == 0) {
                            mSelectedLender = -1;
                            mLenderText.setText("");
                            showIsCompleteField(mLenderText, mLenderAuxEditText);
                        } else {
                            mLenderText.setText(mLenders.get(which).optionDescription());
                            showIsCompleteField(mLenderText, mLenderAuxEditText);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLenderAlertAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable e) {}
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Throwable e) {}
    }

    /**
     * Opens the spinner date picker on the current birthday, or on today when the text is empty or
     * does not parse with mDateFormat; the chosen date comes back through dateSetListener.
     */
    private void showCalendar() {
        try {
            Date bd = null;
            String bdStr = mBirthDayText.getText().toString().trim();

            if (bdStr.isEmpty()) {
                bd = new Date();
            } else {
                try {
                    bd = mDateFormat.parse(bdStr);
                } catch (Exception e) {
                    bd = new Date();
                }
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(bd);

            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based and is passed on unchanged; dateSetListener adds one
            // when it builds the text.
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                    .context(this)
                    .callback(dateSetListener)
                    .spinnerTheme(R.style.DatePickerSpinner)
                    .defaultDate(year, month, day);

            DatePickerDialog dpd = builder.build();
            dpd.show();

        } catch (Throwable e) {}
    }

    /**
     * Builds the birthday text from the picked date, zero-padding day and month to match
     * DATE_FORMAT; for example day 5 with monthOfYear 0 gives "05/01/" followed by the year. The
     * text is parsed and formatted again before display, and if parsing fails today's date is
     * shown instead. Focus then moves to the birthday view.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                String sDay = String.format("%02d", dayOfMonth);
                String sMonth = String.format("%02d", (monthOfYear + 1));
                String sYear = year + "";
                String bdStr = sDay + "/" + sMonth + "/" + sYear;

                Log.e(TAG, "Birthday: " + bdStr);

                Date bd = new Date();
                try {
                    Date date = mDateFormat.parse(bdStr);
                    mBirthDayText.setText(mDateFormat.format(date));
                    // The field is restyled only when the parse succeeds; the fallback path sets
                    // today's date without a recheck.
                    showIsCompleteField(mBirthDayText, mBirthDayAuxEditText);
                } catch (Exception e) {
                    mBirthDayText.setText(mDateFormat.format(bd));
                }

                mBirthDayText.requestFocus();
            } catch (Throwable e) {}
        }
    };

    /**
     * Applies the Roboto regular typeface from FontsHelper to the save button text, each label and
     * input, the gender labels and the birthday error.
     */
    private void setupFonts() {
        UserManager.getInstance().isMissingUserBasicDataField(mUser);
        TextView mButtonTxt = findViewById(R.id.button_save_txt);
        mButtonTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView firstNameLabel = findViewById(R.id.first_name_label);
        firstNameLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mFirstNameEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView lastNameLabel = findViewById(R.id.last_name_label);
        lastNameLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLastNameEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView nickLabel = findViewById(R.id.nick_label);
        nickLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNickEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView dniLabel = findViewById(R.id.dni_label);
        dniLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mDniEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView emailLabel = findViewById(R.id.email_label);
        emailLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mEmailEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView birthdayLabel = findViewById(R.id.birthday_label);
        birthdayLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mBirthDayText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView genderLabel = findViewById(R.id.gender_label);
        genderLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mGederMaleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mGederFeMaleLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mGederOtherLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView provinceLabel = findViewById(R.id.province_label);
        provinceLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mProvinceText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView localityLabel = findViewById(R.id.locality_label);
        localityLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLocalityText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView lineLabel = findViewById(R.id.numberLine_label);
        lineLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mNumberLineEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mLenderLabel.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLenderText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mBirthDayError.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Finishes with RESULT_OK and the HAS_TO_GO_TO_NEXT_FORM flag; unlike toBack it ignores
     * canceled and leaves ctx set.
     */
    private void toBackForComplementaryData() {
        Intent i = new Intent();
        i.putExtra("HAS_TO_GO_TO_NEXT_FORM", true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Finishes with RESULT_OK and the HAS_TO_PLAY flag, in the same way.
     */
    private void toBackForPlay() {
        Intent i = new Intent();
        i.putExtra("HAS_TO_PLAY", true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Finishes with RESULT_OK and the TO_HOME flag, in the same way.
     */
    private void toBackForHome() {
        Intent i = new Intent();
        i.putExtra("TO_HOME", true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * The result comes back to onActivityResult under ACTIVITY_FORM0_MISSING_DATA_REQUEST.
     */
    private void toModalMissingForm0Data() {
        // Hands the current user and the uncompleted-form button text to the missing-data modal.
        Intent i = new Intent(this, ModalMissingFormDataActivity.class);
        i.putExtra("USER_DATA", mUser);
        i.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", backButtonUnCompletedFormTxt);

        startActivityForResult(i, ConstantsUtil.ACTIVITY_FORM0_MISSING_DATA_REQUEST);
    }

    /**
     * The result comes back to onActivityResult under ACTIVITY_FORM0_COMPLETE_DATA_REQUEST.
     */
    private void toModalAllCompleteForm0Data(boolean showMoreCoins) {
        // Hands the user, the SHOW_MORE_COINS flag and the completed-form button text to the
        // complete-data modal.
        Intent i = new Intent(this, ModalCompleteFormDataActivity.class);
        i.putExtra("USER_DATA", mUser);
        i.putExtra("SHOW_MORE_COINS", showMoreCoins);
        i.putExtra("BUTTON_TXT_COMPLETED_FORM", backButtonCompletedFormTxt);

        startActivityForResult(i, ConstantsUtil.ACTIVITY_FORM0_COMPLETE_DATA_REQUEST);
    }

    /**
     * Opens GameActivity and finishes without setting a result, and only when a user is present.
     */
    private void toPlay() {
        try {
            Log.e(TAG, "toPlay");
            if (mUser != null) {
                Intent i = new Intent(this, GameActivity.class);
                startActivity(i);
                finish();
            }
        } catch (Throwable e){}
    }
}

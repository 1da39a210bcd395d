/*
 * Runs a login screen where the user enters a DNI, accepts terms and submits it through
 * UserManager.loginArnet. The login button stays dimmed, and does nothing, until the terms
 * checkbox is checked. onClick routes clicks to showTerms, finish, the terms toggle or form
 * validation. After a successful login, a registered user triggers a preload of home discount
 * items, with the result (or null on failure) stored in Storage, before MainUserActivity opens as
 * a fresh task. An unregistered user goes to RegistrationActivity with the returned user object. A
 * global layout listener watches the keyboard to show a spacer and scroll the form, and onDestroy
 * removes it and cancels pending requests.
 */
package com.sylatix.clubpersonal.activity.login;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataHome;
import com.sylatix.clubpersonal.rest.ResponseLogin;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.KeyboardListener;
import com.sylatix.clubpersonal.util.KeyboardUtils;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.textfield.TextInputLayout;

public class LoginArnetActivity extends BaseActivity {


    private static final String TAG = "LOGIN_ARNET_ACT";

    /**
     * Copied from the checkbox in checkTermsBox; while it is false, validateLogin ignores login
     * clicks.
     */
    private boolean isCheckedTerms = false;

    private RelativeLayout mRoot;
    private EditText mDniEditText;
    private TextInputLayout mDniInputText;
    private RelativeLayout mCheckTermsBox;
    private CheckBox mCheckTermsChkbx;
    private ImageView mCheckTermsImg;
    private TextView mCheckTermsTxt;

    private TextView mLoginError;
    private ProgressBar mProgressView;
    private RelativeLayout mLoginButton;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last keyboard state seen, so the layout listener reacts only when the keyboard opens or
     * closes, not on every layout pass.
     */
    private boolean isLastKeyboardVisible = false;
    private NestedScrollView mScrollBox;
    /**
     * Spacer shown while the keyboard is open and hidden again when it closes.
     */
    private View mAuxView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_arnet);
        ctx = this;
        // Any throwable in setup is swallowed, which leaves later fields null; onDestroy checks
        // mRoot and the listener for null because of this.
        try {

            // Permissions Block
            if (!checkPermissionChanges()) {
                recreateApplication();
                return;
            }

            mRoot = (RelativeLayout) findViewById(R.id.root);
            mScrollBox = (NestedScrollView) findViewById(R.id.scroll_box);
            mAuxView = (View) findViewById(R.id.aux_view);

            ImageView mBackArrow = (ImageView) findViewById(R.id.back_arrow);
            // The back arrow, login button, terms text and checkbox all send their clicks to
            // onClick below.
            mBackArrow.setOnClickListener((View.OnClickListener) this);

            mDniInputText = (TextInputLayout)findViewById(R.id.user_dni_wrapper);
            mDniEditText = (EditText) findViewById(R.id.user_dnit_txt);
            mLoginButton = (RelativeLayout) findViewById(R.id.login_button);
            mLoginButton.setOnClickListener((View.OnClickListener)this);
            // Starts at 0.4 alpha and is raised to 1.0 by checkTermsBox only while the checkbox is
            // checked.
            mLoginButton.setAlpha(0.4f);

            mCheckTermsTxt = (TextView) findViewById(R.id.acepto_terms_txt);
            mCheckTermsTxt.setOnClickListener((View.OnClickListener)this);
            mCheckTermsChkbx = (CheckBox)findViewById(R.id.check_terms_cond);
            mCheckTermsBox = (RelativeLayout)findViewById(R.id.check_terms_box);
            mCheckTermsChkbx.setOnClickListener((View.OnClickListener)this);
            mLoginError = (TextView)findViewById(R.id.login_error);
            mProgressView = (ProgressBar)findViewById(R.id.progress_view);

            setupFonts(); // Fonts
            setupListeners(); // keypad listener
        } catch(Throwable e) { }
    }


    @Override
    public void onBackPressed() {
        // Hides the spinner and finishes without calling super, so back only closes this screen.
        mProgressView.setVisibility(View.GONE); // stop progress!!
        finish();
    }


    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy!!");
        // cancel pending requests
        UserManager.getInstance().cancelRequest("REQ_TERMS");
        UserManager.getInstance().cancelRequest("REQ_LOGIN_ARNET");
        // listener!
        if(mRoot!=null && layoutListener!=null) {
            if(mRoot.getViewTreeObserver()!=null) {
                mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener); // remove listener inmediately!
            }
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        // Ids not listed here fall through and do nothing.
        switch(view.getId()){
            case R.id.acepto_terms_txt:
                showTerms();
                break;
            case R.id.back_arrow:
                finish();
                break;
            case R.id.check_terms_cond:
                checkTermsBox();
                break;
            case R.id.login_button:
                validateLogin(view);
                break;
        }
    }




    /* ========== LAYOUT HELPER ========== */

    private void setupListeners() {

        // resize controller
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of mRoot; KeyboardUtils reports visibility, and the
                // flag below reduces this to open and close transitions.
                KeyboardUtils.checkKeyboardOpen(mRoot, new KeyboardListener() {
                    @Override
                    public void onToggleKeyboard(boolean isVisible) {

                        // keypad open / close
                        if(isVisible && !isLastKeyboardVisible) {
                            isLastKeyboardVisible = true;
                            Log.e(TAG, "keypad open ");
                            mAuxView.setVisibility(View.VISIBLE);
                            // in temporal handler fix scroll!
                            handler.postDelayed(new Runnable() { @Override public void run() {
                                mScrollBox.scrollTo(0, (int)dpToPx(ctx,40)); } }, 100);

                        } else if(!isVisible && isLastKeyboardVisible) {
                            isLastKeyboardVisible = false;
                            Log.e(TAG, "keypad close ");
                            mAuxView.setVisibility(View.GONE);
                            // in temporal handler fix scroll!
                            handler.postDelayed(new Runnable() { @Override public void run() {
                                mScrollBox.scrollTo(0, 0); } }, 100);
                        }

                    }});
            }
        };

        // Registered on mRoot's observer and removed in onDestroy.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void checkTermsBox() {
        try {
            // This flag and the alpha below both follow the checkbox's own checked state.
            isCheckedTerms = mCheckTermsChkbx.isChecked();
            if (mCheckTermsChkbx.isChecked()) { mLoginButton.setAlpha(1.0f); }
            else { mLoginButton.setAlpha(0.4f); }
        } catch(Throwable e) { }
    }


    /* ========== LOGIN OPTIONS ========== */

    private void validateLogin(View view) {
        try {
            // With terms unchecked, the click does nothing: the keyboard stays open, nothing is
            // validated and no message is shown.
            if (isCheckedTerms) { // terms!
                hideSoftKeyboard(view);
                // The request is sent only when every field passes validation.
                if (validateForm()) { attemptLogin(); }
            }
        } catch(Throwable e) { }
    }


    // validations

    private boolean validateForm() {
        // &= still runs each validateField call after an earlier failure, so every field shows its
        // own error; here only the DNI field is checked.
        boolean success = true;
        // validate user name
        success &= validateField(mDniEditText, R.string.login_mandatory_field, R.id.user_dni_wrapper);
        return success;
    }


    private boolean validateField(EditText field, int messageId, int inputLayoutId) {
        TextInputLayout inputLayout = (TextInputLayout) findViewById(inputLayoutId);
        // Only the length is tested, so a field holding just spaces passes.
        if (field.getText().length() == 0) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(getString(messageId));
            field.getBackground().setColorFilter(getResources().getColor(R.color.colorMagenta), PorterDuff.Mode.SRC_ATOP);
            return false;
        } else {
            inputLayout.setErrorEnabled(false);
            return true;
        }
    }

    // login steps

    private void attemptLogin() {
        try {
            // Get data
            mProgressView.setVisibility(View.VISIBLE); // progress!!
            // Clears any error left from an earlier attempt before the new request starts.
            mLoginError.setVisibility(View.GONE);
            Log.e(TAG, "attemptLogin .....");
            String dni = mDniEditText.getText().toString();
            // login!
            UserManager.getInstance().cancelRequest("REQ_LOGIN_ARNET");
            UserManager.getInstance().loginArnet(dni, new ICallback() {
                @Override public void onSuccessRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "onSuccessRequest!!");
                        mProgressView.setVisibility(View.GONE); // stop progress!
                        // arnet login events
                        logLoginArnetEvent();
                        ResponseLogin result = (ResponseLogin)response;
                        // isRegister picks the route: registered users go through loadHome, and
                        // others log the "PrimerLogin" event and are passed to registration.
                        if (result.user.isRegister) { loadHome(); }
                        else {
                            trackEvent("PrimerLogin");
                            toRegisterUser(result.user);
                        }
                    } catch(Throwable e) { }

                }
                @Override public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "onErrorRequest ...");
                        mProgressView.setVisibility(View.GONE); // stop progress!!
                        mLoginError.setVisibility(View.VISIBLE);
                        // The message text comes from the inherited getErrorMessage applied to the
                        // failed response.
                        mLoginError.setText(getErrorMessage(response));
                    } catch(Throwable e) { }
                }
            });
        } catch(Throwable e) { }

    }



    // Instalation

    private void setupFonts() {
        mDniEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mDniInputText.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.input1_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.input2_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.check_terms_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView)findViewById(R.id.login_button_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }




    /* ========== EVENTS ========== */

    public void logLoginArnetEvent() {
        try {
            // Arnet total logins
            Bundle logData = new Bundle();
            // Two events are logged: a total-logins event with an "Empresa" parameter, then a
            // second event specific to this login.
            logData.putString("Empresa", "Arnet");
            logEvent("A_Login_Totales", logData);
            // event specific!
            logEvent("A_Login_Arnet");
        } catch(Throwable e) { }
    }


    /* ========== NAVIGATION ========== */

    private void loadHome() {
        // preload home discounts before opening the main screen
        FilterOption option = new FilterOption();
        // Asks for the first page with 6 items.
        option.page = 1;
        option.count = 6;
        // Cancels any earlier home-discount request under the same tag before starting this one.
        ItemManager.getInstance().cancelRequest("REQ_DISC_IMPORTANTS");
        ItemManager.getInstance().getHomeDiscountItems(option, new ICallback() {
            @Override public void onSuccessRequest(BaseResponse response) {
                Log.e(TAG, "Loading HOME OK !!! ");
                ResponseDataHome result = (ResponseDataHome)response;
                // The stored response is available to whatever reads Storage after
                // MainUserActivity opens.
                Storage.getInstance().setResponseDataHome(result);
                toMainAccount(); // to main account!
            }
            @Override public void onErrorRequest(BaseResponse response) {
                Log.e(TAG, "Loading HOME ERROR !!! ");
                // Null in Storage marks that no home data was preloaded; navigation still goes
                // ahead.
                Storage.getInstance().setResponseDataHome(null);
                toMainAccount(); // to main account without home data
            }
        });
    }


    private void toMainAccount() {
        try {
            Intent main = new Intent(this, MainUserActivity.class);
            // NEW_TASK with CLEAR_TASK starts MainUserActivity in a fresh task, so back from it
            // does not return to this login screen.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
            finish();
        } catch(Throwable e) { }
    }


    private void toRegisterUser(User user) {
        try {
            // Cancels the login tag again before leaving for registration.
            UserManager.getInstance().cancelRequest("REQ_LOGIN_ARNET");
            // pass user object!
            Intent registration = new Intent(this, RegistrationActivity.class);
            registration.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // putExtra with a custom object needs User to be Serializable or Parcelable;
            // RegistrationActivity reads it under "USER_DATA".
            registration.putExtra("USER_DATA",user);
            startActivity(registration);
            finish();
        } catch(Throwable e) { }
    }

}

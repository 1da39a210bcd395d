/*
 * Runs a login screen where the user types an email and password and must tick a terms checkbox
 * before the login button does anything. A click goes through onClick to validateLogin, then
 * validateForm, then attemptLogin, which sends the login request through UserManager. A successful
 * response either loads the home discount items and opens MainUserActivity, or opens
 * RegistrationActivity with the returned user when that user is not yet registered. A global
 * layout listener watches the keyboard and scrolls the form so the fields stay in view, and
 * onDestroy cancels pending requests and removes that listener.
 */
package com.sylatix.clubpersonal.activity.login;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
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

public class LoginFibertelActivity extends BaseActivity {
    /**
     * Log tag used by every Log.e call in this activity.
     */
    private static final String TAG = "LOGIN_FIB_ACT";

    private RelativeLayout mRoot;
    private NestedScrollView mScrollBox;
    /**
     * Shown while the keyboard is open and hidden when it closes, which gives the scroll box the
     * extra height it scrolls into.
     */
    private View mAuxView;

    private TextInputLayout mUserMailInputText;
    private TextInputLayout mUserPasswordInputText;

    private EditText mUserMailEditText;
    private EditText mUserPasswordEditText;

    private RelativeLayout mLoginButton;

    private ProgressBar mProgressView;

    private TextView mLoginError;

    private TextView mUserLink;
    private TextView mPassLink;
    private TextView mRegisterLink;

    private TextView mCheckTermsTxt;
    private CheckBox mCheckTermsChkbx;
    private RelativeLayout mCheckTermsBox;

    /**
     * Gates validateLogin. It starts false and takes the checkbox's checked state on every click
     * of the checkbox, so it begins in step with the unchecked box.
     */
    private boolean isCheckedTerms = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last keyboard state the layout listener acted on. onGlobalLayout fires on every layout pass,
     * so this flag makes each open or close act once instead of on every pass.
     */
    private boolean isLastKeyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.activity_login_fibertel);
        this.ctx = this;

        try {
            // When checkPermissionChanges returns false, no views are bound and the listeners are
            // not installed, so every view field stays null and the app is recreated instead.
            if (checkPermissionChanges()) {
                mRoot = findViewById(R.id.root);
                mScrollBox = findViewById(R.id.scroll_box);
                mAuxView = findViewById(R.id.aux_view);

                ImageView backArrow = findViewById(R.id.back_arrow);
                backArrow.setOnClickListener(this);

                mUserMailInputText = findViewById(R.id.user_email_wrapper);
                mUserPasswordInputText = findViewById(R.id.user_password_wrapper);

                mUserMailEditText = findViewById(R.id.user_email_txt);
                mUserPasswordEditText = findViewById(R.id.user_password_txt);

                mLoginButton = findViewById(R.id.login_button);
                mLoginButton.setOnClickListener(this);
                // The button starts dimmed to 0.4 alpha to match the unchecked terms box;
                // checkTermsBox raises it to full opacity once the box is checked.
                mLoginButton.setAlpha(0.4f);

                mProgressView = findViewById(R.id.progress_view);

                mUserLink = findViewById(R.id.user_link);
                mUserLink.setOnClickListener(this);

                mPassLink = findViewById(R.id.password_link);
                mPassLink.setOnClickListener(this);

                mRegisterLink = findViewById(R.id.register_link);
                mRegisterLink.setOnClickListener(this);

                mCheckTermsTxt = findViewById(R.id.acepto_terms_txt);
                mCheckTermsTxt.setOnClickListener(this);

                mCheckTermsChkbx = findViewById(R.id.check_terms_cond);
                mCheckTermsBox = findViewById(R.id.check_terms_box);
                mCheckTermsChkbx.setOnClickListener(this);

                mLoginError = findViewById(R.id.login_error);

                setupFonts();
                // Must run after mRoot is bound, because setupListeners attaches the keyboard
                // listener to mRoot's view tree observer.
                setupListeners();
            } else {
                this.recreateApplication();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the spinner and finishes without calling super.onBackPressed.
        mProgressView.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");

        // Cancels any pending requests under these tags as the screen goes away.
        UserManager.getInstance().cancelRequest("REQ_TERMS");
        UserManager.getInstance().cancelRequest("REQ_LOGIN_FIBERTEL");

        // The null checks cover the case where onCreate took the recreate branch or threw before
        // setupListeners ran, which leaves mRoot or layoutListener null.
        if (mRoot != null && layoutListener != null && mRoot.getViewTreeObserver() != null) {
            mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_arrow:
                finish();
                break;
            case R.id.login_button:
                validateLogin(v);
                break;
            case R.id.acepto_terms_txt:
                showTerms();
                break;
            case R.id.check_terms_cond:
                checkTermsBox();
                break;
            case R.id.user_link:
                // The three link cases each open an external page in a viewer chosen by the system
                // through ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/RecuperoUsuario/")));
                break;
            case R.id.password_link:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/RecuperoContrasena/")));
                break;
            case R.id.register_link:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/Registracion/")));
                break;
            default:
                break;
        }
    }

    /**
     * Listeners de teclado
     */
    private void setupListeners() {

        /**
         * Detectamos cada vez que aparece el teclado
         */
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                KeyboardUtils.checkKeyboardOpen(mRoot, new KeyboardListener() {
                    @Override
                    public void onToggleKeyboard(boolean isVisible) {
                        // Acts only on a change from hidden to visible. Repeated visible reports
                        // on later layout passes fall through both branches.
                        if (isVisible && !isLastKeyboardVisible) {
                            isLastKeyboardVisible = true;

                            Log.e(TAG, "keypad open ");

                            mAuxView.setVisibility(View.VISIBLE);
                            // The scroll is posted 100 ms later, so it runs after the aux view's
                            // visibility change has had time to be laid out.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int height = getResources().getDisplayMetrics().heightPixels;
                                    Log.e(TAG, "height: "+height);

                                    // Screens at least 850 pixels tall scroll by 86 dp and smaller
                                    // ones by 70 dp, both converted to pixels by dpToPx. For
                                    // example, a 1920-pixel display scrolls by dpToPx(ctx, 86).
                                    if(height >= 850)
                                        mScrollBox.scrollTo(0, (int)dpToPx(ctx,86));
                                    else
                                        mScrollBox.scrollTo(0, (int)dpToPx(ctx,70));
                                }
                            }, 100);

                        } else if (!isVisible && isLastKeyboardVisible){
                            isLastKeyboardVisible = false;

                            Log.e(TAG, "keypad close ");

                            mAuxView.setVisibility(View.GONE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Returns the form to the top once the keyboard has closed and
                                    // the aux view is gone.
                                    mScrollBox.scrollTo(0, 0);
                                }
                            }, 100);
                        }

                    }
                });
            }
        };

        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Alterna el check de términos y condiciones
     */
    private void checkTermsBox() {
        try {
            // This flag and the alpha below both follow the checkbox's own checked state.
            isCheckedTerms = mCheckTermsChkbx.isChecked();

            // Called after the CheckBox's own click handling, so isChecked already holds the new
            // state.
            if(mCheckTermsChkbx.isChecked())
                mLoginButton.setAlpha(1.0f);
            else
                mLoginButton.setAlpha(0.4f);
        } catch (Throwable t) {}
    }

    /**
     * Valida datos ingresados
     */
    private void validateLogin(View v) {
        try {
            // While terms are unchecked, a tap on the dimmed button does nothing: no keyboard
            // hiding and no validation.
            if (isCheckedTerms) {
                hideSoftKeyboard(v);

                if (validateForm()) {
                    // The spinner is shown only when the form passes. attemptLogin's success and
                    // error callbacks are what hide it again.
                    mProgressView.setVisibility(View.VISIBLE);
                    attemptLogin();
                }
            }
        } catch (Throwable t) {}
    }

    /**
     * Validamos formulario
     */
    private boolean validateForm() {
        // Uses the non-short-circuit & so both fields are always validated. With an empty email
        // and an empty password, both wrappers show their errors at once, instead of only the
        // email error.
        boolean flag = isCheckedTerms & validateField(mUserMailEditText, R.string.login_mail_error, R.id.user_email_wrapper)
                & validateField(mUserPasswordEditText, R.string.login_password_error, R.id.user_password_wrapper);

        return flag;
    }

    /**
     * Campo formulario
     */
    private boolean validateField(EditText v, int resourceErrorText, int id) {
        // The wrapper is looked up by the id passed in, so each caller must pair an EditText with
        // its own TextInputLayout id.
        TextInputLayout wrapper = findViewById(id);

        // Only emptiness is checked; any non-empty text passes, including whitespace.
        if (v.getText().length() == 0) {
            wrapper.setErrorEnabled(true);
            wrapper.setError(getString(resourceErrorText));
            // Tints the field's background magenta to mark it invalid.
            v.getBackground().setColorFilter(getResources().getColor(R.color.colorMagenta), PorterDuff.Mode.SRC_ATOP);
            return false;
        }

        // Clears the error text shown by an earlier failed check.
        wrapper.setErrorEnabled(false);
        return true;
    }

    /**
     * Intenta logear
     */
    private void attemptLogin() {
        try {
            // Hides any error text from a previous failed attempt before the new request starts.
            mLoginError.setVisibility(View.GONE);
            String email, password;

            email = mUserMailEditText.getText().toString();
            password = mUserPasswordEditText.getText().toString();

            // Cancels any login request still pending under this tag before starting a new one.
            UserManager.getInstance().cancelRequest("REQ_LOGIN_FIBERTEL");
            UserManager.getInstance().loginFibertel(email, password, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "onSuccessRequest!!");

                        mProgressView.setVisibility(View.GONE);

                        // Evento login exitoso
                        logLoginFibertelEvent();

                        // The success response is cast to ResponseLogin. If it is another type,
                        // the cast throws and the catch below swallows it, leaving the user on
                        // this screen.
                        ResponseLogin responseLogin = (ResponseLogin) response;

                        // A registered user goes on to load the home data; an unregistered user is
                        // tracked as a first login and sent to registration.
                        if(responseLogin.user.isRegister) {
                            loadHome();
                        } else {
                            // Tracker de registro
                            trackEvent("PrimerLogin");

                            toRegisterUser(responseLogin.user);
                        }
                    } catch (Throwable t) {}
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "onErrorRequest ...");

                        mProgressView.setVisibility(View.GONE);

                        mLoginError.setVisibility(View.VISIBLE);
                        // The message comes from getErrorMessage, which builds the text from the
                        // error response.
                        mLoginError.setText(getErrorMessage(response));
                    } catch (Throwable t) {}
                }
            });
        } catch (Throwable t) {}
    }

    /**
     * Fonts
     */
    private void setupFonts() {
        mUserMailInputText.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mUserPasswordInputText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        ((TextView) findViewById(R.id.input_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) findViewById(R.id.user_email_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mUserMailEditText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        ((TextView) findViewById(R.id.check_terms_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);

        ((TextView) findViewById(R.id.user_link)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) findViewById(R.id.password_link)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        ((TextView) findViewById(R.id.register_link)).setTypeface(FontsHelper.getInstance().robotoRegularFont);

        ((TextView) findViewById(R.id.login_button_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Analytics
     */
    private void logLoginFibertelEvent() {
        try {
            // Registramos analitica
            Bundle params = new Bundle();
            // The first event counts all logins and carries the company name as a parameter; the
            // second counts only logins through this screen.
            params.putString("Empresa", "Cable_Fibertel");
            logEvent("A_Login_Totales", params);
            logEvent("A_Login_Cable_Fibertel");
        } catch (Throwable t) {}
    }

    /**
     * Cargamos data en home
     */
    private void loadHome() {
        FilterOption filter = new FilterOption();
        // Requests the first page of six home discount items.
        filter.page = 1;
        filter.count = 6;

        // Drops any pending request under this tag so only one home load is in flight.
        ItemManager.getInstance().cancelRequest("REQ_DISC_IMPORTANTS");
        ItemManager.getInstance().getHomeDiscountItems(filter, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                Log.e(TAG, "Loading HOME OK !!! ");
                ResponseDataHome homeData = (ResponseDataHome) response;

                // Guardamos data home
                Storage.getInstance().setResponseDataHome(homeData);

                toMainAccount();
            }

            @Override
            public void onErrorRequest(BaseResponse errorResponse) {
                // Sin data home
                Log.e(TAG, "Loading HOME ERROR !!! ");
                // A failed load stores null rather than keeping older data, and navigation still
                // goes ahead, so a login never stalls on the home request.
                Storage.getInstance().setResponseDataHome(null);

                toMainAccount();
            }
        });
    }

    /**
     * Navegamos a main
     */
    private void toMainAccount() {
        try {
            Intent intent = new Intent(this, MainUserActivity.class);
            // CLEAR_TASK with NEW_TASK empties the current task, so back from the main screen
            // cannot return to this login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Throwable t) {}
    }

    /**
     * Registro de usuario
     */
    private void toRegisterUser(User user) {
        try {
            // Cancels any login request still pending under this tag before leaving for
            // registration.
            UserManager.getInstance().cancelRequest("REQ_LOGIN_FIBERTEL");
            Intent registerIntent = new Intent(this, RegistrationActivity.class);
            registerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Passing User through putExtra needs User to be Serializable or Parcelable;
            // RegistrationActivity reads it under the key USER_DATA.
            registerIntent.putExtra("USER_DATA", user);
            startActivity(registerIntent);
            finish();
        } catch (Throwable t) {}
    }
}

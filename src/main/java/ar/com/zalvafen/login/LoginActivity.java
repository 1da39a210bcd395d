/*
 * Drives the login screen: initViews builds a LoginActivityPresenter and finds the views,
 * initListeners wires focus and text listeners, and the presenter then decides on the SMS button
 * and tries an automatic login. Each edit updates two emptiness flags that go to the presenter
 * after the edit, and the presenter calls back through the View interface to show errors, toggle
 * the progress bar or finish with a result. The SMS path launches LineOTPActivity for a result and
 * relays its CLOSE_APP answer to this screen's own caller. Views and presenter must exist before
 * any listener or presenter call runs.
 */
package ar.com.zalvafen.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.interfaces.LoginScreenInterface;
import ar.com.zalvafen.login.models.LoginActivityModel;
import ar.com.zalvafen.login.presenters.LoginActivityPresenter;
import ar.com.zalvafen.login.utils.Utilities;

/**
 * Login screen view that passes input to the presenter and finishes with a result for its caller.
 * Result RESULT_FAN_LINE returns only the line under "campo_linea". Result RESULT_NOT_FAN_LINE also
 * returns the typed password under "campo_pass".
 */
public class LoginActivity extends AppCompatActivity implements LoginScreenInterface.View {

    /**
     * Set to this activity in onCreate and handed to the presenter calls.
     */
    public Context context;
    public EditText lineNumberEditText;
    public EditText passwordEditText;
    public Button loginButton;
    public Button smsButton;
    public TextView smsButtonLabel;
    public Group lineErrorContainerGroup;
    public Group passwordErrorContainerGroup;
    public Group linePassErrorContainerGroup;
    public ProgressBar progressBar;
    /**
     * Created in initViews with a new LoginActivityModel and null before that, so no presenter
     * call may run earlier.
     */
    public LoginScreenInterface.Presenter presenter;
    /**
     * Counts taps on the info icon; each delayed hide compares its own tap number with this value
     * to see whether a later tap replaced it.
     */
    private int tooltipTaps = 0;
    public ImageView infoLineNumber;
    public TextView tooltip;
    public ConstraintLayout frameLayout;

    /**
     * True while the line box holds at least one character; written in onTextChanged and read by
     * both watchers in afterTextChanged.
     */
    public Boolean validLengthLineNumber = false;
    public Boolean validLengthPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the presenter and finds the views that initListeners
        // and the two presenter calls below depend on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_mainscreen);
        context = this;

        AnalyticsTrackers.mainLoginScreen();

        initViews();
        initListeners();

        presenter.enableLoginSmsButton(context);
        autologin(context);
    }

    /*
     * Interfaces
     * */

    @Override
    public void showErrorCredentials() {
        // The combined error puts the error outline on both boxes at once; hideErrorCredentials
        // and hideAllErrors undo it.
        linePassErrorContainerGroup.setVisibility(View.VISIBLE);
        lineNumberEditText.setBackgroundResource(R.drawable.shape_edittext_error);
        passwordEditText.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    @Override
    public void hideErrorCredentials() {
        linePassErrorContainerGroup.setVisibility(View.GONE);
        lineNumberEditText.setBackgroundResource(R.drawable.shape_edittext);
        passwordEditText.setBackgroundResource(R.drawable.shape_edittext);
    }

    @Override
    public void showPasswordError() {
        passwordErrorContainerGroup.setVisibility(View.VISIBLE);
        passwordEditText.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    @Override
    public void hidePasswordError() {
        passwordErrorContainerGroup.setVisibility(View.GONE);
        passwordEditText.setBackgroundResource(R.drawable.shape_edittext);
    }

    @Override
    public void showLineError() {
        lineErrorContainerGroup.setVisibility(View.VISIBLE);
        lineNumberEditText.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    @Override
    public void hideLineError() {
        lineErrorContainerGroup.setVisibility(View.GONE);
        lineNumberEditText.setBackgroundResource(R.drawable.shape_edittext);
    }

    @Override
    public void hideAllErrors() {
        // hideErrorCredentials runs last and resets both box backgrounds, so both outlines end
        // normal however the single hides left them.
        hideLineError();
        hidePasswordError();
        hideErrorCredentials();
    }

    @Override
    public void enableLoginButton() {
        loginButton.setEnabled(true);
    }

    @Override
    public void disableLoginButton() {
        loginButton.setEnabled(false);
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setLineNumber(String lineNumber){
        lineNumberEditText.setText(lineNumber);
    }

    @Override
    public void showLoginSmsButton() {
        smsButtonLabel.setVisibility(View.VISIBLE);
        smsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoginSmsButton() {
        smsButtonLabel.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);
    }

    @Override
    public void showJsonNotFun(String languageCode) {
        // The given value goes under campo_linea in place of the line box text, while the password
        // still comes from its box; onActivityResult passes the line number received from the SMS
        // flow here.
        Intent newIntent = new Intent();
        newIntent.putExtra("campo_linea", languageCode);
        newIntent.putExtra("campo_pass", passwordEditText.getText().toString());

        setResult(Utilities.RESULT_NOT_FAN_LINE, newIntent);

        finish();
    }

    @Override
    public void showJsonFun(String languageCode) {
        Intent newIntent = new Intent();
        newIntent.putExtra("campo_linea", languageCode);

        setResult(Utilities.RESULT_FAN_LINE, newIntent);

        finish();
    }
    @Override
    public void showJsonFun() {
        // The no-argument variants read the line straight from its box, for a login typed on this
        // screen.
        Intent newIntent = new Intent();
        newIntent.putExtra("campo_linea", lineNumberEditText.getText().toString());

        setResult(Utilities.RESULT_FAN_LINE, newIntent);

        finish();

    }
    @Override
    public void showJsonNotFun() {
        Intent newIntent = new Intent();
        newIntent.putExtra("campo_linea", lineNumberEditText.getText().toString());
        newIntent.putExtra("campo_pass", passwordEditText.getText().toString());

        setResult(Utilities.RESULT_NOT_FAN_LINE, newIntent);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SMS login started in onClickLoginSMS with REQUEST_RESULT, and only its
        // CLOSE_APP result, is handled; any other result leaves this screen open.
        if (requestCode == Utilities.REQUEST_RESULT) {
            if (resultCode == Utilities.CLOSE_APP) {
                if(data != null && data.getExtras() != null) {

                    // These keys match the Bundle that PassOTPActivity.showJsonResult writes. A
                    // missing resultTypeLine reads as 0 from getInt, and any value other than
                    // RESULT_FAN_LINE takes the branch that also returns the current password box.
                    String lineNumber = data.getExtras().getString("lineNumber");
                    int resultTypeLine = data.getExtras().getInt("resultTypeLine");
                    if(resultTypeLine == Utilities.RESULT_FAN_LINE){
                        showJsonFun(lineNumber);
                    } else{
                        showJsonNotFun(lineNumber);
                    }
                }
                // With CLOSE_APP this screen closes even when no extras came back.
                finish();
            }
        }
    }

    @Override
    public void callServerErrorActivity() {
        // Started without a result, so this screen stays underneath and shows again when the error
        // screen finishes.
        Intent i = new Intent(this, ServerErrorActivity.class);
        startActivity(i);
    }

    /*
     * Eventos
     * */

    public void onClickLoginButton(View view) {
        AnalyticsTrackers.onClickMainLoginButton("Ingresar");
        // The box texts are sent exactly as typed; the presenter validates them and calls back
        // with errors or a result.
        presenter.validateLineaPin(lineNumberEditText.getText().toString(), passwordEditText.getText().toString(), context);
    }

    public void onClickLoginSMS(View view) {
        AnalyticsTrackers.onClickMainLoginButton("Ingresar con SMS");
        Intent i = new Intent(this, LineOTPActivity.class);
        // REQUEST_RESULT ties the later answer to the handling in onActivityResult.
        startActivityForResult(i, Utilities.REQUEST_RESULT);
    }

    public void onClickGeneratePassword(View view) {
        AnalyticsTrackers.onClickMainLoginButton("Generar/Cambiar Clave");
        Intent i = new Intent(this, KeychangeLineActivity.class);
        // Started without a result, so nothing from the password screen comes back here.
        startActivity(i);
    }

    /*
     *  Funciones mias
     * */

    private void autologin(Context context) {
        presenter.callAutologinService(context);
    }

    public void initViews() {
        // The presenter is built first so that initListeners and the later onCreate calls can use
        // it.
        presenter = new LoginActivityPresenter(this, new LoginActivityModel());
        lineNumberEditText = findViewById(R.id.editTextLineNumber);
        // setAutofillHints exists only from API 26 (O), so older devices skip the hint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lineNumberEditText.setAutofillHints ("phone");
        }
        passwordEditText = findViewById(R.id.editTextPassword);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordEditText.setAutofillHints ("password");
        }

        frameLayout = findViewById(R.id.loginActivityFrame);

        lineErrorContainerGroup = findViewById(R.id.lineErrorContainerGroup);
        passwordErrorContainerGroup = findViewById(R.id.passwordErrorContainerGroup);
        linePassErrorContainerGroup = findViewById(R.id.linePassErrorContainerGroup);
        progressBar = findViewById(R.id.progressBar);
        loginButton = findViewById(R.id.loginButton);
        smsButtonLabel = findViewById(R.id.smsIngresarBtnLabel);
        smsButton = findViewById(R.id.smsIngresarButton);
        infoLineNumber = findViewById(R.id.infoLineNumber);
        tooltip = findViewById(R.id.tooltipText);
    }

    public void initListeners() {
        // Any focus change on either box, gained or lost, clears every error.
        lineNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                hideAllErrors();
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                hideAllErrors();
            }
        });

        lineNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {

                // Only emptiness is tracked, so a single character counts as a valid length.
                // Typing clears just the line error, and a combined credentials error stays until
                // a focus change.
                if (charSequence.length() == 0) {
                    validLengthLineNumber = false;
                } else {
                    validLengthLineNumber = true;
                }
                hideLineError();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit with both flags, so the presenter also sees the password
                // state; for example, line "1" with an empty password gives (true, false).
                presenter.checkLoginButton(validLengthLineNumber, validLengthPassword);
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() == 0) {
                    validLengthPassword = false;
                } else {
                    validLengthPassword = true;
                }
                hidePasswordError();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.checkLoginButton(validLengthLineNumber, validLengthPassword);
            }
        });

        infoLineNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean visible;
                // Toggles the tooltip: if visible it becomes GONE, otherwise VISIBLE, faded over
                // 1000 ms within frameLayout.
                visible = tooltip.getVisibility() == View.VISIBLE;

                Transition transition = new Fade();

                transition.setDuration(1000);

                transition.addTarget(R.id.image);

                TransitionManager.beginDelayedTransition(frameLayout, transition);

                tooltip.setVisibility(visible ? View.GONE : View.VISIBLE);
                // This click's tap number. For example, taps at 0 s and 2 s get numbers 1 and 2;
                // the first thread wakes at 4 s, sees 1 != 2 and returns, and the second hides the
                // tooltip at 6 s.
                final int tap = ++tooltipTaps;

                // Hide the tooltip again after a few seconds
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            // Every tap starts its own thread; only the latest tap's thread
                            // hides the tooltip, 4000 ms after that tap.
                            Thread.sleep(4000);

                        } catch (InterruptedException e) {
                        }

                        // Views may only be changed on the UI thread, so the hide is posted back
                        // there after the sleep.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (tap != tooltipTaps) {
                                    return;
                                }
                                TransitionManager.beginDelayedTransition(frameLayout, transition);
                                tooltip.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                t.start();
            }
        });
    }
}

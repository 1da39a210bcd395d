/*
 * Collects a four-character SMS code for the line number passed in the launching Intent's
 * "lineNumber" extra and hands it to PassOTPActivityPresenter to log in. Each box updates a
 * completeness flag on every edit, moves focus to the next box once filled, and passes all four
 * flags to the presenter, which enables or disables the login button through the View interface.
 * While resumed, the screen starts the SMS Retriever and registers a PersonalSMSBroadcastReceiver,
 * and a received four-character code fills the boxes and logs in at once. The presenter answers
 * through showJsonResult, which finishes with CLOSE_APP and the line type and number for the
 * caller.
 */
package ar.com.zalvafen.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.entities.PersonalSMSBroadcastReceiver;
import ar.com.zalvafen.login.interfaces.OTPReceiverListener;
import ar.com.zalvafen.login.interfaces.PassOTPActivityInterface;
import ar.com.zalvafen.login.presenters.PassOTPActivityPresenter;
import ar.com.zalvafen.login.utils.SnackBarError;
import ar.com.zalvafen.login.utils.Utilities;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

/**
 * SMS code screen with four one-character boxes, filled by hand or from the SMS Retriever. It
 * returns result CLOSE_APP to its caller.
 */
public class PassOTPActivity extends AppCompatActivity implements PassOTPActivityInterface.View, OTPReceiverListener {

    public static final String TAG = PassOTPActivity.class.getSimpleName();

    public Context context;
    public LinearLayout codeErrorlinear;
    public TextView lineaEditText1;
    public TextView lineaEditText2;
    public TextView lineaEditText3;
    public TextView lineaEditText4;
    public Button loginSmsButton;
    public RelativeLayout progressBar;
    /**
     * Created in initViews; the login, resend and button-state calls all go through it.
     */
    public PassOTPActivityInterface.Presenter presenter;
    public TextView resendSms;
    public TextView questionSMS;
    /**
     * Read from the launching Intent in initViews; null if the extra is missing, and passed
     * unchanged to the login and resend calls.
     */
    public String lineNumber;
    public SnackBarError snackBarError;
    public FrameLayout frameLayout;

    /**
     * One flag per box, true while that box holds any text.
     */
    public Boolean isCompleteText1 = false;
    public Boolean isCompleteText2 = false;
    public Boolean isCompleteText3 = false;
    public Boolean isCompleteText4 = false;

    /**
     * Non-null only from onResume until onPause or a received code; it is set to null after
     * unregistering so it is not unregistered twice, which would throw.
     */
    public PersonalSMSBroadcastReceiver smsBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_otp);
        context = this;

        // initViews must run first: it creates the presenter and finds the label views that
        // hideResendLabel animates.
        initViews();
        initListener();
        hideResendLabel();
    }

    /*
    * Interfaces
    * */
    @Override
    public void showErrorSnackBar() {
        // The fade-out starts 3000 ms after the call and lasts 10 ms.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(10);
        fadeOut.setStartOffset(3000);
        snackBarError.startAnimation(fadeOut);
    }

    @Override
    public void enableLoginSmsButton() {
        loginSmsButton.setEnabled(true);
    }

    @Override
    public void disableLoginSmsButton() {
        loginSmsButton.setEnabled(false);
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
    public void showCodeError() {
        codeErrorlinear.setVisibility(View.VISIBLE);
        lineaEditText1.setBackgroundResource(R.drawable.shape_edittext_error);
        lineaEditText2.setBackgroundResource(R.drawable.shape_edittext_error);
        lineaEditText3.setBackgroundResource(R.drawable.shape_edittext_error);
        lineaEditText4.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    @Override
    public void hideCodeError() {
        codeErrorlinear.setVisibility(View.GONE);
        lineaEditText1.setBackgroundResource(R.drawable.shape_edittext);
        lineaEditText2.setBackgroundResource(R.drawable.shape_edittext);
        lineaEditText3.setBackgroundResource(R.drawable.shape_edittext);
        lineaEditText4.setBackgroundResource(R.drawable.shape_edittext);
    }

    @Override
    public void showJsonResult(int resultTypeLine, String lineNumber) {
        Intent newIntent = new Intent();

        // The keys resultTypeLine and lineNumber are the ones LoginActivity.onActivityResult reads
        // back.
        Bundle b = new Bundle();
        b.putInt("resultTypeLine", resultTypeLine);
        b.putString("lineNumber", lineNumber);
        newIntent.putExtras(b);

        setResult(Utilities.CLOSE_APP, newIntent);

        finish();
    }

    public void callCheckButtonStatus(Boolean isCompleteText1, Boolean isCompleteText2, Boolean isCompleteText3, Boolean isCompleteText4) {
        presenter.checkLoginSmsButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
    }

    public void getIncomingLineNumber() {
        Intent i = getIntent();
        // getStringExtra returns null when the extra is absent.
        lineNumber = i.getStringExtra("lineNumber");
    }

    /*
     *  Eventos
     * */

    public void onClickBack(View view) {
        finish();
    }

    public void onClickLoginSmsButton(View view) {
        AnalyticsTrackers.onClickSmsLogin("Ingresar con SMS");
        // Joins the boxes in order; boxes holding 1, 2, 3 and 4 give the pin "1234".
        String pin = lineaEditText1.getText().toString()+lineaEditText2.getText().toString()+lineaEditText3.getText().toString()+lineaEditText4.getText().toString();
        presenter.callLoginService(pin, lineNumber, context);
    }

    public void onClickResendSms(View view) {
        AnalyticsTrackers.onClickSmsLogin("Reenviar SMS");
        // Restarts the one-minute wait before the resend labels show again.
        hideResendLabel();
        presenter.reCallOtpService(getApplicationContext(), lineNumber);
    }

    private void startSmsListener() {
        SmsRetrieverClient mClient = SmsRetriever.getClient(this);

        // Opens a retrieval window; the matching SMS arrives as an SMS_RETRIEVED_ACTION broadcast
        // to the receiver registered in onResume.
        mClient.startSmsRetriever();
    }

    // Fades the resend labels in after a minute
    public void hideResendLabel() {
        // fillBefore defaults to true, so both labels take alpha 0 during the 60000 ms offset and
        // only then fade in over 10 ms. The same animation object drives both labels.
        AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
        fadein.setDuration(10);
        fadein.setStartOffset(60000);
        questionSMS.startAnimation(fadein);
        resendSms.startAnimation(fadein);
    }

    /*
     * Inicializar
     * */

    public void initViews() {
        presenter = new PassOTPActivityPresenter(this);

        frameLayout = (FrameLayout) findViewById(R.id.passOtpFrame);

        lineaEditText1 = findViewById(R.id.lineaEditText1);
        lineaEditText2 = findViewById(R.id.lineaEditText2);
        lineaEditText3 = findViewById(R.id.lineaEditText3);
        lineaEditText4 = findViewById(R.id.lineaEditText4);
        loginSmsButton = findViewById(R.id.loginSmsButton);
        codeErrorlinear = findViewById(R.id.linearPassOTPLineError);
        progressBar = findViewById(R.id.relativeProgressBar);
        progressBar.bringToFront();
        resendSms = findViewById(R.id.labelResendSMS);
        questionSMS = findViewById(R.id.labelQuestionSMS);
        snackBarError = findViewById(R.id.errorSnackLine);

        getIncomingLineNumber();
    }

    public void initListener() {

        lineaEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() == 0) {
                    isCompleteText1 = false;
                } else {
                    isCompleteText1 = true;
                }
                hideCodeError();

                // A filled box moves focus to the next one; the fourth box has no next, so focus
                // stays there.
                if(isCompleteText1){
                    lineaEditText2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });

        lineaEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() == 0) {
                    isCompleteText2 = false;
                } else {
                    isCompleteText2 = true;
                }
                hideCodeError();

                if(isCompleteText2){
                    lineaEditText3.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });

        lineaEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() == 0) {
                    isCompleteText3 = false;
                } else {
                    isCompleteText3 = true;
                }
                hideCodeError();

                if(isCompleteText3){
                    lineaEditText4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });

        lineaEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() == 0) {
                    isCompleteText4 = false;
                } else {
                    isCompleteText4 = true;
                }
                hideCodeError();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });
    }

    @Override
    public void onOTPReceived(String otp) {
        Log.d(TAG, "OTP Received: " + otp);
        // A code of any other length leaves the boxes and login untouched, but the receiver is
        // still unregistered below, so no further code is taken until the next onResume.
        if(otp.length() == 4){
            String[] separate = otp.split("");
            // Each setText fires that box's watcher, which sets its flag, moves focus and
            // refreshes the button state before the login call.
            lineaEditText1.setText(separate[0]);
            lineaEditText2.setText(separate[1]);
            lineaEditText3.setText(separate[2]);
            lineaEditText4.setText(separate[3]);
            // The login uses the received string directly, not the box texts.
            presenter.callLoginService(otp, lineNumber, context);
        }
        if (smsBroadcastReceiver != null) {
            context.unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
    }

    @Override
    public void onOTPTimeOut() {
        Log.d(TAG, "SMS retriever API Timeout");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused; onResume registers a fresh receiver.
        if (smsBroadcastReceiver != null) {
            context.unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new retrieval and registers a new receiver.
        startSmsListener();
        smsBroadcastReceiver= new PersonalSMSBroadcastReceiver();
        smsBroadcastReceiver.initOTPListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Requiring SmsRetriever.SEND_PERMISSION limits the broadcasts this receiver accepts to
        // senders that hold that permission.
        context.registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }
}

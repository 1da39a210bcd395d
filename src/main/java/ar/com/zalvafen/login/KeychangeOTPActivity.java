/*
 * Takes a four-digit code and passes it, together with the line number and token received from the
 * line screen, to the password screen. The code is either typed into four single-character fields,
 * whose watchers update a completeness flag, clear the error look, move focus forward and ask the
 * presenter to re-check the submit button, or read from an incoming SMS. While resumed, the
 * activity starts the SMS Retriever and registers a receiver that calls onOTPReceived, which fills
 * the fields and moves on; the receiver is dropped on pause or after the first message.
 * Password-screen results decide whether this screen or the whole chain closes.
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
import ar.com.zalvafen.login.interfaces.KeychangeOTPInterface;
import ar.com.zalvafen.login.interfaces.OTPReceiverListener;
import ar.com.zalvafen.login.presenters.KeychangeOTPPresenter;
import ar.com.zalvafen.login.utils.SnackBarError;
import ar.com.zalvafen.login.utils.Utilities;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

public class KeychangeOTPActivity extends AppCompatActivity implements KeychangeOTPInterface.View, OTPReceiverListener{

    public Context context;
    public FrameLayout frameLayout;
    public TextView lineaEditText1, lineaEditText2, lineaEditText3, lineaEditText4, resendSms, questionSMS;
    public Button loginSmsButton;
    public LinearLayout codeErrorLinear;
    public KeychangeOTPInterface.Presenter presenter;
    public SnackBarError snackBarError;
    /**
     * Extras bundle from the launching intent, kept and reused: saveTokenCheckParam overwrites its
     * token, the code is added under codeSMS, and this same bundle is forwarded to the password
     * screen. Without extras it stays null.
     */
    public Bundle incomingBundle;
    public String lineNumber;
    /**
     * One flag per digit field, true when that field is non-empty; all four go to the presenter
     * together after every edit.
     */
    public Boolean isCompleteText1 = false, isCompleteText2 = false, isCompleteText3 = false, isCompleteText4 = false;
    public RelativeLayout progressBar;
    /**
     * Read once from the extras; a later token from saveTokenCheckParam goes into incomingBundle,
     * not into this field.
     */
    public String tokenCheck;
    public PersonalSMSBroadcastReceiver smsBroadcastReceiver;
    public static final String TAG = KeychangeOTPActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keychange_otp);
        context = this;
        initViews();
        initListener();
        // Run once at creation so the resend prompt stays transparent for the first 60000 ms; it
        // needs the labels found by initViews.
        hideResendLabel();
        AnalyticsTrackers.generatePassScreenCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // KEYCHANGE_BACK closes only this screen and returns to the line screen with no result set,
        // so that screen stays open. CLOSE_APP is passed upward so the whole chain closes.
        switch (requestCode){
            case Utilities.REQUEST_RESULT:
                switch (resultCode){
                    case Utilities.KEYCHANGE_BACK:
                        finish();
                        break;
                    case Utilities.CLOSE_APP:
                        Intent result = new Intent();
                        setResult(Utilities.CLOSE_APP, result);
                        finish();
                        break;
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // get sms via Google Client API
        startSmsListener();
        // register for broadcast receiver from PersonalSMSBroadcastReceiver class
        smsBroadcastReceiver = new PersonalSMSBroadcastReceiver();
        // The receiver is given this activity as its OTPReceiverListener, so its results come back
        // through onOTPReceived and onOTPTimeOut.
        smsBroadcastReceiver.initOTPListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // A new receiver is made on every resume and onPause removes it, so no more than one is
        // registered at a time. The permission argument limits delivery to broadcasters holding
        // the SMS Retriever send permission, and the null handler runs onReceive on the main
        // thread.
        context.registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    public void onPause() {
        super.onPause();
        // Unregister the SMS receiver to lost receive SMS messages coming from background.
        if(smsBroadcastReceiver != null) {
            context.unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
    }

    public void initViews(){
        presenter = new KeychangeOTPPresenter(this);
        frameLayout = findViewById(R.id.keychangeOtpFrame);
        lineaEditText1 = findViewById(R.id.lineaKeychangeEditText1);
        lineaEditText2 = findViewById(R.id.lineaKeychangeEditText2);
        lineaEditText3 = findViewById(R.id.lineaKeychangeEditText3);
        lineaEditText4 = findViewById(R.id.lineaKeychangeEditText4);
        loginSmsButton = findViewById(R.id.keychangeOtpButton);
        codeErrorLinear = findViewById(R.id.linearErrorCodeKeychange);
        progressBar = findViewById(R.id.relativeProgressBar);
        progressBar.bringToFront();
        resendSms = findViewById(R.id.labelResendSMS);
        questionSMS = findViewById(R.id.labelQuestionSMS);
        snackBarError = findViewById(R.id.errorSnackLine);
        // Extras are read during view setup, so the line number and token are in place before any
        // click handler can run.
        getIncomingData();
    }

    public void getIncomingData(){
        incomingBundle = getIntent().getExtras();
        // When the activity starts without extras, incomingBundle, lineNumber and tokenCheck all
        // stay null.
        if (incomingBundle != null) {
            lineNumber = incomingBundle.getString("lineNumber");
            tokenCheck = incomingBundle.getString("tokenCheck");
        }
    }

    public void initListener(){
        lineaEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isCompleteText1 = s.length() != 0;
                hideCodeError();
                // A non-empty field moves focus to the next one, so typing a digit advances;
                // clearing a field leaves focus where it is.
                if (isCompleteText1){
                    lineaEditText2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All four flags are sent each time, so the presenter always sees the whole state,
                // e.g. true, true, false, true after the third field is cleared.
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });

        lineaEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isCompleteText2 = s.length() != 0;
                hideCodeError();
                if (isCompleteText2){
                    lineaEditText3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });

        lineaEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isCompleteText3 = s.length() != 0;
                hideCodeError();
                if (isCompleteText3){
                    lineaEditText4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });

        lineaEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isCompleteText4 = s.length() != 0;
                // The last field has no next field, so it moves no focus and only clears the error
                // look.
                hideCodeError();
            }

            @Override
            public void afterTextChanged(Editable s) {
                callCheckButtonStatus(isCompleteText1, isCompleteText2, isCompleteText3, isCompleteText4);
            }
        });
    }

    public void onClickBack(View view){
        AnalyticsTrackers.onClickGeneratePassSendCodeButton("Volver");
        finish();
    }


    public void onClickResendSms(View view){
        AnalyticsTrackers.onClickGeneratePassSendCodeButton("Reenviar SMS");
        // Hiding the labels again before the request restarts the 60000 ms wait before the prompt
        // shows.
        hideResendLabel();
        // The line number comes from the extras of the line screen, not from any field on this
        // screen.
        presenter.reCallOtpService(getApplicationContext(), lineNumber);
    }

    public void hideResendLabel(){
        // Runs from transparent to opaque over 10 ms after a 60000 ms offset; the starting alpha
        // of 0 is applied during the offset, so both labels look hidden for a minute. Sharing one
        // animation object makes them reappear together.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(10);
        anim.setStartOffset(60000);
        questionSMS.startAnimation(anim);
        resendSms.startAnimation(anim);
    }

    public void callCheckButtonStatus(Boolean isCompleteText1, Boolean isCompleteText2,Boolean isCompleteText3,Boolean isCompleteText4){
        presenter.checkLoginSmsButtonStatus(isCompleteText1,isCompleteText2,isCompleteText3,isCompleteText4);
    }

    public void onClickIngresarButton(View view){
        AnalyticsTrackers.onClickGeneratePassSendCodeButton("Siguiente");
        // The code is the four fields joined in order, e.g. fields 7, 0, 3, 9 give 7039.
        String lineaSmsCode = lineaEditText1.getText().toString()
                + lineaEditText2.getText().toString()
                + lineaEditText3.getText().toString()
                + lineaEditText4.getText().toString();
        Intent intent = new Intent(this, KeychangePassActivity.class);
        // The code goes into the incoming bundle itself, which then carries lineNumber, tokenCheck
        // and codeSMS to the password screen.
        incomingBundle.putString("codeSMS", lineaSmsCode);
        intent.putExtras(incomingBundle);
        // The REQUEST_RESULT code lets onActivityResult react to KEYCHANGE_BACK or CLOSE_APP from
        // the password screen.
        startActivityForResult(intent,Utilities.REQUEST_RESULT);
    }

    public void onReceiveAutomaticSMS(String lineaSmsCode){
        AnalyticsTrackers.onClickGeneratePassSendCodeButton("Siguiente");
        Intent intent = new Intent(this, KeychangePassActivity.class);
        // If a password screen is already in this task, CLEAR_TOP removes the screens above it and
        // SINGLE_TOP hands the intent to that instance instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        incomingBundle.putString("codeSMS", lineaSmsCode);
        intent.putExtras(incomingBundle);
        startActivityForResult(intent,Utilities.REQUEST_RESULT);
    }

    private void startSmsListener() {
        SmsRetrieverClient mClient = SmsRetriever.getClient(this);
        // Starting the retriever lets the platform deliver one matching SMS, or a timeout, as an
        // SMS_RETRIEVED_ACTION broadcast to the receiver registered in onResume.
        Task<Void> mTask = mClient.startSmsRetriever();
    }

    @Override
    public void onOTPReceived(String otp) {
        Log.d(TAG, "OTP Received: " + otp);
        // Only a four-character code fills the fields and moves on; any other length is ignored.
        // The receiver is unregistered in both cases, so no further message is handled until the
        // next resume.
        if(otp.length() == 4){
            String[] arrayOTP = otp.split("");
            lineaEditText1.setText(arrayOTP[0]);
            lineaEditText2.setText(arrayOTP[1]);
            lineaEditText3.setText(arrayOTP[2]);
            lineaEditText4.setText(arrayOTP[3]);
            // setText above fires each field's watcher, updating flags, focus and the button check
            // before the received code is forwarded as it came.
            onReceiveAutomaticSMS(otp);
        }
        if(smsBroadcastReceiver != null) {
            context.unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
    }

    @Override
    public void onOTPTimeOut() {
        // A timeout is only logged; the receiver stays registered until onPause.
        Log.d(TAG, "SMS retriever API Timeout");
    }

    /* DEFAULT METHODS MVP */

    @Override
    public void saveTokenCheckParam(String code) {
        // A new token from the presenter replaces the one in the bundle, so the password screen
        // receives the latest token.
        incomingBundle.putString("tokenCheck", code);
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
    public void showJsonResult() {
        // CLOSE_APP tells the line screen to close as well.
        Intent result = new Intent();
        setResult(Utilities.CLOSE_APP, result);
        finish();
    }

    @Override
    public void showCodeError() {
        // showCodeError and hideCodeError switch all four fields and the error row together; any
        // edit in a field calls hideCodeError.
        codeErrorLinear.setVisibility(View.VISIBLE);
        lineaEditText1.setBackgroundResource(R.drawable.shape_edittext_error);
        lineaEditText2.setBackgroundResource(R.drawable.shape_edittext_error);
        lineaEditText3.setBackgroundResource(R.drawable.shape_edittext_error);
        lineaEditText4.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    @Override
    public void hideCodeError() {
        codeErrorLinear.setVisibility(View.GONE);
        lineaEditText1.setBackgroundResource(R.drawable.shape_edittext);
        lineaEditText2.setBackgroundResource(R.drawable.shape_edittext);
        lineaEditText3.setBackgroundResource(R.drawable.shape_edittext);
        lineaEditText4.setBackgroundResource(R.drawable.shape_edittext);
    }

    @Override
    public void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showErrorSnackBar() {
        // Same fade as on the line screen: opaque to transparent over 10 ms after 3000 ms, not
        // kept after the animation ends.
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(10);
        anim.setStartOffset(3000);
        snackBarError.startAnimation(anim);
    }

}

/*
 * Asks for a phone line number, has a presenter send an SMS code to it and, when the presenter
 * calls back, opens PassOTPActivity with that number. It is the view the presenter drives through
 * LineOTPActivityInterface.View. initViews must run before initListeners, because the listeners
 * use the presenter and the views it sets up. Only a CLOSE_APP result from the code screen is
 * passed back to this activity's caller, with the child's data attached.
 */
package ar.com.zalvafen.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.interfaces.LineOTPActivityInterface;
import ar.com.zalvafen.login.models.LineOTPActivityModel;
import ar.com.zalvafen.login.presenters.LineOTPActivityPresenter;
import ar.com.zalvafen.login.utils.SnackBarError;
import ar.com.zalvafen.login.utils.Utilities;

public class LineOTPActivity extends AppCompatActivity implements LineOTPActivityInterface.View {

    public Button sendCodeButton;
    public TextView lineaTextView;
    public FrameLayout frameLayout;
    public RelativeLayout relativeLayout;
    public RelativeLayout progressBar;
    public RelativeLayout tooltip;
    public ImageView infoLineNumber;
    public LinearLayout linearLineError;
    public SnackBarError snackBarError;
    /**
     * True while the line field is not empty; no format or digit count is checked here.
     */
    public Boolean validLenghtLine = false;
    public Context context;

    public LineOTPActivityInterface.Presenter presenter;
    /**
     * Number of the latest tap on the help icon. Timers from older taps compare their own number
     * against it and skip hiding.
     */
    private int tooltipTaps = 0;

    public void disableButton() {
        sendCodeButton.setEnabled(false);
    }

    public void enableButton() {
        sendCodeButton.setEnabled(true);
    }

    @Override
    public void getPassOTPActivity() {
        Intent intent = new Intent(this, PassOTPActivity.class);
        // The number is read from the field when the presenter calls this method, so it reflects
        // the field's text at that moment.
        intent.putExtra("lineNumber", lineaTextView.getText().toString());
        // This is the request code that onActivityResult checks before passing a success on.
        startActivityForResult(intent, Utilities.REQUEST_RESULT);
    }

    public void initListeners() {
        lineaTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the error is cleared on every change, a shown error disappears as soon
                // as the user edits.
                validLenghtLine = s.length() != 0;
                hideErrorLine();
            }

            public void afterTextChanged(Editable s) {
                // Only the emptiness flag is passed, so deleting the last digit sends false.
                presenter.checkEnableButton(validLenghtLine);
            }
        });
        infoLineNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the tooltip: a visible one is hidden, and one that is gone or invisible
                // is shown.
                boolean visible = tooltip.getVisibility() != View.VISIBLE;
                final Transition transition = new Fade();
                transition.setDuration(1000);
                transition.addTarget(R.id.image);
                TransitionManager.beginDelayedTransition(relativeLayout, transition);
                tooltip.setVisibility(visible ? View.VISIBLE : View.GONE);
                // Example: taps at 0 s and 1 s get numbers 1 and 2. At 4 s the first timer sees 2
                // != 1 and exits, and at 5 s the second sets the tooltip to gone.
                final int tap = ++tooltipTaps;
                // Hide the tooltip again after a few seconds
                new Thread() {
                    public void run() {
                        try {
                            // Each tap starts its own timer thread; the latest tap's hides the
                            // tooltip after 4000 ms.
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The hide is posted back to the main thread, because views may only be
                        // changed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tap != tooltipTaps) {
                                    return;
                                }
                                TransitionManager.beginDelayedTransition(relativeLayout, transition);
                                tooltip.setVisibility(View.GONE);
                            }
                        });
                    }
                }.start();
            }
        });
    }

    public void hideErrorLine() {
        linearLineError.setVisibility(View.GONE);
        lineaTextView.setBackgroundResource(R.drawable.shape_edittext);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void initViews() {
        presenter = new LineOTPActivityPresenter(this, new LineOTPActivityModel());
        frameLayout = findViewById(R.id.lineOtpFrame);
        lineaTextView = findViewById(R.id.otpLineaEditText);
        sendCodeButton = findViewById(R.id.sendCodeButton);
        linearLineError = findViewById(R.id.linearErrorLineOTP);
        relativeLayout = findViewById(R.id.mainRelative);
        infoLineNumber = findViewById(R.id.infoLineNumberOtp);
        tooltip = findViewById(R.id.tooltip);
        progressBar = findViewById(R.id.relativeProgressBar);
        // Keeps the progress overlay drawn above the form inside their shared parent.
        progressBar.bringToFront();
        snackBarError = findViewById(R.id.errorSnackLine);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only success (CLOSE_APP) is forwarded, together with the child's data. Any other result
        // keeps this screen open for another try.
        if (requestCode == Utilities.REQUEST_RESULT && resultCode == Utilities.CLOSE_APP) {
            // The child's intent is passed along as it is, so whatever the child put in it reaches
            // this activity's caller.
            setResult(Utilities.CLOSE_APP, data);
            finish();
        }
    }

    public void onClickBackToMain(View view) {
        // No result is set, so the caller receives the default canceled result.
        finish();
    }

    public void onClickSendCode(View view) {
        AnalyticsTrackers.onClickSendSmsButton();
        // Sends the raw field text as typed; nothing is trimmed or checked in this method.
        presenter.sendSmsCode(getApplicationContext(), lineaTextView.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_otp);

        context = this;
        initViews();
        initListeners();

        AnalyticsTrackers.numberLineSmsScreen();

    }

    /**
     * setText fires the text watcher, so the error display and button state update as if the
     * number had been typed.
     */
    public void setLineNumber(String number) {
        lineaTextView.setText(number);
    }

    public void showErrorLine() {
        linearLineError.setVisibility(View.VISIBLE);
        lineaTextView.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    public void showErrorSnackBar() {
        // The snack bar starts at alpha 1, stays so for 3000 ms, then fades to 0 over 10 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(10);
        alphaAnimation.setStartOffset(3000);
        snackBarError.startAnimation(alphaAnimation);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }
}

/*
 * Collects a phone line number, asks a presenter to send an SMS code for it, and on success opens
 * the code-entry screen with that line and the token the presenter returns. The activity is the
 * passive view: each edit feeds a non-empty flag into the presenter's button check, the send
 * button hands the typed text to the presenter, and the presenter answers through the interface
 * methods to show errors, toggle the progress overlay and the button, or move on. The result from
 * the code-entry screen decides whether this screen stays open or closes with the rest of the
 * chain.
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
import ar.com.zalvafen.login.interfaces.LineKeychangeInterface;
import ar.com.zalvafen.login.presenters.KeychangeLinePresenter;
import ar.com.zalvafen.login.utils.SnackBarError;
import ar.com.zalvafen.login.utils.Utilities;

public class KeychangeLineActivity extends AppCompatActivity implements LineKeychangeInterface.View {

    public Context context;
    public FrameLayout frameLayout;
    public TextView lineaTextView;
    public Button sendCodeButton;
    /**
     * True when the field holds at least one character; onTextChanged sets it before
     * afterTextChanged reads it, so the presenter gets the state after the latest edit.
     */
    public Boolean validLenghtLine = false;
    public LinearLayout linearLineError;
    public RelativeLayout tooltip;
    public ImageView infoLineNumber;
    public RelativeLayout relativeLayout;
    public LineKeychangeInterface.Presenter presenter;
    /**
     * Tap counter for the info icon, compared against the value each delayed hide captured; it is
     * read and written only on the UI thread, because the comparison runs inside runOnUiThread.
     */
    private int tooltipTaps = 0;
    public SnackBarError snackBarError;
    public RelativeLayout progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_keychange);
        context = this;
        initViews();
        initListeners();
        AnalyticsTrackers.generatePassScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_RESULT is the OTP screen started in getKeychangeOTPActivity. A CLOSE_APP result
        // is passed up with the same code so every screen in the chain closes. Any other result
        // keeps this screen open.
        switch (requestCode){
            case Utilities.REQUEST_RESULT:
                switch (resultCode){
                    case Utilities.CLOSE_APP:
                        Intent result = new Intent();
                        setResult(Utilities.CLOSE_APP, result);
                        finish();
                        break;
                }
                break;
        }

    }

    public void initViews(){
        // initViews must run before initListeners, because the listeners use these fields and the
        // presenter; the presenter receives this activity as its view.
        presenter = new KeychangeLinePresenter(this);
        frameLayout = findViewById(R.id.lineOtpFrame);
        lineaTextView = findViewById(R.id.keychangeLineaEditText);
        sendCodeButton = findViewById(R.id.keychangeSendCodeButton);
        linearLineError = findViewById(R.id.linearErrorLineKeychange);
        relativeLayout = findViewById(R.id.mainRelative);
        infoLineNumber = findViewById(R.id.infoLineNumberOtp);
        tooltip = findViewById(R.id.tooltip);
        progressBar = findViewById(R.id.relativeProgressBar);
        // Raised above its siblings so that, once showProgressBar makes it visible, the overlay
        // sits over the form.
        progressBar.bringToFront();
        snackBarError = findViewById(R.id.errorSnackLine);
    }

    public void initListeners(){
        lineaTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as invalid; any character, even a space, counts as valid.
                // Each edit also clears an error that showErrorLine left showing.
                validLenghtLine = s.length() != 0;
                hideErrorLine();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is left to the presenter, which can answer through enableButton
                // or disableButton.
                presenter.checkEnableButton(validLenghtLine);
            }
        });
        //Toggle the line number tooltip
        infoLineNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is read before the change, so each tap flips the tooltip: VISIBLE
                // becomes GONE, anything else becomes VISIBLE.
                boolean isVisible = tooltip.getVisibility() == View.VISIBLE;
                final Transition transition = new Fade();
                transition.setDuration(1000);
                // The fade applies only to the view with id image; other changes in the layout are
                // not animated by this transition.
                transition.addTarget(R.id.image);
                TransitionManager.beginDelayedTransition(relativeLayout, transition);
                tooltip.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                // The counter is raised and its new value kept in a final local for the timer to
                // compare. Example: taps at 0 s and 2 s give 1 and 2; the first timer sees 1 != 2
                // and returns, and the second hides the tooltip at about 6 s.
                final int tap = ++tooltipTaps;
                // The wait runs off the UI thread so the sleep does not block it. The hide is
                // posted back with runOnUiThread because views may only be changed on the UI
                // thread. Every tap starts its own 4000 ms timer, including a tap that hides the
                // tooltip; only the latest tap's timer hides it.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        //Hide the tooltip again after 4 seconds
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException ie) {
                            // An interrupted sleep is only logged, and the hide below still runs,
                            // just earlier.
                            ie.printStackTrace();
                        }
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
                };
                t.start();
            }
        });

    }

    public void onClickBackToMain(View view){
        AnalyticsTrackers.onClickGeneratePassButton("Volver");
        finish();
    }

    public void onClickKeychangeSendCode(View view){
        AnalyticsTrackers.onClickGeneratePassButton("Enviar SMS");
        // The text is sent as typed, with the application context; the only check on this screen
        // is the non-empty flag that gates the button.
        presenter.sendSmsCode(getApplicationContext(), lineaTextView.getText().toString());
    }

    /* DEFAULT METHODS MVP */

    @Override
    public void setLineNumber(String line) {
        lineaTextView.setText(line);
    }

    @Override
    public void getKeychangeOTPActivity(String code) {
        Intent intent = new Intent(this, KeychangeOTPActivity.class);
        Bundle bundle = new Bundle();
        // The line is read from the field at the moment of the callback; the OTP screen reads both
        // values back under these two keys.
        bundle.putString("lineNumber",lineaTextView.getText().toString());
        bundle.putString("tokenCheck",code);
        intent.putExtras(bundle);
        // The request code is matched in onActivityResult.
        startActivityForResult(intent,Utilities.REQUEST_RESULT);
    }

    @Override
    public void showErrorLine() {
        linearLineError.setVisibility(View.VISIBLE);
        // showErrorLine and hideErrorLine swap the same pair of backgrounds, so an edit after an
        // error restores the normal look.
        lineaTextView.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    @Override
    public void showErrorSnackBar() {
        // Fades the snackbar from opaque to transparent over 10 ms, starting 3000 ms later; with
        // no fill-after set, the faded state is not kept once the animation ends, and visibility
        // is not changed here.
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(10);
        anim.setStartOffset(3000);
        snackBarError.startAnimation(anim);
    }

    @Override
    public void hideErrorLine() {
        linearLineError.setVisibility(View.GONE);
        lineaTextView.setBackgroundResource(R.drawable.shape_edittext);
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
    public void disableButton() {
        // In this class the send button is enabled and disabled only through these two callbacks.
        sendCodeButton.setEnabled(false);
    }

    @Override
    public void enableButton() {
        sendCodeButton.setEnabled(true);
    }

}

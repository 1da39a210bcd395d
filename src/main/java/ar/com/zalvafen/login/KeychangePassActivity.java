/*
 * Lets the user type a new password and asks a presenter to save it, acting as the view the
 * presenter drives through the KeychangePassInterface.View callbacks. initViews must run before
 * initListeners, because the listeners use the presenter and the views that initViews sets up.
 * Each edit sends an enable check to the presenter. A save click adds the typed password to the
 * launching intent's extras and hands them over. The presenter then opens the success or error
 * screen, and this activity passes that screen's result on to its own caller.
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
import ar.com.zalvafen.login.interfaces.KeychangePassInterface;
import ar.com.zalvafen.login.models.KeychangePassModel;
import ar.com.zalvafen.login.presenters.KeychangePassPresenter;
import ar.com.zalvafen.login.utils.SnackBarError;
import ar.com.zalvafen.login.utils.Utilities;

public class KeychangePassActivity extends AppCompatActivity implements KeychangePassInterface.View {

    public Button savePassButton;
    public TextView passwordEditText;
    public ImageView infoPassHelp;
    public FrameLayout frameLayout;
    public LinearLayout linearErrorPass;
    public RelativeLayout tooltip;
    public RelativeLayout progressBar;
    public RelativeLayout relativeLayout;
    public SnackBarError snackBarError;
    public Context context;

    /**
     * True while the field holds at least one character; only length zero is rejected, so any
     * non-empty text counts.
     */
    public Boolean validLenghtPass = false;

    public KeychangePassInterface.Presenter presenter;

    /**
     * Counts taps on the help icon. Each hide timer keeps the count from its own tap and acts only
     * if no later tap has happened.
     */
    private int tooltipTaps = 0;

    @Override
    public void disableButton() {
        savePassButton.setEnabled(false);
    }

    @Override
    public void enableButton() {
        savePassButton.setEnabled(true);
    }

    @Override
    public void hidePasswordError() {
        linearErrorPass.setVisibility(View.GONE);
        passwordEditText.setBackgroundResource(R.drawable.shape_edittext);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void initListeners() {
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any shown password error is cleared as soon as the text changes, before the
                // presenter decides on the button.
                validLenghtPass = s.length() != 0;
                hidePasswordError();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so the button state follows each
                // keystroke down to an empty field.
                presenter.checkEnableButton(validLenghtPass);
            }
        });
        infoPassHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tooltip: a visible one is hidden, and one that is gone or invisible
                // is shown.
                boolean visible = tooltip.getVisibility() != View.VISIBLE;
                final Transition transition = new Fade();
                transition.setDuration(1000);
                // The fade applies only to the view with id image inside relativeLayout; other
                // changes in that layout happen without this animation.
                transition.addTarget(R.id.image);
                TransitionManager.beginDelayedTransition(relativeLayout, transition);
                tooltip.setVisibility(visible ? View.VISIBLE : View.GONE);
                // Example: tap 1 shows the tooltip and tap 2 two seconds later hides it. Tap 1's
                // timer then sees 2 != 1 and does nothing, and tap 2's timer sets the already
                // hidden tooltip to gone after 4000 ms.
                final int tap = ++tooltipTaps;
                // Hide the tooltip again after a few seconds
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(4000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The timer sleeps on a background thread, but views may only be changed
                        // on the main thread, so the hide is posted back through runOnUiThread.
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

    public void initViews() {
        presenter = new KeychangePassPresenter(this, new KeychangePassModel());
        frameLayout = findViewById(R.id.keychangePassFrame);
        passwordEditText = findViewById(R.id.editTextPassword);
        savePassButton = findViewById(R.id.savePassButton);
        linearErrorPass = findViewById(R.id.linearErrorPass);
        relativeLayout = findViewById(R.id.mainRelative);
        infoPassHelp = findViewById(R.id.infoPassHelp);
        tooltip = findViewById(R.id.tooltip);
        progressBar = findViewById(R.id.relativeProgressBar);
        // Raised above its siblings so the progress overlay draws over the form when it is shown.
        progressBar.bringToFront();
        snackBarError = findViewById(R.id.errorSnackPass);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result screens are started with REQUEST_RESULT. CLOSE_APP or KEYCHANGE_BACK is
        // passed on unchanged so this screen closes with the same outcome. Any other result, such
        // as backing out, leaves this screen open.
        if (requestCode == Utilities.REQUEST_RESULT) {
            if (resultCode == Utilities.CLOSE_APP) {
                setResult(Utilities.CLOSE_APP, new Intent());
                finish();
            } else if (resultCode == Utilities.KEYCHANGE_BACK) {
                setResult(Utilities.KEYCHANGE_BACK, new Intent());
                finish();
            }
        }
    }

    public void onClickBackToPass(View view) {
        AnalyticsTrackers.onClickSavePassButton("Volver");
        // No result is set, so the caller receives the default canceled result and keeps its
        // screen open.
        finish();
    }

    public void onClickSavePass(View view) {
        AnalyticsTrackers.onClickSavePassButton("Confirmar Clave");
        // If this screen was opened without extras, nothing is sent and the click has no effect.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The typed text goes under the key newKey next to whatever extras the launching
            // screen passed in.
            extras.putString("newKey", passwordEditText.getText().toString());
            presenter.saveNewPassword(getApplicationContext(), extras);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keychange_pass);

        context = this;
        initViews();
        initListeners();

        AnalyticsTrackers.generatePassScreenClave();

    }


    @Override
    public void onErrorPassSaving() {
        // The request code is what onActivityResult checks for.
        Intent intent = new Intent(this, KeychangeOnErrorActivity.class);
        startActivityForResult(intent, Utilities.REQUEST_RESULT);
    }

    @Override
    public void onSuccesPassSaving() {
        // Uses the same request code as the error screen, so onActivityResult tells the two apart
        // only by their result codes.
        Intent intent = new Intent(this, KeychangeOnSuccessActivity.class);
        startActivityForResult(intent, Utilities.REQUEST_RESULT);
    }

    @Override
    public void showErrorSnackBar() {
        // The snack bar starts at alpha 1, stays so for 3000 ms, then fades to 0 over 10 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(10);
        alphaAnimation.setStartOffset(3000);
        snackBarError.startAnimation(alphaAnimation);
    }

    @Override
    public void showPasswordError() {
        linearErrorPass.setVisibility(View.VISIBLE);
        // hidePasswordError restores the normal background, and every edit calls it, so this error
        // look lasts until the next keystroke.
        passwordEditText.setBackgroundResource(R.drawable.shape_edittext_error);
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }
}

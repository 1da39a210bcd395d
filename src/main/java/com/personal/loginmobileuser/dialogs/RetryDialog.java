/*
 * Displays an error message with an optional title and a single button whose label and effect
 * depend on the constructor flags. When the retry flag is set, tapping the button records a retry
 * in analytics and sets the shared static ProcessError.retry to true before dismissing. The back
 * key dismisses and sets that flag to false, so code elsewhere reads it after the dialog goes
 * away. Each start of the dialog logs a retry-screen view.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;

public class RetryDialog extends Dialog {

    //Views
    private TextView retry_text;
    private TextView retry_button;
    private TextView retry_title;

    //Incoming Data
    private Context context;
    /**
     * When true, the button sets ProcessError.retry; when false it only closes the dialog.
     */
    private boolean incomingShowRetryButton;
    private String incomingTextToShow;
    private String incomingTitleToShow;
    /**
     * Consulted only when the retry flag is set, where it changes the button label from retry to
     * accept without changing what the button does.
     */
    private boolean showAceptar;

    public RetryDialog(Context context, String incomingTitleToShow, String incomingTextToShow, boolean incomingShowRetryButton, boolean showAceptar) {
        super(context);
        this.context = context;
        this.incomingTitleToShow = incomingTitleToShow;
        this.incomingTextToShow = incomingTextToShow;
        this.incomingShowRetryButton = incomingShowRetryButton;
        this.showAceptar = showAceptar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.retry_page);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initViews();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so showing the same instance again tracks another view.
        GoogleAnalyticsTrackerHelperLM.trackRetryScreen();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews(){
        retry_title = (TextView)findViewById(R.id.retry_title);
        // An empty title hides the title view instead of leaving a blank gap; the title must not
        // be null, since equals is called on it.
        if (!incomingTitleToShow.equals(""))
            retry_title.setText(incomingTitleToShow);
        else
            retry_title.setVisibility(View.GONE);

        retry_text = (TextView)findViewById(R.id.retry_text);
        retry_text.setText(incomingTextToShow);

        retry_button = (TextView)findViewById(R.id.retry_button);
        if(incomingShowRetryButton){
            if (showAceptar)
                retry_button.setText(context.getString(R.string.accept_button));
            else
                retry_button.setText(context.getString(R.string.rety_button));
        } else {
            retry_button.setText(context.getString(R.string.accept_button));
        }
    }

    private void initListeners() {
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the retry flag the button just closes and leaves ProcessError.retry as
                // it was.
                if(incomingShowRetryButton) {
                    GoogleAnalyticsTrackerHelperLM.trackRetry();
                    ProcessError.retry=true;
                }
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after the default back handling, so a back press always ends with no retry
        // requested, even if the button was never tapped.
        ProcessError.retry=false;
    }

}

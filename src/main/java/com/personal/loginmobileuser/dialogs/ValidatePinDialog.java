/*
 * Asks the user for a PIN and, on confirm, sends it with the session token and the target line in
 * a background PUT to the configured "user-session" endpoint. Each outcome reaches the caller
 * through the single OnSwitchLineListenerInsecure callback as a string. It is "CANCELDIALOG" for
 * the cancel icon or back key and "NOINTERNETDIALOG" when there is no connection. Otherwise it is
 * the raw server response, which is empty when the request throws. The dialog dismisses itself
 * before each callback, and a progress overlay covers it while the request runs.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.OnSwitchLineListenerInsecure;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ValidatePinDialog extends Dialog {

    //Views
    private TextView helpTxt;
    private ImageView cancelImg;
    private TextView accept_btn;
    private EditText editTextPin;
    private TextView txt_ask_pin;
    private RelativeLayout rLProgress;

    //Incoming Data
    private Context context;
    private String messageBody;
    private int errorCode;
    /**
     * Handed to Requests.loginPut as the line to switch to; the dialog does not check it.
     */
    private String lineToSwitch;

    private OnSwitchLineListenerInsecure switchLineListenerInsecure;

    public ValidatePinDialog(Context context, int errorCode, OnSwitchLineListenerInsecure switchLineListenerInsecure, String lineToSwitch,String messageBody) {
        super(context);
        this.context = context;
        this.errorCode = errorCode;
        this.lineToSwitch = lineToSwitch;
        this.switchLineListenerInsecure = switchLineListenerInsecure;
        this.messageBody = messageBody;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.validate_ping_popup);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pan mode shifts the window so the PIN field stays visible above the soft keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initViews();
        initListeners();
    }

    private void initViews(){
        txt_ask_pin = (TextView)findViewById(R.id.txt_ask_pin);
        txt_ask_pin.setText(messageBody);
        editTextPin = (EditText)findViewById(R.id.editTextPin);
        cancelImg = (ImageView)findViewById(R.id.cancelImgX);
        accept_btn = (TextView)findViewById(R.id.accept_btn);
        helpTxt = (TextView)findViewById(R.id.helpTxt);
        rLProgress = (RelativeLayout)findViewById(R.id.rLProgress);
        // Hidden until a request starts; HttpPutLoginAsyncTask shows it before the network call
        // and hides it afterwards.
        rLProgress.setVisibility(View.INVISIBLE);
    }

    private void initListeners(){
        helpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTrackerHelperLM.trackHaveNoKey();
                // Opens a separate help dialog on top; this one stays open underneath.
                new HelpDialog(context, 0).show();
            }
        });

        accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidatePinDialog.this.performSwitch();
            }
        });

        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                switchLineListenerInsecure.onSwitchLineListenerInsecure("CANCELDIALOG");
            }
        });

        // The keyboard's done action submits the same way as the accept button. Returning false
        // leaves the event unconsumed, so the editor's default handling still runs.
        editTextPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ValidatePinDialog.this.performSwitch();
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back cancels as the cancel icon does.
        super.onBackPressed();
        switchLineListenerInsecure.onSwitchLineListenerInsecure("CANCELDIALOG");
    }

    protected void performSwitch() {

        // Read exactly as typed, with no length or empty check; an empty PIN is still sent.
        String pin = editTextPin.getText().toString();

        if (Utils.isConnectedToInternet(context)) {
            try {
                // A timeout of 0 and the current session token are captured when the task is
                // built. The URL is the configured base URI plus "user-session", passed as the
                // task's only parameter.
                new HttpPutLoginAsyncTask(0, Session.getSession().getToken(), lineToSwitch, pin).execute(new String[]{Configuration.get().getUri() + "user-session"});
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // No internet connection
            new ProcessError(context, ErrorTable.GET_DATA_FAIL, null);
            this.dismiss();
            switchLineListenerInsecure.onSwitchLineListenerInsecure("NOINTERNETDIALOG");
        }
    }

    private class HttpPutLoginAsyncTask extends AsyncTask<String, Void, String> {
        private String token;
        private String pin;
        private String switchedLine;
        private int timeout;

        public HttpPutLoginAsyncTask(int timeoutGet, String tokenGet, String switchedLine, String pin) {
            this.timeout = timeoutGet;
            this.token = tokenGet;
            this.switchedLine = switchedLine;
            this.pin = pin;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rLProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Stays empty if loginPut throws, so the listener receives "" on any IO or JSON
            // failure rather than an exception.
            String response = "";
            try {
                response = Requests.loginPut(urls[0], timeout, token, switchedLine, pin);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the UI thread; the dialog is dismissed before the listener sees the
            // response, and the overlay is hidden only after the callback returns.
            dismiss();
            switchLineListenerInsecure.onSwitchLineListenerInsecure(response);
            rLProgress.setVisibility(View.INVISIBLE);
        }
    }

}

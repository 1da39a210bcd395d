/*
 * Shows a full-screen dialog where the user enters an SMS code, typed or filled in automatically
 * through the SMS Retriever API, and posts it with the user line and app credentials to the
 * server's user-session endpoint through Volley. The constructor registers a broadcast receiver
 * whose callback stores the code; onCreate builds the views, and completeOTP then fills the field
 * and clicks the login button, so a code that arrives before or after the views exist still
 * triggers a login. A usable JSON response is saved to the session and either opens an association
 * dialog or hands the token to the listener, while failures go to ProcessError with an error code.
 * The help and associate dialogs are held in static fields so the static dismissDialogs can close
 * them from other flows, and onStop unregisters the receiver and stops the request queue.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.GetTokenAlternatives;
import com.personal.loginmobileuser.controllers.GetTokenPin;
import com.personal.loginmobileuser.controllers.GetTokenSendSms;
import com.personal.loginmobileuser.controllers.GetTokenSmsValidateLine;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.listeners.OTPReceiverListener;
import com.personal.loginmobileuser.listeners.RetryListener;
import com.personal.loginmobileuser.receivers.PersonalSMSBroadcastReceiver;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog that receives retry requests through RetryListener.retry and auto-filled codes through
 * OTPReceiverListener.onOTPReceived, both of which end up clicking the same login button as a user
 * tap.
 */
public class GetTokenSmsDialog extends Dialog implements RetryListener, OTPReceiverListener {

    private static final String TAG = GetTokenSmsDialog.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file that setRefreshUserLoginDataWhenAvailable writes
     * to.
     */
    private static final String PREFERENCES_LOGIN = "TP_LOGIN";
    private static final String PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE = "refreshUserLoginDataWhenAvailable";
    /**
     * Action of the local broadcast sent from onCreate each time the dialog's views are built.
     */
    private static final String ACTION_LOGIN_SCREEN_DISPLAYED = "TP_LOGIN_SCREEN_DISPLAYED";

    /**
     * Used only when the configuration returns a null pin length; the chosen value is parsed with
     * Integer.valueOf in initViews, so a non-numeric configured length throws
     * NumberFormatException there.
     */
    private static final String DEFAULT_PIN_LENGTH = "4";

    /**
     * Anonymous listeners and the inner task pass this field to ProcessError, because inside them
     * `this` would refer to the anonymous object rather than the dialog.
     */
    private GetTokenSmsDialog dialogContext = this;
    private Context incomingContext;
    /**
     * Receives onComplete(token) after a successful login and onComplete(null) when the back key
     * closes the dialog; it is also passed on to the PIN and SMS-validation flows.
     */
    ListenerInterface incomingGetTokenListener;
    private Configuration incomingConfiguration;
    /**
     * Used as the initial Volley timeout in milliseconds and handed unchanged to the alternative
     * login flows and the inner task.
     */
    private int incomingTimeout;
    private String incomingUserlineInput;

    private TextView body_title_app_name;
    private Button btn_log_in_sms;
    private TextView helpTxt_2;
    private TextView helpTxt_countdown;
    private TextView helpTxt_SmsMissed;
    private RelativeLayout rLProgress;
    private EditText editTextPin;

    private Boolean valuesChanged;

    /**
     * Static so the static dismissDialogs can reach it; the reference outlives any single dialog
     * instance.
     */
    private static HelpDialog helpDialog;

    /**
     * Set when the server answers with a "null" current line and lines are required; kept static
     * so dismissDialogs and later instances can close it.
     */
    private static AssociateDialog associateDialog;

    /**
     * Registered in the constructor and set to null after unregistering, so onOTPReceived and
     * onStop never unregister it twice, which Android would reject with IllegalArgumentException.
     */
    private PersonalSMSBroadcastReceiver smsBroadcastReceiver;

    /**
     * Holds a code delivered before the views exist until completeOTP can put it in the PIN field.
     */
    private String recivedOTP;

    /**
     * Created lazily on the first login attempt and reused for later ones; onStop stops it and
     * clears it so the next login builds a new queue.
     */
    private RequestQueue requestQueue;

    /**
     * Registration happens at construction, before show or onCreate, so an SMS arriving while the
     * dialog is still being set up is stored in recivedOTP instead of lost.
     */
    public GetTokenSmsDialog(Context context, ListenerInterface listenerInterface, Configuration configuration, int timeout, String userlineInput) {
        super(context);

        this.incomingContext = context;
        this.incomingConfiguration = configuration;
        this.incomingGetTokenListener = listenerInterface;
        this.incomingTimeout = timeout;
        this.incomingUserlineInput = userlineInput;

        smsBroadcastReceiver = new PersonalSMSBroadcastReceiver();
        smsBroadcastReceiver.initOTPListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Passing SmsRetriever.SEND_PERMISSION means only senders holding that permission can
        // deliver SMS_RETRIEVED_ACTION to this receiver.
        incomingContext.registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; calling it afterwards makes the
        // framework throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_sms_validate_pin);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The window is stretched to the full screen and given a transparent background, so only
        // the inflated layout is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // initViews must run first because initListeners, initWatchers and completeOTP all
        // dereference the views it looks up; completeOTP runs last so an already-received code
        // logs in at once.
        initViews();
        initListeners();
        initWatchers();
        notifyLoginScreenDisplayed();
        startSMSListener();
        completeOTP();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsTrackerHelperLM.trackLoginSmsScreen();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Unregisters the receiver after the first code, so a later SMS cannot start a second login
     * from this dialog.
     */
    @Override
    public void onOTPReceived(String otp) {
        Log.d(TAG, "OTP Received");
        if (smsBroadcastReceiver != null){
            incomingContext.unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
        this.recivedOTP=otp;
        completeOTP();
    }

    /**
     * The null checks cover a code that arrives before onCreate; in that case nothing happens here
     * and onCreate calls this again once the views exist, so the click also runs the analytics
     * tracking in the button listener.
     */
    private void completeOTP(){
        if((recivedOTP!=null) && (editTextPin!=null) && btn_log_in_sms!=null) {
            editTextPin.setText(recivedOTP);
            btn_log_in_sms.performClick();
        }
    }

    @Override
    public void onOTPTimeOut() {
        // Only logs; the on-screen countdown in initViews runs on its own 60-second timer
        // regardless of this event.
        Log.d(TAG,"SMS retriever API Timeout");
    }

    private void initViews() {
        body_title_app_name = (TextView) findViewById(R.id.body_title_app_name);
        // Moving focus to the title keeps the PIN field from taking the initial focus when the
        // dialog opens.
        body_title_app_name.setFocusableInTouchMode(true);
        body_title_app_name.requestFocus();
        // Label title
        body_title_app_name.setText(incomingConfiguration.getAppTitleToShow());
        rLProgress = (RelativeLayout) findViewById(R.id.rLProgress);
        rLProgress.setVisibility(View.INVISIBLE);
        editTextPin = (EditText) findViewById(R.id.editTextPin);

        // Add padding
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        editTextPin.setPadding(left, top, right, bottom);

        String pinLength;
        if (incomingConfiguration.getPinLength() != null) {
            pinLength = incomingConfiguration.getPinLength();
        } else {
            pinLength = DEFAULT_PIN_LENGTH;
        }
        // Add filter to edit text for limit of characters
        editTextPin.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(Integer.valueOf(pinLength))
        });

        // Make sure pin is numeric when alphanumeric is false
        if (!incomingConfiguration.isAlphaNumeric()) {
            // When alphanumeric input is allowed, the input type stays whatever the layout
            // declares.
            editTextPin.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        btn_log_in_sms = (Button) findViewById(R.id.login_sms_pin_btn_sms_log_in);
        helpTxt_countdown = (TextView) findViewById(R.id.helpTxt_countdown);
        helpTxt_SmsMissed = (TextView) findViewById(R.id.helpTxt_SmsMissed);
        helpTxt_SmsMissed.setVisibility(View.INVISIBLE);
        helpTxt_countdown.setVisibility(View.VISIBLE);
        // timer countdown
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                helpTxt_countdown.setText(String.format(incomingContext.getResources().getString(R.string.txtTimerSmsSegs), String.valueOf(millisUntilFinished / 1000)));
            }

            public void onFinish() {
                helpTxt_countdown.setVisibility(View.INVISIBLE);
                helpTxt_SmsMissed.setVisibility(View.VISIBLE);
            }
        }.start();

        helpTxt_2 = (TextView) findViewById(R.id.helpTxt_2);

        // Starts false for each onCreate; the watcher from initWatchers sets it to true on any
        // edit, including the auto-fill from completeOTP.
        valuesChanged = false;
    }

    private void initListeners() {
        // Passes true so login treats the attempt as allowed; a false argument would always be
        // reported as empty fields.
        btn_log_in_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(true);
                GoogleAnalyticsTrackerHelperLM.trackLoginSMSBtn();
            }
        });

        // Clickable only once the countdown has finished and made the link visible; it closes this
        // dialog and restarts the SMS validation flow with the same listener, configuration,
        // timeout and line.
        helpTxt_SmsMissed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTrackerHelperLM.trackSMSLostHelpText();
                dismiss();
                GetTokenSmsValidateLine.getTokenBySms(incomingContext, incomingGetTokenListener,incomingConfiguration,incomingTimeout,incomingUserlineInput);
            }
        });

        // Switches to the PIN flow, closing every dialog tracked by dismissDialogs before this one
        // is dismissed and the PIN request starts.
        helpTxt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogs();
                dismiss();
                GetTokenPin.getTokenFromServer(incomingContext, incomingGetTokenListener, incomingConfiguration,incomingTimeout,incomingUserlineInput);
                GoogleAnalyticsTrackerHelperLM.trackGoForLoginPinHelpText();
            }
        });

        // The IME Done action starts the same login as the button; returning false leaves the
        // event unconsumed so the framework's default handling still runs.
        editTextPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(true);
                }
                return false;
            }
        });
    }

    /**
     * Spaces are stripped before checking, so "12 34" is sent as "1234" and an input of only
     * spaces counts as empty; an empty PIN or a false flag reports EMPTY_LOGIN_FIELDS without a
     * dialog reference, and no connection reports GET_DATA_FAIL.
     */
    private void login(boolean is3gLogin) {
        String password = editTextPin.getText().toString().replace(" ","");

        if (password.length() > 0 && is3gLogin) {
            if (Utils.isConnectedToInternet(incomingContext)) {
                rLProgress.setVisibility(View.VISIBLE);
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(incomingContext);
                }
                RequestQueue queue = requestQueue;
                // The base URI comes from the shared Configuration.get() instance, while the app
                // id, secret and pin settings come from the configuration passed to this dialog.
                String url = Configuration.get().getUri() + "user-session?type=sms";

                Map<String, String> postParams = new HashMap<String,String>();
                postParams.put("user", incomingUserlineInput);
                postParams.put("applicationId", incomingConfiguration.getAppId());
                postParams.put("applicationSecret", incomingConfiguration.getAppSecret());
                postParams.put("password", password);
                // With a non-null JSON body this Volley constructor sends a POST whose body holds
                // the user line, app id, app secret and cleaned PIN.
                JsonObjectRequest postRequest = new JsonObjectRequest(url, new JSONObject(postParams), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            rLProgress.setVisibility(View.INVISIBLE);
                            // toString(4) can throw JSONException, which the outer catch only
                            // logs, leaving the progress view already hidden.
                            VolleyLog.v("Response:%n %s", response.toString(4));
                            try {
                                // A response missing any of these five keys is ignored apart from
                                // hiding the progress view; authenticationMethod is not checked
                                // here, so if it is absent getString throws and the inner catch
                                // reports UNEXPECTED_ERROR_CODE.
                                if (response.has("token") && response.has("currentLine") && response.has("defaultLine") && response.has("isSwitchable") && response.has("associatedLines")){
                                    String token = response.getString("token");
                                    String currentLine = response.getString("currentLine");
                                    String defaultLine = response.getString("defaultLine");
                                    Boolean isSwitchable = response.getBoolean("isSwitchable");
                                    String authenticationMethod = response.getString("authenticationMethod");
                                    JSONArray associatedLinesJSONArray = response.getJSONArray("associatedLines");
                                    if (associatedLinesJSONArray.length() == 0) {
                                        GoogleAnalyticsTrackerHelperLM.trackWithoutAssociatedLines();
                                    }
                                    // A blank token is ignored, so the dialog stays open with no
                                    // error shown.
                                    if (!token.trim().equals("")){
                                        // getString returns the text "null" for a JSON null, which
                                        // is what this comparison catches; when the configuration
                                        // also requires lines, the session is saved with its last
                                        // flag false and the associate dialog opens on top while
                                        // this dialog stays.
                                        if (currentLine.trim().equals("null") && Configuration.get().getTpUserWithLinesRequired()){
                                            Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLinesJSONArray, authenticationMethod,true, false);
                                            associateDialog = new AssociateDialog(incomingContext, Session.getSession().getToken());
                                            associateDialog.show();
                                        }else{
                                            // On a complete login the session is saved, the
                                            // refresh flag is set, this and every related dialog
                                            // are closed, and only then does the listener get the
                                            // token.
                                            Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLinesJSONArray, authenticationMethod,true,true);
                                            GoogleAnalyticsTrackerHelperLM.trackUserSMS();
                                            setRefreshUserLoginDataWhenAvailable();
                                            dismiss();
                                            dismissDialogs();
                                            dismissGetTokenAlternativesDialog();
                                            incomingGetTokenListener.onComplete(token);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new ProcessError(dialogContext, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener);
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rLProgress.setVisibility(View.INVISIBLE);
                        VolleyLog.e("Error: ", error.getMessage());
                        // No body to parse when the request failed without a server response
                        if (error.networkResponse == null || error.networkResponse.data == null) {
                            new ProcessError(dialogContext, incomingContext, ErrorTable.CANT_CONNECT_VALIDA_PIN, incomingGetTokenListener, false);
                            return;
                        }
                        try {
                            // The error body is decoded as UTF-8; a body that is not JSON, or JSON
                            // without a "code" key, is only logged and no error reaches the
                            // listener.
                            String errorResponse = new String(error.networkResponse.data, "UTF-8");
                            try {
                                JSONObject jsonObject = new JSONObject(errorResponse);
                                if (jsonObject.has("code")) {
                                    int errorCode = jsonObject.getInt("code");
                                    // Server code INVALID_LOGIN_DATA_SMS is reported as
                                    // INVALID_SMS_CODE without a dialog reference. Every other
                                    // code is passed through unchanged.
                                    if (errorCode == ErrorTable.INVALID_LOGIN_DATA_SMS){
                                        new ProcessError(null, incomingContext, ErrorTable.INVALID_SMS_CODE, incomingGetTokenListener);
                                    }else {
                                        new ProcessError(dialogContext,  incomingContext, errorCode, incomingGetTokenListener,false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

                // The dialog's timeout becomes the initial socket timeout, with Volley's default
                // retry count and backoff multiplier.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(incomingTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(postRequest);
            } else {
                new ProcessError(dialogContext, incomingContext, ErrorTable.GET_DATA_FAIL, incomingGetTokenListener,false);
            }
        } else {
            new ProcessError(null, incomingContext, ErrorTable.EMPTY_LOGIN_FIELDS, incomingGetTokenListener);
        }
    }

    /**
     * Posts a login through Requests.loginPost off the main thread and interprets the returned
     * JSON on the main thread with the same token and session handling as login.
     */
    private class HttpPostLoginAsyncTask extends AsyncTask<String, Void, String> {
        int timeout;
        String incomingUser;
        Boolean incomingIs3gLogin;
        public HttpPostLoginAsyncTask(int timeout, Boolean is3gLogin, String user) {
            this.timeout = timeout;
            this.incomingIs3gLogin = is3gLogin;
            this.incomingUser = user;
        }

        @Override
        protected void onPreExecute() {
            rLProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            try {
                // The first argument selects the endpoint: "user-session" sends the user and
                // current PIN to the normal URI, "user-session?type=3g" sends no credentials to
                // the 3g URI, and any other value leaves the response empty.
                if (urls[0].equals("user-session")) {
                    response = Requests.loginPost(Configuration.get().getUri() + urls[0], incomingConfiguration, timeout, incomingUser, editTextPin.getText().toString(),false);
                } else if (urls[0].equals("user-session?type=3g")) {
                    response = Requests.loginPost(Configuration.get().getUri3g() + urls[0], incomingConfiguration, timeout, null, null,true);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Exceptions are only logged, so a failed request returns the empty string, which
            // onPostExecute reports as CANT_CONNECT_VALIDA_PIN.
            return response;
        }
        @Override
        protected void onPostExecute(String response) {
            rLProgress.setVisibility(View.INVISIBLE);
            if (response != null) {
                try {
                    if (!response.trim().equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("token") && jsonObject.has("currentLine") && jsonObject.has("defaultLine") && jsonObject.has("isSwitchable") && jsonObject.has("associatedLines")){
                                String token = jsonObject.getString("token");
                                String currentLine = jsonObject.getString("currentLine");
                                String defaultLine = jsonObject.getString("defaultLine");
                                Boolean isSwitchable = jsonObject.getBoolean("isSwitchable");
                                String authenticationMethod = jsonObject.getString("authenticationMethod");
                                JSONArray associatedLinesJSONArray = jsonObject.getJSONArray("associatedLines");
                                if (associatedLinesJSONArray.length() == 0) {
                                    GoogleAnalyticsTrackerHelperLM.trackWithoutAssociatedLines();
                                }
                                if (!token.trim().equals("")){
                                    if (currentLine.trim().equals("null") && Configuration.get().getTpUserWithLinesRequired()){
                                        Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLinesJSONArray,authenticationMethod,true, false);
                                        associateDialog = new AssociateDialog(incomingContext, Session.getSession().getToken());
                                        associateDialog.show();
                                    }else{
                                        Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLinesJSONArray,authenticationMethod,true,true);
                                        // Only the analytics event differs: Wi-Fi tracks a user
                                        // login, otherwise a true 3g flag tracks another-line
                                        // login and a false one tracks a 3g login.
                                        if (Utils.isConnectedToWifi(incomingContext)) {
                                            GoogleAnalyticsTrackerHelperLM.trackUserLogin();
                                        } else {
                                            if (incomingIs3gLogin) {
                                                GoogleAnalyticsTrackerHelperLM.track3gOtherLine();
                                            } else {
                                                GoogleAnalyticsTrackerHelperLM.track3gLogin();
                                            }
                                        }
                                        setRefreshUserLoginDataWhenAvailable();
                                        dismissGetTokenAlternativesDialog();
                                        incomingGetTokenListener.onComplete(token);
                                    }
                                }
                            } else if (jsonObject.has("code")) {
                                int errorId = jsonObject.getInt("code");
                                new ProcessError(dialogContext, incomingContext, errorId, incomingGetTokenListener, incomingIs3gLogin);
                            }
                        } catch (JSONException e) {
                            new ProcessError(dialogContext, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener, incomingIs3gLogin);
                            e.printStackTrace();
                        }
                    } else {
                        new ProcessError(dialogContext, incomingContext, ErrorTable.CANT_CONNECT_VALIDA_PIN, incomingGetTokenListener, incomingIs3gLogin);
                    }
                } catch (Exception e) {
                    new ProcessError(dialogContext, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener, incomingIs3gLogin);
                    e.printStackTrace();
                }
            } else {
                new ProcessError(dialogContext, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener, incomingIs3gLogin);
            }
        }
    }

    @Override
    protected void onStop() {
        // Closes the alternatives dialog, unregisters the receiver if it is still registered, and
        // stops the queue so later logins build a new one.
        super.onStop();
        dismissGetTokenAlternativesDialog();
        if (smsBroadcastReceiver != null) {
            incomingContext.unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    private void dismissGetTokenAlternativesDialog() {
        // isDestroyed exists only from API 17, so below that level the alternatives dialogs are
        // not dismissed here; the cast requires the incoming context to be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!((Activity) incomingContext).isDestroyed()) {
                GetTokenAlternatives.dismissDialogs();
            }
        }
    }

    private void initWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                valuesChanged = true;
            }
        };
        editTextPin.addTextChangedListener(textWatcher);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this app's
     * process get the notification.
     */
    private void notifyLoginScreenDisplayed() {
        Intent intent = new Intent(ACTION_LOGIN_SCREEN_DISPLAYED);
        LocalBroadcastManager.getInstance(incomingContext).sendBroadcast(intent);
    }

    private void setRefreshUserLoginDataWhenAvailable() {
        // The flag is only ever set to true in this class.
        SharedPreferences preferences = incomingContext.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE);
        // apply writes the value to disk asynchronously, so this call does not block the main
        // thread.
        SharedPreferences.Editor peditor = preferences.edit();
        peditor.putBoolean(PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE, true);
        peditor.apply();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and reports a null token to the listener, then still passes
        // the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            incomingGetTokenListener.onComplete(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void retry(int type) {
        switch (type){
            case 1:
                btn_log_in_sms.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Static so other flows can call it without an instance; the static references are not
     * cleared, so repeated calls dismiss the same dialogs again before delegating to the PIN,
     * send-SMS and error controllers.
     */
    public static void dismissDialogs() {
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
        if (associateDialog != null) {
            associateDialog.dismiss();
        }
        GetTokenPin.dismissDialogs();
        GetTokenSendSms.dismissDialogs();
        ProcessError.dismissDialogs();
    }

    /**
     * Starts SMS Retriever listening for a matching message; success only means a broadcast may
     * follow to the receiver registered in the constructor, and failure is only logged, leaving
     * manual entry as the sole way to log in.
     */
    private void startSMSListener() {
        SmsRetrieverClient client = SmsRetriever.getClient(incomingContext);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "Successfully started retriever, expect broadcast intent");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Failed to start retriever, inspect Exception for more details", e);
            }
        });
    }


}

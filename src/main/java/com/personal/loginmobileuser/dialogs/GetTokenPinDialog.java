/*
 * Shows a full-screen login dialog for a line number that arrives preset and locked, where the
 * user either submits a PIN or asks for an SMS code. Submitting a PIN runs the checks in login,
 * then HttpPostLoginAsyncTask posts to the user-session endpoint in the background and parses the
 * JSON reply. A complete reply is saved to Session and its token goes to the listener, while error
 * codes appear in a message header at the top of the form. The SMS button goes to sendSmsCode,
 * which posts through a shared Volley queue and on success calls GetTokenSendSms.getTokenSendSms
 * with the same inputs. Help and association dialogs are kept in static fields so the static
 * dismissDialogs can close them, and retry repeats either action by clicking its button.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.GetTokenPin;
import com.personal.loginmobileuser.controllers.GetTokenSendSms;
import com.personal.loginmobileuser.controllers.GetViewGenerarClave;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.GeneratePinListenerInterface;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.listeners.RetryListener;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.CustomJsonObjectRequest;
import com.personal.loginmobileuser.utils.MessagesHeader;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenPinDialog extends Dialog implements RetryListener {

    private Context incomingContext;
    private Configuration incomingConfiguration;
    /**
     * Passed unchanged to Requests.loginPost, and also used as the initial timeout of the Volley
     * retry policy in sendSmsCode.
     */
    private int incomingTimeout;
    /**
     * Preset line shown in the disabled line field; login reads it back from that field, while
     * sendSmsCode and the key generation flow use this value directly.
     */
    private String incomingUserlineInput;
    private Button btn_log_in, btn_log_in_sms;
    private EditText editTextCodArea, editTextLinea, editTextPin;
    private TextView helpTxt, helpTxt_2, body_title_app_name, lblNumberLine,
            lblInputExample, lblPersonalKey, lblLoginNoKey, backButtonText;
    /**
     * Static so the static dismissDialogs can reach them; each holds only the most recently
     * created dialog of its kind.
     */
    private static HelpDialog helpDialog;
    private static AssociateDialog associateDialog;
    /**
     * Set to false in initViews and to true by the watcher after any edit of the line or PIN
     * field.
     */
    private Boolean valuesChanged;
    private RelativeLayout rLProgress;
    private TextInputEditText pinNumber;
    /**
     * Action of the local broadcast sent from onCreate each time the dialog builds its views.
     */
    public static final String ACTION_LOGIN_SCREEN_DISPLAYED = "TP_LOGIN_SCREEN_DISPLAYED";
    /**
     * Name of the private SharedPreferences file that setRefreshUserLoginDataWhenAvailable writes
     * to.
     */
    public static final String PREFERENCES_LOGIN = "TP_LOGIN";
    private ScrollView scrollView;
    private LinearLayout linearBackButton;

    /**
     * Key set to true in PREFERENCES_LOGIN after a login completes with an associated line.
     */
    public static final String PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE =
            "refreshUserLoginDataWhenAvailable";

    /**
     * Shared by all instances; created on first use in sendSmsCode from the application context,
     * so the queue is not tied to one dialog's context.
     */
    private static RequestQueue smsRequestQueue;

    private TextView txtMsgHeader;
    private LinearLayout relativeMsgHeader;
    private ImageView imgCruz;
    private ScrollView content_body_scroll;
    /**
     * Receives the token on success, or null when the hardware back key closes the dialog.
     */
    ListenerInterface incomingGetTokenListener;

    /**
     * Only stores the inputs; the views do not exist until onCreate sets the layout.
     */
    public GetTokenPinDialog(Context context, ListenerInterface getTokenListener,
                             Configuration settings, int timeout, String userlineInput) {

        super(context);
        this.incomingContext = context;
        this.incomingConfiguration = settings;
        this.incomingGetTokenListener = getTokenListener;
        this.incomingTimeout = timeout;
        this.incomingUserlineInput = userlineInput;
    }

    /**
     * Closes the help and association dialogs if they were created, then asks GetTokenPin and
     * ProcessError to close theirs; it does not dismiss this dialog itself. Also called after a
     * successful login.
     */
    public static void dismissDialogs() {
        if (helpDialog != null) {
            helpDialog.dismiss();
        }

        if (associateDialog != null) {
            associateDialog.dismiss();
        }

        GetTokenPin.dismissDialogs();
        ProcessError.dismissDialogs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Pan mode shifts the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Color 0 is fully transparent, so only the layout's own backgrounds show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Order matters: initListeners and initWatchers attach to views that initViews looks up,
        // and those lookups need the layout set above.
        initViews();
        initListeners();
        initWatchers();

        notifyLoginScreenDisplayed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start of the dialog, not only the first creation.
        GoogleAnalyticsTrackerHelperLM.trackLoginKeyScreen();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {

        backButtonText = findViewById(R.id.backText);
        content_body_scroll = findViewById(R.id.content_body_scroll);
        relativeMsgHeader = findViewById(R.id.relativeMsgHeader);
        txtMsgHeader = findViewById(R.id.txtMsgHeader);
        imgCruz = findViewById(R.id.imgCruz);
        body_title_app_name = findViewById(R.id.body_title_1);
        linearBackButton = findViewById(R.id.linearHeader);
        lblNumberLine = findViewById(R.id.txtLineNumberLbl);
        lblInputExample = findViewById(R.id.inputExample);
        lblPersonalKey = findViewById(R.id.txtPinNumberLbl);
        pinNumber = findViewById(R.id.pinNumberCode);
        lblLoginNoKey = findViewById(R.id.login_body_2_title_txt);
        rLProgress = findViewById(R.id.rLProgress);
        // The progress overlay stays hidden until a request starts; INVISIBLE keeps its space in
        // the layout.
        rLProgress.setVisibility(View.INVISIBLE);

        editTextCodArea = findViewById(R.id.editTextCodArea);
        editTextLinea = findViewById(R.id.editTextLinea);
        // The line is fixed by the caller: filled in and disabled, so the user can only type the
        // PIN.
        editTextLinea.setText(incomingUserlineInput);
        editTextLinea.setEnabled(false);
        editTextLinea.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextPin = findViewById(R.id.editTextPin);

        // Font
        Typeface latoRegular = Typeface.createFromAsset(incomingContext.getAssets(), "fonts/Lato/Lato-Regular.ttf");
        Typeface robotoRegular = Typeface.createFromAsset(incomingContext.getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
        Typeface robotoMedium = Typeface.createFromAsset(incomingContext.getAssets(), "fonts/Roboto/Roboto-Medium.ttf");
        backButtonText.setTypeface(robotoRegular);
        txtMsgHeader.setTypeface(robotoRegular);
        body_title_app_name.setTypeface(latoRegular, Typeface.BOLD);
        lblNumberLine.setTypeface(robotoRegular, Typeface.BOLD);
        editTextLinea.setTypeface(robotoRegular);
        lblInputExample.setTypeface(robotoRegular);
        lblPersonalKey.setTypeface(robotoRegular, Typeface.BOLD);
        editTextPin.setTypeface(robotoRegular);
        lblLoginNoKey.setTypeface(latoRegular);

        // Padding text input - Dp to pixels
        int padLeft10 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                incomingContext.getResources().getDisplayMetrics()));
        int padRight10 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                incomingContext.getResources().getDisplayMetrics()));
        int padTop10 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                incomingContext.getResources().getDisplayMetrics()));
        int padBottom10 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                incomingContext.getResources().getDisplayMetrics()));
        editTextCodArea.setPadding(padLeft10, padTop10, padRight10, padBottom10);
        editTextLinea.setPadding(padLeft10, padTop10, padRight10, padBottom10);
        editTextPin.setPadding(padLeft10, padTop10, padRight10, padBottom10);

        btn_log_in = findViewById(R.id.btn_log_in);
        btn_log_in.setTypeface(robotoMedium);
        btn_log_in_sms = findViewById(R.id.login_btn_sms_log_in);
        btn_log_in_sms.setTypeface(robotoMedium);
        helpTxt = findViewById(R.id.helpTxt);
        helpTxt_2 = findViewById(R.id.login_body_no_key);
        helpTxt_2.setTypeface(robotoRegular);
        // The watcher is attached later in initWatchers, so filling the line field above does not
        // count as a change.
        valuesChanged = false;
    }

    private void initListeners() {
        // Both buttons go through login; the flag picks the PIN path (false) or the SMS path
        // (true).
        btn_log_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(false);
            }
        });

        btn_log_in_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(true);
            }
        });

        helpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTrackerHelperLM.trackForgetMyKey();
                // Stored in the static field so dismissDialogs can close it later.
                helpDialog = new HelpDialog(incomingContext, 0);
                helpDialog.show();
            }
        });

        helpTxt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string the key generation flow returns on completion is shown as an info
                // message in the header.
                GeneratePinListenerInterface generatePinListenerInterface = new GeneratePinListenerInterface() {
                    @Override
                    public void onComplete(String token) {
                        showInfoMessageHeader(token);
                    }

                    @Override
                    public void onError(WebResourceError error) {

                    }
                };
                // Opens the flow with all inputs plus the callback; the analytics event is
                // recorded as soon as the flow opens, before any result.
                GetViewGenerarClave.getViewGenerarClaveDialog(incomingContext, incomingGetTokenListener, incomingConfiguration, incomingTimeout, incomingUserlineInput, generatePinListenerInterface);
                GoogleAnalyticsTrackerHelperLM.trackLoginCambiarClaveOk();
            }
        });

        editTextPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the keyboard submits the PIN like the login button; returning false
                // leaves the event unconsumed, so the default editor action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(false);
                }
                return false;
            }
        });

        // Unlike the hardware back key in onKeyDown, this closes the dialog without calling the
        // listener.
        linearBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTrackerHelperLM.trackLoginBackBtnOk();
                dismiss();
            }
        });

        // The cross only hides the header; the form keeps its contents.
        imgCruz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               hideMessageHeader();
            }
        });
    }

    /**
     * skip3g true goes straight to the SMS request with no field or connectivity checks.
     * Otherwise, checks run in this order: line not empty, internet available, then either the
     * email rules or the numeric rules. The PIN comes from editTextPin, the field that also
     * carries the Done action and the watcher.
     */
    private void login(boolean skip3g) {
        // Spaces are removed from both values before any check; for example "11 2345 6789" becomes
        // "1123456789", ten characters, which takes the numeric branch if Utils.isNumeric accepts
        // it.
        String smsCode = editTextLinea.getText().toString().replace(" ", "");
        String keyCode = editTextPin.getText().toString().replaceAll(" ", "");
        if (!skip3g) {
            if (smsCode.length() > 0) {
                if (Utils.isConnectedToInternet(incomingContext)) {
                    // Any "@" sends the value down the email path, which passes true as the task's
                    // second argument and does not check the PIN length; the numeric path passes
                    // false.
                    if (smsCode.contains("@")) {
                        if (Utils.isValidEmail(smsCode)) {
                            new HttpPostLoginAsyncTask(incomingTimeout, true, smsCode).execute("user-session");
                        } else {
                            new ProcessError(incomingContext, ErrorTable.INVALID_EMAIL_ERROR, incomingGetTokenListener);
                        }
                    } else if (Utils.isNumeric(smsCode) && smsCode.length() == 10) {
                        // After stripping, the PIN must be 4 to 10 characters long: "1234" is
                        // sent, "" shows EMPTY_LOGIN_PIN, and "123" or an 11-character PIN shows
                        // INCORRECT_LINEAPIN_LENGTH.
                        if (keyCode.length() > 3 && keyCode.length() < 11) {
                            new HttpPostLoginAsyncTask(incomingTimeout, false, smsCode).execute("user-session");
                        } else {

                            if (keyCode.length() == 0) {
                                showErrorMessageHeader(ErrorTable.EMPTY_LOGIN_PIN);
                            } else {
                                showErrorMessageHeader(ErrorTable.INCORRECT_LINEAPIN_LENGTH);
                            }

                        }
                    } else if (!Utils.isNumeric(smsCode)) {
                        new ProcessError(incomingContext, ErrorTable.MALFORMED_EMAIL_ERROR, incomingGetTokenListener);
                    } else {
                        showErrorMessageHeader(ErrorTable.MALFORMED_LINE_ERROR);
                    }
                } else {
                    // Shown when Utils.isConnectedToInternet reports no connection; no request is
                    // made.
                    showErrorMessageHeader(ErrorTable.GET_DATA_FAIL);
                }
            } else {
                showErrorMessageHeader(ErrorTable.EMPTY_LOGIN_FIELDS);
            }
        } else {
            // Send sms code
            sendSmsCode();
        }
    }

    /**
     * One watcher serves both fields; only afterTextChanged acts, marking valuesChanged.
     */
    private void initWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                valuesChanged = true;
            }

            public void	beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not applicable
            }

            public void	onTextChanged(CharSequence s, int start, int before, int count) {
                // Not applicable
            }
        };

        editTextLinea.addTextChangedListener(textWatcher);
        editTextPin.addTextChangedListener(textWatcher);
    }

    private void notifyLoginScreenDisplayed() {
        // LocalBroadcastManager delivers only to receivers registered inside this app for this
        // action.
        Intent intent = new Intent(ACTION_LOGIN_SCREEN_DISPLAYED);
        LocalBroadcastManager.getInstance(incomingContext).sendBroadcast(intent);
    }

    /**
     * Called only after a successful login with an associated line, just before the listener gets
     * the token.
     */
    private void setRefreshUserLoginDataWhenAvailable() {
        SharedPreferences sp =
                incomingContext.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE, true);
        editor.apply(); // the data is saved asynchronously, so we won't stall the UI thread
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Closes the dialog and reports null through the same callback that gets the token on
        // success; the key event still goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            incomingGetTokenListener.onComplete(null);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void retry(int action) {
        // Action 1 replays the PIN login and 3 the SMS request by clicking the matching button, so
        // the same checks run again; any other value does nothing.
        if (action == 1) {
            btn_log_in.performClick();
        } else if(action == 3){
            btn_log_in_sms.performClick();
        }
    }

    /**
     * Runs one login POST off the UI thread and handles its reply on the UI thread; login creates
     * a new instance for each attempt, since an AsyncTask can execute only once.
     */
    private class HttpPostLoginAsyncTask extends AsyncTask<String, Void, String> {

        int timeout;
        /**
         * True when login took the email path; read only to pick an analytics event.
         */
        Boolean incomingIs3gLogin;
        String incomingUser;

        public HttpPostLoginAsyncTask(int timeoutl, Boolean used3gLogin, String user) {
            timeout = timeoutl;
            incomingIs3gLogin = used3gLogin;
            incomingUser = user;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work begins, and hidden first thing in onPostExecute
            // whatever the outcome.
            rLProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws or the path matches neither branch; onPostExecute
            // turns an empty string into CANT_CONNECT_VALIDA_PIN.
            String result = "";

            try {
                if (params[0].equals("user-session")) {
                    // The PIN is sent as read from editTextPin, with no spaces removed; the length
                    // check in login works on the stripped copy.
                    result = Requests.loginPost(Configuration.get().getUri() + params[0],
                            incomingConfiguration, timeout, incomingUser, editTextPin.getText().toString(),
                            false);
                } else if (params[0].equals("user-session?type=3g")) {
                    result = Requests.loginPost(Configuration.get().getUri3g() + params[0],
                            incomingConfiguration, timeout, null, null, true);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            rLProgress.setVisibility(View.INVISIBLE);

            // Process the response
            if (result != null) {
                try {
                    if (!result.trim().equals("")) {

                        //================= BEGIN TO PROCESS THE EXPECTED RESPONSE =================//
                        try {
                            JSONObject jsonObj = new JSONObject(result);

                            // A success reply needs these five keys; authenticationMethod is also
                            // read with getString, so a reply without it throws JSONException and
                            // ends in UNEXPECTED_ERROR_CODE.
                            if (jsonObj.has("token") && jsonObj.has("currentLine")
                                    && jsonObj.has("defaultLine")
                                    && jsonObj.has("isSwitchable")
                                    && jsonObj.has("associatedLines")) {
                                String token = jsonObj.getString("token");
                                String currentLine = jsonObj.getString("currentLine");
                                String defaultLine = jsonObj.getString("defaultLine");
                                Boolean isSwitchable = jsonObj.getBoolean("isSwitchable");
                                String authenticationMethod = jsonObj.getString("authenticationMethod");
                                JSONArray associatedLines = jsonObj.getJSONArray("associatedLines");

                                //=============== save attributes in Session preferences if user has lines associated =========================
                                if(associatedLines.length() == 0){
                                    GoogleAnalyticsTrackerHelperLM.trackWithoutAssociatedLines();
                                }
                                // A blank token ends handling here, with no message and the
                                // progress already hidden.
                                if (!token.trim().equals("")) {
                                    Boolean isUserAssociatedWithLines = true;
                                    // The user counts as associated unless currentLine is the
                                    // literal string "null" and the configuration requires a line;
                                    // for example, currentLine "null" with the requirement off
                                    // still completes the login.
                                    if (!(currentLine.trim().equals("null")) || !Configuration.get().getTpUserWithLinesRequired()) {
                                    } else {
                                        isUserAssociatedWithLines = false;
                                    }
                                    // The session is saved before the branch, so the association
                                    // dialog below reads the token back from Session.
                                    Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLines, authenticationMethod, true, isUserAssociatedWithLines);

                                    if (isUserAssociatedWithLines) {
                                        // A Wi-Fi login records one event; otherwise the event
                                        // depends on whether the email path was taken.
                                        if (Utils.isConnectedToWifi(incomingContext)) {
                                            GoogleAnalyticsTrackerHelperLM.trackUserLogin();
                                        } else {
                                            if (incomingIs3gLogin) {
                                                GoogleAnalyticsTrackerHelperLM.track3gOtherLine();
                                            } else {
                                                GoogleAnalyticsTrackerHelperLM.track3gLogin();
                                            }
                                        }

                                        // Order: set the refresh flag, close the helper dialogs,
                                        // hand the token to the listener, then record the success
                                        // event.
                                        setRefreshUserLoginDataWhenAvailable();
                                        dismissDialogs();
                                        incomingGetTokenListener.onComplete(token);
                                        GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnOk();
                                    } else {
                                        // The user has no current line: associating one is required to continue
                                        associateDialog = new AssociateDialog(incomingContext, Session.getSession().getToken());
                                        associateDialog.show();
                                    }
                                }
                            } else {
                                // A reply with neither the success keys nor a code only hides the
                                // progress.
                                if (jsonObj.has("code")) {
                                    int errorCode = jsonObj.getInt("code");

                                    // INVALID_LOGIN_DATA and INCORRECT_CREDENTIALS are both shown
                                    // as INCORRECT_LINEAPIN_CREDENTIALS. Any other server code is
                                    // shown as it was received.
                                    if (errorCode == ErrorTable.INVALID_LOGIN_DATA
                                            || errorCode == ErrorTable.INCORRECT_CREDENTIALS) {
                                        showErrorMessageHeader(ErrorTable.INCORRECT_LINEAPIN_CREDENTIALS);
                                    } else {
                                        showErrorMessageHeader(errorCode);
                                        GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError2();
                                    }

                                }
                            }
                        } catch (JSONException jSe) {
                            showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
                            GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError2();
                            jSe.printStackTrace();

                        }

                        //================= END TO PROCESS THE EXPECTED RESPONSE =================//
                    } else {
                        showErrorMessageHeader(ErrorTable.CANT_CONNECT_VALIDA_PIN);
                        GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError2();
                    }
                } catch (Exception e) {
                    showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
                    GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError2();
                    e.printStackTrace();
                }
            } else {
                showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
                GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError2();
            }
        }

    }

    /**
     * Asks for an SMS code for the preset line using the configured application id and secret,
     * with no field or connectivity checks.
     */
    public void sendSmsCode() {

        rLProgress.setVisibility(View.VISIBLE);

        // One queue is created on first use and shared by later calls.
        if (smsRequestQueue == null) {
            smsRequestQueue = Volley.newRequestQueue(incomingContext.getApplicationContext());
        }
        RequestQueue queue = smsRequestQueue;
        String uriString = Configuration.get().getUri() + "user-session/sms";

        Map<String, Object> parameters = new HashMap<String, Object>();
        // The user sent is the constructor's preset line, not the field text.
        parameters.put("user", incomingUserlineInput);
        parameters.put("applicationId", incomingConfiguration.getAppId());
        parameters.put("applicationSecret", incomingConfiguration.getAppSecret());
        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        CustomJsonObjectRequest getTokenSmsRequest = new CustomJsonObjectRequest(Request.Method.POST, uriString, new JSONObject(parameters), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                rLProgress.setVisibility(View.INVISIBLE);
                // Success hides the progress and opens the next step with the same inputs; the
                // response body is not read.
                GetTokenSendSms.getTokenSendSms(incomingContext, incomingGetTokenListener, incomingConfiguration, incomingTimeout, incomingUserlineInput);
                GoogleAnalyticsTrackerHelperLM.trackLoginObtenerSmsOk();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rLProgress.setVisibility(View.INVISIBLE);
                VolleyLog.e("Error: ", error.getMessage());
                GoogleAnalyticsTrackerHelperLM.trackLoginObtenerSmsError2();

                try {
                    // networkResponse is null when no HTTP reply arrived, such as on a timeout or
                    // no connection; then only the progress is hidden and no message is shown.
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String errorM = new String(response.data, "UTF-8");
                        try {
                            JSONObject errorResponse = new JSONObject(errorM);
                            // A JSON body without "code" also shows no message; a body that is not
                            // valid JSON shows GET_SMSCODE_SERVICES_FAIL.
                            if (errorResponse.has("code")) {
                                int errorCode = errorResponse.getInt("code");
                                showErrorMessageHeader(errorCode);
                            }
                        } catch (JSONException e) {
                            showErrorMessageHeader(ErrorTable.GET_SMSCODE_SERVICES_FAIL);
                            e.printStackTrace();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    showErrorMessageHeader(ErrorTable.GET_SMSCODE_SERVICES_FAIL);
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Two extra headers on this request only: the configured PIN length and the device
                // OS name.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Password-Max-Length",  incomingConfiguration.getPinLength());
                headers.put("X-Device-Os", "Android");
                return headers;
            }
        };

        // incomingTimeout is the initial timeout in milliseconds; Volley's default retry count and
        // backoff multiplier apply to any retries.
        getTokenSmsRequest.setRetryPolicy(new DefaultRetryPolicy(incomingTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getTokenSmsRequest);
    }

    /**
     * A new ProcessError fills the header views for the code; scrolling to the top makes the
     * header visible even when the user had scrolled down to the buttons.
     */
    private void showErrorMessageHeader(int errorCode) {
        ProcessError processError = new ProcessError();
        processError.showError(incomingContext, errorCode, relativeMsgHeader, txtMsgHeader, imgCruz);
        content_body_scroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Styles the same header as an info message; it is used only after the key generation flow
     * reports completion, so it also records that success event.
     */
    private void showInfoMessageHeader(String message){
        MessagesHeader messagesHeader = new MessagesHeader();
        messagesHeader.setInfoStyle(incomingContext, relativeMsgHeader, imgCruz, txtMsgHeader, message);
        GoogleAnalyticsTrackerHelperLM.trackLoginCambiarClaveExito();
        content_body_scroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * INVISIBLE keeps the header's space, so the form does not shift when it closes.
     */
    private void hideMessageHeader(){
        content_body_scroll.fullScroll(ScrollView.FOCUS_UP);
        relativeMsgHeader.setVisibility(View.INVISIBLE);
    }
}

/*
 * Collects a 10-digit phone line and asks the server to send an SMS code for it, then hands over
 * to the SMS code dialog. onCreate builds the views, wires the send button and the help text, and
 * announces the screen with a local broadcast. login strips and checks the line, builds the SMS
 * dialog first, then POSTs the line and app credentials through a static Volley queue shared by
 * all instances. Success closes this dialog and shows the SMS dialog, and every failure in login
 * is routed to ProcessError. The help text instead closes the open login dialogs and starts the
 * PIN flow with the typed line, and retry repeats the send for request code 3.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.GetTokenPin;
import com.personal.loginmobileuser.controllers.GetTokenSendSms;
import com.personal.loginmobileuser.controllers.GetTokenSms;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.listeners.RetryListener;
import com.personal.loginmobileuser.utils.CustomJsonObjectRequest;
import com.personal.loginmobileuser.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RetryListener, so the ProcessError calls that receive this dialog get an object whose
 * retry can repeat the send.
 */
public class GetTokenSmsValidateLineDialog extends Dialog implements RetryListener {

    /**
     * Action of the in-process broadcast sent from onCreate each time the dialog's content is
     * built.
     */
    public static final String ACTION_LOGIN_SCREEN_DISPLAYED = "TP_LOGIN_SCREEN_DISPLAYED";
    /**
     * Preferences file and boolean key written by setRefreshUserLoginDataWhenAvailable.
     */
    public static final String PREFERENCES_LOGIN = "TP_LOGIN";
    public static final String PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE = "refreshUserLoginDataWhenAvailable";

    // Dialog Views
    private TextView body_title_app_name;
    private EditText editTextLinea;
    private Button btn_log_in_sms;
    private TextView helpTxt_2;
    private String userlineInput;
    /**
     * Static, so the static dismissDialogs can reach it without an instance; it is dismissed only
     * when non-null.
     */
    private static AssociateDialog associateDialog;
    private RelativeLayout rLProgress;
    /**
     * Shared by every instance and created lazily in login from the application context, so the
     * queue does not keep this dialog's own context alive.
     */
    private static RequestQueue requestQueue;


    /**
     * Set to false when the views are built and to true on any later edit of the line field. The
     * prefilled text does not count, because the watcher is attached after setText.
     */
    private Boolean valuesChanged;

    // Context where this Dialog will be displayed
    private Context incomingContext;

    // Configurations
    private Configuration incomingConfiguration;

    // Listener to handle responses from the Server
    ListenerInterface incomingGetTokenListener;

    // Timeout
    private int incomingTimeout;

    // Incoming user line when login input is displayed
    private String incomingUserlineInput;

    /**
     * Only stores its arguments. The view fields stay null until onCreate runs, so nothing that
     * uses them may be called before the dialog is shown.
     */
    public GetTokenSmsValidateLineDialog(Context context,
                                         ListenerInterface getTokenLsitener,
                                         Configuration config,
                                         int timeout,
                                         String userlineInput) {
        super(context);

        this.incomingContext = context;
        this.incomingConfiguration = config;
        this.incomingGetTokenListener = getTokenLsitener;
        this.incomingTimeout = timeout;
        this.incomingUserlineInput = userlineInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the framework throws. The window
        // is then stretched to full screen with a transparent background, so only the layout's own
        // drawing shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_sms_validation_line);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // initViews must run first because the listener and watcher set-up use the view fields it
        // fills. The watcher comes last so that the prefilled line is not counted as an edit.
        initViews();
        initListeners();
        initWatchers();

        notifyLoginScreenDisplayed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start of the dialog, so each time it is shown the screen is tracked again.
        GoogleAnalyticsTrackerHelperLM.trackLoginSmsLostScreen();
    }

    @Override
    public void show(){
        super.show();
    }

    private void initViews() {
        body_title_app_name = (TextView) findViewById(R.id.body_title_app_name);
        // Giving the title focus in touch mode keeps the initial focus off the line field.
        body_title_app_name.setFocusableInTouchMode(true);
        body_title_app_name.requestFocus();
        body_title_app_name.setText(incomingConfiguration.getAppTitleToShow());
        rLProgress = (RelativeLayout) findViewById(R.id.rLProgress);
        rLProgress.setVisibility(View.INVISIBLE);
        editTextLinea = (EditText) findViewById(R.id.editTextLinea);
        editTextLinea.setText(incomingUserlineInput);
        editTextLinea.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 10 dp is converted to pixels for each side. For example, at density 1.5 this gives 15
        // px, and at density 2.75 the result of 27.5 is truncated by the int cast to 27.
        int left =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        int right =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        int top =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        int bottom =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
        editTextLinea.setPadding(left,top,right,bottom);
        // The send button is the view with id btn_sms_reSend; retry clicks it in code.
        btn_log_in_sms = (Button) findViewById(R.id.btn_sms_reSend);
        helpTxt_2 = (TextView) findViewById(R.id.helpTxt_2);

        valuesChanged = false;
    }

    private void initListeners() {
        btn_log_in_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true flag is forwarded to the ProcessError calls in the network error
                // handler.
                login(true);
                GoogleAnalyticsTrackerHelperLM.trackReSendPinBtn();
            }
        });


        helpTxt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed text is read before any dialog is closed and becomes the line handed
                // to the PIN flow.
                incomingUserlineInput = editTextLinea.getText().toString();
                // Closes the statically tracked login dialogs and then this one before the PIN
                // flow starts, so the two flows are not left stacked.
                dismissDialogs();
                dismiss();
                GoogleAnalyticsTrackerHelperLM.trackGoForLoginPinHelpText();
                GetTokenPin.getTokenFromServer(incomingContext,
                        incomingGetTokenListener,
                        incomingConfiguration,
                        incomingTimeout,
                        incomingUserlineInput);
            }
        });
    }


    private void login(boolean login_display) {
        // Only spaces are stripped. For example, "11 2345 6789" becomes "1123456789" (10
        // characters) and is sent, while "11-2345-6789" keeps its dashes, has length 12 and ends
        // in MALFORMED_LINE_ERROR.
        final String userline = editTextLinea.getText().toString().replace(" ", "");

        // Checks run in a fixed order: empty field, then connectivity, then format. An empty field
        // while offline therefore reports EMPTY_LOGIN_FIELDS, not GET_DATA_FAIL.
        if(userline.length() > 0 && userline.length() > 0) {
            if(Utils.isConnectedToInternet(incomingContext)) {
                // Requires exactly 10 characters that Utils.isNumeric accepts; for example,
                // "12345" fails here.
                if (Utils.isNumeric(userline) && userline.length() == 10) {
                    // Show progress bar
                    rLProgress.setVisibility(View.VISIBLE);

                    // Create the request queue
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(incomingContext.getApplicationContext());
                    }
                    RequestQueue queue = requestQueue;

                    // Request a JSON response from the provided URL.
                    String url = Configuration.get().getUri() + "user-session/sms";
                    // The body is the JSON object of these three strings. The base URI comes from
                    // Configuration.get(), while the app id and secret come from the configuration
                    // passed to this dialog.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user", userline);
                    params.put("applicationId", incomingConfiguration.getAppId());
                    params.put("applicationSecret", incomingConfiguration.getAppSecret());

                    // The SMS code dialog is built before the request is queued so that the
                    // success handler can show it.
                    final GetTokenSmsDialog smsDialog = GetTokenSms.getTokenBySms(incomingContext,
                            incomingGetTokenListener,
                            incomingConfiguration,
                            incomingTimeout,
                            userline);
                    // Support custom headers for JsonObjectRequests
                    CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Success ignores the response body: it hides the progress bar, closes
                            // this dialog and then shows the SMS dialog.
                            rLProgress.setVisibility(View.INVISIBLE);
                            dismiss();
                            smsDialog.show();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Hide progress bar
                            rLProgress.setVisibility(View.INVISIBLE);
                            VolleyLog.e("Error: ", error.getMessage());

                            // Errors such as timeouts carry no server response
                            if (error.networkResponse == null) {
                                new ProcessError(GetTokenSmsValidateLineDialog.this, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener, false, login_display);
                                return;
                            }

                            // A server reply body is decoded as UTF-8 and parsed. A numeric "code"
                            // is forwarded as is (for example, {"code": 42} is reported as 42),
                            // while a non-JSON body or a non-numeric code throws JSONException and
                            // becomes UNEXPECTED_ERROR_CODE.
                            byte[] response = error.networkResponse.data;
                            String bodyResponse = null;
                            try {
                                bodyResponse = new String(response, "UTF-8");

                                try {
                                    JSONObject obj = new JSONObject(bodyResponse);

                                    // A JSON body without "code" yields no usable server code and
                                    // is reported as 1003.
                                    if(obj.has("code")) {
                                        int code = obj.getInt("code");

                                        new ProcessError(GetTokenSmsValidateLineDialog.this, incomingContext, code, incomingGetTokenListener, false, login_display);
                                    } else {
                                        new ProcessError(GetTokenSmsValidateLineDialog.this, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener, false, login_display);
                                    }

                                } catch (JSONException jsone) {
                                    new ProcessError(GetTokenSmsValidateLineDialog.this, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener, false, login_display);
                                    jsone.printStackTrace();
                                }
                            } catch (UnsupportedEncodingException e) {
                                new ProcessError(GetTokenSmsValidateLineDialog.this, incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener, false, login_display);
                                e.printStackTrace();
                            }
                        }
                    }) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            // Headers are rebuilt on each call of getHeaders. The maximum password
                            // length header carries the configured PIN length.
                            headers.put("X-Password-Max-Length", incomingConfiguration.getPinLength());
                            headers.put("X-Device-Os", "Android");

                            return headers;
                        }

                    };

                    // incomingTimeout is the initial per-attempt timeout in milliseconds. Volley's
                    // default retry count and backoff multiplier then control how this same POST
                    // is retried.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(incomingTimeout,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Add the request to the RequestQueue.
                    queue.add(jsonObjectRequest);
                } else {
                    // The format error uses the ProcessError constructor without this dialog. The
                    // connectivity and empty-field errors below pass this dialog and false.
                    new ProcessError(incomingContext, ErrorTable.MALFORMED_LINE_ERROR, incomingGetTokenListener);
                }
            } else {
                new ProcessError(this, incomingContext, ErrorTable.GET_DATA_FAIL, incomingGetTokenListener, false);
            }
        } else {
            new ProcessError(this, incomingContext, ErrorTable.EMPTY_LOGIN_FIELDS, incomingGetTokenListener, false);
        }
    }


    private void initWatchers() {
        TextWatcher editTextWatcher = new TextWatcher() {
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

        editTextLinea.addTextChangedListener(editTextWatcher);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * the action.
     */
    private void notifyLoginScreenDisplayed() {
        Intent intent = new Intent(ACTION_LOGIN_SCREEN_DISPLAYED);
        LocalBroadcastManager.getInstance(incomingContext).sendBroadcast(intent);
    }

    private void setRefreshUserLoginDataWhenAvailable() {
        // apply() writes asynchronously, so a reader in the same process sees the value at once
        // but the disk write may come later.
        SharedPreferences sharedPreferences = incomingContext.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putBoolean(PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE, true);
        prefEditor.apply();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and reports completion to the listener with a null result, then
        // still passes the key to super; other keys go straight to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                incomingGetTokenListener.onComplete(null);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void retry(int requestCode) {
        // Only request code 3 does anything. It repeats the send by clicking the button, which
        // runs login(true) and the button's tracking call again.
        switch (requestCode) {
            case 3:
                btn_log_in_sms.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Static so it can be called from the help-text handler without going through an instance. It
     * closes ProcessError's help dialog and this class's associate dialog when present, then asks
     * each controller to close its own dialogs.
     */
    public static void dismissDialogs() {
        if (ProcessError.helpDialog != null) {
            ProcessError.helpDialog.dismiss();
        }
        if (GetTokenSmsValidateLineDialog.associateDialog != null) {
            GetTokenSmsValidateLineDialog.associateDialog.dismiss();
        }
        GetTokenPin.dismissDialogs();
        GetTokenSendSms.dismissDialogs();
        GetTokenSms.dismissDialogs();
        ProcessError.dismissDialogs();
    }
}

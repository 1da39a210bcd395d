/*
 * Runs the first step of login as a full-screen dialog. On start it either goes straight to the
 * fallback login screen through showGetTokenSalesforceDialog, or, on a mobile connection for the
 * "fullopenam", "fullopenid" and "fanopenam" flows, tries an automatic login. That attempt runs
 * through HttpPostLoginAsyncTask. Its background step issues a request only when tokenAuthM is
 * set; otherwise its post-execute step POSTs to the bifurcador URI through a shared Volley queue.
 * A success is saved in Session, login preferences are updated, the dialog is dismissed and the
 * ListenerInterface gets the token, while most failures are tracked and fall back to the other
 * screen.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.configuration.LoginPreferenceManager;
import com.personal.loginmobileuser.controllers.GetTokenAlternatives;
import com.personal.loginmobileuser.controllers.GetTokenPin;
import com.personal.loginmobileuser.controllers.GetTokenSalesforce;
import com.personal.loginmobileuser.controllers.GetTokenSendSms;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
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

public class GetTokenAlternativesDialog extends Dialog implements RetryListener {
    /**
     * Name of the SharedPreferences file that setRefreshUserLoginDataWhenAvailable writes. The
     * autologin, banner and logout keys are stored through LoginPreferenceManager instead.
     */
    public static final String PREFERENCES_LOGIN = "TP_LOGIN";
    public static final String PREFERENCE_AUTOLOGIN = "autologin";
    public static final String PREFERENCE_SHOW_AUTOLOGIN_BANNER = "showautologinbanner";
    public static final String PREFERENCE_LOGOUT = "logout";
    /**
     * Action of the local broadcast sent from onCreate, so receivers in the same process learn
     * that this screen is up.
     */
    public static final String ACTION_LOGIN_SCREEN_DISPLAYED = "TP_LOGIN_SCREEN_DISPLAYED";
    public static final String PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE = "refreshUserLoginDataWhenAvailable";

    /**
     * Static so that dismissDialogs can close the associate prompt without an instance. Each
     * automatic login that finds no current line replaces it.
     */
    private static AssociateDialog associateDialog;
    /**
     * Created lazily on the first bifurcador call from the application context, so the queue
     * outlives any single dialog and holds no activity.
     */
    private static RequestQueue bifurcadorQueue;
    ListenerInterface incomingGetTokenListener;
    private Configuration incomingConfiguration;
    private Context incomingContext;

    /**
     * Starts false and is only ever assigned false in this class. While false, the async task
     * makes no network call, and its post-execute step takes the bifurcador branch.
     */
    private boolean tokenAuthM;
    private int incomingTimeout;
    private TextView helpTxt;
    private RelativeLayout relativeError;


    private String codArea;

    private RelativeLayout relativeProgress;


    private TextView inputExample;
    private HelpDialog helpDialog;
    private ImageView advise3gInfo;
    private TextView advise3gLongText;
    private LinearLayout advise3g;
    private TextView advise3gQuestion;
    private TextView advise3gCancel;
    private TextView advise3gLogin;
    private ImageView closeButtonMessageHeader;
    /**
     * Closes the associate prompt if one was created, then asks GetTokenAlternatives and
     * ProcessError to close theirs. The null check lets this run before any prompt exists.
     */
    public static void dismissDialogs() {

        if (associateDialog != null) {
            associateDialog.dismiss();
        }

        GetTokenAlternatives.dismissDialogs();
        ProcessError.dismissDialogs();
    }

    private String linea;
    private String linea3g;
    private boolean isLegacyUser;
    private EditText editTextCodArea;
    private EditText editTextLinea;
    private TextView numberLineText;
    private Button refreshButton;
    private String flow;
    private Boolean valuesChanged;
    private LinearLayout linearMessageHeader;
    private ScrollView scrollView;
    private TextView txtMsgHeader;
    private Button btn_log_in;
    private Button login_btn_sms_log_in;

    /**
     * Only stores its arguments. The views and the flow are read later in onCreate, and the same
     * context, listener, configuration and timeout are passed unchanged to every controller this
     * dialog hands off to.
     */
    public GetTokenAlternativesDialog(Context incomingContext, ListenerInterface incomingGetTokenListener, Configuration configuration, int timeout) {
        super(incomingContext);
        this.incomingContext = incomingContext;
        this.incomingConfiguration = configuration;
        this.incomingGetTokenListener = incomingGetTokenListener;
        this.incomingTimeout = timeout;


    }

    private RelativeLayout rLProgress;
    private TextView body_title_app_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.get_token_alternatives_layout);
        this.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the full-screen
        // layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        relativeError = (RelativeLayout) findViewById(R.id.relativeError);

        // Lowercased once here, so the exact string comparisons in onStart and in the bifurcador
        // response match whatever case the configuration uses.
        this.flow = incomingConfiguration.getAuthFlow().toLowerCase();
        refreshButton = (Button) findViewById(R.id.refreshButton);

        // Must run before onStart, which hides relativeProgress. For a Dialog, onCreate always
        // runs before onStart.
        initViews();

        //Notify that the login screen is being displayed
        notifyLoginScreenDisplayed();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh closes this dialog and restarts the whole alternatives flow with the
                // same listener, configuration and timeout, instead of retrying in place.
                GetTokenAlternativesDialog.this.dismiss();
                GetTokenAlternatives.getTokenAlternatives(incomingContext, incomingGetTokenListener, incomingConfiguration, incomingTimeout);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics: track the login options screen
        GoogleAnalyticsTrackerHelperLM.trackLoginOptionsScreen();

        // A non-empty session cookie skips automatic login entirely. The cookie is trimmed first,
        // so a cookie of only spaces counts as empty.
        if (!Session.getSession().getCookie().trim().equals("")) {
            relativeProgress.setVisibility(View.GONE);
            showGetTokenSalesforceDialog();
        } else {
            // 3G related preferences
            LoginPreferenceManager loginPreferenceManager = Configuration.get().getLoginPreferenceManager();
            // Both autologin flags are reset to "false" before any attempt, so that only a
            // successful automatic login turns them back on.
            loginPreferenceManager.saveRequiredPreference(PREFERENCE_AUTOLOGIN, "false");
            loginPreferenceManager.saveRequiredPreference(PREFERENCE_SHOW_AUTOLOGIN_BANNER, "false");
            if (Utils.isConnectedToInternet(incomingContext)) {
                //  Check if connected via Wifi
                if (!Utils.isConnectedToWifi(incomingContext)) {
                    // Branch order on a mobile connection: a pending logout flag is cleared and
                    // goes to the fallback, then "fullauthm" or "autogestion" go to the fallback,
                    // then the three OpenAM/OpenID flow strings start the task. Any other flow
                    // value changes no views and starts nothing.
                    if("true".equalsIgnoreCase(loginPreferenceManager.readRequiredPreference(PREFERENCE_LOGOUT))){
                        loginPreferenceManager.saveRequiredPreference(PREFERENCE_LOGOUT,"false");
                        showGetTokenSalesforceDialog();
                    } else if(flow.equals("fullauthm") || flow.equals("autogestion")) {
                        // No autologin is started for these flows: the normal login screen shows
                        showGetTokenSalesforceDialog();
                    } else if( flow.equals("fullopenam") || flow.equals("fullopenid") || flow.equals("fanopenam")){
                        // execute gets no arguments. doInBackground reads params[0] only under
                        // tokenAuthM, which is false here, so the task ends with an empty response
                        // and onPostExecute takes the bifurcador branch.
                        HttpPostLoginAsyncTask taskBifurcador =
                                new HttpPostLoginAsyncTask(incomingTimeout, true, "");
                        taskBifurcador.execute();
                        tokenAuthM = false;
                    }
                } else {
                    //  Login from WiFi shows the normal login screen
                    showGetTokenSalesforceDialog();
                    tokenAuthM = false;
                }
            } else {
                // With no internet, the error panel holding the refresh button replaces the
                // progress view, and refresh restarts the flow.
                relativeError.setVisibility(View.VISIBLE);
                relativeProgress.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {

        // Only relativeProgress is looked up here; relativeError and refreshButton are found
        // directly in onCreate.
        relativeProgress = (RelativeLayout) findViewById(R.id.relativeProgress);


    }
    /**
     * Does the automatic login in two stages. doInBackground performs a blocking POST only when
     * tokenAuthM is set. onPostExecute, on the UI thread, either parses that response or sends the
     * bifurcador request through Volley, whose callbacks also arrive on the UI thread by default.
     */
    private class HttpPostLoginAsyncTask extends AsyncTask<String,Void,String>{
        int timeout;
        /**
         * When not on Wifi, true tracks the other-line event and turns on the autologin banner
         * preferences; false only tracks the plain 3g login event.
         */
        Boolean incomingIs3gLogin;
        String incomingUser;

        public HttpPostLoginAsyncTask(int incomingTimeout, Boolean is3gLogin, String user) {
            timeout = incomingTimeout;
            incomingIs3gLogin = is3gLogin;
            incomingUser = user;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so a skipped branch or a caught exception returns "", which
            // onPostExecute counts as an error under tokenAuthM.
            String responseStr= "";
            try{
                if(tokenAuthM){
                    // Only the 3g session path is posted. Any other first argument leaves the
                    // response empty.
                    if(params[0].equals("user-session?type=3g")){
                        responseStr = Requests.loginPost(Configuration.get().getUri3g()+params[0], incomingConfiguration,
                                timeout,null,null, true);
                    }
                }
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }catch (JSONException e){
                e.printStackTrace();

            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String s) {
            // The tokenAuthM branch parses s. The else branch ignores s and makes a fresh Volley
            // request.
            if(tokenAuthM){
                if(s != null ){
                    try {
                        if(!s.trim().equals("")){
                            try{
                                JSONObject json = new JSONObject(s);
                                // All five keys must be present. authenticationMethod is read as
                                // well but is not part of this check, so if it is missing
                                // getString throws and the JSONException handler tracks an error.
                                if(json.has("token") && json.has("currentLine") && json.has("defaultLine")
                                        && json.has("isSwitchable") && json.has("associatedLines")){
                                    String token = json.getString("token");
                                    String currentLine = json.getString("currentLine");
                                    String defaultLine = json.getString("defaultLine");
                                    Boolean isSwitchable = json.getBoolean("isSwitchable");
                                    String authenticationMethod = json.getString("authenticationMethod");
                                    JSONArray associatedLines = json.getJSONArray("associatedLines");
                                    // An empty associatedLines array is only tracked and does not
                                    // stop the login.
                                    if(associatedLines.length()==0){
                                        GoogleAnalyticsTrackerHelperLM.trackWithoutAssociatedLines();
                                    }
                                    // An empty token gets no completion, no dismiss and no error
                                    // event, so the dialog stays open.
                                    if(!token.trim().equals("")){
                                        // When the server sends the text "null" as currentLine and
                                        // the configuration requires lines, the token is saved
                                        // with the last flag false and the associate prompt opens.
                                        // The listener is not called on this path.
                                        if(currentLine.trim().equals("null") && Configuration.get().getTpUserWithLinesRequired()){
                                            Session.getSession().saveToken(token,currentLine,defaultLine,isSwitchable,associatedLines,authenticationMethod, true,false);
                                            associateDialog = new AssociateDialog(incomingContext, Session.getSession().getToken());
                                            associateDialog.show();
                                        }else{
                                            // Otherwise the token is saved with both trailing
                                            // flags true, and the login completes below.
                                            Session.getSession().saveToken(token,currentLine,defaultLine,isSwitchable,associatedLines,authenticationMethod, true,true);
                                            if (Utils.isConnectedToWifi(incomingContext)) {
                                                GoogleAnalyticsTrackerHelperLM.trackUserLogin();

                                            } else{

                                                if (incomingIs3gLogin) {

                                                    GoogleAnalyticsTrackerHelperLM.track3gOtherLine();

                                                    // Show autologin banner
                                                    LoginPreferenceManager loginPreferenceManager =
                                                            Configuration.get().getLoginPreferenceManager();
                                                    loginPreferenceManager.saveRequiredPreference(PREFERENCE_AUTOLOGIN, "true");
                                                    loginPreferenceManager.saveRequiredPreference(PREFERENCE_SHOW_AUTOLOGIN_BANNER, "true");
                                                    loginPreferenceManager.saveRequiredPreference(PREFERENCE_LOGOUT,"false");

                                                } else {
                                                    GoogleAnalyticsTrackerHelperLM.track3gLogin();
                                                }
                                            }
                                            // Preferences and the refresh flag are written, and
                                            // the dialog dismissed, before onComplete, so the
                                            // listener runs after all local state is updated.
                                            setRefreshUserLoginDataWhenAvailable();
                                            GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinOk();
                                            dismiss();
                                            incomingGetTokenListener.onComplete(token);
                                        }

                                    }
                                }else{
                                    // A response missing any required key is tracked as an error
                                    // whether or not it carries a code. The dialog stays open.
                                    if(json.has("code")){
                                        int code = json.getInt("code");
                                        GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinAuthmError2();
                                    }
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinAuthmError2();
                            }
                        }else{
                            GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinAuthmError2();
                        }
                    }catch (Exception e){
                        GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinAuthmError2();
                        e.printStackTrace();
                    }
                }else{
                    GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinAuthmError2();
                }
            }else{
                // One request queue is shared by every call.
                if (bifurcadorQueue == null) {
                    // The null check runs only on the UI thread, in onPostExecute, so two threads
                    // never race to create the queue.
                    bifurcadorQueue = Volley.newRequestQueue(incomingContext.getApplicationContext());
                }
                RequestQueue queue = bifurcadorQueue;


                String url = incomingConfiguration.getBifurcadorAutologinUri();
                // The map is empty, so the POST body is the JSON object {}.
                Map<String, String> params = new HashMap<String, String>();

                CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest(
                        Request.Method.POST,
                        url,
                        new JSONObject(params),
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // A response without id_token falls back to the other login
                                    // screen instead of counting as an error.
                                    if(response.has("id_token")){
                                        String jwt = response.getString("id_token");
                                        // Only fullopenam, or fanopenam with a non-Salesforce
                                        // line, completes here. Any other case opens the
                                        // Salesforce screen and closes this dialog.
                                        if(flow.equals("fullopenam") || (flow.equals("fanopenam") && !Utils.getIsSalesforceLine(jwt)) ){
                                            JSONArray associatedLines = new JSONArray();
                                            Boolean isSwitchable= false;
                                            // The whole response JSON, not the extracted jwt, is
                                            // saved as the token and later passed to onComplete.
                                            String token = response.toString();
                                            if(!token.trim().equals("")){
                                                // No line data comes from this endpoint: the current
                                                // and default lines are empty, the line array is
                                                // empty, switching is off, and the string
                                                // "autologin" is stored as the authentication
                                                // method.
                                                Session.getSession().saveToken(token,"","",isSwitchable,associatedLines,PREFERENCE_AUTOLOGIN, true,true);
                                                //  Check if connected via Wifi
                                                if(flow.equals("fullopenam")){
                                                    if (Utils.isConnectedToWifi(incomingContext)) {
                                                        GoogleAnalyticsTrackerHelperLM.trackUserLogin();

                                                    }else {
                                                        if (incomingIs3gLogin) {
                                                            GoogleAnalyticsTrackerHelperLM.track3gOtherLine();
                                                            // Show autologin banner
                                                            LoginPreferenceManager loginPreferenceManager =
                                                                    Configuration.get().getLoginPreferenceManager();
                                                            loginPreferenceManager.saveRequiredPreference(PREFERENCE_AUTOLOGIN, "true");
                                                            loginPreferenceManager.saveRequiredPreference(PREFERENCE_SHOW_AUTOLOGIN_BANNER, "true");
                                                            loginPreferenceManager.saveRequiredPreference(PREFERENCE_LOGOUT,"false");

                                                        } else {
                                                            GoogleAnalyticsTrackerHelperLM.track3gLogin();
                                                        }
                                                    }
                                                }else{
                                                    if (Utils.isConnectedToWifi(incomingContext)) {
                                                        GoogleAnalyticsTrackerHelperLM.trackUserLogin();
                                                    }else {
                                                        if (incomingIs3gLogin) {
                                                            GoogleAnalyticsTrackerHelperLM.track3gOtherLine();
                                                            // Show autologin banner
                                                            LoginPreferenceManager loginPreferenceManager =
                                                                    Configuration.get().getLoginPreferenceManager();
                                                            loginPreferenceManager.saveRequiredPreference(PREFERENCE_AUTOLOGIN, "true");
                                                            loginPreferenceManager.saveRequiredPreference(PREFERENCE_SHOW_AUTOLOGIN_BANNER, "true");
                                                            loginPreferenceManager.saveRequiredPreference(PREFERENCE_LOGOUT,"false");

                                                        } else {
                                                            GoogleAnalyticsTrackerHelperLM.track3gLogin();
                                                        }
                                                    }
                                                }

                                                setRefreshUserLoginDataWhenAvailable();
                                                GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinOk();
                                                dismiss();
                                                incomingGetTokenListener.onComplete(response.toString());
                                            }


                                        }else{
                                            // The fallback screen is started first, then this
                                            // dialog closes. The listener goes to the fallback
                                            // controller instead of being called here.
                                            showGetTokenSalesforceDialog();
                                            dismiss();
                                        }

                                    }else{
                                        showGetTokenSalesforceDialog();
                                        dismiss();
                                    }
                                } catch (JSONException e) {
                                    // A JSONException here only tracks an error. It neither
                                    // dismisses nor falls back, so the dialog stays on screen.
                                    GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinBifurcadorError2();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error llamada a bifurcador: ", error);
                        GoogleAnalyticsTrackerHelperLM.trackLoginIniAutologinBifurcadorError2();
                        showGetTokenSalesforceDialog();
                        dismiss();
                    }
                }){

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String,String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        // Every attempt carries the configured bifurcador client id in this
                        // header.
                        headers.put("X-Client-ID", incomingConfiguration.getBifurcadorAutologinClientId());
                        return headers;
                    }
                };
                // Each attempt starts with an incomingTimeout-millisecond socket timeout and uses
                // Volley's default retry count and backoff multiplier.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(incomingTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(jsObjRequest);
            }
        }
    }
    /**
     * Reads the line field with every space removed. With sendSms true, it skips all checks and
     * asks for an SMS PIN for that value. Otherwise an empty value is rejected unless isTokenAuthm
     * is true.
     */
    private void login(boolean isTokenAuthm, boolean sendSms){

        String lineaSinCodArea = editTextLinea.getText().toString();
        lineaSinCodArea = lineaSinCodArea.replace(" ","");

        if(!sendSms){
            if( (lineaSinCodArea.length()>0 && lineaSinCodArea.length()>0) ||  isTokenAuthm) {

                if(Utils.isConnectedToInternet(incomingContext)) {

                    // On a mobile connection with unchanged values, the 3g session task runs. On
                    // Wifi or after edits, only input containing "@" is handled, as an email PIN
                    // login, and any other text starts nothing.
                    if (!Utils.isConnectedToWifi(incomingContext) && !valuesChanged) {
                        HttpPostLoginAsyncTask taskAuthM =
                                new HttpPostLoginAsyncTask(incomingTimeout, true, lineaSinCodArea);
                        // This path string must match the one doInBackground compares against, or
                        // the task posts nothing.
                        taskAuthM.execute("user-session?type=3g");
                    }else{
                        if(lineaSinCodArea.contains("@")){
                            if(Utils.isValidEmail(lineaSinCodArea)){
                                GetTokenPin.getTokenFromServer(incomingContext, incomingGetTokenListener, incomingConfiguration, incomingTimeout, lineaSinCodArea);
                            }else{
                                // An invalid email goes to ProcessError with the listener, and no
                                // request is sent.
                                new ProcessError(incomingContext, ErrorTable.INVALID_EMAIL_ERROR,incomingGetTokenListener);
                            }
                        }
                    }

                }else {
                    // GET_DATA_FAIL is used when there is no connection and EMPTY_LOGIN_FIELDS
                    // when the input is empty.
                    // Both re-enable the login button.
                    showErrorMessageHeader(ErrorTable.GET_DATA_FAIL);
                    buttonLoginEnable(true);
                }
            }else{
                showErrorMessageHeader(ErrorTable.EMPTY_LOGIN_FIELDS);
                buttonLoginEnable(true);

            }
        }else{
            // Request a PIN code by SMS to validate the user's line
            GetTokenSendSms.getTokenSendSms(incomingContext, incomingGetTokenListener, incomingConfiguration, incomingTimeout, lineaSinCodArea);
        }
    }
    private void notifyLoginScreenDisplayed() {

        Intent intent = new Intent(ACTION_LOGIN_SCREEN_DISPLAYED);
        LocalBroadcastManager.getInstance(incomingContext).sendBroadcast(intent);
    }

    /**
     * Written with apply, so the flag is persisted in the background. This method only ever sets
     * it to true.
     */
    private void setRefreshUserLoginDataWhenAvailable() {

        SharedPreferences.Editor editor =
                incomingContext.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE).edit();

        editor.putBoolean(PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE, true);
        editor.apply();
    }

    // Back closes the dialog and reports no token
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The key event still reaches the Dialog default handler after the listener gets null.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            incomingGetTokenListener.onComplete(null);
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void retry(int type) {

        // Types 1, 2 and 3 re-click the main login, 3G login and SMS login buttons. Any other
        // value does nothing.
        if(type == 1){
            btn_log_in.performClick();
        }else if(type == 2){
            advise3gLogin.performClick();
        }else if(type == 3){
            login_btn_sms_log_in.performClick();
        }


    }
    /**
     * Disabling is immediate. Enabling is posted to a Handler on the calling thread's looper, once
     * by uptime and once by delay, both about 1000 ms ahead. Running the runnable twice has the
     * same result as running it once.
     */
    public void buttonLoginEnable(final boolean isEnable){
        if(isEnable){
            final Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    btn_log_in.setEnabled(isEnable);
                }
            };
            handler.postAtTime(r, SystemClock.uptimeMillis()+1000);
            handler.postDelayed(r, 1000);
        }else{
            btn_log_in.setEnabled(isEnable);
        }
    }


    public void whoAmISendSms(){
        // Opens the SMS app prefilled with a fixed recipient and the body "Linea", then tracks the
        // event. The startActivity call needs an app that handles the sms: scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:264"));
        intent.putExtra("sms_body","Linea");
        incomingContext.startActivity(intent);
        GoogleAnalyticsTrackerHelperLM.trackLoginIniForgetNumberOk();
    }

    private void showErrorMessageHeader(int errorCode) {
        // ProcessError fills the header views for the code. Scrolling to the top afterwards brings
        // the header into view before it is shown.
        ProcessError error = new ProcessError();
        error.showError(
                incomingContext,
                errorCode,
                linearMessageHeader,
                txtMsgHeader,
                closeButtonMessageHeader
        );
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        linearMessageHeader.setVisibility(View.VISIBLE);
    }

    private void showInfoMessageHeader(String message) {
        // Same steps as the error header, but MessagesHeader applies the info style and the given
        // text.
        MessagesHeader messagesHeader = new MessagesHeader();
        messagesHeader.setInfoStyle(
                incomingContext,
                linearMessageHeader,
                closeButtonMessageHeader,
                txtMsgHeader,
                message);

        scrollView.fullScroll(ScrollView.FOCUS_UP);
        linearMessageHeader.setVisibility(View.VISIBLE);
    }

    private void hideMessageHeader() {

        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // INVISIBLE rather than GONE keeps the header's space in the layout, so the content below
        // does not shift.
        linearMessageHeader.setVisibility(View.INVISIBLE);
    }

    private void showGetTokenSalesforceDialog() {

        // Starts the fallback login only on API 17 and up, where Activity.isDestroyed exists, and
        // only while the activity is alive. On older devices nothing happens. incomingContext must
        // be an Activity, or the cast throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) incomingContext).isDestroyed()) {

            GetTokenSalesforce.getDataSalesforce(incomingContext, incomingGetTokenListener, incomingConfiguration, incomingTimeout);
        }
    }
}

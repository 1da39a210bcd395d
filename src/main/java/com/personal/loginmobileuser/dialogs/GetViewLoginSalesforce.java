/*
 * A full-screen dialog that runs a web login inside a WebView, takes the token from the redirect
 * URL and passes it to the listener as JSON. onCreate picks the first URL: with a stored session
 * cookie in the "fanopenam" flow it sets that cookie as iPlanetDirectoryPro for the host of
 * getOpenAMUri and opens getSalesForceUriAutogestion, and otherwise it opens getOpenAMUri. The
 * WebViewClient from loadWebView checks each navigation, and when the host equals the redirect
 * host, checkToken turns the URL parameters into a map that is reported and saved in Session. An
 * SMS retriever receiver is registered in the constructor, released in onStop and registered again
 * in onStart, and it feeds received OTP codes into the page by JavaScript. Cookie timestamps kept
 * in Session let a later navigation force a logout once the expiry time has passed.
 */
package com.personal.loginmobileuser.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.GetTokenAlternatives;
import com.personal.loginmobileuser.controllers.GetTokenSalesforce;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.listeners.OTPReceiverListener;
import com.personal.loginmobileuser.receivers.PersonalSMSBroadcastReceiver;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetViewLoginSalesforce extends Dialog implements OTPReceiverListener {

    public static final String PREFERENCES_LOGIN = "TP_LOGIN";
    /**
     * Set to true in the TP_LOGIN preferences by setRefreshUserLoginDataWhenAvailable whenever a
     * token or session cookie is saved.
     */
    public static final String PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE = "refreshUserLoginDataWhenAvailable";
    /**
     * Saved as the string "true" through the configuration's login preference manager once a token
     * has been handed to the listener.
     */
    public static final String PREFERENCE_FIRST_APP_OPEN = "app_open";

    private final Context incomingContext;
    /**
     * Lets the anonymous WebViewClient reach this dialog's webView field, because onPageFinished
     * has a parameter that is also named webView.
     */
    private final GetViewLoginSalesforce dialogContext = this;
    private WebView webView;
    private TextView conectionErrorMessage;
    private ProgressBar progressBar;
    private RelativeLayout relativeError, relativeWebView;
    private LinearLayout linearHeader;
    private static final String TAG = GetTokenSmsDialog.class.getSimpleName();
    private LinearLayout btnBack;
    /**
     * Holds "SMS", "GENERACIONCLAVE" or "" from the latest navigation, and is null before the
     * first one; onOTPReceived uses it to pick the script it injects.
     */
    private String smsOrChangePassScreen;
    private Boolean logoutMethod;
    private PersonalSMSBroadcastReceiver smsBroadcastReceiver;
    /**
     * True between onStop and the next onStart, so onStart registers the receiver again only after
     * it was released; starts false because the constructor already registered it.
     */
    private boolean smsReceiverReleased;
    private final Configuration incomingConfiguration;
    private final ListenerInterface incomingGetTokenListener;
    private final int incomingTimeout;
    private Button refreshButton;
    private String urlToLoad;
    private String redirectUrl;
    private String redirectDomain;
    /**
     * Set from the id_token by checkToken and read by onPageFinished to start the cookie handoff;
     * onPageFinished resets it to false so the handoff runs once.
     */
    private boolean isSalesforceLine;
    private String flow;
    private String salesForceUriAutogestion;
    private String tokenMethod;
    private static AssociateDialog associateDialog;


    /**
     * Only the inputs are kept here, because the views exist only after onCreate; the refresh
     * button reuses the same listener, configuration and timeout.
     */
    public GetViewLoginSalesforce(Context context, ListenerInterface getTokenListener,
                                   Configuration configuration, int timeout) {
        super(context);
        incomingContext = context;
        incomingConfiguration = configuration;
        incomingGetTokenListener = getTokenListener;
        incomingTimeout = timeout;
        // The receiver is registered on the incoming context before onCreate runs, so it must be
        // unregistered on that same context; onOTPReceived and onStop do this.
        smsBroadcastReceiver = new PersonalSMSBroadcastReceiver();
        smsBroadcastReceiver.initOTPListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The SmsRetriever send permission limits who can deliver the SMS_RETRIEVED broadcast to
        // this receiver.
        context.registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    /**
     * Closes the static associate dialog if one is set, along with the dialogs tracked by
     * GetTokenSalesforce; it runs after a token is delivered.
     */
    public static void dismissDialogs() {
        if (associateDialog != null) {
            associateDialog.dismiss();
        }

        GetTokenSalesforce.dismissDialogs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Starts the retriever before the layout is built, so a code that arrives while the page
        // loads can still reach onOTPReceived.
        startSMSListener();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_salesforce);

        // saco datos de configuracion
        flow = incomingConfiguration.getAuthFlow().toLowerCase();
        // The flow read above is lowercased, so the later equals checks against "fanopenam" and
        // "fullopenam" ignore the configured case; onKeyDown compares urlToLoad with this value.
        salesForceUriAutogestion = incomingConfiguration.getSalesForceUriAutogestion();

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        relativeError = (RelativeLayout) findViewById(R.id.relativeError);
        relativeWebView = (RelativeLayout) findViewById(R.id.relativeWebView);

        refreshButton = (Button) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh closes this dialog and restarts the whole token request with the stored
                // inputs instead of reloading the page.
                dismiss();
                GetTokenSalesforce.getDataSalesforce(incomingContext, incomingGetTokenListener, incomingConfiguration, incomingTimeout);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay on both for the login pages and for the OTP scripts that
        // onOTPReceived runs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        // elimino todas las cookies
        webView.clearCache(true);
        webView.clearHistory();
        // Clears cookies from any earlier login, so only the session cookie set below, if there is
        // one, goes with the first request.
        CookieManager.getInstance().removeAllCookie();

        //recupero cookie de openAM
        String cookie = Session.getSession().getCookie();

        //obtengo uri de openam desde config
        if (!cookie.trim().equals("") && flow.equals("fanopenam")) {
            // With a saved session in the fanopenam flow the login form is skipped and the
            // autogestion URI opens directly, relying on the cookie set next.
            urlToLoad = incomingConfiguration.getSalesForceUriAutogestion();
            String myCookie = " iPlanetDirectoryPro=" + cookie + "; Path=/; Domain=.telco-login.example;";
            try {
                String openAmHost = new URL(incomingConfiguration.getOpenAMUri()).getHost();
                CookieManager.getInstance().setCookie("https://" + openAmHost, myCookie);
            } catch (MalformedURLException e) {
                urlToLoad = incomingConfiguration.getOpenAMUri();
                e.printStackTrace();
            }
        } else {
            //armo uri de openam desde config
            urlToLoad = incomingConfiguration.getOpenAMUri();
        }

        //finalmente obtengo redirect de config
        redirectUrl = incomingConfiguration.getOpenAMUriRedirect();

        //trackeamos evento a google analytics
        GoogleAnalyticsTrackerHelperLM.trackWebViewLoginOpenAM();

        //mostramos el progressBar
        progressBar.setVisibility(View.VISIBLE);

        //nos quedamos con el HOST del REDIRECT
        if (redirectUrl != null) {
            // Only the host is kept, and every navigation is compared against it; if redirectUrl
            // is null, redirectDomain stays null and no navigation is intercepted.
            Uri parsedRedirect = Uri.parse(redirectUrl);
            redirectDomain = parsedRedirect.getHost();
        }

        //hacemos la llamada para cargar la webview
        loadWebView(urlToLoad);
    }


    /**
     * Sets a new WebViewClient on each call and then loads the URL; onCreate, the cookie handoff
     * in onPageFinished and executeLogout all call it.
     */
    public void loadWebView(String urlToLoadInWebView) {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String urlToLoadInWebView) {
                Log.i(TAG, "urlToLoadInWebView: " + urlToLoadInWebView);

                // Going back to the login URI drops any token saved in Session.
                if (urlToLoadInWebView.equals(incomingConfiguration.getOpenAMUri()))
                    Session.getSession().deleteToken();

                // Logs out only when both cookie timestamps were saved and the expiry time has
                // passed; returning false leaves the navigation to the WebView.
                if (isCookieTimestampConfigured() && isSessionExpired()) {
                    executeLogout();
                    return false;
                }

                Uri uri = Uri.parse(urlToLoadInWebView);
                // Matches the encoded form "%3D", which is generacion_otp=true nested inside
                // another URL parameter.
                if (urlToLoadInWebView.contains("generacion_otp%3Dtrue")) {
                    smsOrChangePassScreen = "SMS";
                } else if (urlToLoadInWebView.contains("mi-perfil-generacion-de-clave-fun")) {
                    smsOrChangePassScreen = "GENERACIONCLAVE";
                } else {
                    smsOrChangePassScreen = "";
                }

                String host = uri.getHost();
                String fixedUrl = urlToLoadInWebView.replaceFirst("#", "?");
                Uri fixedUri = Uri.parse(fixedUrl);

                // Copying into a HashSet loses the URL order, and since checkToken stops at
                // id_token or error, which other parameters reach the map depends on the set's
                // iteration order.
                Set<String> params = new HashSet<>(fixedUri.getQueryParameterNames());

                // Runs on every navigation, before the host check, so the logout URI is caught
                // whatever its host.
                checkLogout(urlToLoadInWebView);

                // Navigations to any host other than the redirect host return false, so the
                // WebView loads them normally.
                if (host == null || !host.equals(redirectDomain)) {
                    Log.d("URL webview", urlToLoadInWebView);
                    return false;
                } else {
                    if (smsOrChangePassScreen != "GENERACIONCLAVE") {
                        HashMap<String, String> dataMap = new HashMap<>();
                        HashMap<String, String> data = checkToken(params, fixedUri, dataMap);

                        // For a Salesforce line in the fanopenam flow the redirect is consumed
                        // without reporting a token; isSalesforceLine stays true so onPageFinished
                        // can do the cookie handoff.
                        if (isSalesforceLine && (!isSalesforceLine || flow.equals("fanopenam"))) {
                            return true;
                        } else {
                            // The parameter map becomes JSON such as {"id_token":"x","state":"y"},
                            // and that string goes to the listener and into the session token.
                            JSONObject jsonObject = new JSONObject(data);
                            Log.d("JsonParamUrl: ", jsonObject.toString());

                            //return a data to token listener with salesforce success
                            incomingGetTokenListener.onComplete(jsonObject.toString());

                            Configuration.get().getLoginPreferenceManager().saveRequiredPreference(PREFERENCE_FIRST_APP_OPEN, "true");
                            JSONArray myarr = new JSONArray();
                            Session.getSession().saveToken(jsonObject.toString(), "", "", false, myarr, "tokenMethod", true, true);
                            setRefreshUserLoginDataWhenAvailable();

                            // The cast requires an Activity context; isDestroyed needs API 17, and
                            // the dialogs are not dismissed once the activity is destroyed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) incomingContext).isDestroyed()) {
                                dismissDialogs();
                            }

                            // Returning true stops the WebView from loading the redirect URL
                            // itself.
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Hides the spinner and shows the page when any load finishes, and closes the
                // alternatives dialog that may still be open.
                progressBar.setVisibility(View.INVISIBLE);
                dialogContext.webView.setVisibility(View.VISIBLE);
                dismissGetTokenAlternativesDialog();
                // Returns null when the URL has no cookies or none contains iPlanetDirectoryPro,
                // and in that case the handoff below is skipped.
                String myCookie = getCookie(url, "iPlanetDirectoryPro");
                if (isSalesforceLine && myCookie != null && flow.equals("fanopenam")) {
                    Session.getSession().saveCookie(myCookie, "", "", false, new JSONArray(), "tokenMethod", true, true);
                    // Records the start time and expiry of the cookie, which
                    // shouldOverrideUrlLoading later checks through isSessionExpired.
                    saveCookieTimestamp();
                    setRefreshUserLoginDataWhenAvailable();
                    urlToLoad = incomingConfiguration.getSalesForceUriAutogestion();
                    String myCookieSalesforce = " iPlanetDirectoryPro=" + myCookie + "; path=/; domain=.telco-login.example";
                    try {
                        // Clears every cookie and then sets only the session cookie on the login
                        // host, so the autogestion page opens with just that session.
                        CookieManager.getInstance().removeAllCookie();
                        String dominio = new URL(incomingConfiguration.getOpenAMUri()).getHost();
                        CookieManager.getInstance().setCookie("https://" + dominio, myCookieSalesforce);
                    } catch (MalformedURLException e) {
                        urlToLoad = incomingConfiguration.getOpenAMUri();
                        e.printStackTrace();
                    }

                    dialogContext.webView.clearCache(true);
                    dialogContext.webView.clearHistory();
                    // Reset before reloading; otherwise the next onPageFinished would repeat the
                    // handoff for every page that still carries the cookie.
                    isSalesforceLine = false;

                    // urlToLoad now holds the autogestion URI, which onKeyDown checks for when
                    // Back is pressed.
                    loadWebView(urlToLoad);
                }
            }


            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error) {
                super.onReceivedSslError(webView, sslErrorHandler, error);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only host lookup failures and timeouts swap the page for the error panel with
                // its refresh button; other error codes leave the WebView as it is.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
                    relativeError.setVisibility(View.VISIBLE);
                    relativeWebView.setVisibility(View.GONE);
                }
            }

            // The API 23 callback forwards main frame failures to the int-based one so both API
            // levels share the same handling.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                if (!webResourceRequest.isForMainFrame()) {
                    return;
                }
                onReceivedError(webView, webResourceError.getErrorCode(),
                        webResourceError.getDescription().toString(),
                        webResourceRequest.getUrl().toString());
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }
        });

        webView.loadUrl(urlToLoadInWebView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers again only if onStop released the receiver, so the first start after the
        // constructor does not register it twice.
        if (smsReceiverReleased) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            incomingContext.registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
            smsReceiverReleased = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissGetTokenAlternativesDialog();
        try {
            // onOTPReceived may already have unregistered it, and then the
            // IllegalArgumentException is logged and ignored.
            incomingContext.unregisterReceiver(smsBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "SMS receiver already unregistered");
        }
        smsReceiverReleased = true;
    }

    private void dismissGetTokenAlternativesDialog() {
        // Needs an Activity context; on API levels below 17 the alternatives dialogs are not
        // dismissed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) incomingContext).isDestroyed()) {
            GetTokenAlternatives.dismissDialogs();
        }
    }

    /**
     * Splits the Cookie header on ';' and returns the value of the last pair whose text contains
     * cookieName: "a=1; iPlanetDirectoryPro=XYZ" gives "XYZ". Only the text between the first and
     * any second '=' is returned.
     */
    public String getCookie(String url, String cookieName) {
        String CookieValue = null;

        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {

            String[] cookiePairs = cookies.split(";");
            for (String pair : cookiePairs) {
                if (pair.contains(cookieName)) {
                    String[] nameAndValue = pair.split("=");
                    CookieValue = nameAndValue[1];
                }
            }
        }
        return CookieValue;
    }

    private void setRefreshUserLoginDataWhenAvailable() {
        SharedPreferences.Editor editor = this.incomingContext.getSharedPreferences(PREFERENCES_LOGIN, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE, true);
        // apply() writes in the background, so a reader right after this call may still see the
        // old value.
        editor.apply();
    }


    //override device back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // With history, Back goes one page back and returns false; without history the dialog
        // closes and the listener gets null.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                // In the fanopenam flow, when urlToLoad == salesForceUriAutogestion holds, Back
                // closes the dialog with a null result instead of going back.
                if (flow.equals("fanopenam") && urlToLoad == salesForceUriAutogestion) {
                    dismiss();
                    incomingGetTokenListener.onComplete(null);
                } else {
                    webView.goBack();
                    return false;
                }
            } else {
                dismiss();
                incomingGetTokenListener.onComplete(null);
            }
        } else {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills and returns the same dataMap. In the OpenAM flows it stops at id_token, which sets
     * isSalesforceLine, or at error, which raises ProcessError; with {state, id_token} the map
     * gets both or only id_token, depending on set order. Other flows copy every parameter.
     */
    public HashMap<String, String> checkToken(Set<String> keys, Uri urlResponse, HashMap<String, String> dataMap) {
        HashMap<String, String> data = dataMap;
        String key;
        if (flow.equals("fullopenam") || flow.equals("fanopenam")) {
            Iterator<String> keysIterator = keys.iterator();
            while (keysIterator.hasNext()) {
                key = keysIterator.next();
                String value = urlResponse.getQueryParameter(key);
                data.put(key, value);
                if (key.equals("id_token")) {
                    isSalesforceLine = Utils.getIsSalesforceLine(value);
                    break;
                } else if (key.equals("error")) {
                    // The error is passed to ProcessError with the unexpected error code, and the
                    // parameter itself is still copied into the map that is returned.
                    new ProcessError(incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE, incomingGetTokenListener);
                    if (conectionErrorMessage != null) {
                        conectionErrorMessage.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        } else {
            Iterator<String> keysIterator = keys.iterator();
            while (keysIterator.hasNext()) {
                key = keysIterator.next();
                data.put(key, urlResponse.getQueryParameter(key));
            }
        }
        return data;
    }

    // --------- BEGIN SMS RECEIVER API SECTION


    //For Auto Confirmation
    private void startSMSListener() {

        // The retriever's start result is only logged; the code itself comes later through the
        // broadcast receiver, which calls onOTPReceived.
        Task<Void> task = SmsRetriever.getClient(incomingContext).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "Successfully started retriever, expect broadcast intent");
            }

        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "Failed to start retriever, inspect Exception for more details", e);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onOTPReceived(String otp) {
        Log.d(TAG, "OTP Received: " + otp);
        if (smsBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(incomingContext).unregisterReceiver(smsBroadcastReceiver);
            // the receiver was registered on the context, so it is released there as well
            try {
                incomingContext.unregisterReceiver(smsBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "SMS receiver already unregistered");
            }
        }
        // the OTP is passed as a quoted JS string so leading zeros are kept
        String quotedOtp = JSONObject.quote(otp);
        String script = "";
        if (smsOrChangePassScreen != null && smsOrChangePassScreen.equals("SMS"))
            script = "document.getElementById('idToken2').value = " + quotedOtp + ";" + " document.getElementById('loginButton_0').disabled = false; document.getElementById('loginButton_0').click();";
        if (smsOrChangePassScreen != null && smsOrChangePassScreen.equals("GENERACIONCLAVE"))
            script = "document.getElementById('txtSms').value = " + quotedOtp + ";";

        // An empty script means the current page is neither OTP screen, so the code is dropped.
        if (!script.equals("")) {
            // evaluateJavascript needs API 19, and older devices run the same script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                webView.evaluateJavascript("" + script, null);
            else
                webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    public void onOTPTimeOut() {
        // A timeout is only logged; the receiver stays registered until onStop or an OTP releases
        // it.
        Log.d(TAG, "SMS retriever API Timeout");
    }
    // --------- END SMS RECEIVER API SECTION

    private void checkLogout(String url) {
        // Only an exact match with the configured logout URI triggers the logout.
        if (url.equals(incomingConfiguration.getSalesForceLogoutAutogestion()))
            executeLogout();
    }

    /**
     * Drops the token, stops the page, wipes cache, history, SSL choices and cookies, and starts
     * over at the login URI.
     */
    private void executeLogout() {
        Session.getSession().deleteToken();
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearSslPreferences();
        CookieManager.getInstance().removeAllCookie();
        loadWebView(incomingConfiguration.getOpenAMUri());

    }

    private boolean isCookieTimestampConfigured() {
        // A timestamp of 0 means it was never saved, so the expiry check runs only after
        // saveCookieTimestamp has stored both values.
        return Session.getSession().getCookieInitialTimestamp() != 0 && Session.getSession().getCookieExpirationTimestamp() != 0;
    }

    private boolean isSessionExpired() {
        Long currentDate = System.currentTimeMillis() / 1000;
        // Both sides are in seconds; expiry 2800 against now 2801 counts as expired.
        return Session.getSession().getCookieExpirationTimestamp() < currentDate;
    }

    private void saveCookieTimestamp() {
        Long currentTime = System.currentTimeMillis() / 1000;
        // With now at 1000 s and an expiration time of 30, this gives 1000 + 30 × 60 = 2800.
        Long expirationTime = currentTime + getSessionExpirationTime();
        Session.getSession().saveCookieInitialTimestamp(currentTime);
        Session.getSession().saveCookieExpirationTimestamp(expirationTime);
    }

    private Long getSessionExpirationTime() {
        int seconds = 60;
        // The configured expiration time is treated as minutes and converted to seconds.
        return Long.valueOf(incomingConfiguration.getExpirationTime()) * seconds;
    }

}

/*
 * Shows the configured generate-password web page full screen and reports when the page signals
 * that a key was generated. onCreate wires the views, puts the user line into the URL through
 * checkLoginHint, and loads it in a WebView with JavaScript and DOM storage turned on. The
 * WebViewClient scans each link-driven navigation for key_generation_status=success; a match calls
 * the listener's onComplete and closes the dialog. Main-frame load errors go to the listener's
 * onError. Both the header tap and the Back key step back through the page history and close the
 * dialog once there is nothing left to go back to.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.listeners.GeneratePinListenerInterface;
import com.personal.loginmobileuser.listeners.ListenerInterface;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GetViewGenerarClaveDialog extends Dialog {

    // Dialog Views
    private WebView webView;
    private ProgressBar progressBar;
    private TextView backButtonText;
    private LinearLayout linearLayout;
    /**
     * Starts as the configured URI and is replaced by checkLoginHint before loadUrl reads it.
     */
    private String urlToLoad;

    // Context where this Dialog will be displayed
    private Context incomingContext;

    // Configurations
    private Configuration incomingConfiguration;

    // Listener to handle responses from the Server
    private ListenerInterface incomingGetTokenListener;

    // Timeout
    private int incomingTimeout;

    // Incoming user line when login input is displayed
    private String incomingUserlineInput;

    // Passed generar clave listener
    private GeneratePinListenerInterface incomingGenerarClaveListener;

    /**
     * Stores its arguments; the WebView is looked up, configured and loaded later, in onCreate.
     */
    public GetViewGenerarClaveDialog(Context context,
                                     ListenerInterface getTokenLsitener,
                                     Configuration config,
                                     int timeout,
                                     String userlineInput,
                                     GeneratePinListenerInterface generarClaveListener) {
        super(context);

        this.incomingContext = context;
        this.incomingConfiguration = config;
        this.incomingGetTokenListener = getTokenLsitener;
        this.incomingTimeout = timeout;
        this.incomingUserlineInput = userlineInput;
        this.incomingGenerarClaveListener = generarClaveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_generar_clave);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButtonText = (TextView) findViewById(R.id.backText);
        linearLayout = (LinearLayout) findViewById(R.id.linearHeader);

        // Set the text to Roboto font
        Typeface customTypeface = Typeface.createFromAsset(incomingContext.getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
        backButtonText.setTypeface(customTypeface);

        // Tapping the header acts like Back: it steps back through the page history and closes the
        // dialog only when there is no earlier page.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    GetViewGenerarClaveDialog.this.dismiss();
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the page's scripts. Clearing the history
        // before the first load keeps canGoBack false on that page, so Back closes the dialog
        // there.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webView.clearHistory();

        CookieManager.getInstance();

        String url = this.incomingConfiguration.getGeneratePasswordUri();
        urlToLoad = url;
        // checkLoginHint overwrites urlToLoad, so the value assigned just above is replaced before
        // loading.
        checkLoginHint(url);

        // The progress bar is made visible once, before the first load, and is only hidden in
        // onPageFinished, so later navigations run without it.
        progressBar.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Check if the key generation finished successfully
                Uri uriParser = Uri.parse(url);
                // Query names are copied into a set and each one is checked. A link ending in
                // ?key_generation_status=success&x=1 reports success and closes the dialog, while
                // key_generation_status=failed or a missing parameter leaves the page open. A
                // value is compared only when its key matches.
                Set<String> params =new HashSet<String>(uriParser.getQueryParameterNames());

                Iterator<String> iterator = params.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = uriParser.getQueryParameter(key);

                    if(key.equals("key_generation_status") && value.equals("success")) {
                        // The listener receives the localized success string, not the URL.
                        incomingGenerarClaveListener.onComplete(incomingContext.getString(R.string.txtGenerateClaveSuccess));
                        dismiss();
                    }
                }

                // Returning false lets the WebView follow the page's links after the status
                // check. The initial loadUrl does not pass through here.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload can fire for any failed resource, so only main frame failures
                // are reported.
                if (!request.isForMainFrame()) {
                    return;
                }
                incomingGenerarClaveListener.onError(error);
                GoogleAnalyticsTrackerHelperLM.trackLoginCambiarClaveError2();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        webView.loadUrl(urlToLoad);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled here; other keys go to super. Going back returns false without
        // calling super, so the dialog stays open.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // A Back event whose action is not ACTION_DOWN simply closes the dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(webView.canGoBack() == true) {
                webView.goBack();
                return false;
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkLoginHint(String url) {
        urlToLoad = url.replaceAll("_login_hint_", incomingUserlineInput);
    }
}

/*
 * Shows an opt-in prompt whose body is caller-supplied HTML in a WebView. A tappable terms line
 * swaps the dialog to a second panel that loads the terms page for the given service id. Accepting
 * or denying reports the choice through Infotainment.confirmOptin, with the opt-in token and the
 * caller's listener, and then closes the dialog. The two panels share the content area and these
 * handlers set only one of them visible at a time. Both the back text and the system back key
 * return from the terms panel to the opt-in panel.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.Infotainment;
import com.personal.loginmobileuser.listeners.ListenerInterface;

public class OptinDialog extends Dialog {

    //Views
    private WebView webview_text;
    private WebView webview_terms_text;
    private TextView termsAndConditions;
    private TextView backText;
    private RelativeLayout optin_include;
    private RelativeLayout optin_terms_include;
    private Button accept_button;
    private Button deny_button;

    //Incoming Data
    private String incomingHtmlText;
    /**
     * Appended as-is to the terms page query string, so a null value becomes the text "null" in
     * the URL.
     */
    private Integer incomingServiceId;
    /**
     * Passed back unchanged to confirmOptin with either answer; this dialog does not otherwise
     * read it.
     */
    private String incomingTokenOptin;
    private Context context;
    private ListenerInterface incomingInfotaimentListener;

    public OptinDialog(Context context, ListenerInterface incomingInfotaimentListener, String incomingHtmlText, Integer incomingServiceId, String incomingTokenOptin) {
        super(context);
        this.context = context;
        this.incomingInfotaimentListener = incomingInfotaimentListener;
        this.incomingHtmlText = incomingHtmlText;
        this.incomingServiceId = incomingServiceId;
        this.incomingTokenOptin = incomingTokenOptin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.optin_dialog);

        // Stretches the window to full screen and clears the default frame background, so only the
        // layout's own drawing is visible.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // initListeners dereferences the views found here, so this order is required.
        initViews();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews(){
        optin_include = (RelativeLayout)findViewById(R.id.optin_include);
        optin_terms_include = (RelativeLayout)findViewById(R.id.optin_terms_include);

        termsAndConditions = (TextView)findViewById(R.id.termsAndConditions);
        String terms1;
        terms1 = context.getResources().getString(R.string.terms_and_conditions_text_1);
        String terms2;
        // Only the middle resource string is wrapped in a font color tag, so after Html.fromHtml
        // the three parts read as one sentence with just that part tinted.
        terms2 = "<font color=#00b4c5>" + context.getResources().getString(R.string.terms_and_conditions_text_2) + "</font>";
        String terms3;
        terms3 = context.getResources().getString(R.string.terms_and_conditions_text_3);

        termsAndConditions.setText(Html.fromHtml(terms1 + terms2 + terms3));

        webview_text	= (WebView)findViewById(R.id.webview_text);
        // The caller's HTML string is rendered directly as UTF-8 text/html rather than fetched
        // from a URL.
        webview_text.loadDataWithBaseURL(null, incomingHtmlText, "text/html", "UTF-8", null);

        accept_button = (Button)findViewById(R.id.accept_button);
        deny_button = (Button)findViewById(R.id.deny_button);
    }

    private void initListeners() {
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                optin_terms_include.setVisibility(View.VISIBLE);
                optin_include.setVisibility(View.GONE);


                // Looked up and wired on each tap of the terms line; setting the listener again
                // replaces the earlier one, so repeated taps still leave a single handler.
                backText = (TextView) findViewById(R.id.backText);
                backText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optin_include.setVisibility(View.VISIBLE);
                        optin_terms_include.setVisibility(View.GONE);
                    }
                });

                webview_terms_text = (WebView) findViewById(R.id.webview_terms_text);
                // Built from the configured infotainment base URI; for example a service id of 42
                // gives a URL ending in "cdagssom/paginaTerminos.php?id=42". The page is reloaded
                // on every tap.
                String terms = Configuration.get().getUriInfotainment() + "cdagssom/paginaTerminos.php?id=" + incomingServiceId;
                webview_terms_text.loadUrl(terms);
            }
        });

        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept sends "1" and deny below sends "2"; both dismiss right after starting the
                // call, so the listener, not this dialog, handles the outcome.
                Infotainment.confirmOptin(context, incomingInfotaimentListener, "1", incomingTokenOptin);
                dismiss();
            }
        });

        deny_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Infotainment.confirmOptin(context, incomingInfotaimentListener, "2", incomingTokenOptin);
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the terms panel is showing, back returns to the opt-in panel instead of closing;
        // only from the opt-in panel does the default back behaviour cancel the dialog.
        if(optin_terms_include.getVisibility()==View.VISIBLE){
            optin_include.setVisibility(View.VISIBLE);
            optin_terms_include.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}

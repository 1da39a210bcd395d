/*
 * Shows the terms text in a full-screen WebView with a close button. onCreate configures the
 * WebView before asking UserManager for the terms, so the page client is already set when the HTML
 * arrives. The progress bar is hidden either when the page finishes loading or when the request
 * fails. The pending terms request is cancelled both before a new one is issued and when the
 * activity is destroyed.
 */
package com.sylatix.clubpersonal.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseTerms;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class TermsActivity extends BaseActivity{

    private static final String TAG = "TERMS_ACT";

    private ProgressBar mProgressView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_popup_terms);
        ctx = this;
        try {
            // If the check fails the views are never set up and the app is recreated instead.
            if(checkPermissionChanges()) {
                mProgressView = (ProgressBar) findViewById(R.id.progress_view);

                ((ImageView) findViewById(R.id.close_img)).setOnClickListener(this);

                webView = (WebView) findViewById(R.id.web_view);
                setWebView();
                loadData();
            }else
                recreateApplication();
        }catch (Throwable t){
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy(){
        Log.e(TAG, "onDestroy!!");
        // Cancelling the terms request here keeps its callbacks from touching the WebView after
        // the activity is gone.
        cancelAllRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close_img){
            finish();
        }
    }

    private void loadData(){
        try {
            // Drops any request still pending under the same tag so only one load runs at a time.
            UserManager.getInstance().cancelRequest("REQ_TERMS");
            UserManager.getInstance().getTerms(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        ResponseTerms terms = (ResponseTerms) response;
                        // The HTML string is loaded with no base URL, decoded as UTF-8; the
                        // progress bar is then hidden by onPageFinished rather than here.
                        webView.loadDataWithBaseURL(null, terms.terms, "text/html", "UTF-8", null);
                    }
                    catch (Throwable t){
                    }

                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "onErrorRequest ...");
                        mProgressView.setVisibility(View.GONE);
                        // The error is shown in place of the terms and the progress bar is already
                        // hidden, so no spinner remains.
                        showError(webView, response);
                    }
                    catch (Throwable t){
                    }

                }
            });
        }
        catch (Throwable t){
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(){

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG,"onPageFinished....");
                mProgressView.setVisibility(View.GONE);
            }
        });

        WebSettings settings = webView.getSettings();
        // Caching is turned off so each opening renders the freshly fetched terms.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setLoadsImagesAutomatically(true);

        settings.setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        // Starts the page at 130 percent scale, which together with the pinch zoom enabled above
        // keeps the text readable.
        webView.setInitialScale(130);
    }

    private void cancelAllRequest(){
        Log.e(TAG,"cancelAllRequest");
        UserManager.getInstance().cancelRequest("REQ_TERMS");
    }

}

/*
 * Shows the game terms as HTML in a WebView. After the inherited permission check passes, it
 * styles the title and buttons, configures the WebView and requests the terms through GameManager.
 * On success the returned HTML is loaded, and the progress bar hides when the page finishes
 * rendering; on error the bar hides and an error is shown. Accept stores acceptance for the
 * current user id in Storage and closes the screen, while cancel and back close it without storing
 * anything. Destroying the activity cancels the pending terms requests.
 */
package com.sylatix.clubpersonal.activity.game;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.manager.GameManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseTerms;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

public class GameTermsActivity extends BaseActivity {

    private static final String TAG = "TERMS_ACT";

    private WebView webView;
    private ProgressBar mProgressView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_terms);

        ctx = this;

        try {

            if (checkPermissionChanges() == true) {

                mProgressView = findViewById(R.id.progress_view);

                ((TextView)findViewById(R.id.title_txt)).setTypeface(FontsHelper.getInstance().robotoBoldFont);

                TextView button_accept_txt = findViewById(R.id.button_accept_txt);
                button_accept_txt.setTypeface(FontsHelper.getInstance().robotoBlackFont);

                TextView button_cancel_txt = findViewById(R.id.button_cancel_txt);
                button_cancel_txt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

                webView = findViewById(R.id.web_view);

                button_accept_txt.setOnClickListener(this);
                button_cancel_txt.setOnClickListener(this);

                // setWebView runs before loadData so that the WebViewClient that hides the
                // progress bar is attached before any HTML can arrive.
                setWebView();
                loadData();

            } else {
                recreateApplication();
            }

        } catch (Throwable e){
            //NOOP
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, so leaving this way records no acceptance.
        finish();
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");


        // Requests are cancelled before super.onDestroy, while the managers can still drop
        // callbacks that would touch this activity's views.
        cancelAllRequest();
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.button_accept_txt:

                // Acceptance is keyed by the current user id, so another user signing in on the
                // device has not accepted yet.
                Storage.getInstance().setHasAcceptGameTerms(Storage.getInstance().getUserId(), true);
                finish();
                break;

            case R.id.button_cancel_txt:
                finish();
                break;

            default:
                //NOOP
                break;
        }
    }

    private void loadData() {

        // The bar stays visible until onPageFinished fires or the request reports an error.
        mProgressView.setVisibility(View.VISIBLE);

        try {

            // Any earlier request under the same tag is cancelled before the new one is issued.
            GameManager.getInstance().cancelRequest(" REQ_GAME_TERMS");

            GameManager.getInstance().loadGameTerms(new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {

                    try {

                        ResponseTerms res = (ResponseTerms) response;
                        Log.e(TAG, "Terms: " + res.terms);
                        // The HTML is loaded with a null base URL, so relative links and resources
                        // in it have no base to resolve against.
                        webView.loadDataWithBaseURL(null, res.terms, "text/html", "UTF-8", null);

                    } catch (Throwable e){
                        //NOOP
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {

                    try {

                        Log.e(TAG, "onErrorRequest ...");

                        mProgressView.setVisibility(View.GONE);
                        // The error message is anchored to the WebView through the inherited
                        // showError.
                        showError(webView, response);

                    } catch (Throwable e){
                        //NOOP
                    }
                }
            });

        } catch (Throwable e){
            //NOOP
        }
    }

    private void setWebView() {

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // setInitialScale takes a percentage: a display 720 pixels wide gets 165%, and one exactly
        // 480 wide gets 120% because the test is strictly greater.
        final int zoom = (metrics.widthPixels > 480) ? 165 : 120;

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                Log.e(TAG, "onPageFinished....");
                mProgressView.setVisibility(View.GONE);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Caching is disabled so that content is loaded fresh each time rather than served from
        // the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);

        webView.setInitialScale(zoom);
    }

    private void cancelAllRequest() {
        // Cancels both the REQ_TERMS request on UserManager and the game terms request on
        // GameManager.
        Log.e(TAG, "cancelAllRequest");
        UserManager.getInstance().cancelRequest("REQ_TERMS");
        GameManager.getInstance().cancelRequest(" REQ_GAME_TERMS");
    }

}

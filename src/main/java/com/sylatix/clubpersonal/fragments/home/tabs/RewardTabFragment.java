/*
 * Shows the rewards web page in a tab's WebView, loading either a path passed in the host
 * activity's intent extras or the configured base URL. onViewCreated marks the view as ready and
 * reads the extras, and each onFragmentSelected picks an id-token refresh based on the stored
 * client type, then calls loadWebView whether or not the refresh succeeds. While a page loads, the
 * chrome client tracks progress and the current URL and sets the header title, hiding the main
 * tabs, from the URL's ending. Link clicks are handed to other apps, and load errors open
 * ErrorActivity. A pager with dot indicators is filled through loadHome, buildHome and
 * buildMainPager, sharing the fragment's pager fields.
 */
package com.sylatix.clubpersonal.fragments.home.tabs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.main.ErrorActivity;
import com.sylatix.clubpersonal.activity.main.MainActivity;
import com.sylatix.clubpersonal.activity.webview.WebViewActivity;
import com.sylatix.clubpersonal.adapter.pager.MainImagePagerAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.interfaces.WebAppInterface;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataHome;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConfigurationHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RewardTabFragment extends BaseFragment {

    private static final String TAG = "REW_FRG";

    private ProgressBar mProgressView;
    private WebView mWebView;
    private WebSettings mWebSettings;
    /**
     * Set by readBundle from the TAB_REWARDS_PATH extra and cleared by loadWebView after use, but
     * readBundle runs again on every selection and sets it back from the same intent extras.
     */
    private String mPath;
    private View view;

    private RelativeLayout mMainBox;
    private NestedScrollView mScrollBox;
    private View mEmptyData;
    private RelativeLayout mainPagerBox;
    private ViewPager mMainPager;
    private MainImagePagerAdapter mainPagerAdapter;
    private List<DataItem> mMainPagerList = new ArrayList<>();
    private LinearLayout dotsLayout;
    private boolean hasCancel = false;
    /**
     * Refreshed on every progress callback and on activity resume; GetcurrentUrl returns it and is
     * null before the first page reports progress.
     */
    private String currentUrl;
    /**
     * Number of pager items; selectDot loops up to this count over dots, so dots must hold at
     * least this many entries.
     */
    private int dotsCount = 0;
    private List<ImageView> dots;
    /**
     * Makes the dot views get built once per fragment instance, even if buildMainPager runs again.
     */
    private boolean dotsShowed = false;
    private Bundle bundle;
    public Date mDateTimeStarted;
    public boolean mTimerStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated with attachToRoot false because the fragment machinery attaches the returned
        // view itself.
        View v = inflater.inflate(R.layout.fragment_fragment_tab_rewards, container, false);
        view=v;

        //VIEWS
        mWebView = (WebView) v.findViewById(R.id.webviewRewards);

        mProgressView = (ProgressBar) v.findViewById(R.id.progress_webview);
        // The bar stays visible until onProgressChanged reports 100.
        mProgressView.setVisibility(View.VISIBLE);

        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // Exposes a WebAppInterface bound to this fragment to the page's JavaScript as the global
        // object named app; JavaScript must be on for the page to call it.
        mWebView.addJavascriptInterface(new WebAppInterface(RewardTabFragment.this), "app");

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page navigates to becomes an ACTION_VIEW intent, and returning
                // true stops the WebView from loading it, so only loadUrl calls change what this
                // WebView shows.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app for the link's scheme, the click is logged and dropped and the
                    // current page stays.
                    Log.e(TAG, "No activity to handle URL: " + url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Log.e(TAG, "Error al cargar WebView: " + errorCode + " | " + description);

                // The WebView is hidden before ErrorActivity opens, so returning to this tab shows
                // no half-loaded page.
                mWebView.setVisibility(View.GONE);
                showError();
            }
        });

        // Set the chrome client
        //INSTANCIA DE BARRA DE PROGRESO Y ACCIONES
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Held by the anonymous client, so values found in one callback carry over to the
            // next.
            TabLayout tabs;
            TextView mTitle;

            //PROGRESO DE BARRA
            @Override
            public void onProgressChanged(WebView view, int progress) {

                mProgressView.setProgress(progress);

                // For example, progress 40 keeps the bar visible at 40, while 100 hides it.
                if (progress == 100) {
                    mProgressView.setVisibility(View.GONE);
                } else {
                    mProgressView.setVisibility(View.VISIBLE);
                    mProgressView.setProgress(progress);
                }

                //BUSQUEDA URL ACTUAL
                currentUrl = view.getUrl();

                // The header views are looked up again on each progress callback. Tabs are only
                // found in MainActivity, so in WebViewActivity and MyServicesActivity tabs stays
                // null and only the title changes.
                if (getActivity() instanceof MainActivity) {
                    tabs = (TabLayout) ((MainActivity) getActivity()).findViewById(R.id.tabs);
                    mTitle = (TextView) ((MainActivity) getActivity()).findViewById(R.id.header_text);
                } else if (getActivity() != null) {
                    mTitle = (TextView) getActivity().findViewById(R.id.header_text);
                }

                //SI ES /Soon
                if ((currentUrl != null) && (currentUrl.endsWith("/Soon"))) {
                    // Each check matches the end of the full URL, so a query string or trailing
                    // slash, as in a history URL followed by a slash, matches none of them and
                    // leaves the title as it was.
                    if (tabs != null) {
                        tabs.setVisibility(View.GONE);
                    }
                    (mTitle).setText(R.string.webview_rewards);

                }

                //SI ES /history
                if ((currentUrl != null) && (currentUrl.endsWith("/history"))) {
                    // The checks are separate ifs, but the endings are distinct, so at most one of
                    // them matches a given URL.
                    if (tabs != null) {
                        tabs.setVisibility(View.GONE);
                    }
                    (mTitle).setText(R.string.webview_history);
                }


                //SI ES /RenderLevel
                if ((currentUrl != null) && (currentUrl.endsWith("/RenderLevel"))) {
                    if (tabs != null) {
                        tabs.setVisibility(View.GONE);
                    }
                    (mTitle).setText(R.string.webview_user_level);
                }

                //SI ES /AvailableRewards
                if ((currentUrl != null) && (currentUrl.endsWith("/AvailableRewards"))) {
                    if (tabs != null) {
                        tabs.setVisibility(View.GONE);
                    }
                    (mTitle).setText(R.string.webview_rewards);
                }

                //SI ES /Rewards
                if ((currentUrl != null) && ((currentUrl.endsWith("/Rewards")) || (currentUrl.endsWith("/FirstUse")))) {
                    (mTitle).setText(R.string.webview_rewards);
                }


                //SI ES /CardReward
                if ((currentUrl != null) && (currentUrl.endsWith("/CardReward"))) {
                    if (tabs != null) {
                        tabs.setVisibility(View.GONE);
                    }
                    (mTitle).setText(R.string.webview_reward_detail);
                }

                //SI ES /SelectLine
                if ((currentUrl != null) && (currentUrl.endsWith("/SelectLine"))) {
                    if (tabs != null) {
                        tabs.setVisibility(View.GONE);
                    }
                    (mTitle).setText(R.string.webview_select_line);
                }


            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated !!!!!!!!!!!! ------------------------");
        viewCreated = true;
        readBundle();
        // Loads on its own only when the extras carry a path; otherwise it waits for the host to
        // call onFragmentSelected.
        if (mPath != null) {
            onFragmentSelected();
        }

    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // Removing the adapter and cancelling requests here keeps later callbacks from touching
        // views that are being torn down.
        if (mMainPager != null) {
            mMainPager.setAdapter(null);
        }
        cancelAllRequest();
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onLeaveFragment() {
        Log.e(TAG, "onLeaveFragment------------------------");
        // Replacing the page with a blank one means the next selection starts from a fresh load of
        // the rewards URL.
        clearlWebView();
        cancelAllRequest();
    }

    @Override
    public void onFragmentSelected() {
        // mWebView exists only after onCreateView, so selections that arrive before the view is
        // created are ignored.
        if (viewCreated) {
            Log.e(TAG, "onFragmentSelected -- viewCreated!!!------------------------");
            readBundle();
            // getClientOf must not return null, since isEmpty is called on it directly.
            String clientOf = Storage.getInstance().getClientOf();

            // Both callbacks call loadWebView, so a failed refresh only means the page loads
            // without a refreshed token.
            if (!clientOf.isEmpty() && clientOf.equals("PERSONAL")) {
                ((BaseActivity) getActivity()).refreshIdToken(new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse response) {
                        Log.e(TAG, "Loading Webview! Con Refresh Token");
                        loadWebView();
                    }

                    @Override
                    public void onErrorRequest(BaseResponse response) {
                        Log.e(TAG, "Loading Webview! Sin Refresh Token");
                        loadWebView();
                    }
                });
            } else if (!clientOf.isEmpty() && clientOf.equals("FIBERTEL_CABLEVISION")) {
                ((BaseActivity) getActivity()).refreshIdTokenCablevision(new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse response) {
                        Log.e(TAG, "Loading Webview! Con Refresh Token");
                        loadWebView();
                    }

                    @Override
                    public void onErrorRequest(BaseResponse response) {
                        Log.e(TAG, "Loading Webview! Sin Refresh Token");
                        loadWebView();
                    }
                });
            } else {
                loadWebView();
            }


        }
    }

    /**
     * Builds the URL by string concatenation, then checks its origin. For example, when the base
     * URL has no path and mPath starts with a dot or an at sign, the combined string names another
     * host or carries user info, so isSameOrigin fails and the bare base URL loads instead.
     */
    private void loadWebView() {
        if (mPath != null) {
            String baseUrl = ConfigurationHelper.getRewardsWVUBaseUrl();
            String url = baseUrl + mPath;
            mWebView.loadUrl(isSameOrigin(baseUrl, url) ? url : baseUrl);
            mPath = null;
        } else {
            String urlRewardWV = ConfigurationHelper.getRewardsWVUBaseUrl();
            mWebView.loadUrl(urlRewardWV);
        }


        // Logs the visit event on every load, including the load that follows each selection.
        logEvent();
        hasCancel = false;

    }

    /**
     * On resume, only the available-rewards page is reloaded so its list is fetched again; every
     * other page keeps its state.
     */
    @Override
    public void onActivityResume() {
        if (viewCreated) {
            Log.e(TAG, "onActivityResume - viewCreated!!!------------------------");
            logEvent();
            hasCancel = false;
            currentUrl = mWebView.getUrl();
            if(currentUrl != null && currentUrl.endsWith("/AvailableRewards")) {
                mWebView.reload();
            }
        }
    }

    /**
     * Needs an attached activity, since it reads resources and starts ErrorActivity through
     * getActivity(); the icon extra is sent as an empty string.
     */
    public void showError(){
        Intent intent = new Intent(getActivity(), ErrorActivity.class);
        intent.putExtra("ERROR_TITLE",getResources().getString(R.string.default_error_title));
        intent.putExtra("ERROR_MESSAGE",getResources().getString(R.string.default_error_description));
        intent.putExtra("ERROR_MESSAGE_BTN_TXT",getResources().getString(R.string.default_error_button));
        intent.putExtra("ERROR_ICON","");
        getActivity().startActivity(intent);
    }

    public String GetcurrentUrl() {
        return this.currentUrl;
    }

    /**
     * Uses the same origin check as loadWebView, but leaves mPath alone and logs no event.
     */
    public void LoadUrl(String path) {
        String baseUrl = ConfigurationHelper.getRewardsWVUBaseUrl();
        String url = baseUrl + path;
        mWebView.loadUrl(isSameOrigin(baseUrl, url) ? url : baseUrl);
    }

    /**
     * Compares scheme and host ignoring case and ports exactly, where an absent port is -1, so an
     * explicit default port and no port count as different. A base with no scheme or host always
     * fails, and any user info in the combined URL fails too.
     */
    private static boolean isSameOrigin(String baseUrl, String url) {
        Uri baseUri = Uri.parse(baseUrl);
        Uri uri = Uri.parse(url);
        return baseUri.getScheme() != null && baseUri.getScheme().equalsIgnoreCase(uri.getScheme())
                && baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(uri.getHost())
                && baseUri.getPort() == uri.getPort()
                && uri.getUserInfo() == null;
    }

    public void clearlWebView() {
        // Guards calls made before onCreateView has created the WebView.
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
    }


    //CARGAR HOME
    private void loadHome() {
        // A cached response is used once: it is cleared from Storage so the next call fetches a
        // fresh one.
        ResponseDataHome responseDataHome = Storage.getInstance().getResponseDataHome();
        if (responseDataHome != null) {
            Log.e(TAG, "ResponseDataHome From Storage -------------------------------------");
            Storage.getInstance().setResponseDataHome(null);
            Storage.getInstance().setCategoryItems(responseDataHome.categoryResponse.categoryItems);
            buildHome(responseDataHome);
        } else {
            try {
                FilterOption filterOption = new FilterOption();
                // Asks for the first page with six items.
                filterOption.page = 1;
                filterOption.count = 6;
                // Cancels any pending request with the same tag first, so only one home request is
                // in flight.
                ItemManager.getInstance().cancelRequest("REQ_HOME");
                ItemManager.getInstance().getHomeDiscountItems(filterOption, new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse response) {
                        Log.e(TAG, "Loading HOME OK !!! ");
                        try {
                            // The response is dropped when the fragment is no longer attached,
                            // because buildHome needs the activity and resources.
                            if (getActivity() != null) {
                                ResponseDataHome responseDataHome = (ResponseDataHome) response;
                                Storage.getInstance().setCategoryItems(responseDataHome.categoryResponse.categoryItems);
                                buildHome(responseDataHome);
                                // An empty highlight list swaps the scroll content for the
                                // empty-data view.
                                if (mMainPagerList.isEmpty()) {
                                    mEmptyData.setVisibility(View.VISIBLE);
                                    mScrollBox.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Load Home error ");
                            showError(mMainBox, (BaseResponse) null);
                            mEmptyData.setVisibility(View.VISIBLE);
                            mScrollBox.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onErrorRequest(BaseResponse response) {
                        Log.e(TAG, "Loading HOME ERROR !!! ");
                        showError(mMainBox, response);
                        mEmptyData.setVisibility(View.VISIBLE);
                        mScrollBox.setVisibility(View.GONE);
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Load Home error ");
                mEmptyData.setVisibility(View.VISIBLE);
                mScrollBox.setVisibility(View.GONE);
                showError(mMainBox, (BaseResponse) null);
            }
        }
    }

    /**
     * Only the highlight part of the response is used, to fill the main pager.
     */
    private void buildHome(ResponseDataHome responseDataHome) {

        buildMainPager(responseDataHome.highlightResponse);

    }

    private void buildMainPager(ResponseDataItem responseDataItem) {
        // Set before the empty check, so it is zero when there are no items.
        dotsCount = responseDataItem.dataItems.size();
        if (!responseDataItem.dataItems.isEmpty()) {
            mainPagerBox.setVisibility(View.VISIBLE);
            mMainPagerList = responseDataItem.dataItems;
            mainPagerAdapter.onRefresh(mMainPagerList);

            // A single item gets no dots, since there is nothing to page through.
            if (dotsCount > 1) {
                if (!dotsShowed) {
                    dotsShowed = true;
                    dots = new ArrayList<>();

                    for (int i = 0; i < dotsCount; i++) {
                        ImageView dot = new ImageView(getActivity());
                        dot.setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_off));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        dotsLayout.addView(dot, params);
                        params.setMargins(4, 0, 4, 0);

                        dots.add(dot);
                    }
                    // Marks the first dot as active, matching the pager's first page.
                    selectDot(0);
                }
            }
        } else {
            mainPagerBox.setVisibility(View.GONE);
        }
        // Posted so the scroll runs after the pending layout of the new pager content.
        mScrollBox.post(new Runnable() {
            @Override
            public void run() {
                mScrollBox.scrollTo(0, mScrollBox.getTop());
            }
        });

    }

    /**
     * Sets one dot on and the rest off; for example, three dots and idx 1 give off, on, off.
     */
    private void selectDot(int idx) {
        Resources res = getResources();
        for (int i = 0; i < dotsCount; i++) {
            int drawableId = (i == idx) ? (R.drawable.pager_dot_on) : (R.drawable.pager_dot_off);
            Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    /**
     * Marks the fragment as cancelled and drops the home request and both favorites requests by
     * their tags.
     */
    private void cancelAllRequest() {
        hasCancel = true;
        ItemManager.getInstance().cancelRequest("REQ_HOME");
        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
    }

    /**
     * Only MainActivity and WebViewActivity hosts log the event; any other host logs nothing.
     */
    private void logEvent() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).logEvent("A_Visita_Home_Destacados");
        } else if (getActivity() instanceof WebViewActivity) {
            ((WebViewActivity) getActivity()).logEvent("A_Visita_Home_Destacados");
        }
    }


    /**
     * Needs an attached activity. When the extra is missing, getString gives null, so mPath
     * becomes null; an empty string leaves mPath unchanged.
     */
    private void readBundle(){
        bundle  = getActivity().getIntent().getExtras();
        if((bundle != null) && (!"".equals(bundle.getString("TAB_REWARDS_PATH")))){
            this.mPath = bundle.getString("TAB_REWARDS_PATH");
        }

    }
}

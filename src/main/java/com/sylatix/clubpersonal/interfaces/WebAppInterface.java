/*
 * Bridges scripts in a web view to the app. Methods marked @JavascriptInterface are callable from
 * JavaScript and reach the host activity through the RewardTabFragment passed in at construction.
 * Navigation calls post work to the UI thread, start the target activity and finish the current
 * one. Getter calls answer from the Storage singleton or the application's location data, and
 * return empty strings when no value applies. Errors open a separate activity, with the texts
 * passed as extras, and logout delegates to the base activity's session cleanup.
 */
package com.sylatix.clubpersonal.interfaces;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.viewpager.widget.ViewPager;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.main.ErrorActivity;
import com.sylatix.clubpersonal.activity.main.MainDummyActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.activity.user.UserPreferenceDataActivity;
import com.sylatix.clubpersonal.fragments.home.tabs.RewardTabFragment;
import com.sylatix.clubpersonal.model.LocationData;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.Storage;

/**
 * JavaScript bridge exposed to the rewards web view.
 */
public class WebAppInterface {
    private RewardTabFragment mContextFragmentItem;
    private ViewPager mVierPager;

    public WebAppInterface(RewardTabFragment _contextFragment) {
        this.mContextFragmentItem = _contextFragment;
        // The fragment must already be attached, since getActivity is dereferenced right away to
        // search the activity layout.
        mVierPager = (ViewPager) mContextFragmentItem.getActivity().findViewById(R.id.view_pager);

    }
    @JavascriptInterface
    public void toDiscounts(){
        // The web view calls interface methods on a background thread, so the activity work is
        // posted to the UI thread.
        mContextFragmentItem.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A null or empty app token counts as signed out. In both branches the new
                    // activity starts first and then the current one finishes.
                    if ((Storage.getInstance().getAppToken() == null) || (Storage.getInstance().getAppToken().isEmpty())) {
                        /**
                         * para mandar al dummy
                         */
                       Intent intent = new Intent(mContextFragmentItem.getActivity(), MainDummyActivity.class);
                       mContextFragmentItem.startActivity(intent);
                       mContextFragmentItem.getActivity().finish();
                    }else{
                        /**
                         * para mandar al main user
                         */
                        Intent intent = new Intent(mContextFragmentItem.getActivity(), MainUserActivity.class);
                        mContextFragmentItem.startActivity(intent);
                        mContextFragmentItem.getActivity().finish();
                    }
                } catch(Throwable e) {
                    // ignore
                }
            }
        });

    }

    @JavascriptInterface
    public void toPreferences(){
        mContextFragmentItem.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(mContextFragmentItem.getActivity(), UserPreferenceDataActivity.class);
                    mContextFragmentItem.startActivity(intent);
                    mContextFragmentItem.getActivity().finish();
                } catch(Throwable e) {
                    // ignore
                }
            }
        });
    }


    @JavascriptInterface
    public void toLogin() {
        mContextFragmentItem.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // toTutorial switches no threads itself, so it is reached only through this posted
                // task.
                toTutorial();
            }
        });
    }


    private void toTutorial() {
        try {
            Intent intent = new Intent(mContextFragmentItem.getActivity(), TutorialActivity.class);
            // NEW_TASK combined with CLEAR_TASK empties the current task, so back navigation
            // cannot return to the rewards screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("LAST_TUTORIAL", true);
            intent.putExtra("HAS_TO_LOAD_HOME", true);
            mContextFragmentItem.startActivity(intent);
            mContextFragmentItem.getActivity().finish();
        } catch (Throwable e) {
            // ignore
        }
    }

    @JavascriptInterface
    public String getIdParque() {
        // Starts empty and stays empty unless the stored client value matches one of the two
        // checked here.
        String idParque = "";
        String multiAccount = Storage.getInstance().getClientOf();
        if((!multiAccount.isEmpty()) && (multiAccount.equals("PERSONAL"))) {
            String lineNumber = Storage.getInstance().getLoggedLineNumber();
            // The first client value returns the logged line number unchanged.
            idParque = lineNumber;
        } else if((!multiAccount.isEmpty()) && (multiAccount.equals("FIBERTEL_CABLEVISION"))) {
            String suscriberId = Storage.getInstance().getSuscriberId();
            // The other client value prefixes the subscriber id, so subscriber 123 gives id123.
            idParque = "id" + suscriberId;
        }
        return idParque;
    }

    @JavascriptInterface
    public String getLogin() {
        // Uses the same client switch as getIdParque, and any other client value returns an empty
        // string.
        String accountNumber = "";
        String multiAccount = Storage.getInstance().getClientOf();
        if((!multiAccount.isEmpty()) && (multiAccount.equals("PERSONAL"))) {
            Storage.getInstance().getDniType();
            String dniNumber = Storage.getInstance().getDniNumber();
            // The document number gets a DN prefix, so 12345678 gives DN12345678.
            accountNumber = "DN" + dniNumber;
        } else if((!multiAccount.isEmpty()) && (multiAccount.equals("FIBERTEL_CABLEVISION"))) {
            String suscriberId = Storage.getInstance().getSuscriberId();
            accountNumber = "id" + suscriberId;
        }
        return accountNumber;
    }

    @JavascriptInterface
    public String getAccessToken() {
        // Hands the stored external token straight to the page script.
        return Storage.getInstance().getExtToken();
    }

    @JavascriptInterface
    public void showError(String messageTitle, String messageText, String errorIconName, String messageButtonText) {
        // The current activity is not finished, so the error screen stacks on top and closing it
        // returns to the web view.
        Intent intent = new Intent(mContextFragmentItem.getActivity(), ErrorActivity.class);
        intent.putExtra("ERROR_TITLE", messageTitle);
        intent.putExtra("ERROR_MESSAGE", messageText);
        intent.putExtra("ERROR_MESSAGE_BTN_TXT", messageButtonText);
        intent.putExtra("ERROR_ICON", errorIconName);
        mContextFragmentItem.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void showError(String messageTitle, String messageText, String errorIconName, String messageButtonText, String backToWebviewPath) {
        // Same as the four-argument form plus a path extra, which the error screen can use to
        // return to a given web view page.
        Intent intent = new Intent(mContextFragmentItem.getActivity(), ErrorActivity.class);
        intent.putExtra("ERROR_TITLE", messageTitle);
        intent.putExtra("ERROR_MESSAGE", messageText);
        intent.putExtra("ERROR_MESSAGE_BTN_TXT", messageButtonText);
        intent.putExtra("ERROR_ICON", errorIconName);
        intent.putExtra("ERROR_BACKTO_WEBVIEWPATH", backToWebviewPath);
        mContextFragmentItem.getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void toLogout() {
        ((BaseActivity) mContextFragmentItem.getActivity()).CleanSession();
    }

    @JavascriptInterface
    public String getLocation() {

        String locationStr = "";

        // The application object must be AppPersonal for this cast to succeed.
        LocationData locationData = ((AppPersonal) mContextFragmentItem.getActivity().getApplication()).getLocationData();

        if(locationData != null) {
            // Both coordinates are required; if either is missing, or there is no location data,
            // the result is empty. For example, latitude -34.6 and longitude -58.4 give
            // "-34.6,-58.4".
            if ((locationData.latitude != null) && (locationData.longitude != null)) {
                locationStr = locationData.latitude + "," + locationData.longitude;
            }
        }
        return locationStr;
    }
}

package com.sylatix.clubpersonal.util;

import android.util.Log;

public class ConfigurationHelper {

    private static final String TAG = "CONF_HELPER";

    /**
     * The endpoint, logged on every call; the trailing slash lets relative paths be appended. The
     * system property "clubpersonal.api" points it elsewhere (the stub back end in tests).
     */
    public static String getEndPointUrl() {

        String baseUrl = System.getProperty("clubpersonal.api", "https://cmsapi.loyaltyapp.example/api/v1.0/mobile/");
        Log.e(TAG, "END POINT URL: " + baseUrl + "  ..........................");
        return baseUrl;
    }

    public static String getHost() {

        String host = "api.loyaltyapp.example";
        Log.e(TAG, "HOST: " + host + "  ..........................");
        return host;
    }

    /**
     * The rewards web section's address, without a trailing slash (callers append "/history" and
     * the like). The system property "clubpersonal.rewards" points it elsewhere (the stub back end
     * in tests).
     */
    public static String getRewardsWVUBaseUrl() {
        return System.getProperty("clubpersonal.rewards", "https://gifts.carrier.example");
    }

    /**
     * Callers append the section name after "section=".
     */
    public static String getShareBaseLink() {
        return "https://www.loyaltyapp.example/assets/html/deep.html?section=";
    }


}

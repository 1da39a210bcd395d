/*
 * Static helpers for network state checks, dp-to-pixel conversion, email and digit checks, and MD5
 * hex hashing. The hash is used to derive request keys from parameters plus a configured value.
 * The helpers also include a check on a JWT payload for a quoted DUID key. None of them keep
 * state, so they can be called from anywhere a Context or string is available.
 */
package com.personal.loginmobileuser.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.personal.loginmobileuser.configuration.Configuration;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utils {

    public static boolean isConnectedToInternet(Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // There is no active network when this returns null, which counts as disconnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    public static boolean isConnectedToWifi(Context context){
        // Reports the Wi-Fi network only, independent of which network is active.
        NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiInfo.isConnected()){
            return true;
        }
        return false;
    }
    public static int getDp (Context context,  int dp) {
        Resources r = context.getResources();
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null and empty input are rejected before the platform email pattern is applied.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static final boolean isNumeric(String string) {
        // Requires one or more ASCII-style digits with no sign, spaces or decimal point, so an
        // empty string returns false.
        return Pattern.matches("\\d+", string);
    }

    public static final String getMD5FromString(String str) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes with no argument encodes with the platform default charset.
            digest.update(str.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255. The loop pads
                // single-digit values such as 0x0a to two characters, so the result is always 32
                // hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable.
        return "";
    }

    public static final String keyMaker(String parameters)
    {
        // The result depends on both the parameters and the configured value, so changing either
        // changes every derived key.
        String key = parameters + "&secretKey=" + Configuration.get().getSecretInfotainment();
        return getMD5FromString(key);
    }

    public static final Boolean getIsSalesforceLine(String jwt){
        // Uses the second dot-separated part, decoded as Base64. Upper-casing makes the quoted key
        // match in any case. Fewer than two parts gives false. URL-safe Base64 is read as well.
        String[] split = jwt.split("\\.");
        boolean isSalesforce = false;
        if (split.length > 1) {
            byte[] decode = Base64.decode(split[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            // Both branches decode the payload as UTF-8; the StandardCharsets constant is used
            // from API 19 on.
            String stringToSearch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(decode, StandardCharsets.UTF_8).toUpperCase() :
                    new String(decode, Charset.forName("UTF-8")).toUpperCase();
            isSalesforce = stringToSearch.contains("\"DUID\"") ? true : false;
        }
        return isSalesforce;
    }

}

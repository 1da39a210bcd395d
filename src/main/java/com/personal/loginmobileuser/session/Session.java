/*
 * Persists the login session in a private SharedPreferences file named LoginMobileUserApi.
 * setSession must be called once with a context before getSession returns anything but null. When
 * a key is absent, strings default to a single space and flags to false. deleteToken writes those
 * same values back, so a cleared session reads the same as a never-saved one. Every write commits
 * synchronously.
 */
package com.personal.loginmobileuser.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class Session {

    private static Session instance = null;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    /**
     * The constructor is public, so extra instances can exist, and they read and write the same
     * preferences file. One Editor is kept and reused for every write.
     */
    public Session(Context activity){
        sharedPref = activity.getSharedPreferences("LoginMobileUserApi", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }


    /**
     * Only the first call creates the instance; later calls, even with another context, leave it
     * unchanged.
     */
    public static void setSession(Context activity){

        if(instance == null)
            instance = new Session(activity);
    }

    public static Session getSession(){
        return instance;
    }


    /**
     * Stores all session fields in one commit. Associated lines are joined with a trailing tilde,
     * so the array ["a","b"] becomes "a~b~". An element that cannot be read as a string is skipped
     * after its stack trace is printed. A null isSwitchable or associatedLines throws
     * NullPointerException.
     */
    public void saveTokenAndCookie(String token, String cookie, String currentLine, String defaultLine, Boolean isSwitchable, JSONArray associatedLines, String authenticationMethod, boolean sessionSaved, boolean tpUserCompletedLogin){
        editor.putString("token", token);
        editor.putString("cookie", cookie);
        editor.putString("currentLine", currentLine);
        editor.putString("defaultLine", defaultLine);

        editor.putBoolean("isSwitchable", isSwitchable);

        String lines = "";

        for (int i = 0; i < associatedLines.length(); i++){
            try {
                lines += associatedLines.getString(i) +"~";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        editor.putString("associatedLines", lines);
        editor.putString("authenticationMethod", authenticationMethod);
        editor.putBoolean("session_saved", sessionSaved);
        editor.putBoolean("tp_user_completed_login", tpUserCompletedLogin);

        editor.commit();
    }


    public void saveToken(String token, String currentLine, String defaultLine, Boolean isSwitchable, JSONArray associatedLines, String authenticationMethod, boolean sessionSaved, boolean tpUserCompletedLogin){
        // Token-only and cookie-only saves store a single space in the other field, the same value
        // the getters return when it is unset.
        this.saveTokenAndCookie(token, " ", currentLine, defaultLine, isSwitchable, associatedLines, authenticationMethod, sessionSaved ,tpUserCompletedLogin);
    }

    public void saveCookie(String cookie, String currentLine, String defaultLine, Boolean isSwitchable, JSONArray associatedLines, String authenticationMethod, boolean sessionSaved, boolean tpUserCompletedLogin){
        this.saveTokenAndCookie(" ", cookie, currentLine, defaultLine, isSwitchable, associatedLines, authenticationMethod, sessionSaved, tpUserCompletedLogin);
    }


    public void deleteToken(){
        editor.putString("token", " ");
        editor.putString("cookie", " ");
        editor.putString("currentLine", " ");
        editor.putString("defaultLine", " ");
        editor.putBoolean("isSwitchable", false);
        editor.putString("associatedLines", " ");
        editor.putString("authenticationMethod", " ");
        editor.putBoolean("session_saved", false);
        editor.putBoolean("tp_user_completed_login", false);
        editor.putLong("cookie_saved_timestamp",0L);
        editor.putLong("cookie_expiration_timestamp",0L);
        editor.commit();
    }



    public String getStoredToken() throws UnsupportedEncodingException {
        String token = sharedPref.getString("token", " ");
        return token;
    }

    /**
     * Returns the token URL-encoded as UTF-8, so a+b/c becomes a%2Bb%2Fc; the single-space
     * placeholder is returned unencoded. getStoredToken returns the raw stored value.
     */
    public String getToken() throws UnsupportedEncodingException {
        String token = sharedPref.getString("token", " ");

        if(!token.equals(" ")) {
            token = URLEncoder.encode(token,"utf-8");
        }
        return token;
    }

    public String getCookie(){
        return sharedPref.getString("cookie", " ");
    }

    public String getCurrentLine(){
        return sharedPref.getString("currentLine", " ");
    }

    public String getDefaultLine(){
        return sharedPref.getString("defaultLine", " ");
    }

    public Boolean getIsSwitchable(){
        return sharedPref.getBoolean("isSwitchable", false);
    }

    /**
     * Returns the stored tilde-joined string as saved, such as "a~b~", or a single space when
     * nothing was stored.
     */
    public  String getAssociatedLines(){

        JSONArray jsonArray = new JSONArray();

        String lines =  sharedPref.getString("associatedLines", " ");

        String[] jsonData = lines.split("~");

        for (String s : jsonData)
        {
            jsonArray.put(s);
        }
        return lines;
    }


    public String getAuthenticationMethod(){
        return sharedPref.getString("authenticationMethod", " ");
    }

    public boolean getSessionSaved(){
        return sharedPref.getBoolean("session_saved", false);
    }

    public boolean getTpUserCompletedLogin(){
        return sharedPref.getBoolean("tp_user_completed_login", false);
    }

    /**
     * Both cookie timestamps read 0 until saved, and deleteToken resets them to 0.
     */
    public Long getCookieInitialTimestamp(){
        return sharedPref.getLong("cookie_saved_timestamp", 0);
    }

    public void saveCookieInitialTimestamp(Long timestamp) {
        editor.putLong("cookie_saved_timestamp", timestamp);
        editor.commit();
    }


    public void saveCookieExpirationTimestamp(Long timestamp) {
        editor.putLong("cookie_expiration_timestamp",timestamp);
        editor.commit();
    }
    public Long getCookieExpirationTimestamp() {
        return sharedPref.getLong("cookie_expiration_timestamp",0);
    }
}

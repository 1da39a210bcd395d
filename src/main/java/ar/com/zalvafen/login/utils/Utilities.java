/*
 * Collects request parameter names, header names, result and status codes, plus static helpers
 * that check connectivity and read values out of a JSON token response. The response helpers all
 * start from getJsonObject. getTokenData, getIsFun and getNumberLine then split the id_token on
 * dots, convert the second segment from the URL-safe Base64 alphabet to the standard one, decode
 * it as UTF-8 and inspect the resulting payload text.
 */
package ar.com.zalvafen.login.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class Utilities {

    public static final String SCOPE_PARAM = "openid profile";

    public static final String CLAVE_PARAM = "clave";
    public static final String TOKEN_PARAM = "token";
    public static final String LINEA_PARAM = "linea";
    public static final String SMS_CODE_PARAM = "codeSMS";
    /**
     * The quotes are part of the value, so getIsFun matches the quoted text "DUID" in the
     * upper-cased payload, whether it appears as a key or as a string value.
     */
    public static final String FAN_PARAM = "\"DUID\"";
    public static final String CONTENT_TYPE_URLENCODE = "application/x-www-form-urlencoded";

    public static final String APP_ID = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CLIENT_ID = "client_id";
    public static final String GRANT_TYPE = "grant_type";
    public static final String GRANT_TYPE_PARAM = "password";
    public static final String SCOPE = "scope";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String TOKEN_ID = "id_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String NUMBER_LINE = "num_line";

    public static final String EXTRA_LINE_NUMBER = "campo_linea";
    public static final String EXTRA_PIN = "campo_pass";
    public static final String NEW_PASS_PARAM = "newKey";
    public static final String TOKEN_CHECK_PARAM = "tokenCheck";
    public static final String LINE_NUMBER_PARAM = "lineNumber";
    public static final String MESSAGE_TYPE_PARAM = "messageType";
    public static final String TOKEN_TYPE_PARAM = "tokenType";

    public static final String AUTOLOGIN_SESSION_URL =  "urlAutologin";
    public static final String AUTOLOGIN = "autologin";
    public static final String LOGIN_SESSION_URL = "sessionLoginUrl";
    public static final String ENABLE_LOGIN_SMS = "enableLoginSms";
    public static final String OTP_SESSION_URL = "urlOTPKC";
    public static final String LOGIN_METHOD_PHONE = "phone number";
    public static final String OTP_TOKEN_TYPE = "1";
    public static final String KEYCHANGE_TOKEN_TYPE = "2";
    public static final String BACKGROUND_CONFIG = "background";
    public static final String USER_LOGOUT = "logoutConfig";
    public static final String RESPONSE_STRING = "response_string";
    public static final String RESULT_TYPE_LINE = "resultTypeLine";

    public static final int REQUEST_RESULT = 1;
    public static final int RESULT_NOT_FAN_LINE = 300;
    public static final int RESULT_FAN_LINE = 200;
    public static final int CLOSE_APP = 1001;
    public static final int KEYCHANGE_BACK = 1002;

    public static final int INVALID_CREDENTIALS = 400;
    /**
     * UNAUTHORIZED and INVALID_CLIENTID share 401, so a status of 401 matches both constants and a
     * switch cannot have a case for each.
     */
    public static final int UNAUTHORIZED = 401;
    public static final int INVALID_CLIENTID = 401;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int INVALID_SCOPE = 435;


    /**
     * Detect if mobile is connected to Internet
     */
    public static boolean isConnectedToInternet(Context pContext)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service is unavailable or when there is no active
        // network.
        if(connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * Goes through the application context and checks only the type of the active network, not
     * whether it is connected.
     */
    public static boolean isConnectedToWifi(Context pContext)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)pContext.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return false;
    }

    public static String encodeBase64(String valueToEncode){
        // getBytes uses the platform default charset, and NO_WRAP leaves out line breaks; a null
        // argument throws.
        return Base64.encodeToString(valueToEncode.getBytes(),Base64.NO_WRAP);
    }

    /**
     * Returns null for null input, for text that fails to parse, and for valid JSON that is not an
     * object; for example, "[1]" parses to an array, and the failed cast is caught.
     */
    public static JsonObject getJsonObject(String response) {
        JsonObject jsonObject = null;
        if(response != null){
            try {
                JsonParser parser = new JsonParser();
                jsonObject = (JsonObject) parser.parse(response);
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return jsonObject;
    }

    public static JsonObject getTokenData(JsonObject jsonObject){
        JsonObject objectValues = null;
        if (jsonObject != null && jsonObject.get(TOKEN_ID) != null){
            // toString gives the JSON form with quotes: "\"aaa.bbb.ccc\"" splits into "\"aaa",
            // "bbb" and "ccc\"", so the quotes never reach index 1 when the token has three
            // segments.
            String values[] = jsonObject.get(TOKEN_ID).toString().split("\\.");
            if (values != null && values.length > 1){
                // Mapping '-' to '+' and '_' to '/' turns URL-safe Base64 into the standard
                // alphabet that DEFAULT decodes; an exception from decode is not caught here.
                byte[] decodeValues = Base64.decode(values[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT);
                String dataToken = new String(decodeValues, StandardCharsets.UTF_8);
                objectValues = getJsonObject(dataToken);
            }
        }
        return objectValues;
    }

    /**
     * Returns false when the response has no id_token or the token has fewer than two
     * dot-separated segments; unlike getTokenData, it uses getAsString, so no quotes surround the
     * token.
     */
    public static Boolean getIsFun(String response){
        Boolean isFan = false;
        String knownToken = getTokenIdParam(response);
        if (knownToken != null) {
            String values[] = knownToken.split("\\.");
            if (values != null && values.length>1) {
                byte[] decodeValues = Base64.decode(values[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT);
                // Upper-casing the payload lets a lower-case "duid" match FAN_PARAM as well.
                String dataToken = new String(decodeValues, StandardCharsets.UTF_8).toUpperCase();
                isFan = dataToken.contains(FAN_PARAM);
            }
        }
        return isFan;
    }

    public static String getRefreshToken(String response){
        JsonObject jsonObject = getJsonObject(response);
        if (jsonObject != null && jsonObject.get(REFRESH_TOKEN) != null){
            return jsonObject.get(REFRESH_TOKEN).getAsString();
        }
        return null;
    }

    /**
     * Reads the id_token field, exactly as getTokenIdParam does, not the access_token field.
     */
    public static String getAccessTokenParam(String response){
        JsonObject jsonObject = getJsonObject(response);
        if (jsonObject != null && jsonObject.get(TOKEN_ID) != null){
            return jsonObject.get(TOKEN_ID).getAsString();
        }
        return null;
    }

    public static String getTokenIdParam(String response){
        JsonObject jsonObject = getJsonObject(response);
        if (jsonObject != null && jsonObject.get(TOKEN_ID) != null){
            return jsonObject.get(TOKEN_ID).getAsString();
        }
        return null;
    }

    public static String getNumberLine(String response){
        // Falls back to the four-letter text "null" rather than a null reference, so callers must
        // compare strings; for example, a response without id_token or num_line returns "null".
        String numberLine = "null";
        JsonObject jsonObject = getTokenData(getJsonObject(response));
        if (jsonObject != null && jsonObject.get(NUMBER_LINE) != null){
            numberLine = jsonObject.get(NUMBER_LINE).getAsString();
        }
        return numberLine;
    }
}

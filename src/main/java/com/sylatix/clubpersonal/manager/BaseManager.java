/*
 * Shared base for the network managers. It keeps a map of in-flight Retrofit calls keyed by
 * request id: subclasses register each call there before enqueueing it, and cancelRequest looks
 * calls up there to cancel them. It also turns error bodies and throwables into BaseResponse
 * objects and builds the Base64 strings used in request headers.
 */
package com.sylatix.clubpersonal.manager;

import android.util.Base64;
import android.util.Log;

import com.sylatix.clubpersonal.rest.model.BaseResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Base manager class
 * Manages calls cancellation and provide basic error methods
 */
public class BaseManager {

    private static final String TAG = "BASE_MGR";

    /**
     * Keyed by a request id chosen by the subclass. Putting a new call under an existing id
     * replaces the old entry, so only the latest call for that id can still be cancelled from
     * here.
     */
    protected Map<String, Call> callMap;

    public BaseManager() {
        callMap = new HashMap<>();
    }

    public void cancelRequest(String requestId) {
        try {
            if (this.callMap != null) {
                Log.e(TAG, "Cancelling request: " + requestId);

                Call call = callMap.get(requestId);

                if (call != null) {
                    call.cancel();
                    callMap.put(requestId, null);
                    // Dropping the entry after cancelling means a second cancel with the same id
                    // finds nothing and does nothing.
                    callMap.remove(requestId);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void fillError(BaseResponse br, ResponseBody errorBody) {
        try {

            // Expects a JSON object with a string "message" and an integer "code". Any parse
            // failure is swallowed, so br keeps what it had; if "message" parses but "code" is
            // missing, only the message is set.
            String errorRawResponse = errorBody.string();
            JSONObject errorJSON = new JSONObject(errorRawResponse);

            br.message = errorJSON.getString("message");
            br.code = errorJSON.getInt("code");

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected BaseResponse onGetThrowableError(Throwable t) {
        BaseResponse br = new BaseResponse();

        if (t.getMessage() != null) {
            br.message = t.getMessage();
        }

        return br;
    }

    protected String encodeB64AuthMessage(String message) {

        // Base64.DEFAULT wraps its output with newlines, so they are stripped to keep the result
        // on one header line.
        byte[] data = Base64.encode(message.getBytes(), Base64.DEFAULT);

        String base64 = "Basic " + new String(data).replace("\n", "");

        Log.e(TAG,"Base64 encoded auth string created");

        return base64;
    }

    protected String encodeB64Message(String message) {

        byte[] data = Base64.encode(message.getBytes(), Base64.DEFAULT);

        String base64 = new String(data).replace("\n", "");

        Log.e(TAG,"Mobile App code Base64 encoded string created");

        return base64;
    }

    public String getMobileAppId() {

        // Mobile app code followed by the current timestamp
        String concDef = "ANDROID_MOBILE_APP_CODE_PLACEHOLDER_" + new Date().getTime();

        Log.e(TAG,"Mobile app id created");

        return encodeB64Message(concDef);
    }

}

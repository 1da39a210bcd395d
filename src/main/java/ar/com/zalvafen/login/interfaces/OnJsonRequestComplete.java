package ar.com.zalvafen.login.interfaces;

/**
 * Outcome of the line and key login request. The code is boxed: null means no HTTP response
 * arrived.
 */
public interface OnJsonRequestComplete {
    void onJsonRequestComplete(String json);
    void onJsonRequestError(Integer errorCode, String errorMsg);
}

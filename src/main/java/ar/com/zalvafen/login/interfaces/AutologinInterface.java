package ar.com.zalvafen.login.interfaces;

/**
 * Outcome of the autologin request. The code is boxed: null means no HTTP response arrived.
 */
public interface AutologinInterface {
    void onAutologinSuccess(String json);
    void onAutologinError(Integer errorCode, String errorMsg);
}

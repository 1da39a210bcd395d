/*
 * A callback that says whether an OTP service request succeeded or failed, without further detail.
 */
package ar.com.zalvafen.login.interfaces;

public interface OTPCallServiceListener {
    void onSucessResponse();
    void onErrorResponse();
}

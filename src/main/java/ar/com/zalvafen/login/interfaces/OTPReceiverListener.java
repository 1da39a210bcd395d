/*
 * A callback that receives a received OTP code as a string, or a timeout.
 */
package ar.com.zalvafen.login.interfaces;

public interface OTPReceiverListener {
    void onOTPReceived(String code);
    void onOTPTimeOut();
}

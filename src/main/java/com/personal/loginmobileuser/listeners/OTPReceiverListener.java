package com.personal.loginmobileuser.listeners;

/**
 * Callback of the SMS receiver: the code read from the message, or the end of the wait.
 */
public interface OTPReceiverListener {

    void onOTPReceived(String otp);

    void onOTPTimeOut();

}

package ar.com.zalvafen.login.entities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ar.com.zalvafen.login.interfaces.OTPReceiverListener;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast for the code screens. A retrieved message hands its
 * four-digit code to the listener; a message without one hands an empty string. A timeout (five
 * minutes without an SMS) calls onOTPTimeOut.
 */
public class PersonalSMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The first group of exactly four digits in the message, e.g. "Tu codigo es 4821" gives "4821".
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    private OTPReceiverListener otpListener;

    public void initOTPListener(OTPReceiverListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (otpListener == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
                Matcher matcher = OTP_PATTERN.matcher(message);
                otpListener.onOTPReceived(matcher.find() ? matcher.group() : "");
                break;
            case CommonStatusCodes.TIMEOUT:
                otpListener.onOTPTimeOut();
                break;
            default:
                break;
        }
    }
}

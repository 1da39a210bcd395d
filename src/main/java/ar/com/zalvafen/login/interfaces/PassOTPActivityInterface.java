/*
 * Presenter and view contracts for the OTP login screen. The presenter asks for the SMS code again
 * for a line, sets the login button from four digit-filled flags, and logs in with the typed code
 * plus the tokenCheck value. The view shows an int result with a message, code errors, a snackbar
 * and progress.
 */
package ar.com.zalvafen.login.interfaces;

import android.content.Context;

public interface PassOTPActivityInterface {

    interface Presenter {

        void reCallOtpService(Context context, String lineNumber);

        void checkLoginSmsButtonStatus(Boolean digit1Filled, Boolean digit2Filled, Boolean digit3Filled, Boolean digit4Filled);

        void callLoginService(String smsOTPCode, String tokenCheck, Context context);
    }

    interface View {

        void enableLoginSmsButton();

        void disableLoginSmsButton();

        void showJsonResult(int result, String message);

        void showErrorSnackBar();

        void showCodeError();

        void hideCodeError();

        void showProgressBar();

        void hideProgressBar();

    }

}

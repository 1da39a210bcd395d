/*
 * Presenter and view contracts for an OTP entry screen in the key change flow. The presenter asks
 * for the code again for a line number and sets the button state from four digit-filled flags. The
 * view toggles that button, shows results, errors and progress, and keeps the tokenCheck value.
 */
package ar.com.zalvafen.login.interfaces;

import android.content.Context;

public interface KeychangeOTPInterface {

    interface Presenter {

        void reCallOtpService(Context context, String lineNumber);

        void checkLoginSmsButtonStatus(Boolean digit1Filled, Boolean digit2Filled, Boolean digit3Filled, Boolean digit4Filled);
    }

    interface View {

        void enableLoginSmsButton();

        void disableLoginSmsButton();

        void showJsonResult();

        void saveTokenCheckParam(String tokenCheck);

        void showErrorSnackBar();

        void showCodeError();

        void hideCodeError();

        void showProgressBar();

        void hideProgressBar();

    }

}

/*
 * Drives the key-change screen where a four-digit SMS code is entered. It enables the confirm
 * button only when all four digits are filled. It can also request a fresh code through the same
 * token-then-OTP chain with service number "2". A successful resend hands the new token to the
 * view.
 */
package ar.com.zalvafen.login.presenters;

import android.content.Context;

import ar.com.zalvafen.login.interfaces.AuthTokenListener;
import ar.com.zalvafen.login.interfaces.KeychangeOTPInterface;
import ar.com.zalvafen.login.interfaces.LineOTPActivityInterface;
import ar.com.zalvafen.login.interfaces.OTPCallServiceListener;
import ar.com.zalvafen.login.models.LineOTPActivityModel;
import ar.com.zalvafen.login.utils.Utilities;

public class KeychangeOTPPresenter implements KeychangeOTPInterface.Presenter {
    public KeychangeOTPInterface.View view;
    public LineOTPActivityInterface.Model otpModel;


    public KeychangeOTPPresenter(KeychangeOTPInterface.View view) {
        this.view = view;
        otpModel = new LineOTPActivityModel();
    }

    /**
     * All four flags must be true. A single empty digit keeps the button disabled.
     */
    @Override
    public void checkLoginSmsButtonStatus(Boolean digit1Filled, Boolean digit2Filled, Boolean digit3Filled, Boolean digit4Filled) {
        if (digit1Filled && digit2Filled && digit3Filled && digit4Filled)
            view.enableLoginSmsButton();
        else
            view.disableLoginSmsButton();
    }

    @Override
    public void reCallOtpService(final Context context, final String incomingLineNumber) {

        final String serviceNumberToVerify = "2";

        if (Utilities.isConnectedToInternet(context)) {
            view.showProgressBar();
            // Resending repeats the two-step chain. The OTP request runs only after a token has
            // been obtained.
            otpModel.callAuthTokenService(context, incomingLineNumber, new AuthTokenListener() {
                @Override
                public void onSuccessResponse(final String tokenCheck) {

                    otpModel.callOTPService(context, incomingLineNumber, tokenCheck, new OTPCallServiceListener() {
                        @Override
                        public void onSucessResponse() {
                            view.hideProgressBar();
                            // The new tokenCheck replaces whatever the view held, so a later key
                            // change uses the token from the latest code.
                            view.saveTokenCheckParam(tokenCheck);
                        }

                        @Override
                        public void onErrorResponse() {
                            view.showErrorSnackBar();
                            view.hideProgressBar();
                        }
                    }, serviceNumberToVerify);
                }

                // A failed token call only hides the progress bar and shows no snackbar. A failed
                // OTP call shows one.
                @Override
                public void onErrorResponse() {
                    view.hideProgressBar();
                }
            }, serviceNumberToVerify);
        } else {
            view.showErrorSnackBar();
        }
    }
}

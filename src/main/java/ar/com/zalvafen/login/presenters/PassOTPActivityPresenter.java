/*
 * Handles the SMS-login code screen. The entered code is sent as "clave" with the line as "linea"
 * through the same login request used for password login. The response is turned into a fan or
 * non-fan result for the view. The code can be resent through the token-then-OTP chain with
 * service number "1". The model instances and configurationMap are created here and reused across
 * calls.
 */
package ar.com.zalvafen.login.presenters;

import android.content.Context;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.interfaces.AuthTokenListener;
import ar.com.zalvafen.login.interfaces.OTPCallServiceListener;
import ar.com.zalvafen.login.interfaces.OnJsonRequestComplete;
import ar.com.zalvafen.login.interfaces.PassOTPActivityInterface;
import ar.com.zalvafen.login.models.LineOTPActivityModel;
import ar.com.zalvafen.login.models.LoginActivityModel;
import ar.com.zalvafen.login.utils.Utilities;

import java.util.HashMap;

public class PassOTPActivityPresenter extends Utilities implements PassOTPActivityInterface.Presenter {

    public PassOTPActivityInterface.View view;
    public LineOTPActivityModel otpModel;
    public LoginActivityModel loginModel;
    /**
     * The map is reused across calls. callLoginService overwrites both keys each time, and
     * reCallOtpService overwrites only "linea".
     */
    public HashMap<String, String> configurationMap;


    public PassOTPActivityPresenter(PassOTPActivityInterface.View view) {
        this.view = view;
        otpModel = new LineOTPActivityModel();
        loginModel = new LoginActivityModel();
        configurationMap = new HashMap<>();
    }

    @Override
    public void callLoginService(final String pass, final String lineNumber, final Context context) {
        if (Utilities.isConnectedToInternet(context)) {
            view.showProgressBar();
            // The code typed on this screen goes into the "clave" slot, so the login request
            // receives it in place of a password.
            configurationMap.put("clave", pass);
            configurationMap.put("linea", lineNumber);

            loginModel.getJsonLineaPin(configurationMap, new OnJsonRequestComplete() {
                @Override
                public void onJsonRequestComplete(String json) {
                    AnalyticsTrackers.onSuccessSmsLogin();
                    if (Utilities.getIsFun(json)) {
                        // The result code is chosen from getIsFun to tell the two outcomes apart,
                        // not taken from the response status.
                        view.showJsonResult(Utilities.RESULT_FAN_LINE, lineNumber);
                    } else {
                        view.showJsonResult(Utilities.RESULT_NOT_FAN_LINE, lineNumber);
                    }
                    view.hideProgressBar();
                }

                @Override
                public void onJsonRequestError(Integer errorCode, String errorMsg) {
                    // Every error, whatever its code, is reported as a wrong SMS code.
                    AnalyticsTrackers.onErrorBadSmsCode();
                    view.hideProgressBar();
                    view.showCodeError();
                }
            }, context);
        } else {
            view.showErrorSnackBar();
        }
    }

    /**
     * The login button is enabled only when all four digit fields are filled.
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

        final String serviceNumberToVerify = "1";

        if (Utilities.isConnectedToInternet(context)) {
            // The line is stored before the resend. This request does not read it, but a later
            // callLoginService overwrites it.
            configurationMap.put("linea", incomingLineNumber);
            view.showProgressBar();
            otpModel.callAuthTokenService(context, incomingLineNumber, new AuthTokenListener() {
                @Override
                public void onSuccessResponse(final String tokenCheck) {

                    otpModel.callOTPService(context, incomingLineNumber, tokenCheck, new OTPCallServiceListener() {
                        @Override
                        public void onSucessResponse() {
                            // A successful resend only hides the progress bar. The user stays on
                            // this screen to type the new code.
                            view.hideProgressBar();
                        }

                        @Override
                        public void onErrorResponse() {
                            view.showErrorSnackBar();
                            view.hideProgressBar();
                        }
                    }, serviceNumberToVerify);
                }

                @Override
                public void onErrorResponse() {
                    // A token failure hides the progress bar without a snackbar. Only an OTP
                    // failure shows one.
                    view.hideProgressBar();
                }
            }, serviceNumberToVerify);
        } else {
            // Offline, only the snackbar is shown and no progress bar appears.
            view.showErrorSnackBar();
        }
    }
}

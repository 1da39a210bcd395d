/*
 * Checks a phone line typed on the key-change screen and, if it is valid, asks for an SMS code
 * before opening the key-change OTP screen. The request has two steps: an auth token call, then an
 * OTP call that needs that token, both with service number "2". The presenter creates its own
 * LineOTPActivityModel and reports every state to the view through progress, button and error
 * calls.
 */
package ar.com.zalvafen.login.presenters;

import android.content.Context;

import ar.com.zalvafen.login.interfaces.AuthTokenListener;
import ar.com.zalvafen.login.interfaces.LineKeychangeInterface;
import ar.com.zalvafen.login.interfaces.OTPCallServiceListener;
import ar.com.zalvafen.login.models.LineOTPActivityModel;
import ar.com.zalvafen.login.utils.Utilities;
import ar.com.zalvafen.login.utils.Validations;

import org.json.JSONException;
import org.json.JSONObject;

public class KeychangeLinePresenter implements LineKeychangeInterface.Presenter {

    public LineOTPActivityModel otpModel;
    public LineKeychangeInterface.View view;

    public KeychangeLinePresenter(LineKeychangeInterface.View view) {
        this.view = view;
        otpModel = new LineOTPActivityModel();
    }

    @Override
    public void checkEnableButton(Boolean isLineFilled) {
        if (isLineFilled) view.enableButton();
        else view.disableButton();
    }

    @Override
    public void sendSmsCode(final Context context, final String lineNumber) {

        // Validations.isLineValid runs twice, once inside isValidLine and again here for the
        // normalized "line" value. optString falls back to the raw input when "line" is missing.
        if (isValidLine(lineNumber)) requestSmsCodeServices(context, Validations.isLineValid(lineNumber).optString("line", lineNumber));
        else view.showErrorLine();
    }

    /**
     * Reads "isValid" from the validation JSON and, when it is true, writes the normalized "line"
     * back into the view so the field shows the formatted number. The result stays null if
     * "isValid" cannot be read as a boolean.
     */
    private Boolean isValidLine(String lineNumber) {
        JSONObject jsonValidLine = Validations.isLineValid(lineNumber);
        Boolean isValidLine = null;

        try {
            isValidLine = jsonValidLine.getBoolean("isValid");
            if (isValidLine) {
                try {
                    String validLine = jsonValidLine.getString("line");
                    view.setLineNumber(validLine);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return isValidLine;
    }

    private void requestSmsCodeServices(final Context context, final String lineNumber) {

        // The key-change presenters pass "2" as the service number, while the SMS-login presenters
        // pass "1". The same value goes to both the token call and the OTP call.
        String serviceNumberToVerify = "2";

        if (Utilities.isConnectedToInternet(context)) {
            view.showProgressBar();
            // The OTP call is made only inside the token success callback, because it needs
            // tokenCheck. If either step fails, the progress bar is hidden and the generic
            // snackbar is shown.
            otpModel.callAuthTokenService(context, lineNumber, new AuthTokenListener() {
                @Override
                public void onSuccessResponse(final String tokenCheck) {
                    String serviceNumberToVerify = "2";

                    otpModel.callOTPService(context, lineNumber, tokenCheck, new OTPCallServiceListener() {
                        @Override
                        public void onSucessResponse() {
                            view.hideProgressBar();
                            // The token from the first step is passed on to the view together with
                            // the request to open the next screen.
                            view.getKeychangeOTPActivity(tokenCheck);
                        }

                        @Override
                        public void onErrorResponse() {
                            view.hideProgressBar();
                            view.showErrorSnackBar();
                        }
                    }, serviceNumberToVerify);
                }

                @Override
                public void onErrorResponse() {
                    view.hideProgressBar();
                    view.showErrorSnackBar();
                }
            }, serviceNumberToVerify);
        } else {
            // With no connection, no request is made and no progress bar is shown, so there is
            // nothing to hide.
            view.showErrorSnackBar();
        }

    }

}

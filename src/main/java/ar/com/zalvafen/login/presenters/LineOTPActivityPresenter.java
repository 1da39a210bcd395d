/*
 * Checks a phone line on the SMS-login screen and, if it is valid, requests an SMS code before
 * opening the code-entry screen. It follows the same sequence as the key-change line presenter,
 * but the model is injected, the service number is "1", and no token is handed to the next screen.
 * Every outcome is shown through the view.
 */
package ar.com.zalvafen.login.presenters;

import android.content.Context;

import ar.com.zalvafen.login.interfaces.AuthTokenListener;
import ar.com.zalvafen.login.interfaces.LineOTPActivityInterface;
import ar.com.zalvafen.login.interfaces.OTPCallServiceListener;
import ar.com.zalvafen.login.utils.Utilities;
import ar.com.zalvafen.login.utils.Validations;

import org.json.JSONException;
import org.json.JSONObject;

public class LineOTPActivityPresenter implements LineOTPActivityInterface.Presenter {

    public LineOTPActivityInterface.Model model;
    public LineOTPActivityInterface.View view;

    public LineOTPActivityPresenter(LineOTPActivityInterface.View view, LineOTPActivityInterface.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void checkEnableButton(Boolean isLineFilled) {
        if (isLineFilled) view.enableButton();
        else view.disableButton();
    }

    @Override
    public void sendSmsCode(final Context context,final String lineNumber) {

        // isLineValid runs again here to get the normalized "line". optString keeps the typed
        // value if that key is absent.
        if (isValidLine(lineNumber)) requestSmsCodeServices(context,Validations.isLineValid(lineNumber).optString("line", lineNumber));
        else view.showErrorLine();
    }

    /**
     * When "isValid" is true, the normalized line is pushed into the view before the request
     * starts. If "isValid" cannot be read, the result stays null.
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

    private void requestSmsCodeServices(final Context context, final String lineNumber){

        // "1" is the service number used by the SMS-login presenters. Both the token call and the
        // OTP call receive it.
        String serviceNumberToVerify = "1";

        if(Utilities.isConnectedToInternet(context)){
            view.showProgressBar();
            // The OTP request waits for the token callback, since it needs tokenCheck.
            model.callAuthTokenService(context, lineNumber, new AuthTokenListener() {
                @Override
                public void onSuccessResponse(final String tokenCheck) {
                    String serviceNumberToVerify = "1";

                    model.callOTPService(context, lineNumber, tokenCheck, new OTPCallServiceListener() {
                        @Override
                        public void onSucessResponse() {
                            view.hideProgressBar();
                            // Unlike the key-change flow, the token is not passed on. The view
                            // only opens the next screen.
                            view.getPassOTPActivity();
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
            // Offline, only the snackbar is shown. No progress bar is shown and no request is
            // made.
            view.showErrorSnackBar();
        }

    }
}

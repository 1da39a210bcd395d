package ar.com.zalvafen.login.interfaces;

import android.content.Context;

/**
 * Presenter, View and Model contract for the line step of SMS login. The Model's two requests are
 * shared with the key change flow.
 */
public interface LineOTPActivityInterface {

    interface Presenter {

        void checkEnableButton(Boolean isLineFilled);

        void sendSmsCode(Context context, String lineNumber);
    }

    interface View {

        void setLineNumber(String lineNumber);

        void getPassOTPActivity();

        void showErrorLine();

        void showErrorSnackBar();

        void showProgressBar();

        void hideProgressBar();

        void disableButton();

        void enableButton();
    }

    /**
     * type_refresh is "1" for SMS login and "2" for key change.
     */
    interface Model {

        void callAuthTokenService(Context context, String linea, AuthTokenListener authTokenListener, String type_refresh);

        void callOTPService(Context context, String linea, String tokenCheck, OTPCallServiceListener otpCallServiceListener, String type_refresh);
    }

}

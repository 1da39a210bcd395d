package ar.com.zalvafen.login.interfaces;

import android.content.Context;

/**
 * Presenter and View contract for the line step of the key change flow.
 */
public interface LineKeychangeInterface {

    interface Presenter {

        void checkEnableButton(Boolean isLineFilled);

        void sendSmsCode(Context context, String lineNumber);
    }

    interface View {

        void setLineNumber(String lineNumber);

        /**
         * Opens the code screen with the tokenCheck of the request that sent the SMS.
         */
        void getKeychangeOTPActivity(String tokenCheck);

        void showErrorLine();

        void showErrorSnackBar();

        void hideErrorLine();

        void showProgressBar();

        void hideProgressBar();

        void disableButton();

        void enableButton();
    }

}

/*
 * Presenter, view and model contracts for the login screen. The presenter checks the line and
 * password formats, turns both results into the login button state, and starts autologin or
 * line/PIN login. The view shows field and credential errors, progress, the line number and JSON
 * results, and switches the login and SMS buttons. Each model method does network work and reports
 * back through the listener it is given.
 */
package ar.com.zalvafen.login.interfaces;

import android.content.Context;

import java.util.HashMap;

public interface LoginScreenInterface {

    interface Presenter {

        void validateLine(String line);

        void validatePass(String password);

        void checkLoginButton(Boolean validLineFormat, Boolean validPassFormat);

        void callAutologinService(Context context);

        void validateLineaPin(String uri, String parameters, Context context);

        void enableLoginSmsButton(Context context);
    }

    interface View {

        void setLineNumber(String lineNumber);

        void showLineError();

        void hideLineError();

        void showPasswordError();

        void hidePasswordError();

        void hideAllErrors();

        void showProgressBar();

        void hideProgressBar();

        void callServerErrorActivity();

        void showJsonNotFun();

        void showJsonNotFun(String lineNumber);

        void showJsonFun();

        void showJsonFun(String lineNumber);

        void enableLoginButton();

        void disableLoginButton();

        void showErrorCredentials();

        void hideErrorCredentials();

        void showLoginSmsButton();

        void hideLoginSmsButton();

    }

    interface Model {

        /**
         * The request parameters arrive as a HashMap, and the outcome is reported through
         * OnJsonRequestComplete.
         */
        void getJsonLineaPin(HashMap<String, String> params, OnJsonRequestComplete onJsonRequestComplete, Context context);

        void expirateAccessToken(String accessToken, LogoutInterface logoutListener, Context context);

        /**
         * Takes the refresh token itself, not the stored access token; LoginLib extracts it with
         * Utilities.getRefreshToken before calling LoginActivityModel's method of this signature.
         */
        void refreshToken(String refreshToken, RefreshTokenInterface refreshListener, Context context);

        void getAutologinToken(AutologinInterface serviceTokenListener, Context context);

    }

}

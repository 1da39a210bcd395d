/*
 * Runs the line-and-password login screen and the automatic login attempt. Line and password are
 * validated separately. Each valid value is stored in configurationMap ("linea", "clave") and sets
 * a flag, and only when both flags are true is that map sent to the model's login request.
 * Responses are sorted into fan or non-fan results, bad credentials, or a server error, and
 * analytics events are logged along the way.
 */
package ar.com.zalvafen.login.presenters;

import android.content.Context;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.configuration.Configuration;
import ar.com.zalvafen.login.exceptions.LoginErrorException;
import ar.com.zalvafen.login.interfaces.AutologinInterface;
import ar.com.zalvafen.login.interfaces.LoginScreenInterface;
import ar.com.zalvafen.login.interfaces.OnJsonRequestComplete;
import ar.com.zalvafen.login.utils.Utilities;
import ar.com.zalvafen.login.utils.Validations;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityPresenter extends Utilities implements LoginScreenInterface.Presenter {

    /**
     * The map is shared state across attempts. Entries are only overwritten by later valid input
     * and are never removed.
     */
    public HashMap<String, String> configurationMap = new HashMap<>();
    public LoginScreenInterface.View view;
    public LoginScreenInterface.Model model;

    /**
     * These flags are set by validateLine and validatePass, and validateLineaPin reads them right
     * after calling both.
     */
    public Boolean validLineFormat = false;
    public Boolean validPassFormat = false;

    public LoginActivityPresenter(LoginScreenInterface.View view, LoginScreenInterface.Model model) {
        this.view = view;
        this.model = model;
    }

    /**
     * A valid line is normalized, shown in the view and stored as "linea" for the login request.
     */
    private boolean isValidLineNumber(String lineNumber) {
        JSONObject jsonValidLine = Validations.isLineValid(lineNumber);
        boolean isValidLine = false;

        try {
            isValidLine = jsonValidLine.getBoolean("isValid");
            if (isValidLine) {
                try {
                    String validLine = jsonValidLine.getString("line");
                    view.setLineNumber(validLine);
                    configurationMap.put("linea", validLine);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return isValidLine;
    }

    private boolean isValidPass(String password) {
        // Accepts lengths 4 to 10. For example, "123" fails, "1234" passes, and an 11-character
        // value fails. The isEmpty test is already covered by length > 3.
        return !password.isEmpty() && password.length() > 3 && password.length() < 11;
    }

    private void returnJsonLineaPin(final Context context) {
        view.hideAllErrors();
        view.showProgressBar();
        // The login button stays disabled until one of the callbacks below re-enables it.
        view.disableLoginButton();

        model.getJsonLineaPin(configurationMap, new OnJsonRequestComplete() {
            @Override
            public void onJsonRequestComplete(String json) {
                // The outcome is chosen by Utilities.getIsFun on the response body.
                if (Utilities.getIsFun(json)) view.showJsonFun();
                else view.showJsonNotFun();
                view.hideProgressBar();
                view.enableLoginButton();
                AnalyticsTrackers.onSuccessLogin();
            }

            @Override
            public void onJsonRequestError(Integer errorCode, String errorMsg) {
                // The line logged with the error comes from the map, so it is the last valid line
                // that was stored.
                String errorLine = configurationMap.get("linea");

                AnalyticsTrackers.logLoginError(errorMsg, errorCode, new LoginErrorException(), errorLine);

                // Only INVALID_CREDENTIALS counts as bad credentials; null and every other code
                // open the server error screen. The null check runs first, because comparing a
                // null Integer with a number would throw.
                if (errorCode != null && Utilities.INVALID_CREDENTIALS == errorCode) {
                    AnalyticsTrackers.onErrorBadCredentials(errorCode, errorMsg);
                    view.showErrorCredentials();
                } else {
                    AnalyticsTrackers.trackErrorLoginGetToken(errorCode, errorMsg);
                    view.callServerErrorActivity();
                }

                view.enableLoginButton();
                view.hideProgressBar();
            }
        }, context);
    }

    @Override
    public void callAutologinService(Context context) {
        // The else binds to the inner if. Offline, nothing happens. Online but on Wi-Fi, or
        // arriving from logout, the logout flag is cleared instead of attempting autologin.
        // Autologin therefore runs only on mobile data without that flag.
        if (Utilities.isConnectedToInternet(context)) if (!Utilities.isConnectedToWifi(context) && !Configuration.getInstance(context).isIncomingLogoutConfig()) {
            view.hideAllErrors();
            view.showProgressBar();
            model.getAutologinToken(new AutologinInterface() {
                @Override
                public void onAutologinSuccess(String json) {
                    view.hideProgressBar();
                    if (Utilities.getIsFun(json))
                        view.showJsonFun(Utilities.getNumberLine(json));
                    else view.showJsonNotFun(Utilities.getNumberLine(json));
                    AnalyticsTrackers.onSuccessAutologin();
                }

                @Override
                public void onAutologinError(Integer errorCode, String errorMsg) {
                    // An autologin failure is silent apart from hiding the progress bar, so the
                    // manual login form stays usable.
                    view.hideProgressBar();
                }
            }, context);
        } else Configuration.getInstance(context).setIncomingLogoutConfig(false);
    }

    @Override
    public void checkLoginButton(Boolean isLineFilled, Boolean isPassFilled) {
        if (isLineFilled && isPassFilled) view.enableLoginButton();
        else view.disableLoginButton();
    }

    @Override
    public void enableLoginSmsButton(Context context) {
        if (Configuration.getInstance(context).isEnableLoginSms()) view.showLoginSmsButton();
        else view.hideLoginSmsButton();
    }

    @Override
    public void validateLine(String lineNumber) {
        // On a bad format, the flag is cleared and an analytics event is logged. The map keeps any
        // earlier "linea".
        if (!isValidLineNumber(lineNumber)) {
            view.showLineError();
            validLineFormat = false;
            AnalyticsTrackers.onErrorFormatLine("phone number");
        } else {
            validLineFormat = true;
        }
    }

    @Override
    public void validateLineaPin(String lineNumber, String password, Context context) {
        // Both validations always run, so the line and password errors can appear together.
        view.hideAllErrors();

        validateLine(lineNumber);
        validatePass(password);

        // The connection is checked after validation. Offline, the server error screen opens even
        // if the formats were invalid.
        if (Utilities.isConnectedToInternet(context)) {
            if (validLineFormat && validPassFormat)
                returnJsonLineaPin(context);
        } else {
            view.enableLoginButton();
            view.callServerErrorActivity();
        }
    }

    @Override
    public void validatePass(String password) {
        // Only a valid password is stored as "clave". An invalid one leaves the previous value in
        // the map.
        if (!isValidPass(password)) {
            view.showPasswordError();
            validPassFormat = false;
        } else {
            configurationMap.put("clave", password);
            validPassFormat = true;
        }
    }
}

/*
 * Builds analytics payloads for the login, SMS-login and password-generation screens and sends
 * them through the FirebaseAnalyticsManager singleton. Most public methods fill one
 * AnalyticsObjects builder from the fixed labels declared at the top and hand the resulting Bundle
 * to trackEvent under one of the event names. The builders are bundleEvent for clicks,
 * bundleScreen for screen views and logins, bundleError for failures, and bundleSuccess for the
 * finished password change. The log methods take a second path: logError builds a bundleErrorLog
 * record and passes it to logParams and then to logException. No state is kept between calls, and
 * every method reads only constants and its own arguments.
 */
package ar.com.zalvafen.login.analytics;

import android.os.Bundle;

import ar.com.zalvafen.switchtracking.FirebaseAnalyticsManager;

/**
 * Static-only holder of analytics labels and tracking calls; callers invoke the method that
 * matches the screen, click or failure they just handled.
 */
public class AnalyticsTrackers {
    /**
     * LAYER_OVERLAY is used mostly with the error, success and call-to-generate screens, and
     * LAYER_DETAIL_PAGE with the main and SMS screens; each tracking call passes exactly one
     * layer.
     */
    public static final String ACTION_CLICK                             = "click";
    public static final String LAYER_OVERLAY                            = "overlay";
    public static final String LAYER_DETAIL_PAGE                        = "detailed page";
    public static final String OPERATION_CATEGORY_MI_CUENTA             = "mi cuenta";
    public static final String OPERATION_NAME_CAMBIO_CLAVE              = "cambio de clave";
    public static final String BUNIT_MI_CUENTA_PERSONAL                 = "mi cuenta personal";
    /**
     * Login-method values. The three login-success events differ only in which of these, and which
     * screen, they carry, and null is passed where a screen is not tied to one method.
     */
    public static final String LOGIN_METHOD_AUTOLOGIN                   = "autologin";
    public static final String LOGIN_METHOD_PHONE_NRO                   = "phone number";
    public static final String LOGIN_METHOD_SMS                         = "sms";
    public static final String OPERATION_TYPE_AHORRO                    = "autogestion ahorro";

    /**
     * ERROR_TYPE_USER is used only for bad credentials, a badly formatted line and a wrong SMS
     * code; every other error, including all those routed through trackOnErrorSystem, is typed as
     * system.
     */
    public static final String ERROR_TYPE_USER                          = "user";
    public static final String ERROR_TYPE_SYSTEM                        = "system";

    /**
     * Human-readable messages placed in the first argument of the ten-argument bundleError;
     * trackOnErrorSystem passes null there instead.
     */
    public static final String ERROR_LOGIN_MSG                          = "Error al iniciar sesi\u00f3n :: No podemos iniciar sesi\u00f3n por ...";

    public static final String ERROR_BAD_PASS                           = "No pudimos generar tu clave con los requisitos establecidos";
    public static final String ERROR_FORMAT_LINE                        = "Login error :: Linea incorrecta";
    public static final String ERROR_BAD_CREDENTIALS                    = "Login error :: El usuario y/o contrase\u00f1a son incorrectos";
    public static final String ERROR_BAD_CODE                           = "C\u00f3digo incorrecto";

    /**
     * Click labels. onClickSendSmsButton and onClickGeneratePassByCallButton hard-code theirs,
     * while the onClick methods that take an element argument record whatever label the caller
     * passes.
     */
    public static final String ELEMENT_CAMBIAR_CLAVE                    = "Generar/Cambiar Clave";
    public static final String ELEMENT_LLAMAR_CLAVE                     = "Llamar al *25283";
    public static final String ELEMENT_INGRESAR_CON_SMS                 = "Ingresar con SMS";
    public static final String ELEMENT_INGRESAR                         = "Ingresar";
    public static final String ELEMENT_REENVIAR_SMS                     = "Reenviar SMS";
    public static final String ELEMENT_ENVIAR_SMS                       = "Enviar SMS";
    public static final String ELEMENT_SIGUIENTE                        = "Siguiente";
    public static final String ELEMENT_CERRAR                           = "Cerrar";
    public static final String ELEMENT_VOLVER                           = "Volver";
    public static final String ELEMENT_ENVIAR_CODIGO                    = "Enviar c\u00f3digo";
    public static final String ELEMENT_CONFIRMAR_CLAVE                  = "Confirmar Clave";
    public static final String ELEMENT_ENTENDIDO                        = "Entendido";
    public static final String ELEMENT_VOLVER_INTENTAR                  = "Volver a intentar";

    /**
     * Screen names sent in every event, screen and error bundle. SCREEN_NAME_INGRESAR_SMS and
     * ELEMENT_INGRESAR_CON_SMS hold the same text but are separate constants, so editing one does
     * not change the other.
     */
    public static final String SCREEN_NAME_INGRESAR                     = "Ingresar a Mi Personal";
    public static final String SCREEN_NAME_INGRESAR_SMS                 = "Ingresar con SMS";
    public static final String SCREEN_NAME_INGRESAR_SMS_CODE            = "Ingresar con SMS :: codigo";
    public static final String SCREEN_NAME_INGRESAR_SMS_NRO             = "Ingresar con SMS :: numero";
    public static final String SCREEN_NAME_CAMBIAR_CLAVE_CODE           = "Generar Clave";
    public static final String SCREEN_NAME_CAMBIAR_CLAVE_LOGIN          = "Generar / Cambiar Clave :: ingresar";
    public static final String SCREEN_NAME_CAMBIAR_CLAVE_NUEVA          = "Cambiar clave";
    public static final String SCREEN_NAME_CAMBIAR_CLAVE_NRO            = "Generar/ Cambiar Clave";
    public static final String SCREEN_NAME_CAMBIAR_CLAVE_SUCCESS        = "Cambio Clave realizado";
    public static final String SCREEN_NAME_CAMBIAR_CLAVE_BY_CALL        = "\u00a1Gener\u00e1 tu clave num\u00e9rica!";
    public static final String SCREEN_NAME_LOGIN_ERROR                  = "Error al iniciar sesi\u00f3n";
    public static final String SCREEN_NAME_CAMBIAR_CLAVE_ERROR          = "Error al generar Clave";

    /**
     * First argument to trackEvent. EVENT_NAME_LOGIN is sent with a bundleScreen payload, so a
     * login success carries the same fields as a screen view.
     */
    public static final String EVENT_NAME_LOGIN                         = "login";
    public static final String EVENT_NAME_OPERATION_SUCCESS             = "operation_success";
    public static final String EVENT_NAME_APP_ERROR                     = "app_error";
    public static final String EVENT_NAME_SCREEN                        = "screen";
    public static final String EVENT_NAME_UI_INTERACTION                = "ui_interaction";

    /**
     * Flow values. FLOW_CLAVE is used only by the password-generation methods, and everything
     * else, including the call-to-generate overlay and all trackOnErrorSystem errors, reports
     * FLOW_LOGIN.
     */
    public static final String FLOW_LOGIN                               = "login";
    public static final String FLOW_CLAVE                               = "generar clave";

    /**
     * Fixed texts that go into the exception slot of an error bundle when no real exception text
     * is available.
     */
    public static final String ERROR_CODE_MSG_LINE_MISSING              = "missing line number";
    public static final String ERROR_CODE_MSG_REFRESH                   = "refresh token error";
    public static final String ERROR_CODE_MSG_GET_TOKEN                 = "get token error";

    /**
     * Click on the main login screen. The element comes from the caller, and the login method is
     * fixed to phone number.
     */
    public static void onClickMainLoginButton(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element, SCREEN_NAME_INGRESAR,
                LOGIN_METHOD_PHONE_NRO, FLOW_LOGIN, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    /**
     * Screen view for the main login screen. The login method is null here, whereas onSuccessLogin
     * sends the same screen with the phone-number method under the login event.
     */
    public static void mainLoginScreen() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_INGRESAR, null, FLOW_LOGIN,
                LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    /**
     * Click recorded against the SMS code-entry screen with the SMS login method.
     */
    public static void onClickSmsLogin(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element, SCREEN_NAME_INGRESAR_SMS_CODE,
                LOGIN_METHOD_SMS, FLOW_LOGIN, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    /**
     * Records the hard-coded ELEMENT_ENVIAR_CODIGO label against the SMS number-entry screen, so
     * callers pass nothing.
     */
    public static void onClickSendSmsButton() {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, ELEMENT_ENVIAR_CODIGO, SCREEN_NAME_INGRESAR_SMS_NRO,
                LOGIN_METHOD_SMS, FLOW_LOGIN, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    /**
     * Screen view for SMS number entry. Unlike the main login screen view, it carries the SMS
     * login method.
     */
    public static void numberLineSmsScreen() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_INGRESAR_SMS_NRO, LOGIN_METHOD_SMS, FLOW_LOGIN,
                LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    public static void logLoginError(String errorMessage, Integer statusCode, Exception exception, String line) {
        // The identifier is set before logError runs, so it is already in place when logParams and
        // logException are called.
        FirebaseAnalyticsManager.Companion.getInstance().setUserIdentifier(line);
        // Code 901 with no extra parameters; the status code may be null because it is passed
        // through as Integer.
        logError(901, errorMessage, statusCode, null, exception);
    }

    public static void trackErrorLoginGetTokenNull(Integer statusCode) {
        // Uses code 904, the same code logGetTokenError writes to the error log. The exception
        // slot gets ERROR_CODE_MSG_GET_TOKEN, because this path has no exception text.
        Bundle data = AnalyticsObjects.bundleError(ERROR_LOGIN_MSG, ERROR_TYPE_SYSTEM, 904, statusCode,
                ERROR_CODE_MSG_GET_TOKEN, LOGIN_METHOD_PHONE_NRO, FLOW_LOGIN,
                BUNIT_MI_CUENTA_PERSONAL, SCREEN_NAME_LOGIN_ERROR, LAYER_OVERLAY);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_APP_ERROR, data);
    }

    public static void trackErrorLoginGetToken(Integer statusCode, String exception) {
        // Code 908 with the caller's exception text, shown as an overlay on the login error
        // screen.
        Bundle data = AnalyticsObjects.bundleError(ERROR_LOGIN_MSG, ERROR_TYPE_SYSTEM, 908, statusCode,
                exception, LOGIN_METHOD_PHONE_NRO, FLOW_LOGIN, BUNIT_MI_CUENTA_PERSONAL,
                SCREEN_NAME_LOGIN_ERROR, LAYER_OVERLAY);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_APP_ERROR, data);
    }

    public static void onErrorBadCredentials(Integer statusCode, String exception) {
        // User error with code 906, recorded on the main login screen's detailed page rather than
        // on the error overlay.
        Bundle data = AnalyticsObjects.bundleError(ERROR_BAD_CREDENTIALS, ERROR_TYPE_USER, 906, statusCode,
                exception, LOGIN_METHOD_PHONE_NRO, FLOW_LOGIN, BUNIT_MI_CUENTA_PERSONAL,
                SCREEN_NAME_INGRESAR, LAYER_DETAIL_PAGE);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_APP_ERROR, data);
    }

    public static void onErrorFormatLine(String error) {
        // Code 907; neither a status code nor an exception text is recorded.
        Bundle data = AnalyticsObjects.bundleError(ERROR_FORMAT_LINE, ERROR_TYPE_USER, 907, null,
                null, error, FLOW_LOGIN, BUNIT_MI_CUENTA_PERSONAL, SCREEN_NAME_INGRESAR,
                LAYER_DETAIL_PAGE);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_APP_ERROR, data);
    }

    public static void onSuccessSmsLogin() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_INGRESAR_SMS, LOGIN_METHOD_SMS, FLOW_LOGIN,
                LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        // Login event for an SMS login, distinguished from onSuccessLogin and onSuccessAutologin
        // only by its screen name and login method.
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_LOGIN, data);
    }

    public static void onErrorBadSmsCode() {
        // Code 909 for a wrong SMS code, attached to the code-entry screen with no status code or
        // exception.
        Bundle data = AnalyticsObjects.bundleError(ERROR_BAD_CODE, ERROR_TYPE_USER, 909, null,
                null, LOGIN_METHOD_SMS, FLOW_LOGIN, BUNIT_MI_CUENTA_PERSONAL,
                SCREEN_NAME_INGRESAR_SMS_CODE, LAYER_DETAIL_PAGE);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_APP_ERROR, data);
    }

    public static void onSuccessLogin() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_INGRESAR, LOGIN_METHOD_PHONE_NRO, FLOW_LOGIN,
                LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_LOGIN, data);
    }

    /**
     * Click on the login error overlay, sharing the screen and layer that onErrorLoginScreen
     * reports.
     */
    public static void onClickAcceptLoginErrorButton(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element , SCREEN_NAME_LOGIN_ERROR,
                LOGIN_METHOD_PHONE_NRO, FLOW_LOGIN, LAYER_OVERLAY,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    public static void onErrorLoginScreen() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_LOGIN_ERROR, null, FLOW_LOGIN,
                LAYER_OVERLAY,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    /**
     * Login event for an automatic login on the main screen; only the login method differs from
     * onSuccessLogin.
     */
    public static void onSuccessAutologin() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_INGRESAR, LOGIN_METHOD_AUTOLOGIN, FLOW_LOGIN,
                LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_LOGIN, data);
    }

    public static void logRefreshError(String errorMessage, Integer statusCode, Exception exception) {
        // Shares code 902 with trackErrorRefreshToken: this method writes the error log, and that
        // one sends the analytics event.
        logError(902, errorMessage, statusCode, null, exception);
    }

    public static void trackErrorRefreshToken(Integer statusCode) {
        // No element is passed, and the exception slot gets the fixed ERROR_CODE_MSG_REFRESH text.
        trackOnErrorSystem(902, statusCode, null, ERROR_CODE_MSG_REFRESH);
    }

    public static void logAutologinError(String errorMessage, Integer statusCode, Exception exception) {
        // Code 903 pairs with trackErrorAutologin, which sends the matching analytics event.
        logError(903, errorMessage, statusCode, null, exception);
    }

    public static void trackErrorAutologin(Integer statusCode, String exception) {
        trackOnErrorSystem(903, statusCode, LOGIN_METHOD_AUTOLOGIN, exception);
    }

    /**
     * The token is reduced to its length before logging, so only a summary such as "length=32" is
     * stored under the key "token"; a null token stores null.
     */
    public static void logInvalidLineNumberError(String errorMessage, String token, Exception exception) {
        Bundle parameters = new Bundle();
        parameters.putString("token", describeLength(token));
        logError(905, errorMessage, null, parameters, exception);
    }

    public static void trackErrorAutologinMissingLine(Integer statusCode, String exception) {
        // Code 905 matches logInvalidLineNumberError. The caller's text fills the element
        // argument, and the fixed ERROR_CODE_MSG_LINE_MISSING fills the exception slot.
        trackOnErrorSystem(905, statusCode, exception, ERROR_CODE_MSG_LINE_MISSING);
    }

    /**
     * As with the token above, only the response length is recorded, under the key
     * "response_string"; code 914 pairs with trackErrorOTPKCAuthTokenMissing.
     */
    public static void logInvalidAuthTokenError(String errorMessage, String responseString, Exception exception) {
        Bundle parameters = new Bundle();
        parameters.putString("response_string", describeLength(responseString));
        logError(914, errorMessage, null, parameters, exception);
    }

    public static void trackErrorOTPKCAuthTokenMissing(String exception) {
        // Unlike trackErrorOTPKCAuthToken, this has no status code, so null is passed.
        trackOnErrorSystem(914, null, LOGIN_METHOD_SMS, exception);
    }

    public static void logGetTokenError(String errorMessage, Exception exception) {
        // No status code or extra parameters; code 904 matches trackErrorLoginGetTokenNull.
        logError(904, errorMessage, null, null, exception);
    }

    public static void onSuccessGeneratePass() {
        // Operation-success event for a finished password change. The two null arguments leave
        // those bundleSuccess fields empty, and the screen is the success overlay.
        Bundle data = AnalyticsObjects.bundleSuccess(OPERATION_NAME_CAMBIO_CLAVE,
                OPERATION_TYPE_AHORRO, OPERATION_CATEGORY_MI_CUENTA, null, null, SCREEN_NAME_CAMBIAR_CLAVE_SUCCESS,
                FLOW_CLAVE, LAYER_OVERLAY, BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_OPERATION_SUCCESS, data);
    }

    /**
     * Click on the number-entry screen of the password flow; every password-flow method passes
     * null for the login method.
     */
    public static void onClickGeneratePassButton(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element, SCREEN_NAME_CAMBIAR_CLAVE_NRO,
                null, FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    /**
     * The password flow is reported as separate screen views: number entry here, then code entry,
     * new password, and finally the success or error overlay.
     */
    public static void generatePassScreen() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_CAMBIAR_CLAVE_NRO, null,
                FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    public static void onClickGeneratePassSendCodeButton(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element, SCREEN_NAME_CAMBIAR_CLAVE_CODE,
                null, FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    public static void generatePassScreenCode() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_CAMBIAR_CLAVE_CODE, null,
                FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }


    /**
     * System error with code 910 on the password error overlay, carrying the caller's status code
     * and exception text.
     */
    public static void onErrorGeneratePass(Integer statusCode, String exception) {
        Bundle data = AnalyticsObjects.bundleError(ERROR_BAD_PASS, ERROR_TYPE_SYSTEM, 910, statusCode,
                exception, null, FLOW_CLAVE, BUNIT_MI_CUENTA_PERSONAL, SCREEN_NAME_CAMBIAR_CLAVE_ERROR,
                LAYER_OVERLAY);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_APP_ERROR, data);
    }

    public static void errorGeneratePassScreen() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_CAMBIAR_CLAVE_ERROR, null, FLOW_CLAVE,
                LAYER_OVERLAY,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    /**
     * Click on the success screen, recorded with LAYER_DETAIL_PAGE although
     * successGeneratePassScreen reports that screen as an overlay.
     */
    public static void onClickNewPassSuccessButton(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element, SCREEN_NAME_CAMBIAR_CLAVE_SUCCESS,
                null, FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    public static void successGeneratePassScreen() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_CAMBIAR_CLAVE_SUCCESS, null,
                FLOW_CLAVE, LAYER_OVERLAY,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    public static void generatePassScreenClave() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_CAMBIAR_CLAVE_NUEVA, null,
                FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    public static void onClickSavePassButton(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element, SCREEN_NAME_CAMBIAR_CLAVE_NUEVA,
                null, FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    /**
     * Click on the password error screen, recorded with LAYER_DETAIL_PAGE while
     * errorGeneratePassScreen reports that screen as an overlay.
     */
    public static void onClickNewPassErrorButton(String element) {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, element, SCREEN_NAME_CAMBIAR_CLAVE_ERROR,
                null, FLOW_CLAVE, LAYER_DETAIL_PAGE,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    /**
     * Hard-codes the call label and reports under FLOW_LOGIN, the same flow as the matching screen
     * view below.
     */
    public static void onClickGeneratePassByCallButton() {
        Bundle data = AnalyticsObjects.bundleEvent(ACTION_CLICK, ELEMENT_LLAMAR_CLAVE, SCREEN_NAME_CAMBIAR_CLAVE_BY_CALL,
                null, FLOW_LOGIN, LAYER_OVERLAY,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_UI_INTERACTION, data);
    }

    public static void successGeneratePassByCallScreen() {
        Bundle data = AnalyticsObjects.bundleScreen(SCREEN_NAME_CAMBIAR_CLAVE_BY_CALL, null,
                FLOW_LOGIN, LAYER_OVERLAY,  BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_SCREEN, data);
    }

    /**
     * Codes 912, 911 and 913 are sent only as analytics events; nothing in this class writes them
     * to the error log.
     */
    public static void trackErrorSendSMS(Integer statusCode, String exception) {
        trackOnErrorSystem(912, statusCode, LOGIN_METHOD_SMS, exception);
    }

    public static void trackErrorOTPKCAuthToken(Integer statusCode, String exception) {
        trackOnErrorSystem(911, statusCode, LOGIN_METHOD_SMS, exception);
    }

    public static void trackErrorKeyChange(Integer statusCode, String exception) {
        // The only trackOnErrorSystem caller here with a status code but no element.
        trackOnErrorSystem(913, statusCode, null,  exception);
    }

    // System error event in the login flow, without message, screen name or layer
    public static void trackOnErrorSystem(Integer code, Integer statusCode,
                                          String element, String exception) {
        // Uses the eight-argument bundleError, so every caller lands under FLOW_LOGIN with
        // ERROR_TYPE_SYSTEM, whatever screen raised the error.
        Bundle data = AnalyticsObjects.bundleError(null, ERROR_TYPE_SYSTEM,
                code, statusCode, exception, element, FLOW_LOGIN, BUNIT_MI_CUENTA_PERSONAL);
        FirebaseAnalyticsManager.Companion.getInstance().trackEvent(EVENT_NAME_APP_ERROR, data);
    }

    /**
     * The code is a primitive int, so it can never be null, unlike the Integer codes of
     * trackOnErrorSystem.
     */
    public static void logError(int code, String errorMessage, Integer statusCode,
                                Bundle parameters, Exception exception) {
        // The caller's extra parameters, such as the length summaries, are merged into the
        // error-log record by bundleErrorLog.
        Bundle data = AnalyticsObjects.bundleErrorLog(code, errorMessage, statusCode, parameters, exception);
        // Parameters are logged first and the exception second, so the context record precedes the
        // exception report.
        FirebaseAnalyticsManager.Companion.getInstance().logParams(data);
        FirebaseAnalyticsManager.Companion.getInstance().logException(exception);
    }

    /**
     * Returns a length summary instead of the value: "abc" gives "length=3", an empty string gives
     * "length=0", and null gives null.
     */
    private static String describeLength(String value) {
        return value == null ? null : "length=" + value.length();
    }

}

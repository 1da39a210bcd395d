/*
 * Holds integer status codes as public constants and has no behavior. 200 means success, the 1000s
 * cover login-service failures, the 2000s cover app-side input and line errors, and the 3000s
 * cover bifurcador service failures and input validation. DEFAULT_PIN_VALUE is also kept here.
 */
package com.personal.loginmobileuser.error;

public class ErrorTable {
    //operacion exitosa
    public static final int SUCCESSFUL_OPERATION_CODE = 200;

    //errores basicos del login
    public static final int APPLICATION_NOT_RECORDED = 1000;
    public static final int INVALID_LOGIN_DATA = 1001;
    public static final int CANT_CONNECT_VALIDA_PIN = 1002;
    public static final int UNEXPECTED_ERROR_CODE = 1003;
    public static final int INCORRECT_MESSAGE_SENT = 1005;
    public static final int TOKEN_EXPIRED = 1006;
    public static final int GET_DATA_FAIL = 1007;
    public static final int MAXIMUM_ATTEMPTS_REACHED = 1008;
    public static final int CANT_CONNECT_DOBLE_FACTOR = 1009;
    /**
     * Shares the value 1001 with INVALID_LOGIN_DATA. A received 1001 therefore equals both names,
     * and the two cannot both be case labels in one switch.
     */
    public static final int INVALID_LOGIN_DATA_SMS = 1001;
    public static final int SMS_SERVICES_OFF = 1010;
    public static final int INCORRECT_CREDENTIALS = 1011;
    public static final int INCORRECT_DATA_ENTERED = 1012;
    public static final int CANT_CONNECT_PERSONALIZATION_DATA = 1013;
    public static final int CANT_CREATE_SESSION_FOR_LINE = 1014;
    public static final int AUTHORIZATION_REQUIRED = 1015;
    /**
     * 2666 sits with the login group, although its value is outside that group's 1000s range.
     */
    public static final int INVALID_SMS_CODE = 2666;


    //errores de app
    public static final int SWITCH_LINE_ERROR = 2006;
    public static final int EMPTY_LOGIN_FIELDS = 2005;
    public static final int INVALID_EMAIL_ERROR = 2007;
    public static final int MALFORMED_EMAIL_ERROR = 2008;
    public static final int MALFORMED_LINE_ERROR = 2009;

    //errores del bifurcador
    public static final int GET_BIFURCADOR_SERVICES_FAIL = 3000;
    public static final int GET_SMSCODE_SERVICES_FAIL = 3001;

    //validaciones
    public static final int EMPTY_LOGIN_PIN = 3002;
    public static final int EMPTY_SMS_CODE = 3003;
    public static final int INCORRECT_SMSCODE_CREDENTIALS = 3004;
    public static final int INCORRECT_LINEAPIN_CREDENTIALS = 3005;
    public static final int INCORRECT_LINEAPIN_LENGTH = 3006;
    public static final int INCORRECT_SMSCODE_LENGTH = 3007;

    public static final int DEFAULT_PIN_VALUE = 1753;
}

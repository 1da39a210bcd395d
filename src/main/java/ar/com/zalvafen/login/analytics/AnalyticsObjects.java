package ar.com.zalvafen.login.analytics;

import android.os.Bundle;

/**
 * Builds the parameter Bundles that AnalyticsTrackers sends. A null argument leaves its key out
 * of the Bundle, so events only carry the values their caller knows.
 */
public class AnalyticsObjects {

    public static final String PARAM_ACTION = "action";
    public static final String PARAM_ELEMENT = "element";
    public static final String PARAM_SCREEN_NAME = "screen_name";
    public static final String PARAM_LOGIN_METHOD = "login_method";
    public static final String PARAM_FLOW = "flow";
    public static final String PARAM_LAYER = "layer";
    public static final String PARAM_BUSINESS_UNIT = "business_unit";
    public static final String PARAM_ERROR_MESSAGE = "error_message";
    public static final String PARAM_ERROR_TYPE = "error_type";
    public static final String PARAM_ERROR_CODE = "error_code";
    public static final String PARAM_STATUS_CODE = "status_code";
    public static final String PARAM_EXCEPTION = "exception";
    public static final String PARAM_OPERATION_NAME = "operation_name";
    public static final String PARAM_OPERATION_TYPE = "operation_type";
    public static final String PARAM_OPERATION_CATEGORY = "operation_category";
    public static final String PARAM_OPERATION_ID = "operation_id";
    public static final String PARAM_OPERATION_AMOUNT = "operation_amount";

    /**
     * A user interaction, e.g. a click (action) on a button (element).
     */
    public static Bundle bundleEvent(String action, String element, String screenName, String loginMethod,
                                     String flow, String layer, String businessUnit) {
        Bundle bundle = bundleScreen(screenName, loginMethod, flow, layer, businessUnit);
        put(bundle, PARAM_ACTION, action);
        put(bundle, PARAM_ELEMENT, element);
        return bundle;
    }

    /**
     * A screen view; also used for the login events.
     */
    public static Bundle bundleScreen(String screenName, String loginMethod, String flow, String layer,
                                      String businessUnit) {
        Bundle bundle = new Bundle();
        put(bundle, PARAM_SCREEN_NAME, screenName);
        put(bundle, PARAM_LOGIN_METHOD, loginMethod);
        put(bundle, PARAM_FLOW, flow);
        put(bundle, PARAM_LAYER, layer);
        put(bundle, PARAM_BUSINESS_UNIT, businessUnit);
        return bundle;
    }

    /**
     * An error shown on a screen: its message, "user" or "system", the library's error code and the
     * HTTP status when there was one.
     */
    public static Bundle bundleError(String errorMessage, String errorType, int errorCode, Integer statusCode,
                                     String exception, String loginMethod, String flow, String businessUnit,
                                     String screenName, String layer) {
        Bundle bundle = bundleError(errorMessage, errorType, errorCode, statusCode, exception, null, flow,
                businessUnit);
        put(bundle, PARAM_LOGIN_METHOD, loginMethod);
        put(bundle, PARAM_SCREEN_NAME, screenName);
        put(bundle, PARAM_LAYER, layer);
        return bundle;
    }

    /**
     * A system error with no screen, e.g. a failed request; element names what failed.
     */
    public static Bundle bundleError(String errorMessage, String errorType, Integer errorCode, Integer statusCode,
                                     String exception, String element, String flow, String businessUnit) {
        Bundle bundle = new Bundle();
        put(bundle, PARAM_ERROR_MESSAGE, errorMessage);
        put(bundle, PARAM_ERROR_TYPE, errorType);
        if (errorCode != null) bundle.putInt(PARAM_ERROR_CODE, errorCode);
        if (statusCode != null) bundle.putInt(PARAM_STATUS_CODE, statusCode);
        put(bundle, PARAM_EXCEPTION, exception);
        put(bundle, PARAM_ELEMENT, element);
        put(bundle, PARAM_FLOW, flow);
        put(bundle, PARAM_BUSINESS_UNIT, businessUnit);
        return bundle;
    }

    /**
     * A finished operation, e.g. a key change.
     */
    public static Bundle bundleSuccess(String operationName, String operationType, String operationCategory,
                                       String operationId, String operationAmount, String screenName, String flow,
                                       String layer, String businessUnit) {
        Bundle bundle = new Bundle();
        put(bundle, PARAM_OPERATION_NAME, operationName);
        put(bundle, PARAM_OPERATION_TYPE, operationType);
        put(bundle, PARAM_OPERATION_CATEGORY, operationCategory);
        put(bundle, PARAM_OPERATION_ID, operationId);
        put(bundle, PARAM_OPERATION_AMOUNT, operationAmount);
        put(bundle, PARAM_SCREEN_NAME, screenName);
        put(bundle, PARAM_FLOW, flow);
        put(bundle, PARAM_LAYER, layer);
        put(bundle, PARAM_BUSINESS_UNIT, businessUnit);
        return bundle;
    }

    /**
     * The entry for the error log: code, message, HTTP status, the caller's extra parameters and the
     * exception's class name.
     */
    public static Bundle bundleErrorLog(int errorCode, String errorMessage, Integer statusCode, Bundle parameters,
                                        Exception exception) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_ERROR_CODE, errorCode);
        put(bundle, PARAM_ERROR_MESSAGE, errorMessage);
        if (statusCode != null) bundle.putInt(PARAM_STATUS_CODE, statusCode);
        if (parameters != null) bundle.putAll(parameters);
        if (exception != null) bundle.putString(PARAM_EXCEPTION, exception.getClass().getSimpleName());
        return bundle;
    }

    private static void put(Bundle bundle, String key, String value) {
        if (value != null) bundle.putString(key, value);
    }
}

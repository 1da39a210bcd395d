/*
 * String constants used as keys for values kept for a logged-in mobile user session. They cover
 * the cookie and token, the current and default line, the authentication method, associated lines,
 * saved and completed-login flags, cookie timestamps and a name for the store. Every reader and
 * writer must use the same constant; changing a value makes entries saved under the old string
 * unreachable through it.
 */
package com.personal.loginmobileuser.strings;

/**
 * This class includes all tags used to store session values
 *
 */

public class SessionTags {
    public static final String LOGIN_MOBILE_USER_COOKIE              = "cookie";
    public static final String LOGIN_MOBILE_USER_TOKEN               = "token";
    public static final String LOGIN_MOBILE_USER_CURRENT_LINE        = "currentLine";
    public static final String LOGIN_MOBILE_USER_DEFAULT_LINE        = "defaultLine";
    public static final String LOGIN_MOBILE_USER_AUTHENTICATION_METHOD = "authenticationMethod";
    public static final String LOGIN_MOBILE_USER_IS_SWITCHABLE       = "isSwitchable";
    public static final String LOGIN_MOBILE_USER_ASSOCIATED_LINES    = "associatedLines";
    public static final String LOGIN_MOBILE_USER_SESSION_SAVED       = "session_saved";
    public static final String LOGIN_MOBILE_USER_PREFS               = "LoginMobileUserApi";
    public static final String LOGIN_MOBILE_USER_COOKIE_SAVED_TIMESTAMP = "cookie_saved_timestamp";
    public static final String LOGIN_MOBILE_USER_COOKIE_EXPIRATION_TIMESTAMP = "cookie_expiration_timestamp";
    public static final String LOGIN_MOBILE_USER_COMPLETED_LOGIN        = "tp_user_completed_login";

}

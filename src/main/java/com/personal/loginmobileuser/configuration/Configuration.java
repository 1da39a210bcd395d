package com.personal.loginmobileuser.configuration;

import android.content.Context;

/**
 * Settings of the host app. The host fills one instance, hands it in with set() and passes it to
 * the controllers; the library reads it back through get(). Addresses used as a base ("uri",
 * "uri3g", "uriInfotainment", "uriMiPerfilWeb") must end with a slash, because the library
 * appends relative paths to them.
 */
public class Configuration {

    private static Configuration instance;

    private LoginPreferenceManager loginPreferenceManager;

    private String uri;
    private String uri3g;
    private String uriGetMsisdn;
    private String uriInfotainment;
    private String uriMiPerfilWeb;
    private String openAMUri;
    private String openAMUriRedirect;
    private String salesForceUriAutogestion;
    private String salesForceLogoutAutogestion;
    private String generatePasswordUri;
    private String bifurcadorAutologinUri;
    private String bifurcadorAutologinClientId;
    private String appId;
    private String appSecret;
    private String appTitleToShow;
    private String appSchemaToReturnFromWeb;
    private String authFlow;
    private String pinLength;
    private String expirationTime;
    private String secretInfotainment;
    private String analyticsId;
    private boolean analyticsDryRun;
    private boolean tpUserWithLinesRequired;
    private boolean alphaNumeric;

    /**
     * The context is only used to open the preferences kept by the login dialogs.
     */
    public Configuration(Context context) {
        loginPreferenceManager = new LoginPreferenceManager(context);
    }

    /**
     * Makes the given configuration the one get() returns.
     */
    public static void set(Configuration configuration) {
        instance = configuration;
    }

    public static Configuration get() {
        return instance;
    }

    public LoginPreferenceManager getLoginPreferenceManager() {
        return loginPreferenceManager;
    }

    /** Base of the user-session API. */
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /** Base of the user-session API reached through the mobile network (login by 3G). */
    public String getUri3g() {
        return uri3g;
    }

    public void setUri3g(String uri3g) {
        this.uri3g = uri3g;
    }

    /** Full address that answers the line of the mobile network as "area-number". */
    public String getUriGetMsisdn() {
        return uriGetMsisdn;
    }

    public void setUriGetMsisdn(String uriGetMsisdn) {
        this.uriGetMsisdn = uriGetMsisdn;
    }

    /** Base of the infotainment forms. */
    public String getUriInfotainment() {
        return uriInfotainment;
    }

    public void setUriInfotainment(String uriInfotainment) {
        this.uriInfotainment = uriInfotainment;
    }

    /** Base of the profile web site, where lines are associated. */
    public String getUriMiPerfilWeb() {
        return uriMiPerfilWeb;
    }

    public void setUriMiPerfilWeb(String uriMiPerfilWeb) {
        this.uriMiPerfilWeb = uriMiPerfilWeb;
    }

    /** Web login page. */
    public String getOpenAMUri() {
        return openAMUri;
    }

    public void setOpenAMUri(String openAMUri) {
        this.openAMUri = openAMUri;
    }

    /** Address the web login redirects to when it ends; only its host is compared. */
    public String getOpenAMUriRedirect() {
        return openAMUriRedirect;
    }

    public void setOpenAMUriRedirect(String openAMUriRedirect) {
        this.openAMUriRedirect = openAMUriRedirect;
    }

    public String getSalesForceUriAutogestion() {
        return salesForceUriAutogestion;
    }

    public void setSalesForceUriAutogestion(String salesForceUriAutogestion) {
        this.salesForceUriAutogestion = salesForceUriAutogestion;
    }

    public String getSalesForceLogoutAutogestion() {
        return salesForceLogoutAutogestion;
    }

    public void setSalesForceLogoutAutogestion(String salesForceLogoutAutogestion) {
        this.salesForceLogoutAutogestion = salesForceLogoutAutogestion;
    }

    /** Key generation page; "_login_hint_" in it is replaced by the line. */
    public String getGeneratePasswordUri() {
        return generatePasswordUri;
    }

    public void setGeneratePasswordUri(String generatePasswordUri) {
        this.generatePasswordUri = generatePasswordUri;
    }

    public String getBifurcadorAutologinUri() {
        return bifurcadorAutologinUri;
    }

    public void setBifurcadorAutologinUri(String bifurcadorAutologinUri) {
        this.bifurcadorAutologinUri = bifurcadorAutologinUri;
    }

    public String getBifurcadorAutologinClientId() {
        return bifurcadorAutologinClientId;
    }

    public void setBifurcadorAutologinClientId(String bifurcadorAutologinClientId) {
        this.bifurcadorAutologinClientId = bifurcadorAutologinClientId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppTitleToShow() {
        return appTitleToShow;
    }

    public void setAppTitleToShow(String appTitleToShow) {
        this.appTitleToShow = appTitleToShow;
    }

    /** Address the profile web site returns to, e.g. "myapp://login". */
    public String getAppSchemaToReturnFromWeb() {
        return appSchemaToReturnFromWeb;
    }

    public void setAppSchemaToReturnFromWeb(String appSchemaToReturnFromWeb) {
        this.appSchemaToReturnFromWeb = appSchemaToReturnFromWeb;
    }

    /** One of fullopenam, fullopenid, fanopenam, fullauthm, autogestion. */
    public String getAuthFlow() {
        return authFlow;
    }

    public void setAuthFlow(String authFlow) {
        this.authFlow = authFlow;
    }

    /** Length of the SMS code, as text (it is also sent as a header). */
    public String getPinLength() {
        return pinLength;
    }

    public void setPinLength(String pinLength) {
        this.pinLength = pinLength;
    }

    /** Minutes a web session cookie lasts, as text. */
    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    /** Key appended to the infotainment parameters before their md5 is taken. */
    public String getSecretInfotainment() {
        return secretInfotainment;
    }

    public void setSecretInfotainment(String secretInfotainment) {
        this.secretInfotainment = secretInfotainment;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public boolean getAnalyticsDryRun() {
        return analyticsDryRun;
    }

    public void setAnalyticsDryRun(boolean analyticsDryRun) {
        this.analyticsDryRun = analyticsDryRun;
    }

    /** When true, an account without a current line is sent to associate one. */
    public boolean getTpUserWithLinesRequired() {
        return tpUserWithLinesRequired;
    }

    public void setTpUserWithLinesRequired(boolean tpUserWithLinesRequired) {
        this.tpUserWithLinesRequired = tpUserWithLinesRequired;
    }

    /** When false, the SMS code field takes digits only. */
    public boolean isAlphaNumeric() {
        return alphaNumeric;
    }

    public void setAlphaNumeric(boolean alphaNumeric) {
        this.alphaNumeric = alphaNumeric;
    }
}

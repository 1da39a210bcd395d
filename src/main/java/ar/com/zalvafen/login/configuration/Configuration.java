/*
 * Reads the login settings (app id, login, autologin and OTP URIs, and the SMS-login flag) from
 * string resources into one shared, lazily created instance. getInstance builds it from the first
 * Context it gets, and setters change the values every later caller sees. The incoming-logout flag
 * starts false until a caller such as LoginLib.logout sets it.
 */
package ar.com.zalvafen.login.configuration;

import android.content.Context;

import ar.com.zalvafen.login.R;

public class Configuration {
    /**
     * Public and static, so any code can read or replace it; getInstance builds a new one only
     * while it is null.
     */
    public static Configuration instance;

    public boolean enableLoginSms;

    public String applicationId;

    public String loginUri;

    public String autologinUri;

    public String otpUri;

    public boolean incomingLogoutConfig;

    public Configuration(Context context) {
        super();

        this.applicationId = context.getString(R.string.login_app_id);
        this.loginUri = context.getString(R.string.login_session_url);
        this.autologinUri = context.getString(R.string.autologin_session_url);
        this.otpUri = context.getString(R.string.otp_session_url);
        // Exact string match with "true": a resource value of "True" or "1" leaves SMS login
        // disabled.
        this.enableLoginSms = context.getString(R.string.enable_login_sms).equals(String.valueOf(true));

    }

    /**
     * Obtiene una instancia de esta clase. Se utiliza el patron singleton.
     * @param context
     * @return configuration
     */
    public static Configuration getInstance(Context context) {
        // Only the first call's Context is used; later calls ignore their argument.
        if (instance == null) {
            instance = new Configuration(context);
        }
        return instance;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAutologinUri() {
        return this.autologinUri;
    }

    public String getLoginUri() {
        return this.loginUri;
    }

    public String getOtpUri() {
        return this.otpUri;
    }

    public boolean isEnableLoginSms() {
        return this.enableLoginSms;
    }

    public boolean isIncomingLogoutConfig() {
        return this.incomingLogoutConfig;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setAutologinUri(String autologinUri) {
        this.autologinUri = autologinUri;
    }

    public void setEnableLoginSms(boolean enableLoginSms) {
        this.enableLoginSms = enableLoginSms;
    }

    public void setIncomingLogoutConfig(boolean incomingLogoutConfig) {
        this.incomingLogoutConfig = incomingLogoutConfig;
    }

    public void setLoginUri(String loginUri) {
        this.loginUri = loginUri;
    }

    public void setOtpUri(String otpUri) {
        this.otpUri = otpUri;
    }

}

/*
 * Sends analytics events and screen views for the login flow through one cached
 * GoogleAnalyticsTrackerImplLM held in static state. initHelper stores the tracker and the
 * Context. Each public track method then fetches the tracker through getTrackerImpl, resolves its
 * strings from string resources with the stored Context, and writes an info log line first. Event
 * methods pass three strings to trackEvent, some with a null first argument. Screen methods pass
 * one resource string to trackPage. initHelper must run before any track call, because mContext is
 * dereferenced even when the tracker is rebuilt.
 */
package com.personal.loginmobileuser.ga;

import android.content.Context;
import android.util.Log;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;

public class GoogleAnalyticsTrackerHelperLM {

    /**
     * Shared by all the static methods. It is null until initHelper runs, and
     * trackUserInfoActivityScreen clears it again.
     */
    private static GoogleAnalyticsTrackerImplLM trackerImpl;
    /**
     * Used by getTrackerImpl to rebuild the tracker and by each track method to read string
     * resources. It holds whichever Context was passed to the latest initHelper call.
     */
    private static Context mContext;

    /**
     * Sets the app tag on the tracker returned by getInstance for this context, then stores the
     * context. A later call replaces both statics with the new values.
     */
    public static void initHelper(Context context, String APP_TAG) {
        trackerImpl = GoogleAnalyticsTrackerImplLM.getInstance(context);
        trackerImpl.setAPP_TAG(APP_TAG);
        mContext = context;
    }

    /**
     * Rebuilds the tracker lazily when it is null. It reuses the stored mContext and takes the app
     * tag from Configuration.get().getAppId(), not from any tag passed earlier. If initHelper
     * never ran, mContext is null here too and null is what gets passed on.
     */
    private static GoogleAnalyticsTrackerImplLM getTrackerImpl() {
        if (trackerImpl == null)
            initHelper(mContext, Configuration.get().getAppId());
        return trackerImpl;
    }

    /**
     * Event with a null first argument, the event_login string second and login_3g third. The next
     * three methods differ only in the third resource.
     */
    public static void track3gLogin() {
        Log.i("GOOGLE TRACKER", "track3gLogin");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_login), mContext.getString(R.string.login_3g));
    }

    public static void track3gNotLineError() {
        Log.i("GOOGLE TRACKER", "track3gNotLineError");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_login), mContext.getString(R.string.login_3g_not_line_error));
    }

    public static void track3gOtherLine() {
        Log.i("GOOGLE TRACKER", "track3gOtherLine");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_login), mContext.getString(R.string.login_3g_other_line));
    }

    public static void trackUserLogin() {
        Log.i("GOOGLE TRACKER", "trackUserLogin");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_login), mContext.getString(R.string.login_user));
    }

    /**
     * Click event with a null first argument and event_click second. trackRetry, trackInvalidEmail
     * and trackChangePassword use the same first two arguments.
     */
    public static void trackActivateKey() {
        Log.i("GOOGLE TRACKER", "trackActivateKey");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_click), mContext.getString(R.string.activate_key));
    }

    /**
     * Puts event_login in the first argument and event_click second. The help-text, key and button
     * click methods further down follow the same pattern.
     */
    public static void trackCreateNewKey() {
        Log.i("GOOGLE TRACKER", "trackCreateNewKey");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.create_new_key));
    }

    /**
     * Passes the logout string as both the second and the third argument.
     */
    public static void trackLogout() {
        Log.i("GOOGLE TRACKER", "trackLogout");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.logout), mContext.getString(R.string.logout));
    }

    public static void trackRetry() {
        Log.i("GOOGLE TRACKER", "trackLogout");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_click), mContext.getString(R.string.retry));
    }

    /**
     * Login error event. trackInvalidDataSMS sends the same first two strings and only changes the
     * third to invalid_data_sms.
     */
    public static void trackInvalidData() {
        Log.i("GOOGLE TRACKER", "trackInvalidData");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_error), mContext.getString(R.string.invalid_data));
    }

    public static void trackInvalidDataSMS() {
        Log.i("GOOGLE TRACKER", "trackInvalidData");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_error), mContext.getString(R.string.invalid_data_sms));
    }

    public static void trackUserSMS() {
        Log.i("GOOGLE TRACKER", "trackUserSMS");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_login), mContext.getString(R.string.login_sms_user));
    }

    public static void trackGoForLoginPinHelpText() {
        Log.i("GOOGLE TRACKER", "trackUserSMS");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.login_clave_btn));
    }

    /**
     * Help-text click: event_login first, event_click second, and sms_lost_hlpTxt third.
     */
    public static void trackSMSLostHelpText() {
        Log.i("GOOGLE TRACKER", "trackForgetMyKey");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.sms_lost_hlpTxt));
    }

    public static void trackForgetMyKey() {
        Log.i("GOOGLE TRACKER", "trackForgetMyKey");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.forget_my_key));
    }

    public static void trackHaveNoKey() {
        Log.i("GOOGLE TRACKER", "trackHaveNoKey");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.have_no_key));
    }

    /**
     * From here, the methods named Ok or Exito take their first argument from category_login. The
     * Error methods take it from category_error instead of the event_login and event_error strings
     * used above.
     */
    public static void trackLoginIniAutologinRecordadoOk() {
        Log.i("GOOGLE TRACKER", "trackLoginIniNextBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_autologin_recordado),
                mContext.getString(R.string.label_success)
        );
    }

    public static void trackLoginIniAutologinOk() {
        Log.i("GOOGLE TRACKER", "trackLoginIniNextBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_autologin),
                mContext.getString(R.string.label_Ok)
        );
    }

    /**
     * The second argument is action_autologin, shared with the success cases. The third string
     * separates this authm failure from the bifurcador failure sent by the next method.
     */
    public static void trackLoginIniAutologinAuthmError2() {
        Log.i("GOOGLE TRACKER", "trackLoginIniNextBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.action_autologin),
                mContext.getString(R.string.error2_autologin_authm)
        );
    }

    public static void trackLoginIniAutologinBifurcadorError2() {
        Log.i("GOOGLE TRACKER", "trackLoginIniNextBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.action_autologin),
                mContext.getString(R.string.error2_autologin_bifurcador)
        );
    }

    public static void trackLoginIniNextBtnOk() {
        Log.i("GOOGLE TRACKER", "trackLoginIniNextBtnOk");
        getTrackerImpl().trackEvent (
                  mContext.getString(R.string.category_login),
                  mContext.getString(R.string.action_ingresar_linea),
                  mContext.getString(R.string.label_Ok)
                      );
    }

    /**
     * errorLabel is passed unchanged as the third argument, so the caller decides the label text.
     * The second argument comes from the error1_ resource for this step.
     */
    public static void trackLoginIniNextBtnError1(String errorLabel) {
        Log.i("GOOGLE TRACKER", "trackLoginIniNextBtnError1");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error1_ingresar_linea),
                errorLabel
        );
    }

    /**
     * The third argument is the error_msg_get_bifurcador_services_fail string rather than a label_
     * resource.
     */
    public static void trackLoginIniNextBtnError2() {
        Log.i("GOOGLE TRACKER", "trackLoginIniNextBtnError2");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error2_ingresar_linea),
                mContext.getString(R.string.error_msg_get_bifurcador_services_fail)
        );
    }

    public static void trackLoginIniForgetNumberOk() {
        Log.i("GOOGLE TRACKER", "trackLoginIniForgetNumberOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_olvide_mi_numero),
                mContext.getString(R.string.label_Ok)
                        );
    }

    /**
     * Shares action_iniciar_sesion with the ingresar, cambiar clave and obtener sms methods below;
     * only the third string tells them apart.
     */
    public static void trackLoginBackBtnOk() {
        Log.i("GOOGLE TRACKER", "trackLoginbackBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_iniciar_sesion),
                mContext.getString(R.string.label_atras)
        );
    }

    public static void trackLoginIngresarBtnOk() {
        Log.i("GOOGLE TRACKER", "trackLoginIngresarBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_iniciar_sesion),
                mContext.getString(R.string.label_ingresar_con_clave)
        );
    }

    /**
     * errorLabel is forwarded unchanged as the third argument, after the category_error and
     * error1_ingresar_con_clave strings.
     */
    public static void trackLoginIngresarBtnError1(String errorLabel) {
        Log.i("GOOGLE TRACKER", "trackLoginIngresarBtnError1");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error1_ingresar_con_clave),
                errorLabel
        );
    }

    public static void trackLoginIngresarBtnError2() {
        Log.i("GOOGLE TRACKER", "trackLoginIngresarBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error2_ingresar_con_clave),
                mContext.getString(R.string.label_error2_ingresar_linea)
        );
    }

    public static void trackLoginCambiarClaveOk() {
        Log.i("GOOGLE TRACKER", "trackLoginCambiarClaveOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_iniciar_sesion),
                mContext.getString(R.string.label_cambiar_clave)
        );
    }

    /**
     * Unlike trackLoginCambiarClaveOk, the second argument here is action_cambiar_clave rather
     * than action_iniciar_sesion.
     */
    public static void trackLoginCambiarClaveExito() {
        Log.i("GOOGLE TRACKER", "trackLoginCambiarClaveExito");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_cambiar_clave),
                mContext.getString(R.string.label_cambiar_clave_exito)
        );
    }

    /**
     * With no caller label, error1_cambiar_clave fills both the second and the third argument.
     * trackLoginObtenerSmsError1 and trackLoginSMSReenviarSMSError1 repeat their own error1_
     * string in the same way.
     */
    public static void trackLoginCambiarClaveError1() {
        Log.i("GOOGLE TRACKER", "trackLoginCambiarClaveError1");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error1_cambiar_clave),
                mContext.getString(R.string.error1_cambiar_clave)
        );
    }

    /**
     * The second argument comes from error2_cambiar_clave and the third from
     * label_error2_cambiar_clave, after category_error.
     */
    public static void trackLoginCambiarClaveError2() {
        Log.i("GOOGLE TRACKER", "trackLoginIngresarBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error2_cambiar_clave),
                mContext.getString(R.string.label_error2_cambiar_clave)
        );
    }

    public static void trackLoginObtenerSmsOk() {
        Log.i("GOOGLE TRACKER", "trackLoginCambiarClaveOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_iniciar_sesion),
                mContext.getString(R.string.label_obtener_sms)
        );
    }

    public static void trackLoginObtenerSmsError1() {
        Log.i("GOOGLE TRACKER", "trackLoginCambiarClaveError1");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error1_obtener_sms),
                mContext.getString(R.string.error1_obtener_sms)
        );
    }

    public static void trackLoginObtenerSmsError2() {
        Log.i("GOOGLE TRACKER", "trackLoginIngresarBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error2_obtener_sms),
                mContext.getString(R.string.label_error2_obtener_sms)
        );
    }

    /**
     * The SMS-step methods share action_ingresar_sms as the second argument. The back and ingresar
     * methods differ only in the third string.
     */
    public static void trackLoginSMSBackBtnOk() {
        Log.i("GOOGLE TRACKER", "trackLoginSMSBackBtnOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_ingresar_sms),
                mContext.getString(R.string.label_atras)
        );
    }

    public static void trackLoginSMSIngresarSMSOk() {
        Log.i("GOOGLE TRACKER", "trackLoginSMSIngresarOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_ingresar_sms),
                mContext.getString(R.string.label_ingresar_con_sms)
        );
    }

    /**
     * errorLabel is forwarded unchanged as the third argument, after category_error and
     * error1_ingresar_con_sms.
     */
    public static void trackLoginSMSIngresarSMSError1(String errorLabel) {
        Log.i("GOOGLE TRACKER", "trackLoginSMSIngresarError1");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error1_ingresar_con_sms),
                errorLabel
        );
    }

    public static void trackLoginSMSIngresarSMSError2() {
        Log.i("GOOGLE TRACKER", "trackLoginSMSIngresarError2");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error2_ingresar_con_sms),
                mContext.getString(R.string.label_error2_ingresar_con_sms)
        );
    }

    public static void trackLoginSMSReenviarSMSOk() {
        Log.i("GOOGLE TRACKER", "trackLoginSMSIngresarOk");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_login),
                mContext.getString(R.string.action_ingresar_sms),
                mContext.getString(R.string.label_ingresar_con_sms)
        );
    }

    /**
     * error1_reenviar_sms fills both the second and the third argument, since no label is passed
     * in.
     */
    public static void trackLoginSMSReenviarSMSError1() {
        Log.i("GOOGLE TRACKER", "trackLoginSMSReenviarSMSError1");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error1_reenviar_sms),
                mContext.getString(R.string.error1_reenviar_sms)
        );
    }

    public static void trackLoginSMSReenviarSMSError2() {
        Log.i("GOOGLE TRACKER", "trackLoginSMSReenviarSMSError2");
        getTrackerImpl().trackEvent (
                mContext.getString(R.string.category_error),
                mContext.getString(R.string.error2_reenviar_sms),
                mContext.getString(R.string.label_error2_reenviar_sms)
        );
    }

    /**
     * Click event built from event_login, event_click and login_clave_btn.
     */
    public static void trackLoginWithPinBtn() {
        Log.i("GOOGLE TRACKER", "trackUserSMS");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.login_clave_btn));
    }

    /**
     * The button methods from here to trackReSendPinBtn keep event_login first and event_click
     * second, and differ only in the button resource passed third.
     */
    public static void trackIngresoSMSBtn() {
        Log.i("GOOGLE TRACKER", "trackUserSMS");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.ingreso_sms_btn));
    }

    public static void trackSendSMSBtn() {
        Log.i("GOOGLE TRACKER", "trackUserSMS");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.send_sms_btn));
    }

    public static void trackLoginSMSBtn() {
        Log.i("GOOGLE TRACKER", "trackLoginSMSBtn: ");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.login_sms_btn));
    }

    public static void trackReSendPinBtn() {
        Log.i("GOOGLE TRACKER", "trackUserSMS");
        getTrackerImpl().trackEvent(mContext.getString(R.string.event_login), mContext.getString(R.string.event_click), mContext.getString(R.string.resend_sms_btn));
    }

    /**
     * Screen-view methods from here pass a single resource string to trackPage instead of sending
     * an event.
     */
    public static void trackRetryScreen() {
        Log.i("GOOGLE TRACKER", "trackRetryScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.retry_screen));
    }

    public static void trackLoginOptionsScreen() {
        Log.i("GOOGLE TRACKER", "trackLoginOptionsScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.login_options));
    }

    public static void trackLoginKeyScreen() {
        Log.i("GOOGLE TRACKER", "trackLoginKeyScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.login_screen));
    }

    public static void trackSendSmsScreen() {
        Log.i("GOOGLE TRACKER", "trackSendSmsScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.send_sms));
    }

    public static void trackLoginSmsScreen() {
        Log.i("GOOGLE TRACKER", "trackLoginSmsScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.login_sms));
    }

    public static void trackLoginSmsLostScreen() {
        Log.i("GOOGLE TRACKER", "trackLoginScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.login_sms_lost));
    }

    /**
     * The three web-view methods from here differ only in the resource passed to trackPage.
     */
    public static void trackWebViewLoginSalesforce() {
        Log.i("GOOGLE TRACKER", "trackLoginScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.webViewLoginSalesforce));
    }

    public static void trackWebViewLoginOpenAM() {
        Log.i("GOOGLE TRACKER", "trackLoginScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.webViewLoginOpenAM));
    }

    public static void trackWebViewAutogestion() {
        Log.i("GOOGLE TRACKER", "trackLoginScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.webViewAutogestion));
    }

    /**
     * Null first argument. event_login goes second here and in trackWithoutAssociatedLines, while
     * trackDataBasicError uses event_error second.
     */
    public static void trackAssociateLine() {
        Log.i("GOOGLE TRACKER", "trackAssociateLine");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_login), mContext.getString(R.string.associate_line));
    }

    public static void trackInvalidEmail() {
        Log.i("GOOGLE TRACKER", "trackInvalidEmail");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_click), mContext.getString(R.string.invalid_email));
    }

    public static void trackDataBasicError() {
        Log.i("GOOGLE TRACKER", "trackDataBasicError");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_error), mContext.getString(R.string.error_basic_data));
    }

    public static void trackWithoutAssociatedLines() {
        Log.i("GOOGLE TRACKER", "trackWithoutAssociatedLines");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_login), mContext.getString(R.string.without_associated_lines));
    }

    /**
     * Both switch-line outcomes send event_switch_line second, with the ok or error resource
     * third.
     */
    public static void trackSwitchLineOk() {
        Log.i("GOOGLE TRACKER", "trackSwitchLineOk");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_switch_line), mContext.getString(R.string.ok));
    }

    public static void trackSwitchLineError() {
        Log.i("GOOGLE TRACKER", "trackSwitchLineError");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_switch_line), mContext.getString(R.string.error));
    }

    public static void trackChangePassword() {
        Log.i("GOOGLE TRACKER", "trackChangePassword");
        getTrackerImpl().trackEvent(null, mContext.getString(R.string.event_click), mContext.getString(R.string.change_password));
    }

    public static void trackUserActivityScreen() {
        Log.i("GOOGLE TRACKER", "trackUserActivityScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.user_activity));
    }

    public static void trackUserInfoActivityScreen() {
        Log.i("GOOGLE TRACKER", "trackUserInfoActivityScreen");
        trackerImpl = null; // drop the cached tracker so it is set up again
        // getTrackerImpl now calls initHelper with the stored mContext and
        // Configuration.get().getAppId(). Later track calls therefore use that app tag instead of
        // any tag an earlier initHelper call set.
        getTrackerImpl().trackPage(mContext.getString(R.string.user_info_activity));
    }

    /**
     * Screen view for the switch-line activity. It uses whatever tracker is cached at that moment.
     */
    public static void trackUserSwitchLineActivityScreen() {
        Log.i("GOOGLE TRACKER", "trackLoginScreen");
        getTrackerImpl().trackPage(mContext.getString(R.string.user_switch_line_activity));
    }

}

package ar.com.zalvafen.login.entities;

import android.content.Context;
import android.util.Log;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.configuration.Configuration;
import ar.com.zalvafen.login.exceptions.InvalidTokenException;
import ar.com.zalvafen.login.exceptions.RefreshTokenErrorException;
import ar.com.zalvafen.login.interfaces.LogoutInterface;
import ar.com.zalvafen.login.interfaces.RefreshTokenInterface;
import ar.com.zalvafen.login.models.LoginActivityModel;
import ar.com.zalvafen.login.utils.Utilities;

/**
 * Contiene la funcionalidad de la librería de Login.<br>
 * Con esta clase se realiza el logout y el refresh del token, y se controla el estado de la sesión.
 *
 * <p>
 * Utiliza {@link SecurePreferencesHelper} para guardar la información de manera segura.
 *
 * <p>
 * La información que se guarda es el token de acceso.
 *
 *  <p>
 *  Para el refresh del token se utiliza la interfaz {@link RefreshTokenInterface}.
 * */

public class LoginLib extends Utilities {

    /**
     * Static in-memory copy of the stored token, shared by every LoginLib instance. Null means it
     * has not been loaded yet or has been deleted.
     */
    public static String token;

    public LoginActivityModel loginActivityModel;

    public static final String ERROR_MISSING_ACCESS_TOKEN_MESSAGE = "access_token missing";

    public static final String ERROR_MISSING_REFRESH_TOKEN_MESSAGE = "refresh_token missing";

    /**
     * Clears both storage and the memory copy, so that getAccessToken cannot return the old value.
     */
    private void deleteAccessToken(Context context) {
        SecurePreferencesHelper.removeLongStringValue(context, "TOKEN");
        LoginLib.token = null;
    }

    /**
     * Updates storage and the memory copy together, so that readers in memory and in storage
     * agree.
     */
    public static void saveAccessToken(Context context, String result) {
        SecurePreferencesHelper.setLongStringValue(context, "TOKEN", result);
        LoginLib.token = result;
    }

    /**
     * Obtiene el token de acceso (access_token). Si no está en memoria, lo obtiene desde SecurePreferencesHelper.
     * @param context
     * @return access_token
     */
    public String getAccessToken(Context context) {

        // Storage is read only while the cache is null. If nothing is stored, the cache stays null
        // and every call reads storage again.
        if (LoginLib.token == null) {
            LoginLib.token = SecurePreferencesHelper.getLongStringValue(context, "TOKEN");
        }

        return LoginLib.token;
    }

    /**
     * Método de utilidad para tomar el número de linea desde el token.
     * @return numero de linea
     */
    public String getLineNumber(Context context) {
        String accessToken = getAccessToken(context);
        // The stored string is parsed by Utilities. The access token, refresh token and line
        // number are each extracted from it.
        String lineNumber = Utilities.getNumberLine(accessToken);
        return lineNumber;
    }

    /**
     * Si existe una sesión retorna el access_token; caso contrario retorna null.
     * Si es null, registra el error mediante AnalyticsTrackers.
     * @return String
     */
    public String getToken(Context context) {
        String result = null;
        if (hasSession(context)) {
            String token = getAccessToken(context);
            result = Utilities.getAccessTokenParam(token);
        } else {
            // Both trackers run whenever there is no session, and the method then returns null.
            // The second tracker gets whatever Utilities extracts from the stored value, which may
            // be nothing.
            AnalyticsTrackers.trackErrorLoginGetTokenNull(null);
            AnalyticsTrackers.logGetTokenError(Utilities.getAccessTokenParam(getAccessToken(context)), new InvalidTokenException());

        }
        return result;
    }

    /**
     * Determina si hay una sesión. El criterio que se toma es verificar si hay un token válido.
     * @param context
     * @return sesion
     */
    public boolean hasSession(Context context) {
        // Verifica si ya existe un token
        boolean result = false;
        String accessToken = getAccessToken(context);
        if (accessToken != null) {
            String token = Utilities.getAccessTokenParam(accessToken);

            // A stored value whose access token part is blank or only whitespace counts as no
            // session.
            if (token != null && !token.trim().isEmpty()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Realiza logout. Expira el access_token y lo borra del almacenamiento seguro.
     * @param logoutInterface interfaz a implementar en Presenter
     * @param context
     */
    public void logout(Context context, LogoutInterface logoutInterface) {
        // The flag is set before the revoke request and is never reset here.
        Configuration.getInstance(context).setIncomingLogoutConfig(true);
        // A new model is created on every call, replacing the previous one.
        loginActivityModel = new LoginActivityModel();

        // Expira el token
        loginActivityModel.expirateAccessToken(this.getAccessToken(context), logoutInterface, context);

        // Registra si hay un token a expirar, sin exponer su valor
        String tokenInfo = "null";
        if (this.getAccessToken(context) != null) tokenInfo = "presente";
        Log.d("Token a expirar: ", tokenInfo);

        // Borra el access token
        this.deleteAccessToken(context);
    }

    /**
     * Realiza el refresh del token (access_token). Si falta algún token se registra el error y se notifica a la interfaz.
     * @param context
     * @param refreshTokenInterface
     */
    public void refreshToken(Context context, RefreshTokenInterface refreshTokenInterface){
        // The stored token is read twice below, and the second read may come from the memory
        // cache.
        loginActivityModel = new LoginActivityModel();

        String message = null;
        if (this.getAccessToken(context) != null) {
            String refreshToken = Utilities.getRefreshToken(this.getAccessToken(context));
            if (refreshToken != null) {

                loginActivityModel.refreshToken(refreshToken, refreshTokenInterface, context);
                // The return skips onRefreshError. The model reports the outcome through
                // refreshTokenInterface.
                return;

            } else {
                RefreshTokenErrorException error = new RefreshTokenErrorException();
                message = ERROR_MISSING_REFRESH_TOKEN_MESSAGE;
                AnalyticsTrackers.logRefreshError(message, null, error);
            }


        } else {
            RefreshTokenErrorException error = new RefreshTokenErrorException();
            message = ERROR_MISSING_ACCESS_TOKEN_MESSAGE;
            AnalyticsTrackers.logRefreshError(message, null, error);
        }

        // Reached only when a token is missing. The message is one of the two constants above.
        refreshTokenInterface.onRefreshError(message);
    }
}

package ar.com.zalvafen.login.interfaces;

/**
 * Outcome of the token refresh. On success it carries the new id token.
 */
public interface RefreshTokenInterface {
    void onRefreshSucess(String idToken);
    void onRefreshError(String errorMsg);
}

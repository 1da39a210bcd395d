package ar.com.zalvafen.login.interfaces;

/**
 * Outcome of the token revocation done on logout.
 */
public interface LogoutInterface {
    void onComplete();
    void onError();
}

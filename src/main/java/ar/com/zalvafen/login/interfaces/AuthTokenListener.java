package ar.com.zalvafen.login.interfaces;

/**
 * Outcome of the tokenCheck request that has to come before every OTP request.
 */
public interface AuthTokenListener {
    void onSuccessResponse(String tokenCheck);
    void onErrorResponse();
}

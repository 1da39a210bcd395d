/*
 * Holds the tokenCheck string that OTPServiceRetrofit.getTokenCheck parses from the authToken
 * response.
 */
package ar.com.zalvafen.login.entities;

public class AuthTokenObject {

    public String tokenCheck;


    public String getTokenCheck() {
        return tokenCheck;
    }

    public void setTokenCheck(String tokenCheck) {
        this.tokenCheck = tokenCheck;
    }
}

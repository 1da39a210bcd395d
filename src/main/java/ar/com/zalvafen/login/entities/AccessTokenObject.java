package ar.com.zalvafen.login.entities;

/**
 * Response body of the access_token calls of LoginServicesRetrofit, read by Gson from the OAuth
 * token JSON, whose field names it keeps. expires_in is the token's life in seconds.
 */
public class AccessTokenObject {

    public String access_token;
    public String refresh_token;
    public String scope;
    public String id_token;
    public String token_type;
    public Long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public String getId_token() {
        return id_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public Long getExpires_in() {
        return expires_in;
    }
}

/*
 * Stand-in for the mobile-line login back ends of ar.com.zalvafen.login (LoginServicesRetrofit,
 * OTPServiceRetrofit, KeychangeServicesRetrofit at the addresses of its login_lib.xml) and for the
 * app's personal/login (IRest.loginPersonalRequest), answered from StubServer's seed data.
 *
 * Lines are data.mobileLines[line] = {"password", "fan"}; data.mobileDeviceLine is the line the
 * phone is on (autologin; "" for none, the system property phone.line overrides it). Tokens and
 * SMS codes, with the text of their SMS, live in data.mobileLogin. No SMS leaves: smsCode gives a
 * run the code, which it types or hands to the app as the SMS Retriever would, and smsSent the
 * texts, which the start command's phone receives.
 */
package backend;

import static backend.AppApi.str;

import backend.StubServer.Call;
import backend.StubServer.Refusal;
import backend.StubServer.Reply;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LoginApi {

    /** The login library's application id (login_app_id). */
    static final String APP_ID = "club-app";
    /** Message types of otp and token types of authToken. */
    public static final String LOGIN_CODE = "1";
    public static final String KEYCHANGE_CODE = "2";
    private static final long TOKEN_LIFE = 3600;
    private static final byte[] SECRET = "stub-login-secret".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    static void install(StubServer server) {
        server.route("POST", "/oauth/access_token", LoginApi::accessToken);
        server.route("POST", "/autologin/access_token", LoginApi::autologin);
        server.route("POST", "/oauth/token/revoke", c -> {
            state(c, "refresh").remove(String.valueOf(c.query("token")));
            return Reply.json(new JsonObject());
        });
        server.route("POST", "/otpkc/authToken", LoginApi::authToken);
        server.route("POST", "/otpkc/otp", LoginApi::otp);
        server.route("PUT", "/otpkc/keyChange/([^/]+)", LoginApi::keyChange);
        AppApi.route(server, "POST", "personal/login", LoginApi::personalLogin);
    }

    /** The SMS code last sent to the line for that type (LOGIN_CODE, KEYCHANGE_CODE), or null. */
    public static String smsCode(StubServer server, String line, String type) {
        JsonObject codes = server.data.has("mobileLogin") ? server.data.getAsJsonObject("mobileLogin").getAsJsonObject("codes") : null;
        return codes == null || !codes.has(line + "/" + type) ? null : str(codes.getAsJsonObject(line + "/" + type), "code");
    }

    /** Every SMS kept, as line/type -> the text that reaches the phone. */
    public static Map<String, String> smsSent(StubServer server) {
        Map<String, String> sent = new TreeMap<>();
        JsonObject codes = server.data.has("mobileLogin") ? server.data.getAsJsonObject("mobileLogin").getAsJsonObject("codes") : null;
        for (String key : codes == null ? new JsonObject().keySet() : codes.keySet()) {
            sent.put(key, str(codes.getAsJsonObject(key), "message"));
        }
        return sent;
    }

    /** The num_line of an id_token this server signed and that has not expired, or null. */
    public static String lineOf(String idToken) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return null;
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("exp").getAsLong() < now() ? null : str(claims, "num_line");
    }

    // ---- OAuth ----

    /** Password grant (line + its key, or + a live login SMS code) and refresh grant. */
    private static Reply accessToken(Call c) {
        client(c);
        String grant = String.valueOf(c.query("grant_type"));
        if (grant.equals("refresh_token")) {
            String line = str(state(c, "refresh"), String.valueOf(c.query("refresh_token")));
            return line.isEmpty() ? oauthError(400, "invalid_grant") : tokens(c, line, c.query("refresh_token"));
        }
        String line = String.valueOf(c.query("username")), password = String.valueOf(c.query("password"));
        JsonObject known = line(c, line);
        if (!grant.equals("password") || known == null) {
            return oauthError(400, "invalid_grant");
        }
        JsonObject codes = state(c, "codes"), code = codes.getAsJsonObject(line + "/" + LOGIN_CODE);
        if (code != null && str(code, "code").equals(password)) {
            codes.remove(line + "/" + LOGIN_CODE);
        } else if (!str(known, "password").equals(password)) {
            return oauthError(400, "invalid_grant");
        }
        return tokens(c, line, null);
    }

    /** The line the phone is on, known from the mobile network: no key asked. */
    private static Reply autologin(Call c) {
        client(c);
        String line = System.getProperty("phone.line", str(c.server.data, "mobileDeviceLine"));
        if (!"autologin".equals(c.query("username")) || line(c, line) == null) {
            return oauthError(401, "invalid_client");
        }
        return tokens(c, line, null);
    }

    /** New access and id tokens for the line; a refresh grant keeps its refresh token. */
    private static Reply tokens(Call c, String line, String refreshToken) {
        if (refreshToken == null) {
            refreshToken = "rt-" + UUID.randomUUID().toString().replace("-", "");
            state(c, "refresh").addProperty(refreshToken, line);
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("num_line", line);
        if (line(c, line).get("fan").getAsBoolean()) {
            claims.addProperty("duid", "duid-" + line);
        }
        claims.addProperty("iat", now());
        claims.addProperty("exp", now() + TOKEN_LIFE);
        // Android's Base64.DEFAULT reads the payload: standard alphabet, no "-" or "_".
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + base64(claims.toString());
        JsonObject out = new JsonObject();
        out.addProperty("access_token", "at-" + UUID.randomUUID().toString().replace("-", ""));
        out.addProperty("refresh_token", refreshToken);
        out.addProperty("scope", "openid profile");
        out.addProperty("id_token", unsigned + "." + sign(unsigned));
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", TOKEN_LIFE);
        return Reply.json(out);
    }

    /** Basic app id ("club-app:") on the OAuth calls. */
    private static void client(Call c) {
        String expected = "Basic " + Base64.getEncoder().encodeToString((APP_ID + ":").getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(c.header("Authorization"))) {
            throw new Refusal(oauthError(401, "invalid_client"));
        }
    }

    private static Reply oauthError(int status, String error) {
        return Reply.status(status, "{\"error\":\"" + error + "\"}");
    }

    // ---- OTP and key change ----

    /** A tokenCheck for the line and type, which the otp call must bring back. */
    private static Reply authToken(Call c) throws Exception {
        JsonObject body = otpClient(c);
        String line = str(body, "lineNumber");
        if (line(c, line) == null) {
            return Reply.error(404, 404, "No encontramos la línea");
        }
        String tokenCheck = UUID.randomUUID().toString();
        state(c, "checks").addProperty(line + "/" + str(body, "tokenType"), tokenCheck);
        JsonObject out = new JsonObject();
        out.addProperty("tokenCheck", tokenCheck);
        return Reply.json(out);
    }

    /** "Sends" a new 4-digit code for the line and type (the last one no longer counts): kept with
     *  its tokenCheck. */
    private static Reply otp(Call c) throws Exception {
        JsonObject body = otpClient(c);
        String key = str(body, "lineNumber") + "/" + str(body, "messageType");
        if (str(body, "tokenCheck").isEmpty() || !str(state(c, "checks"), key).equals(str(body, "tokenCheck"))) {
            return Reply.error(401, 401, "Token inválido");
        }
        String last = str(state(c, "codes").getAsJsonObject(key), "code"), next;
        do {
            next = String.format("%04d", RANDOM.nextInt(10000));
        } while (next.equals(last));
        JsonObject code = new JsonObject();
        code.addProperty("code", next);
        code.addProperty("tokenCheck", str(body, "tokenCheck"));
        // As the SMS Retriever takes it: the app's hash closes the message.
        code.addProperty("message", "<#> Tu código es " + next + ". No lo compartas. FA+9qCX9VSu");
        state(c, "codes").add(key, code);
        return Reply.status(204, "");
    }

    /** Sets the line's new key when the code and tokenCheck are those of its last key-change SMS. */
    private static Reply keyChange(Call c) throws Exception {
        JsonObject body = otpClient(c);
        String line = c.path(1);
        JsonObject code = state(c, "codes").getAsJsonObject(line + "/" + KEYCHANGE_CODE);
        if (code == null || line(c, line) == null || !str(code, "code").equals(str(body, "codeSMS"))
                || !str(code, "tokenCheck").equals(str(body, "tokenCheck")) || str(body, "newKey").isEmpty()) {
            return Reply.error(401, 401, "El código es incorrecto");
        }
        state(c, "codes").remove(line + "/" + KEYCHANGE_CODE);
        line(c, line).addProperty("password", str(body, "newKey"));
        return Reply.status(204, "");
    }

    /** The OTP calls' body, after their X-Client-ID check. */
    private static JsonObject otpClient(Call c) throws Exception {
        if (!APP_ID.equals(c.header("X-Client-ID"))) {
            throw new Refusal(Reply.error(401, 401, "Cliente inválido"));
        }
        return c.json();
    }

    // ---- the app's login with the line's token ----

    /** The club user of the id_token's line, registered or not, with a new session. */
    private static Reply personalLogin(Call c) throws Exception {
        JsonObject personal = c.json().getAsJsonObject("personalJson");
        String line = personal == null || !APP_ID.equals(c.header("tecoClientId")) ? null : lineOf(str(personal, "id_token"));
        JsonObject user = line == null ? null : UserApi.byLine(c.server, line);
        if (user == null) {
            return Reply.error(401, 1, "No pudimos validar tu línea. Volvé a ingresar.");
        }
        return UserApi.login(c, user);
    }

    // ---- helpers ----

    private static JsonObject line(Call c, String line) {
        JsonObject lines = c.server.data.getAsJsonObject("mobileLines");
        return line == null || !lines.has(line) ? null : lines.getAsJsonObject(line);
    }

    /** One part of the login state (refresh tokens, tokenChecks, codes), made on first use. */
    private static JsonObject state(Call c, String part) {
        if (!c.server.data.has("mobileLogin")) {
            c.server.data.add("mobileLogin", new JsonObject());
        }
        JsonObject state = c.server.data.getAsJsonObject("mobileLogin");
        if (!state.has(part)) {
            state.add(part, new JsonObject());
        }
        return state.getAsJsonObject(part);
    }

    private static String base64(String text) {
        return Base64.getEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}

/*
 * Stand-in for the back ends of the login library com.personal.loginmobileuser: the user-session
 * API (login by PIN, password or SMS code, 3G login, session data, line switch, logout), the
 * MSISDN lookup and the autologin bifurcator of the mobile network, the infotainment forms, and
 * the web login and key generation pages. State lives under "loginmobileuser" in the seed data:
 * "msisdn" is the line of the phone's SIM as the mobile network sees it, "sms" the last message
 * sent to each line (the phone's inbox), "sessions" the open sessions by token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

public class SessionApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject state;

    private SessionApi(StubServer server) {
        this.state = server.data.getAsJsonObject("loginmobileuser");
        state.add("sms", new JsonObject());
        state.add("sessions", new JsonObject());
        state.add("subscriptions", new JsonObject());
    }

    static void install(StubServer server) {
        SessionApi api = new SessionApi(server);
        server.route("POST", "/lmu/api/user-session", api::login);
        server.route("POST", "/lmu/3g/user-session", api::login3g);
        server.route("POST", "/lmu/api/user-session/sms", api::sendSms);
        server.route("GET", "/lmu/api/user-session", api::sessionData);
        server.route("PUT", "/lmu/api/user-session", api::switchLine);
        server.route("DELETE", "/lmu/api/user-session", api::logout);
        server.route("GET", "/lmu/msisdn", c -> StubServer.Reply.html(msisdnText(api.networkLine())));
        server.route("POST", "/lmu/autologin", api::autologin);
        server.route("POST", "/lmu/info/cdagssom/contratarServicio.php", api::contract);
        server.route("POST", "/lmu/info/cdagssom/obtenerOptin.php", api::optinHtml);
        server.route("POST", "/lmu/info/cdagssom/confirmarContratacion.php", api::confirmOptin);
        server.route("GET", "/lmu/info/cdagssom/paginaTerminos.php", api::terms);
        server.route("GET", "/lmu/web/login", c -> StubServer.Reply.html(loginPage("")));
        server.route("POST", "/lmu/web/login", api::webLogin);
        server.route("GET", "/lmu/web/clave", api::keyPage);
        server.route("GET", "/lmu/web/clave/sms", api::keySmsPage);
        server.route("POST", "/lmu/web/clave", api::keySave);
        server.route("GET", "/lmu/web/clave/listo", c -> StubServer.Reply.html(page("Clave generada", "<p>Ya podés ingresar con tu nueva clave.</p>")));
    }

    // ---- user-session

    private StubServer.Reply login(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        if (!appKnown(body)) {
            return StubServer.Reply.error(401, 1000, "Aplicación no registrada");
        }
        String user = str(body, "user");
        String password = str(body, "password");
        if ("sms".equals(call.query("type"))) {
            JsonObject sms = state.getAsJsonObject("sms").getAsJsonObject(user);
            if (sms == null || !str(sms, "code").equals(password)) {
                return StubServer.Reply.error(401, 1001, "Código incorrecto");
            }
            state.getAsJsonObject("sms").remove(user);
            return open(user, null, "SMS");
        }
        JsonObject account = accounts().getAsJsonObject(user);
        if (account != null) {
            if (!str(account, "password").equals(password)) {
                return StubServer.Reply.error(401, 1001, "Datos incorrectos");
            }
            JsonElement line = account.get("defaultLine");
            return open(line.isJsonNull() ? null : line.getAsString(), user, "CLAVE_NUMERICA");
        }
        JsonObject line = lines().getAsJsonObject(user);
        if (line == null || !str(line, "pin").equals(password)) {
            return StubServer.Reply.error(401, 1001, "Datos incorrectos");
        }
        return open(user, null, "CLAVE_NUMERICA");
    }

    private StubServer.Reply login3g(StubServer.Call call) throws Exception {
        if (!appKnown(call.json())) {
            return StubServer.Reply.error(401, 1000, "Aplicación no registrada");
        }
        String line = networkLine();
        return line == null ? StubServer.Reply.error(403, 1009, "Sin línea de la red móvil") : open(line, null, "3G");
    }

    private StubServer.Reply sendSms(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        if (!appKnown(body)) {
            return StubServer.Reply.error(401, 1000, "Aplicación no registrada");
        }
        String line = str(body, "user");
        if (!lines().has(line)) {
            return StubServer.Reply.error(404, 1012, "Línea desconocida");
        }
        String length = call.header("X-Password-Max-Length");
        sendCode(line, length == null ? 4 : Integer.parseInt(length), "Tu código de ingreso es");
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "SMS enviado");
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply sessionData(StubServer.Call call) {
        JsonObject session = session(call);
        if (session == null) {
            return StubServer.Reply.error(401, 1006, "Token vencido");
        }
        if (!state.getAsJsonObject("application").get("id").getAsString().equals(call.header("applicationId"))) {
            return StubServer.Reply.error(401, 1000, "Aplicación no registrada");
        }
        JsonObject reply = new JsonObject();
        JsonObject account = accountOf(session);
        if (account != null) {
            JsonObject tpUser = new JsonObject();
            for (String key : new String[]{"name", "lastName", "documentType", "documentNumber", "defaultLine"}) {
                tpUser.add(key, account.get(key));
            }
            tpUser.addProperty("email", str(session, "account"));
            tpUser.add("associatedLines", account.get("lines"));
            reply.add("tpUser", tpUser);
        }
        JsonElement current = session.get("currentLine");
        if (!current.isJsonNull()) {
            JsonObject line = lines().getAsJsonObject(current.getAsString());
            JsonObject lineUser = new JsonObject();
            lineUser.add("lineNumber", current);
            lineUser.add("name", line.get("name"));
            lineUser.add("lastName", line.get("lastName"));
            reply.add("lineUser", lineUser);
        }
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply switchLine(StubServer.Call call) throws Exception {
        JsonObject session = session(call);
        if (session == null) {
            return StubServer.Reply.error(401, 1006, "Token vencido");
        }
        JsonObject body = call.json();
        String target = str(body, "msisdn");
        if (!linesOf(session).contains(new JsonPrimitive(target))) {
            return StubServer.Reply.error(403, 1014, "La línea no está asociada");
        }
        String method = str(session, "method");
        if (body.has("password")) {
            if (!str(lines().getAsJsonObject(target), "pin").equals(str(body, "password"))) {
                return StubServer.Reply.error(401, 1001, "Clave incorrecta");
            }
            method = "CLAVE_NUMERICA";
        } else if (!"CLAVE_NUMERICA".equals(method)) {
            return StubServer.Reply.error(401, 1015, "Se necesita la clave de la línea");
        }
        state.getAsJsonObject("sessions").remove(bearer(call));
        return open(target, session.get("account").isJsonNull() ? null : str(session, "account"), method);
    }

    private StubServer.Reply logout(StubServer.Call call) {
        if (session(call) == null) {
            return StubServer.Reply.error(401, 1006, "Token vencido");
        }
        state.getAsJsonObject("sessions").remove(bearer(call));
        return StubServer.Reply.status(204, "");
    }

    // ---- mobile network

    private StubServer.Reply autologin(StubServer.Call call) {
        if (!state.getAsJsonObject("application").get("bifurcadorClientId").getAsString().equals(call.header("X-Client-ID"))) {
            return StubServer.Reply.error(401, 1000, "Cliente desconocido");
        }
        String line = networkLine();
        if (line == null) {
            return StubServer.Reply.error(403, 3000, "No se pudo identificar la línea");
        }
        return StubServer.Reply.json(oauthReply(newSession(line, null, "AUTOLOGIN"), line));
    }

    private String networkLine() {
        JsonElement line = state.get("msisdn");
        return line == null || line.isJsonNull() ? null : line.getAsString();
    }

    private static String msisdnText(String line) {
        return line == null ? "" : line.substring(0, 2) + "-" + line.substring(2);
    }

    // ---- infotainment (form posts signed with md5(params + "&secretKey=" + key))

    private StubServer.Reply contract(StubServer.Call call) throws Exception {
        Map<String, String> form = call.form();
        JsonObject session = signedSession(call, form);
        JsonObject reply = new JsonObject();
        JsonObject service = state.getAsJsonObject("services").getAsJsonObject(form.get("servicioId"));
        if (session == null || !state.getAsJsonObject("application").get("keyAutorizacion").getAsString().equals(form.get("keyAutorizacion"))) {
            reply.addProperty("estado", "ERROR");
            reply.addProperty("mensaje", "Pedido no autorizado");
        } else if (service == null) {
            reply.addProperty("estado", "ERROR");
            reply.addProperty("mensaje", "Servicio inexistente");
        } else if (subscribed(session, form.get("servicioId"))) {
            reply.addProperty("estado", "SUSCRIPTO");
            reply.addProperty("mensaje", "Ya estás suscripto a " + str(service, "name"));
        } else {
            // The forms go out without URL encoding, so this token keeps to URL-safe characters.
            String tokenOptin = token().replace('+', '-').replace('/', '_');
            JsonObject optin = new JsonObject();
            optin.addProperty("line", str(session, "currentLine"));
            optin.addProperty("service", form.get("servicioId"));
            optin.addProperty("client", form.get("clientTid"));
            state.getAsJsonObject("subscriptions").add("optin:" + tokenOptin, optin);
            reply.addProperty("estado", "OPTIN");
            reply.addProperty("tokenOptin", tokenOptin);
        }
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply optinHtml(StubServer.Call call) throws Exception {
        Map<String, String> form = call.form();
        JsonObject optin = signedSession(call, form) == null ? null
                : state.getAsJsonObject("subscriptions").getAsJsonObject("optin:" + form.get("tokenOptin"));
        if (optin == null) {
            return StubServer.Reply.html("<p>La suscripción ya no está disponible.</p>");
        }
        JsonObject service = state.getAsJsonObject("services").getAsJsonObject(str(optin, "service"));
        return StubServer.Reply.html("<h3>" + str(service, "name") + "</h3><p>" + str(service, "price")
                + ". Se debita de tu línea " + str(optin, "line") + ". Podés darte de baja cuando quieras.</p>");
    }

    private StubServer.Reply confirmOptin(StubServer.Call call) throws Exception {
        Map<String, String> form = call.form();
        JsonObject optin = signedSession(call, form) == null ? null
                : state.getAsJsonObject("subscriptions").getAsJsonObject("optin:" + form.get("tokenOptin"));
        JsonObject reply = new JsonObject();
        if (optin == null) {
            reply.addProperty("estado", "ERROR");
            reply.addProperty("mensaje", "La suscripción ya no está disponible");
            return StubServer.Reply.json(reply);
        }
        state.getAsJsonObject("subscriptions").remove("optin:" + form.get("tokenOptin"));
        String name = str(state.getAsJsonObject("services").getAsJsonObject(str(optin, "service")), "name");
        if ("1".equals(form.get("respuestaUsuario"))) {
            state.getAsJsonObject("subscriptions").addProperty(str(optin, "line") + ":" + str(optin, "service"), true);
            reply.addProperty("estado", "SUSCRIPTO");
            reply.addProperty("mensaje", "Listo, ya estás suscripto a " + name);
        } else {
            reply.addProperty("estado", "RECHAZADO");
            reply.addProperty("mensaje", "No te suscribiste a " + name);
        }
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply terms(StubServer.Call call) {
        JsonObject service = state.getAsJsonObject("services").getAsJsonObject(call.query("id"));
        return StubServer.Reply.html(page("Términos y condiciones", service == null ? "<p>Servicio inexistente.</p>"
                : "<p>" + str(service, "name") + ": " + str(service, "price") + ". La baja es gratuita enviando BAJA al 2020.</p>"));
    }

    /** The session of the form's tokenOauth, when the form's secret is right. */
    private JsonObject signedSession(StubServer.Call call, Map<String, String> form) throws Exception {
        String body = call.body();
        int at = body.lastIndexOf("&secret=");
        if (at < 0) {
            return null;
        }
        String key = state.getAsJsonObject("application").get("secretInfotainment").getAsString();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest((body.substring(0, at) + "&secretKey=" + key).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(body.substring(at + 8)) ? sessionOf(form.get("tokenOauth")) : null;
    }

    private boolean subscribed(JsonObject session, String service) {
        return state.getAsJsonObject("subscriptions").has(str(session, "currentLine") + ":" + service);
    }

    // ---- web pages

    private StubServer.Reply webLogin(StubServer.Call call) throws Exception {
        Map<String, String> form = call.form();
        String user = form.getOrDefault("usuario", "").trim();
        String password = form.getOrDefault("clave", "");
        JsonObject account = accounts().getAsJsonObject(user);
        JsonObject line = lines().getAsJsonObject(user);
        String token;
        String currentLine;
        if (account != null && str(account, "password").equals(password)) {
            currentLine = account.get("defaultLine").isJsonNull() ? null : str(account, "defaultLine");
            token = newSession(currentLine, user, "WEB");
        } else if (line != null && str(line, "pin").equals(password)) {
            currentLine = user;
            token = newSession(user, null, "WEB");
        } else {
            return StubServer.Reply.html(loginPage("<p class=\"error\">La línea, el email o la clave no son correctos.</p>"));
        }
        JsonObject oauth = oauthReply(token, currentLine);
        StringBuilder fragment = new StringBuilder();
        for (String key : oauth.keySet()) {
            fragment.append(fragment.length() == 0 ? "#" : "&").append(key).append('=')
                    .append(URLEncoder.encode(oauth.get(key).getAsString(), StandardCharsets.UTF_8));
        }
        String redirect = state.getAsJsonObject("application").get("redirectUri").getAsString();
        return StubServer.Reply.status(302, "").header("Location", redirect + fragment);
    }

    private StubServer.Reply keyPage(StubServer.Call call) {
        String line = call.query("login_hint");
        if (line == null || !lines().has(line)) {
            return StubServer.Reply.html(page("Generá tu clave", "<p>No encontramos la línea " + line + ".</p>"));
        }
        return StubServer.Reply.html(page("Generá tu clave", "<p>Vamos a enviar un código por SMS a la línea " + line
                + ".</p><a id=\"enviar\" href=\"/lmu/web/clave/sms?linea=" + line + "\">Enviarme el código</a>"));
    }

    private StubServer.Reply keySmsPage(StubServer.Call call) {
        String line = call.query("linea");
        if (line == null || !lines().has(line)) {
            return StubServer.Reply.html(page("Generá tu clave", "<p>No encontramos la línea " + line + ".</p>"));
        }
        sendCode(line, 4, "Tu código para generar la clave es");
        return StubServer.Reply.html(keyForm(line, ""));
    }

    private StubServer.Reply keySave(StubServer.Call call) throws Exception {
        Map<String, String> form = call.form();
        String line = form.getOrDefault("linea", "");
        JsonObject sms = state.getAsJsonObject("sms").getAsJsonObject(line);
        String key = form.getOrDefault("clave", "");
        if (sms == null || !str(sms, "code").equals(form.get("codigo"))) {
            return StubServer.Reply.html(keyForm(line, "<p class=\"error\">El código no es correcto.</p>"));
        }
        if (!key.matches("\\d{4,10}")) {
            return StubServer.Reply.html(keyForm(line, "<p class=\"error\">La clave tiene entre 4 y 10 números.</p>"));
        }
        state.getAsJsonObject("sms").remove(line);
        lines().getAsJsonObject(line).addProperty("pin", key);
        return StubServer.Reply.status(302, "").header("Location", "/lmu/web/clave/listo?key_generation_status=success");
    }

    private static String loginPage(String error) {
        return page("Ingresá", error + "<form method=\"post\" action=\"/lmu/web/login\">"
                + "<label>Línea o email <input name=\"usuario\"></label>"
                + "<label>Clave <input name=\"clave\" type=\"password\"></label>"
                + "<button type=\"submit\">Ingresar</button></form>");
    }

    private static String keyForm(String line, String error) {
        return page("Generá tu clave", error + "<p>Te enviamos un código a la línea " + line + ".</p>"
                + "<form method=\"post\" action=\"/lmu/web/clave\"><input type=\"hidden\" name=\"linea\" value=\"" + line + "\">"
                + "<label>Código SMS <input name=\"codigo\"></label>"
                + "<label>Nueva clave <input name=\"clave\" type=\"password\"></label>"
                + "<button type=\"submit\">Generar clave</button></form>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---- state

    /** Opens a session and answers it the way the user-session login calls do. */
    private StubServer.Reply open(String line, String account, String method) {
        String token = newSession(line, account, method);
        JsonObject session = state.getAsJsonObject("sessions").getAsJsonObject(token);
        JsonObject owner = accountOf(session);
        JsonArray lines = linesOf(session);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.addProperty("currentLine", line);
        reply.add("defaultLine", owner != null ? owner.get("defaultLine") : new JsonPrimitive(line));
        reply.addProperty("isSwitchable", lines.size() > 1);
        reply.add("associatedLines", lines);
        reply.addProperty("authenticationMethod", method);
        return StubServer.Reply.json(reply);
    }

    /** A session on the line; a line of an account opens it on that account. */
    private String newSession(String line, String account, String method) {
        for (String email : accounts().keySet()) {
            if (account == null && line != null && accounts().getAsJsonObject(email).getAsJsonArray("lines").contains(new JsonPrimitive(line))) {
                account = email;
            }
        }
        String token = token();
        JsonObject session = new JsonObject();
        session.add("currentLine", line == null ? JsonNull.INSTANCE : new JsonPrimitive(line));
        session.add("account", account == null ? JsonNull.INSTANCE : new JsonPrimitive(account));
        session.addProperty("method", method);
        state.getAsJsonObject("sessions").add(token, session);
        return token;
    }

    /** The reply of an OpenID login: an id_token naming the line and the session as access_token. */
    private static JsonObject oauthReply(String token, String line) {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"sub\":\"" + line + "\",\"phone_number\":\"" + line + "\"}";
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("id_token", url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".");
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", "3600");
        return reply;
    }

    private void sendCode(String line, int length, String text) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(RANDOM.nextInt(10));
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("code", code.toString());
        sms.addProperty("message", "<#> " + text + " " + code + ". No lo compartas con nadie.");
        state.getAsJsonObject("sms").add(line, sms);
    }

    /**
     * An opaque session token in standard Base64, always holding a '+' (which URL decoding turns
     * into a space): clients must send it URL-encoded in the Bearer header, as Session.getToken does.
     */
    private static String token() {
        byte[] bytes = new byte[24];
        String token;
        do {
            RANDOM.nextBytes(bytes);
            token = Base64.getEncoder().encodeToString(bytes);
        } while (!token.contains("+"));
        return token;
    }

    private String bearer(StubServer.Call call) {
        String header = call.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return "";
        }
        // Clients send the token URL-encoded.
        return accessToken(URLDecoder.decode(header.substring(7), StandardCharsets.UTF_8));
    }

    /** The web and autologin flows keep their whole JSON reply as the token. */
    private static String accessToken(String token) {
        if (token.startsWith("{")) {
            JsonObject oauth = JsonParser.parseString(token).getAsJsonObject();
            token = oauth.has("access_token") ? oauth.get("access_token").getAsString() : "";
        }
        return token;
    }

    private JsonObject session(StubServer.Call call) {
        return state.getAsJsonObject("sessions").getAsJsonObject(bearer(call));
    }

    private JsonObject sessionOf(String token) {
        return token == null ? null : state.getAsJsonObject("sessions").getAsJsonObject(accessToken(token));
    }

    private JsonObject accountOf(JsonObject session) {
        return session.get("account").isJsonNull() ? null : accounts().getAsJsonObject(str(session, "account"));
    }

    private JsonArray linesOf(JsonObject session) {
        JsonObject account = accountOf(session);
        if (account != null) {
            return account.getAsJsonArray("lines");
        }
        JsonArray lines = new JsonArray();
        lines.add(session.get("currentLine"));
        return lines;
    }

    private boolean appKnown(JsonObject body) {
        JsonObject app = state.getAsJsonObject("application");
        return str(app, "id").equals(str(body, "applicationId")) && str(app, "secret").equals(str(body, "applicationSecret"));
    }

    private JsonObject accounts() {
        return state.getAsJsonObject("accounts");
    }

    private JsonObject lines() {
        return state.getAsJsonObject("lines");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

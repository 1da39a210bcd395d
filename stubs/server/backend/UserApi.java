/*
 * Stand-in for the user's side of the app's own API (com.sylatix.clubpersonal.rest.IRest): the
 * email and ID-number logins, the session token (token_internal, sent back as tokenmobile), my data,
 * the form options, favourites and coupon codes, answered from StubServer's seed data.
 *
 * Users are data.users; a session is data.sessions[token] = user _id (the seed gives each user one,
 * "tk-<id>"). Other parts look users up with byToken, byLine and byId, open a session with login,
 * and answer a user in the app's shape with answer.
 */
package backend;

import static backend.AppApi.str;

import backend.StubServer.Call;
import backend.StubServer.Refusal;
import backend.StubServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserApi {

    /** Kept on the server only, never answered. */
    private static final List<String> PRIVATE = Arrays.asList("password", "isClient", "favorites", "questions");
    /** What PUT user and its kin may not change. */
    private static final List<String> FIXED = Arrays.asList("_id", "type", "clientOf", "isRegister", "isPartnerClub",
            "token_internal", "token_external", "refresh_token_ext", "coin", "stepQuestion", "password", "isClient", "favorites", "questions");

    static void install(StubServer server) {
        AppApi.route(server, "POST", "fibertel/login", UserApi::emailLogin);
        AppApi.route(server, "POST", "arnet/login", UserApi::idLogin);
        AppApi.route(server, "POST", "fibertel/refresh/([^/]+)", UserApi::refresh);
        AppApi.route(server, "GET", "user/me", c -> answer(c, user(c)));
        AppApi.route(server, "PUT", "user", c -> save(c, true));
        AppApi.route(server, "PUT", "user/more", c -> save(c, false));
        AppApi.route(server, "PUT", "user/location", c -> save(c, false));
        AppApi.route(server, "POST", "user/questions", UserApi::questions);
        AppApi.route(server, "GET", "user/(tv|internet|creditcard|lender)", c -> {
            user(c);
            return Reply.json(c.server.data.getAsJsonObject("options").get(c.path(1)));
        });
        AppApi.route(server, "GET", "user/favorite/me", c -> {
            JsonObject user = user(c);
            List<JsonObject> favorites = AppApi.all(c, "discounts");
            favorites.removeIf(d -> !isFavorite(user, str(d, "_id")));
            return AppApi.json(c, AppApi.page(c.query(), AppApi.rows(c, favorites, false, user)));
        });
        AppApi.route(server, "POST", "user/favorite/([^/]+)", c -> favorite(c, true));
        AppApi.route(server, "DELETE", "user/favorite/([^/]+)", c -> favorite(c, false));
        AppApi.route(server, "POST", AppApi.ENV + "coupons/redeem", UserApi::redeem);
        AppApi.route(server, "GET", AppApi.ENV + "coupons/me", c -> {
            List<JsonObject> mine = AppApi.where(c, "coupons", "user_id", str(user(c), "_id"));
            mine.replaceAll(coupon -> coupon(c, coupon));
            Collections.reverse(mine);
            return AppApi.json(c, AppApi.page(c.query(), mine));
        });
        AppApi.route(server, "GET", AppApi.ENV + "coupons/([^/]+)", c -> {
            JsonObject coupon = AppApi.byId(c, "coupons", c.path(1));
            return coupon == null || !str(coupon, "user_id").equals(str(user(c), "_id"))
                    ? Reply.error(404, 404, "El código no existe") : AppApi.json(c, coupon(c, coupon));
        });
    }

    // ---- lookups for every part of the stub ----

    public static JsonObject byId(StubServer server, String id) {
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "_id").equals(id)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject byToken(StubServer server, String token) {
        JsonElement id = token == null ? null : server.data.getAsJsonObject("sessions").get(token);
        return id == null ? null : byId(server, id.getAsString());
    }

    /** The user of a line; lines compare on their last 10 digits (area code + number). */
    public static JsonObject byLine(StubServer server, String line) {
        String wanted = last10(line);
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if (!wanted.isEmpty() && last10(str(u.getAsJsonObject(), "numberLine")).equals(wanted)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens a new session for the user and answers it as the logins do. */
    public static Reply login(Call c, JsonObject user) {
        String token = "tk-" + UUID.randomUUID().toString().replace("-", "");
        c.server.data.getAsJsonObject("sessions").addProperty(token, str(user, "_id"));
        user.addProperty("token_external", "ext-" + token.substring(3));
        user.addProperty("refresh_token_ext", "rfx-" + token.substring(3));
        user.addProperty("expireAt", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.MILLIS).toString());
        return Reply.json(answer(user, token));
    }

    /** The user as the app parses it (UserManager.parseUser), carrying the session token. */
    public static JsonObject answer(JsonObject user, String token) {
        JsonObject out = user.deepCopy();
        PRIVATE.forEach(out::remove);
        out.addProperty("token_internal", token);
        return out;
    }

    /** The caller's user; a missing or unknown tokenmobile answers code 2. */
    public static JsonObject user(Call c) {
        JsonObject user = byToken(c.server, c.header("tokenmobile"));
        if (user == null) {
            throw new Refusal(Reply.error(401, 2, "Tu sesión venció. Volvé a ingresar."));
        }
        return user;
    }

    /** The caller's user, or null for a guest (no token); an unknown token still answers code 2. */
    public static JsonObject optionalUser(Call c) {
        String token = c.header("tokenmobile");
        return token == null || token.isEmpty() ? null : user(c);
    }

    static boolean isFavorite(JsonObject user, String discountId) {
        return user != null && favorites(user).contains(new JsonPrimitive(discountId));
    }

    private static JsonArray favorites(JsonObject user) {
        if (!user.has("favorites")) {
            user.add("favorites", new JsonArray());
        }
        return user.getAsJsonArray("favorites");
    }

    // ---- routes ----

    private static Reply answer(Call c, JsonObject user) {
        return Reply.json(answer(user, c.header("tokenmobile")));
    }

    private static Reply emailLogin(Call c) {
        String[] auth = basic(c);
        for (JsonElement u : c.server.data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("password") && str(user, "email").equalsIgnoreCase(auth[0].trim()) && str(user, "password").equals(auth[1])) {
                return login(c, user);
            }
        }
        return Reply.error(401, 1, "El email o la contraseña no son correctos");
    }

    private static Reply idLogin(Call c) {
        String dni = basic(c)[0].trim();
        for (JsonElement u : c.server.data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (str(user, "clientOf").equals("ARNET") && !dni.isEmpty() && str(user, "dniNumber").equals(dni)) {
                return login(c, user);
            }
        }
        return Reply.error(401, 1, "No encontramos un cliente con ese DNI");
    }

    /** user:password of a Basic Authorization header. */
    private static String[] basic(Call c) {
        String header = c.header("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            throw new Refusal(Reply.error(400, 1, "Faltan los datos de ingreso"));
        }
        String pair = new String(Base64.getMimeDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? new String[] {pair, ""} : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
    }

    /** The external tokens of the user whose refresh token this is, renewed. */
    private static Reply refresh(Call c) {
        for (JsonElement u : c.server.data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (str(user, "refresh_token_ext").equals(c.path(1))) {
                String next = UUID.randomUUID().toString().replace("-", "");
                user.addProperty("token_external", "ext-" + next);
                user.addProperty("refresh_token_ext", "rfx-" + next);
                JsonObject out = new JsonObject();
                out.add("id_token", user.get("token_external"));
                out.add("refresh_token", user.get("refresh_token_ext"));
                return Reply.json(out);
            }
        }
        return Reply.error(401, 2, "Tu sesión venció. Volvé a ingresar.");
    }

    /** Copies the body's fields onto the user; the basic data (PUT user) also registers them. */
    private static Reply save(Call c, boolean register) throws Exception {
        JsonObject user = user(c);
        for (Map.Entry<String, JsonElement> field : c.json().entrySet()) {
            if (!FIXED.contains(field.getKey())) {
                user.add(field.getKey(), field.getValue());
            }
        }
        if (register) {
            user.addProperty("isRegister", true);
        }
        return answer(c, user);
    }

    /** Keeps one step's answers ({"step":n,"answers":[...]}) and records the step reached. */
    private static Reply questions(Call c) throws Exception {
        JsonObject user = user(c), body = c.json();
        if (!body.has("step") || !body.has("answers")) {
            return Reply.error(400, 1, "Faltan las respuestas");
        }
        if (!user.has("questions")) {
            user.add("questions", new JsonObject());
        }
        user.getAsJsonObject("questions").add(body.get("step").getAsString(), body.get("answers"));
        user.add("stepQuestion", body.get("step"));
        return answer(c, user);
    }

    private static Reply favorite(Call c, boolean add) {
        JsonObject user = user(c);
        JsonPrimitive id = new JsonPrimitive(c.path(1));
        if (AppApi.byId(c, "discounts", c.path(1)) == null) {
            return Reply.error(404, 404, "El beneficio no existe");
        }
        JsonArray favorites = favorites(user);
        favorites.remove(id);
        if (add) {
            favorites.add(id);
        }
        JsonObject out = new JsonObject();
        out.add("favorites", favorites);
        return Reply.json(out);
    }

    /** Creates the user's code for a discount: code 8 for a user who is not a client, 7 when already made. */
    private static Reply redeem(Call c) throws Exception {
        JsonObject user = user(c);
        JsonObject discount = AppApi.byId(c, "discounts", str(c.json(), "discount_id"));
        if (discount == null) {
            return Reply.error(404, 404, "El beneficio no existe");
        }
        String clientOf = str(user, "clientOf");
        if (clientOf.isEmpty() || clientOf.equals("FACEBOOK") || (user.has("isClient") && !user.get("isClient").getAsBoolean())) {
            return Reply.error(400, 8, "Este beneficio es exclusivo para clientes");
        }
        JsonArray coupons = c.server.data.getAsJsonArray("coupons");
        for (JsonElement e : coupons) {
            if (str(e.getAsJsonObject(), "user_id").equals(str(user, "_id")) && str(e.getAsJsonObject(), "discount_id").equals(str(discount, "_id"))) {
                return Reply.error(400, 7, "Ya generaste un código para este beneficio");
            }
        }
        String desc = "";
        for (JsonElement value : discount.getAsJsonArray("descuentoporsocio")) {
            if (desc.isEmpty() || str(value.getAsJsonObject(), "typeUser").equals(str(user, "type"))) {
                desc = str(value.getAsJsonObject(), "desc");
            }
        }
        JsonObject coupon = new JsonObject();
        coupon.addProperty("_id", "c" + (coupons.size() + 1));
        coupon.addProperty("user_id", str(user, "_id"));
        coupon.addProperty("discount_id", str(discount, "_id"));
        coupon.addProperty("coupon_code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        coupon.addProperty("coupon_typeUser", str(user, "type"));
        coupon.addProperty("coupon_clientType", clientOf);
        coupon.addProperty("coupon_descriptionDiscount", desc);
        coupons.add(coupon);
        discount.addProperty("usos", discount.get("usos").getAsInt() + 1);
        return AppApi.json(c, coupon(c, coupon));
    }

    /** A code with its discount, in one shape that serves the redeem answer, the list and the detail. */
    private static JsonObject coupon(Call c, JsonObject coupon) {
        JsonObject d = AppApi.byId(c, "discounts", str(coupon, "discount_id")), out = coupon.deepCopy();
        out.remove("user_id");
        out.add("partner_id", d.get("partner_id"));
        out.addProperty("partnerName", AppApi.partnerName(c, d));
        out.add("discount_name", d.get("name"));
        for (String key : new String[] {"descripcion", "imagenes", "diasenloqueaplica", "vigenciadesde", "vigenciahasta", "url", "legales", "txtCoupon", "ecommerce"}) {
            out.add("discount_" + key, d.get(key));
        }
        JsonArray points = new JsonArray();
        AppApi.salePoints(c, d).forEach(sp -> points.add(AppApi.salePoint(c, sp)));
        out.add("discount_sucursales", points);
        return out;
    }

    private static String last10(String line) {
        String digits = line == null ? "" : line.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }
}

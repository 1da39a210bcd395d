/*
 * Stand-in for the game's part of the app's own API (com.sylatix.clubpersonal.rest.IRest, read by
 * manager.GameManager): the wheel's configuration for the caller, a play, my won awards, the
 * winners of each period and the game's terms, answered from StubServer's seed data.
 *
 * data.game is the current game: dates (dd/MM/yyyy HH:mm:ss), colours, terms and six award slots
 * (position 1..6) each with its stock. A play costs the user one coin and draws one ticket from
 * the slots' stock (a slot with more stock is likelier); with no stock left it lands on a
 * keep-playing slot. Prizes and chances go to data.gameWon with a code and a validity;
 * data.gameWinners holds the periods, whose winners are the seeded ones plus the users who won a
 * prize within the period.
 */
package backend;

import static backend.AppApi.str;

import backend.StubServer.Call;
import backend.StubServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class GameApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Random DRAW = new Random();

    static void install(StubServer server) {
        AppApi.route(server, "GET", "game", c -> AppApi.json(c, game(c, client(c))));
        AppApi.route(server, "POST", "game/play", GameApi::play);
        AppApi.route(server, "GET", "game/awards/me", GameApi::myAwards);
        AppApi.route(server, "GET", "game/winners", GameApi::winners);
        AppApi.route(server, "GET", "game/terms", c -> {
            UserApi.user(c);
            JsonObject terms = new JsonObject();
            terms.add("terms", c.server.data.getAsJsonObject("game").get("terms"));
            return Reply.json(terms);
        });
    }

    /** The caller, who must be a client (not an ex-client nor a social-network user). */
    private static JsonObject client(Call c) {
        JsonObject user = UserApi.user(c);
        String clientOf = str(user, "clientOf");
        if (clientOf.isEmpty() || clientOf.equals("FACEBOOK") || (user.has("isClient") && !user.get("isClient").getAsBoolean())) {
            throw new StubServer.Refusal(Reply.error(400, 8, "El juego es exclusivo para clientes"));
        }
        return user;
    }

    /** The configuration for this user, the game (unless it is over) and the user with the coins. */
    private static JsonObject game(Call c, JsonObject user) {
        JsonObject game = c.server.data.getAsJsonObject("game");
        LocalDateTime now = LocalDateTime.now();
        boolean over = game == null || now.isAfter(LocalDateTime.parse(str(game, "validUntil"), TIME));
        JsonObject conf = new JsonObject();
        conf.addProperty("isGameAvailable", !over && !now.isBefore(LocalDateTime.parse(str(game, "validSince"), TIME)));
        conf.addProperty("haveLocation", !str(user, "province").isEmpty() && !str(user, "locality").isEmpty());
        conf.addProperty("isCompleteFormOne", formOneComplete(user));
        conf.addProperty("isCompleteFormTwo", formTwoComplete(user));
        conf.addProperty("termsAndConditions", game == null ? "" : str(game, "terms"));
        conf.addProperty("serverDate", now.format(TIME));
        JsonObject out = new JsonObject();
        out.add("configuration", conf);
        if (!over) {
            JsonObject shown = game.deepCopy();
            shown.remove("terms");
            out.add("game", shown);
        }
        out.add("user", UserApi.answer(user, c.header("tokenmobile")));
        return out;
    }

    /** The app's own rules for the basic data (UserManager.isMissingUserBasicDataField). */
    private static boolean formOneComplete(JsonObject user) {
        for (String key : new String[] {"firstName", "lastName", "nick", "dni", "email", "birthday", "gender", "province", "locality"}) {
            if (str(user, key).isEmpty()) {
                return false;
            }
        }
        return str(user, "clientOf").equals("PERSONAL") || (!str(user, "numberLine").isEmpty() && !str(user, "lender").isEmpty());
    }

    /** ... and for the complementary data (isMissingUserComplementaryDataField). */
    private static boolean formTwoComplete(JsonObject user) {
        for (String key : new String[] {"civilStatus", "haveKids", "havePet", "serviceOfInternet", "serviceOfTv", "creditCard"}) {
            if (str(user, key).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static Reply play(Call c) throws Exception {
        JsonObject user = client(c), answer = game(c, user), game = answer.getAsJsonObject("game");
        if (game == null || !answer.getAsJsonObject("configuration").get("isGameAvailable").getAsBoolean()
                || !str(game, "_id").equals(str(c.json(), "gameId"))) {
            return Reply.error(400, 1, "El juego no está disponible");
        }
        int coins = user.has("coin") && !user.get("coin").isJsonNull() ? user.get("coin").getAsInt() : 0;
        if (coins <= 0) {
            return Reply.error(400, 1, "No tenés jugadas disponibles");
        }
        user.addProperty("coin", coins - 1);
        JsonObject slot = draw(c.server.data.getAsJsonObject("game").getAsJsonArray("awards"));
        JsonObject award = new JsonObject();
        award.add("award_id", slot.get("_id"));
        award.add("position", slot.get("position"));
        award.add("award_type", slot.get("type"));
        award.add("award_lineOne", slot.get("lineOne"));
        award.add("award_lineTwo", slot.get("lineTwo"));
        award.add("award_stock", slot.get("stock"));
        if (!str(slot, "type").equals("SEGUI_PARTICIPANDO")) {
            JsonObject won = new JsonObject();
            won.addProperty("_id", "gw" + (c.server.data.getAsJsonArray("gameWon").size() + 1));
            won.addProperty("user_id", str(user, "_id"));
            won.add("award_id", slot.get("_id"));
            won.addProperty("code", "RUL-" + UUID.randomUUID().toString().substring(0, 6).toUpperCase());
            won.addProperty("validUntil", LocalDate.now().plusDays(slot.get("validDays").getAsInt()).format(DAY));
            won.addProperty("wonAt", LocalDateTime.now().format(TIME));
            c.server.data.getAsJsonArray("gameWon").add(won);
            award.add("award_validUntil", won.get("validUntil"));
            award.add("ticket_code", won.get("code"));
            JsonObject partner = AppApi.byId(c, "partners", str(slot, "partner_id"));
            award.addProperty("partnerName", str(partner, "name"));
            award.addProperty("partnerImage", str(partner, "image"));
        }
        answer = game(c, user);
        answer.add("award", award);
        return AppApi.json(c, answer);
    }

    /** One ticket from all the slots' stock, taken out of it; a keep-playing slot when none is left. */
    private static JsonObject draw(JsonArray slots) {
        int tickets = 0;
        for (JsonElement slot : slots) {
            tickets += slot.getAsJsonObject().get("stock").getAsInt();
        }
        int ticket = tickets > 0 ? DRAW.nextInt(tickets) : -1;
        for (JsonElement e : slots) {
            JsonObject slot = e.getAsJsonObject();
            int stock = slot.get("stock").getAsInt();
            if (ticket >= 0 && ticket < stock) {
                slot.addProperty("stock", stock - 1);
                return slot;
            }
            ticket -= stock;
            if (tickets == 0 && str(slot, "type").equals("SEGUI_PARTICIPANDO")) {
                return slot;
            }
        }
        throw new IllegalStateException("the game has no keep-playing slot");
    }

    /** The caller's won awards, valid (valid=true) or expired, newest first, paged. */
    private static Reply myAwards(Call c) {
        JsonObject user = UserApi.user(c);
        boolean valid = !"false".equals(c.query("valid"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject won : AppApi.where(c, "gameWon", "user_id", str(user, "_id"))) {
            if (valid == !LocalDate.parse(str(won, "validUntil"), DAY).isBefore(LocalDate.now())) {
                JsonObject slot = slot(c, str(won, "award_id")), partner = AppApi.byId(c, "partners", str(slot, "partner_id"));
                JsonObject row = new JsonObject();
                row.add("_id", won.get("_id"));
                row.addProperty("name", str(slot, "lineOne") + " " + str(slot, "lineTwo"));
                row.add("type", slot.get("type"));
                row.add("validUntil", won.get("validUntil"));
                row.add("partner_id", slot.get("partner_id"));
                row.addProperty("partner_name", str(partner, "name"));
                row.addProperty("partner_image", str(partner, "image"));
                row.add("code", won.get("code"));
                for (String key : new String[] {"legal", "branchOffices", "ecommerce"}) {
                    row.add(key, slot.get(key));
                }
                rows.add(0, row);
            }
        }
        return AppApi.json(c, AppApi.page(c.query(), rows));
    }

    private static JsonObject slot(Call c, String id) {
        for (JsonElement slot : c.server.data.getAsJsonObject("game").getAsJsonArray("awards")) {
            if (str(slot.getAsJsonObject(), "_id").equals(id)) {
                return slot.getAsJsonObject();
            }
        }
        return null;
    }

    /** The periods, latest first, each with its winners: the seeded ones and the prize winners of its dates. */
    private static Reply winners(Call c) {
        UserApi.user(c);
        List<JsonObject> periods = new ArrayList<>();
        for (JsonObject period : AppApi.all(c, "gameWinners")) {
            LocalDateTime since = LocalDateTime.parse(str(period, "dateSince"), TIME), until = LocalDateTime.parse(str(period, "dateUntil"), TIME);
            JsonObject out = period.deepCopy();
            for (JsonObject won : AppApi.all(c, "gameWon")) {
                LocalDateTime at = LocalDateTime.parse(str(won, "wonAt"), TIME);
                if (str(slot(c, str(won, "award_id")), "type").equals("PREMIO") && !at.isBefore(since) && !at.isAfter(until)) {
                    JsonObject user = UserApi.byId(c.server, str(won, "user_id")), winner = new JsonObject();
                    winner.addProperty("name", str(user, "firstName") + " " + str(user, "lastName"));
                    winner.add("dni", user.get("dni"));
                    out.getAsJsonArray("winners").add(winner);
                }
            }
            periods.add(out);
        }
        periods.sort(Comparator.comparing((JsonObject p) -> LocalDateTime.parse(str(p, "dateSince"), TIME)).reversed());
        return AppApi.json(c, AppApi.page(c.query(), periods));
    }
}

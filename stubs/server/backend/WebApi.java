/*
 * Stand-in for the rewards web section the app's WebViews load (ConfigurationHelper.getRewardsWVUBaseUrl):
 * small pages for the paths the app opens (the rewards home, /history, /RenderLevel, /myservices)
 * whose script talks to the app through its "app" bridge (WebAppInterface), and the data they show,
 * answered for the user whose external token (token_external) the page sends.
 *
 * Seed: data.rewards (the catalogue) and data.rewardHistory (rewards each user took).
 */
package backend;

import static backend.AppApi.str;

import backend.StubServer.Call;
import backend.StubServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class WebApi {

    /** The section lives at url() + PATH; the app appends "/history" and the like. */
    public static final String PATH = "rewards";

    private static final String PAGE = "<!DOCTYPE html><html lang=\"es-AR\"><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>%1$s</title></head>"
            + "<body style=\"font-family:sans-serif\"><h2>%1$s</h2><div id=\"data\"></div>"
            + "<p><button onclick=\"app.toDiscounts()\">Ver beneficios</button>"
            + " <button onclick=\"app.toPreferences()\">Mis preferencias</button>"
            + " <button onclick=\"app.toLogout()\">Cerrar sesión</button></p>"
            + "<script>var q = '?login=' + app.getLogin() + '&parque=' + app.getIdParque() + '&location=' + app.getLocation();"
            + "fetch('/" + PATH + "/api/me' + q, {headers: {Authorization: 'Bearer ' + app.getAccessToken()}})"
            + ".then(function (r) { if (r.status == 401) { app.toLogin(); throw r.status; } return r.json(); })"
            + ".then(function (me) { me['%2$s'].forEach(function (line) {"
            + " var p = document.createElement('p'); p.textContent = line; document.getElementById('data').appendChild(p); }); })"
            + ".catch(function (e) { if (e != 401) app.showError('Algo salió mal', 'No pudimos cargar esta sección.', '%4$s', 'Volver a intentar', '%3$s'); });"
            + "</script></body></html>";

    static void install(StubServer server) {
        server.route("GET", "/" + PATH, c -> page("Recompensas", "home", ""));
        server.route("GET", "/" + PATH + "/history", c -> page("Historial", "history", "/history"));
        server.route("GET", "/" + PATH + "/RenderLevel", c -> page("Mi nivel", "level", "/RenderLevel"));
        server.route("GET", "/" + PATH + "/myservices", c -> page("Mis servicios", "services", "/myservices"));
        server.route("GET", "/" + PATH + "/api/me", WebApi::me);
    }

    private static Reply page(String title, String section, String path) {
        return Reply.html(String.format(PAGE, title, section, path, ERROR_ICON));
    }

    /** The icon the pages hand to the error screen, a PNG in Base64 as the bridge takes it: a plain
     *  placeholder, one red disc. */
    public static final String ERROR_ICON = errorIcon();

    private static String errorIcon() {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, (x - 23.5) * (x - 23.5) + (y - 23.5) * (y - 23.5) <= 24 * 24 ? 0xFFD32F2F : 0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** What each page shows, as lines of text, for the holder of the bearer token. */
    private static Reply me(Call c) {
        String auth = c.header("Authorization");
        JsonObject user = null;
        for (JsonObject u : AppApi.all(c, "users")) {
            if (auth != null && u.has("token_external") && auth.equals("Bearer " + str(u, "token_external"))) {
                user = u;
            }
        }
        if (user == null) {
            return Reply.error(401, 2, "Tu sesión venció. Volvé a ingresar.");
        }
        int coins = user.has("coin") ? user.get("coin").getAsInt() : 0;
        JsonArray home = new JsonArray(), history = new JsonArray(), level = new JsonArray(), services = new JsonArray();
        home.add("Tenés " + coins + " puntos");
        for (JsonObject reward : AppApi.all(c, "rewards")) {
            int cost = reward.get("coins").getAsInt();
            home.add(str(reward, "name") + " · " + cost + " puntos" + (cost <= coins ? " · Disponible" : ""));
        }
        for (JsonObject taken : AppApi.where(c, "rewardHistory", "user_id", str(user, "_id"))) {
            history.add(str(taken, "date") + " · " + str(AppApi.byId(c, "rewards", str(taken, "reward_id")), "name"));
        }
        if (history.size() == 0) {
            history.add("Todavía no canjeaste regalos");
        }
        level.add("Nivel " + str(user, "type"));
        level.add(coins + " puntos");
        services.add("Cuenta " + c.query("login") + " · " + c.query("parque"));
        services.add("Línea " + str(user, "numberLine"));
        JsonObject out = new JsonObject();
        out.add("home", home);
        out.add("history", history);
        out.add("level", level);
        out.add("services", services);
        return Reply.json(out);
    }
}

/*
 * Stand-in for the app's own API (com.sylatix.clubpersonal.rest.IRest): the catalogue under the
 * {env} path (discounts, categories, sale points, places, terms, FAQ) and the placeholder images
 * its answers point at, answered from StubServer's seed data. The user's calls are in UserApi.
 */
package backend;

import backend.StubServer.Call;
import backend.StubServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers the catalogue routes from the server's in-memory seed data: install registers them under
 * PATH, and route wraps each handler so a call without a mobileAppId header gets a 400. The list
 * answers pass the query through filter, then rows (optionally grouped per partner), then page.
 * json then rewrites every "/img/" string into a full address on this server, and image draws a
 * solid 16x16 PNG coloured from the hash of the requested name.
 */
public class AppApi {

    /** The app's API lives at url() + PATH (the path of the first commit's address). */
    public static final String PATH = "api/v1.0/mobile/";
    /** The {env} path segment (the app sends "live"); any value is taken. */
    static final String ENV = "[^/]+/";
    /** Sale point search reaches this far around the given point. */
    static final double RADIUS_KM = 30;

    static void install(StubServer server) {
        server.route("GET", "/img/([\\w-]+)\\.png", AppApi::image);
        route(server, "GET", ENV + "discount/home", AppApi::home);
        route(server, "GET", ENV + "category", c -> json(c, categories(c)));
        route(server, "GET", ENV + "discount/dictionary", AppApi::dictionary);
        route(server, "GET", ENV + "discount", c -> json(c, rows(c, c.query(), UserApi.optionalUser(c))));
        route(server, "GET", ENV + "discount/([^/]+)", AppApi::discount);
        route(server, "GET", ENV + "sucursal", AppApi::salePointsOfDiscount);
        route(server, "GET", ENV + "sucursal/search", AppApi::searchSalePoints);
        route(server, "GET", ENV + "province", c -> json(c, c.server.data.get("provinces")));
        route(server, "GET", ENV + "province/([^/]+)/locality", c -> json(c, array(where(c, "localities", "provincia", c.path(1)))));
        route(server, "GET", ENV + "legal/termsandconditions", c -> {
            JsonObject terms = new JsonObject();
            terms.add("contenido", c.server.data.get("terms"));
            return json(c, terms);
        });
        route(server, "GET", ENV + "faq", c -> json(c, c.server.data.get("faq")));
    }

    /** Adds a route under PATH; like the real API it refuses calls without a mobileAppId header. */
    static void route(StubServer server, String method, String path, StubServer.Handler handler) {
        server.route(method, "/" + PATH.replace(".", "\\.") + path, c -> {
            String appId = c.header("mobileAppId");
            return appId == null || appId.isEmpty() ? Reply.error(400, 1, "Falta el encabezado mobileAppId") : handler.handle(c);
        });
    }

    private static Reply home(Call c) {
        JsonObject user = UserApi.optionalUser(c);
        Map<String, String> q = new HashMap<>(c.query());
        q.remove("group");
        JsonObject home = new JsonObject();
        home.add("highlight", rows(c, with(q, "destacado", "true"), user));
        home.add("news", rows(c, with(q, "novedad", "true"), user));
        List<JsonObject> used = filter(c, with(q, "orderbyused", "true"));
        used.removeIf(d -> d.get("usos").getAsInt() == 0);
        home.add("moreUsed", page(q, rows(c, used, false, user)));
        home.add("categories", categories(c));
        return json(c, home);
    }

    private static JsonArray categories(Call c) {
        List<JsonObject> list = all(c, "categories");
        list.sort(Comparator.comparingInt(o -> o.get("nrodeorden").getAsInt()));
        return array(list);
    }

    private static Reply dictionary(Call c) {
        JsonObject dictionary = new JsonObject();
        JsonArray tags = new JsonArray();
        dictionary.add("partners", names(all(c, "partners")));
        dictionary.add("discounts", names(all(c, "discounts")));
        for (JsonObject d : all(c, "discounts")) {
            for (JsonElement tag : d.getAsJsonArray("tags")) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
        dictionary.add("tags", tags);
        return json(c, dictionary);
    }

    private static Reply discount(Call c) {
        JsonObject user = UserApi.optionalUser(c);
        JsonObject d = byId(c, "discounts", c.path(1));
        if (d == null) {
            return Reply.error(404, 404, "El beneficio no existe");
        }
        JsonObject detail = d.deepCopy();
        detail.addProperty("partnerName", partnerName(c, d));
        detail.addProperty("favorite", UserApi.isFavorite(user, str(d, "_id")));
        detail.add("sucursales", array(salePoints(c, d)));
        return json(c, detail);
    }

    private static Reply salePointsOfDiscount(Call c) {
        String id = c.query("discount_id");
        JsonObject d = id == null ? null : byId(c, "discounts", id);
        if (d == null) {
            return Reply.error(404, 404, "El beneficio no existe");
        }
        JsonArray out = new JsonArray();
        for (JsonObject sp : salePoints(c, d)) {
            out.add(salePoint(c, sp));
        }
        return json(c, out);
    }

    /** Sale points near lat/long holding discounts that pass categoria/subcategoria/text, each with their count. */
    private static Reply searchSalePoints(Call c) {
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject d : filter(c, c.query())) {
            for (JsonElement id : d.getAsJsonArray("sucursales")) {
                counts.merge(id.getAsString(), 1, Integer::sum);
            }
        }
        List<JsonObject> found = new ArrayList<>();
        Double lat = number(c.query("lat")), lng = number(c.query("long"));
        for (JsonObject sp : all(c, "salePoints")) {
            if (counts.containsKey(str(sp, "_id")) && (lat == null || lng == null || km(sp, lat, lng) <= RADIUS_KM)) {
                JsonObject out = salePoint(c, sp);
                out.addProperty("count_discount", counts.get(str(sp, "_id")));
                found.add(out);
            }
        }
        if (lat != null && lng != null) {
            found.sort(Comparator.comparingDouble(sp -> km(sp, lat, lng)));
        }
        return json(c, array(found));
    }

    /** A solid placeholder PNG whose colour comes from its name. */
    private static Reply image(Call c) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((c.path(1).hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.bytes(out.toByteArray(), "image/png");
    }

    // ---- discount rows, shared with UserApi ----

    /** One page of the discount list the query asks for, as the app's rows. */
    private static JsonArray rows(Call c, Map<String, String> q, JsonObject user) {
        return page(q, rows(c, filter(c, q), "true".equals(q.get("group")), user));
    }

    /**
     * The rows for these discounts: SINGLE rows, or with group one GROUP row per partner with more
     * than one of them, where its first discount stands.
     */
    static List<JsonObject> rows(Call c, List<JsonObject> discounts, boolean group, JsonObject user) {
        Map<String, List<JsonObject>> byPartner = new LinkedHashMap<>();
        for (JsonObject d : discounts) {
            byPartner.computeIfAbsent(group ? str(d, "partner_id") : str(d, "_id"), k -> new ArrayList<>()).add(d);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (List<JsonObject> same : byPartner.values()) {
            JsonObject d = same.get(0), row = new JsonObject();
            if (same.size() > 1) {
                JsonObject partner = byId(c, "partners", str(d, "partner_id"));
                row.addProperty("cell_type", "GROUP");
                row.add("partner_id", partner.get("_id"));
                row.add("partnerName", partner.get("name"));
                row.add("partnerImage", partner.get("image"));
                row.addProperty("grouped_quantity", same.size());
            } else {
                row.addProperty("cell_type", "SINGLE");
                for (String key : new String[] {"_id", "name", "partner_id", "imagenes", "imagendestacado", "descuentoporsocio"}) {
                    row.add(key, d.get(key));
                }
                row.addProperty("partnerName", partnerName(c, d));
                row.addProperty("favorite", UserApi.isFavorite(user, str(d, "_id")));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The discounts that pass every filter ItemManager sends, in the order asked for. */
    static List<JsonObject> filter(Call c, Map<String, String> q) {
        String text = norm(q.get("text"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : all(c, "discounts")) {
            List<JsonObject> points = salePoints(c, d);
            String words = norm(str(d, "name") + " " + partnerName(c, d) + " " + str(d, "descripcion") + " " + d.get("tags"));
            if (is(q, "categoria", str(d, "categoria")) && is(q, "subcategoria", str(d, "subcategoria"))
                    && is(q, "partner", str(d, "partner_id"))
                    && (!"true".equals(q.get("destacado")) || d.get("destacado").getAsBoolean())
                    && (!"true".equals(q.get("novedad")) || d.get("novedad").getAsBoolean())
                    && words.contains(text)
                    && (q.get("sucursal") == null || d.getAsJsonArray("sucursales").contains(new JsonPrimitive(q.get("sucursal"))))
                    && (q.get("provincia") == null || points.stream().anyMatch(sp -> is(q, "provincia", str(sp, "provincia"))))
                    && (q.get("localidad") == null || points.stream().anyMatch(sp -> is(q, "localidad", str(sp, "localidad"))))
                    && anyOf(q.get("tipodescuento"), array(d.get("tipodescuento")))
                    && anyOf(q.get("dias"), d.getAsJsonArray("diasenloqueaplica"))) {
                out.add(d);
            }
        }
        Double lat = number(q.get("lat")), lng = number(q.get("long"));
        if ("true".equals(q.get("closest")) && lat != null && lng != null) {
            out.removeIf(d -> salePoints(c, d).isEmpty());
            out.sort(Comparator.comparingDouble(d -> salePoints(c, d).stream().mapToDouble(sp -> km(sp, lat, lng)).min().getAsDouble()));
        } else if ("true".equals(q.get("orderbyused"))) {
            out.sort(Comparator.comparingInt(d -> -d.get("usos").getAsInt()));
        }
        return out;
    }

    /** page (from 1) of count rows; no count means all. */
    static JsonArray page(Map<String, String> q, List<JsonObject> rows) {
        Double p = number(q.get("page")), n = number(q.get("count"));
        int page = p == null ? 1 : Math.max(1, p.intValue()), count = n == null ? 0 : n.intValue();
        int from = count <= 0 ? 0 : Math.min(rows.size(), (page - 1) * count);
        return array(rows.subList(from, count <= 0 ? rows.size() : Math.min(rows.size(), from + count)));
    }

    static List<JsonObject> salePoints(Call c, JsonObject discount) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : discount.getAsJsonArray("sucursales")) {
            out.add(byId(c, "salePoints", id.getAsString()));
        }
        return out;
    }

    static JsonObject salePoint(Call c, JsonObject sp) {
        JsonObject out = sp.deepCopy();
        out.addProperty("partnerName", str(byId(c, "partners", str(sp, "partner_id")), "name"));
        return out;
    }

    static String partnerName(Call c, JsonObject discount) {
        return str(byId(c, "partners", str(discount, "partner_id")), "name");
    }

    // ---- small helpers over the seed data ----

    /** The answer, with every "/img/..." path made a full address on this server. */
    static Reply json(Call c, JsonElement e) {
        return Reply.json(absolute(c, e));
    }

    private static JsonElement absolute(Call c, JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/")) {
            return new JsonPrimitive(c.server.url() + e.getAsString().substring(1));
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(absolute(c, x)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> out.add(x.getKey(), absolute(c, x.getValue())));
            return out;
        }
        return e;
    }

    static List<JsonObject> all(Call c, String collection) {
        List<JsonObject> out = new ArrayList<>();
        c.server.data.getAsJsonArray(collection).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static JsonObject byId(Call c, String collection, String id) {
        List<JsonObject> found = where(c, collection, "_id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<JsonObject> where(Call c, String collection, String key, String value) {
        List<JsonObject> out = all(c, collection);
        out.removeIf(o -> !str(o, key).equals(value));
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private static JsonArray array(JsonElement item) {
        JsonArray out = new JsonArray();
        out.add(item);
        return out;
    }

    private static JsonArray names(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(o -> out.add(o.get("name")));
        return out;
    }

    private static Map<String, String> with(Map<String, String> q, String key, String value) {
        Map<String, String> out = new HashMap<>(q);
        out.put(key, value);
        return out;
    }

    /** A filter on key passes when it is absent, "todos" (all) or equal to value. */
    private static boolean is(Map<String, String> q, String key, String value) {
        String wanted = q.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equals("todos") || wanted.equals(value);
    }

    /** A comma list passes when it is empty or names one of the values (case and accents aside). */
    private static boolean anyOf(String csv, JsonArray values) {
        if (csv == null || csv.trim().isEmpty()) {
            return true;
        }
        for (String wanted : csv.split(",")) {
            for (JsonElement v : values) {
                if (norm(wanted).equals(norm(v.getAsString()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    static Double number(String s) {
        try {
            return Double.valueOf(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Kilometres from a sale point (coordinates are [longitude, latitude]) to lat/lng. */
    private static double km(JsonObject sp, double lat, double lng) {
        JsonArray at = sp.getAsJsonObject("domicilio").getAsJsonArray("coordinates");
        double spLat = at.get(1).getAsDouble(), x = Math.toRadians(at.get(0).getAsDouble() - lng) * Math.cos(Math.toRadians((spLat + lat) / 2));
        return Math.hypot(x, Math.toRadians(spLat - lat)) * 6371;
    }
}

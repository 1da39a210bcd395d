/*
 * Stand-in for the back ends the app and its libraries talk to: one small in-memory HTTP server
 * (the JDK's com.sun.net.httpserver), seeded from seed.json, that computes every answer from its
 * state. Each part of the API lives in its own class with a static install(StubServer) that adds
 * its routes. Runs on its own (main, port 8089 unless given) or in-process from tests on a free port.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;

    /** Answers one request; the route's pattern groups are in {@link Call#path(int)}. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    /** The seed data, changed in place by the calls that write. */
    public final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        data = seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
    }

    /** Starts a server with every part of the API; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        AppApi.install(server);
        UserApi.install(server);
        SessionApi.install(server);
        WebApi.install(server);
        GameApi.install(server);
        PushApi.install(server);
        LoginApi.install(server);
        server.http.start();
        return server;
    }

    private static JsonObject seed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Puts the data back as seeded: tests share one server, each starting from the seed. */
    public synchronized void reset() throws IOException {
        for (String key : new ArrayList<>(data.keySet())) {
            data.remove(key);
        }
        for (Map.Entry<String, JsonElement> entry : seed().entrySet()) {
            data.add(entry.getKey(), entry.getValue());
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** This server's address, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Adds a route: method ("GET", ...) and a regex over the whole path, e.g. "/api/(\\w+)/faq". */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = Reply.status(404, "{\"message\":\"Not found\",\"code\":404}");
            String path = exchange.getRequestURI().getRawPath();
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    // One request at a time: handlers read and change the shared data freely.
                    synchronized (this) {
                        reply = route.handler.handle(new Call(this, exchange, m));
                    }
                    break;
                }
            }
        } catch (Refusal r) {
            reply = r.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "{\"message\":\"" + e + "\",\"code\":500}");
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** One request as a handler sees it. */
    public static class Call {
        public final StubServer server;
        public final HttpExchange exchange;
        private final Matcher matcher;
        private final Map<String, String> query = new LinkedHashMap<>();
        private String body;

        Call(StubServer server, HttpExchange exchange, Matcher matcher) throws IOException {
            this.server = server;
            this.exchange = exchange;
            this.matcher = matcher;
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }

        static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String path(int group) {
            return URLDecoder.decode(matcher.group(group), StandardCharsets.UTF_8);
        }

        public String query(String name) {
            return query.get(name);
        }

        public Map<String, String> query() {
            return query;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String body() throws IOException {
            if (body == null) {
                body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            return body;
        }

        public JsonObject json() throws IOException {
            String text = body();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** A form-encoded body's fields. */
        public Map<String, String> form() throws IOException {
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(body(), fields);
            return fields;
        }
    }

    /** Thrown anywhere in a handler to answer with its reply at once (e.g. an invalid session). */
    public static class Refusal extends RuntimeException {
        public final Reply reply;

        public Refusal(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    /** What a handler answers. */
    public static class Reply {
        public final int status;
        public final byte[] body;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, String body, String contentType) {
            this(status, body.getBytes(StandardCharsets.UTF_8), contentType);
        }

        private Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Reply bytes(byte[] body, String contentType) {
            return new Reply(200, body, contentType);
        }

        public static Reply status(int status, String json) {
            return new Reply(status, json, "application/json; charset=utf-8");
        }

        public static Reply json(JsonElement json) {
            return new Reply(200, json.toString(), "application/json; charset=utf-8");
        }

        /** The app's error shape: {"message","code"}. */
        public static Reply error(int status, int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            o.addProperty("code", code);
            return new Reply(status, o.toString(), "application/json; charset=utf-8");
        }

        public static Reply html(String html) {
            return new Reply(200, html, "text/html; charset=utf-8");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("Stub back end on " + server.url());
    }
}

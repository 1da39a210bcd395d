/*
 * Stand-in for the push SDK's back end, which the SDK stand-in (com.evdenor.manager) talks to. It
 * keeps, in data.push (made on first use, so a reset empties it), each registered device with its
 * user id and the preferences the app declares and sets, the message centre's messages (posted as
 * the push console would) and the crash reports the SDK uploads.
 *
 *   PUT  /push/devices/{id}                        {"useLocation"} or {"userId"} (null unregisters)
 *   GET  /push/devices/{id}                        the device as kept
 *   PUT  /push/devices/{id}/preferences/{key}      {"label", "type": STRING|NUMBER} declares
 *   PUT  /push/devices/{id}/preferences/{key}/value {"value"} sets a declared preference
 *   GET  /push/devices/{id}/messages/{centre}      the messages for the device, its user or everyone
 *   POST /push/messages                            the console: {"subject", "message", "iconUrl",
 *                                                  "deviceId" or "userId" (neither: everyone), "center"}
 *   POST /push/crashlogs                           a crash report {"deviceId", "model", "crashLogs": [...]}
 */
package backend;

import static backend.AppApi.str;

import backend.StubServer.Call;
import backend.StubServer.Refusal;
import backend.StubServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PushApi {

    public static final String PATH = "push/";

    static void install(StubServer server) {
        String device = "/push/devices/([^/]+)";
        server.route("PUT", device, PushApi::register);
        server.route("GET", device, c -> Reply.json(device(c)));
        server.route("PUT", device + "/preferences/([^/]+)", PushApi::declare);
        server.route("PUT", device + "/preferences/([^/]+)/value", PushApi::set);
        server.route("GET", device + "/messages/([^/]+)", PushApi::messages);
        server.route("POST", "/push/messages", c -> Reply.json(post(c.server, c.json())));
        server.route("POST", "/push/crashlogs", PushApi::crashLogs);
    }

    /** The push state: devices by id, messages, crash logs. */
    public static JsonObject push(StubServer server) {
        if (!server.data.has("push")) {
            JsonObject push = new JsonObject();
            push.add("devices", new JsonObject());
            push.add("messages", new JsonArray());
            push.add("crashLogs", new JsonArray());
            server.data.add("push", push);
        }
        return server.data.getAsJsonObject("push");
    }

    /** Posts a message as the push console does; answers it with its id and time. */
    public static JsonObject post(StubServer server, JsonObject message) {
        synchronized (server) {
            if (str(message, "subject").isEmpty() || str(message, "message").isEmpty()) {
                throw new Refusal(Reply.error(400, 400, "A message needs a subject and a text"));
            }
            JsonArray messages = push(server).getAsJsonArray("messages");
            long last = messages.size() == 0 ? 0 : messages.get(messages.size() - 1).getAsJsonObject().get("sentAt").getAsLong();
            JsonObject kept = message.deepCopy();
            kept.addProperty("id", "m" + (messages.size() + 1));
            kept.addProperty("sentAt", Math.max(System.currentTimeMillis(), last + 1));
            if (!kept.has("center")) {
                kept.addProperty("center", "Primary");
            }
            messages.add(kept);
            return kept;
        }
    }

    private static Reply register(Call c) throws Exception {
        JsonObject devices = push(c.server).getAsJsonObject("devices");
        JsonObject device = devices.has(c.path(1)) ? devices.getAsJsonObject(c.path(1)) : new JsonObject();
        if (!device.has("preferences")) {
            device.add("preferences", new JsonObject());
        }
        for (String key : new String[]{"useLocation", "userId"}) {
            if (c.json().has(key)) {
                device.add(key, c.json().get(key));
            }
        }
        devices.add(c.path(1), device);
        return Reply.json(device);
    }

    private static JsonObject device(Call c) {
        JsonObject device = push(c.server).getAsJsonObject("devices").getAsJsonObject(c.path(1));
        if (device == null) {
            throw new Refusal(Reply.error(404, 404, "Unknown device"));
        }
        return device;
    }

    private static Reply declare(Call c) throws Exception {
        JsonObject preferences = device(c).getAsJsonObject("preferences");
        String type = str(c.json(), "type");
        if (str(c.json(), "label").isEmpty() || !(type.equals("STRING") || type.equals("NUMBER"))) {
            return Reply.error(400, 400, "A preference needs a label and a type");
        }
        JsonObject old = preferences.getAsJsonObject(c.path(2));
        JsonObject preference = new JsonObject();
        preference.addProperty("label", str(c.json(), "label"));
        preference.addProperty("type", type);
        if (old != null && old.has("value") && str(old, "type").equals(type)) {
            preference.add("value", old.get("value"));
        }
        preferences.add(c.path(2), preference);
        return Reply.json(preference);
    }

    private static Reply set(Call c) throws Exception {
        JsonObject preference = device(c).getAsJsonObject("preferences").getAsJsonObject(c.path(2));
        JsonElement value = c.json().get("value");
        if (preference == null) {
            return Reply.error(400, 400, "Preference " + c.path(2) + " was not declared");
        }
        boolean number = value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
        if (value == null || value.isJsonNull() || number != str(preference, "type").equals("NUMBER")) {
            return Reply.error(400, 400, "Preference " + c.path(2) + " takes a " + str(preference, "type"));
        }
        preference.add("value", value);
        return Reply.json(preference);
    }

    private static Reply messages(Call c) {
        String userId = str(device(c), "userId");
        JsonArray out = new JsonArray();
        for (JsonElement e : push(c.server).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            boolean toAll = str(m, "deviceId").isEmpty() && str(m, "userId").isEmpty();
            boolean toMe = str(m, "deviceId").equals(c.path(1)) || (!userId.isEmpty() && str(m, "userId").equals(userId));
            if (str(m, "center").equals(c.path(2)) && (toAll || toMe)) {
                out.add(m);
            }
        }
        return Reply.json(out);
    }

    private static Reply crashLogs(Call c) throws Exception {
        JsonObject report = c.json();
        JsonArray logs = report.has("crashLogs") ? report.getAsJsonArray("crashLogs") : new JsonArray();
        if (str(report, "deviceId").isEmpty() || logs.size() == 0) {
            return Reply.error(400, 400, "A crash report needs a device and its crash logs");
        }
        for (JsonElement log : logs) {
            JsonObject kept = log.getAsJsonObject().deepCopy();
            kept.addProperty("deviceId", str(report, "deviceId"));
            kept.addProperty("model", str(report, "model"));
            push(c.server).getAsJsonArray("crashLogs").add(kept);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("received", logs.size());
        return Reply.json(answer);
    }
}

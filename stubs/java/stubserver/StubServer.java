/*
 * Stand-in for the app's own backend (the server that retrofit.ApiInterface talks to). A small HTTP
 * server on 127.0.0.1 that keeps cities, device selections, readings, history, map locations,
 * pledges and posted AQI records in memory, loaded from a JSON data file. Envelope calls answer
 * {"ack": "true"|"false", "data": ..., "error": {"code": "200"|..., "message": ...}}; a malformed
 * request gets HTTP 400 with ack "false".
 * Run: java stubserver.StubServer [data file, default stubs/java/stubserver/default-data.json] [port, default 8089]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    private static final String DEFAULT_DATA = "stubs/java/stubserver/default-data.json";
    private static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    /** The data file's content, changed in place by the update calls. */
    private final JsonObject db;
    /** Everything postAqiData was sent, in arrival order. */
    private final JsonArray posted = new JsonArray();
    private final Gson gson = new Gson();

    private StubServer(JsonObject db, int port) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static StubServer start(String dataFilePath, int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFilePath)), StandardCharsets.UTF_8);
        StubServer server = new StubServer(JsonParser.parseString(text).getAsJsonObject(), port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The CityAqi objects posted so far (for tests). */
    public synchronized JsonArray postedAqi() {
        return posted.deepCopy();
    }

    /** The comma-separated city ids stored for a device, or null for a device never seen. */
    public synchronized String selectedCities(String deviceId) {
        JsonObject device = section("devices").getAsJsonObject(deviceId);
        return device == null ? null : device.get("cities").getAsString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                out = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), body);
            }
            if (out == null) {
                status = 404;
                out = fail("404", "No such call: " + exchange.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            status = 400;
            out = fail("400", "Bad request: " + e.getMessage());
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject route(String call, Map<String, String> q, String body) {
        switch (call) {
            case "GET /cities":
                return cities(q.get("version"));
            case "GET /user-cities":
                return userCities(required(q, "device_id"));
            case "POST /update-city":
                return updateCity(data(body));
            case "GET /aqi":
                return aqi(q.getOrDefault("city_ids", ""));
            case "GET /aqi-history":
                return history(Integer.parseInt(required(q, "days")), required(q, "city_id"));
            case "GET /map-locations":
                return ok(withList("map_locations", section("map_locations", new JsonArray())));
            case "GET /pledges":
                return pledges(required(q, "device_id"));
            case "POST /update-pledge":
                return updatePledge(data(body));
            case "GET /activities":
                return ok(withList("activities", section("activities", new JsonArray())));
            case "GET /aqi-records":
                return records(Integer.parseInt(q.getOrDefault("offset", "0")), q.getOrDefault("limit", "all"));
            case "POST /aqi-records":
                JsonArray sent = JsonParser.parseString(body).getAsJsonArray();
                posted.addAll(sent);
                JsonObject stored = new JsonObject();
                stored.addProperty("stored", sent.size());
                return ok(stored);
            default:
                return null;
        }
    }

    /** The list and its version, or code "201" when the asked version is the current one. */
    private JsonObject cities(String version) {
        String current = db.get("city_version").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("version", current);
        if (current.equals(version)) {
            data.addProperty("code", "201");
            data.addProperty("message", "The city list is already up to date.");
        } else {
            data.addProperty("code", "200");
            data.addProperty("message", "City list");
            data.add("cities", section("cities", new JsonArray()).deepCopy());
        }
        return ok(data);
    }

    private JsonObject userCities(String deviceId) {
        JsonObject device = section("devices").getAsJsonObject(deviceId);
        JsonObject data = new JsonObject();
        data.addProperty("cities", device == null ? "" : device.get("cities").getAsString());
        data.addProperty("notification_status", device == null ? "1" : device.get("notification_status").getAsString());
        return ok(data);
    }

    /** Replaces the device's selection with the given ids ("" clears it); any unknown id refuses all. */
    private JsonObject updateCity(JsonObject request) {
        String deviceId = required(request, "device_id");
        List<String> ids = split(required(request, "city_ids"));
        for (String id : ids) {
            if (find(section("cities", new JsonArray()), id) == null) {
                return fail("404", "Unknown city id: " + id);
            }
        }
        JsonObject devices = section("devices");
        JsonObject device = devices.getAsJsonObject(deviceId);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("notification_status", "1");
            devices.add(deviceId, device);
        }
        device.addProperty("cities", String.join(",", ids));
        JsonObject data = new JsonObject();
        data.addProperty("device_id", deviceId);
        data.addProperty("city_ids", device.get("cities").getAsString());
        return ok(data);
    }

    /** The stored reading of each asked id that has one, with its city id. */
    private JsonObject aqi(String cityIds) {
        JsonArray list = new JsonArray();
        JsonObject readings = section("readings");
        for (String id : split(cityIds)) {
            JsonObject reading = readings.getAsJsonObject(id);
            if (reading != null) {
                JsonObject copy = reading.deepCopy();
                copy.addProperty("city_id", id);
                list.add(copy);
            }
        }
        return ok(withList("city_data", list));
    }

    /**
     * The city's readings of the last {@code days} days, oldest first, each dated relative to now.
     * No reading in that period gives no data.
     */
    private JsonObject history(int days, String cityId) {
        if (find(section("cities", new JsonArray()), cityId) == null) {
            return fail("404", "Unknown city id: " + cityId);
        }
        JsonArray all = section("history").getAsJsonArray(cityId);
        List<JsonObject> cut = new ArrayList<>();
        for (JsonElement e : all == null ? new JsonArray() : all) {
            double hoursAgo = e.getAsJsonObject().get("hours_ago").getAsDouble();
            if (hoursAgo >= 0 && hoursAgo <= days * 24) {
                cut.add(e.getAsJsonObject());
            }
        }
        if (cut.isEmpty()) {
            return ok(null);
        }
        cut.sort((a, b) -> Double.compare(b.get("hours_ago").getAsDouble(), a.get("hours_ago").getAsDouble()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject e : cut) {
            JsonObject point = new JsonObject();
            point.addProperty("aqi", e.get("aqi").getAsString());
            point.addProperty("dateTime", format.format(new Date(now - (long) (e.get("hours_ago").getAsDouble() * 3600000))));
            list.add(point);
        }
        return ok(withList("aqi_history", list));
    }

    /** Every pledge with its count, marked selected when this device has taken it. */
    private JsonObject pledges(String deviceId) {
        JsonArray mine = pledgesOf(deviceId, false);
        JsonArray list = new JsonArray();
        for (JsonElement p : section("pledges", new JsonArray())) {
            JsonObject copy = p.getAsJsonObject().deepCopy();
            copy.addProperty("selected", mine.contains(copy.get("id")));
            list.add(copy);
        }
        return ok(withList("pledges", list));
    }

    /** Takes or withdraws a pledge for the device, moving its count by one when the state changes. */
    private JsonObject updatePledge(JsonObject request) {
        String deviceId = required(request, "device_id");
        JsonElement id = request.get("pledge_id");
        boolean selected = request.get("selected").getAsBoolean();
        JsonObject pledge = find(section("pledges", new JsonArray()), id.getAsString());
        if (pledge == null) {
            return fail("404", "Unknown pledge id: " + id.getAsString());
        }
        JsonArray mine = pledgesOf(deviceId, true);
        JsonElement key = pledge.get("id");
        boolean had = mine.contains(key);
        if (selected != had) {
            if (selected) {
                mine.add(key);
            } else {
                mine.remove(key);
            }
            pledge.addProperty("count", pledge.get("count").getAsInt() + (selected ? 1 : -1));
        }
        JsonObject data = new JsonObject();
        data.add("id", key);
        data.addProperty("count", pledge.get("count").getAsString());
        data.addProperty("selected", selected);
        return ok(data);
    }

    /** The records ordered by city (stable, so each city's pollutants keep their order), paged. */
    private JsonObject records(int offset, String limit) {
        List<JsonElement> all = new ArrayList<>(section("records", new JsonArray()).asList());
        all.sort((a, b) -> a.getAsJsonObject().get("city").getAsString().compareTo(b.getAsJsonObject().get("city").getAsString()));
        int end = limit.equals("all") ? all.size() : Math.min(all.size(), offset + Integer.parseInt(limit));
        JsonArray page = new JsonArray();
        for (int i = offset; i < end; i++) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject out = ok(null);
        out.addProperty("message", "Resource lists");
        out.addProperty("total", all.size());
        out.add("records", page);
        return out;
    }

    private JsonArray pledgesOf(String deviceId, boolean create) {
        JsonObject selections = section("pledge_selections");
        JsonArray mine = selections.getAsJsonArray(deviceId);
        if (mine == null) {
            mine = new JsonArray();
            if (create) {
                selections.add(deviceId, mine);
            }
        }
        return mine;
    }

    private JsonObject section(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonObject());
        }
        return db.getAsJsonObject(name);
    }

    private JsonArray section(String name, JsonArray empty) {
        return db.has(name) ? db.getAsJsonArray(name) : empty;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    private static JsonObject withList(String name, JsonArray list) {
        JsonObject data = new JsonObject();
        data.add(name, list.deepCopy());
        return data;
    }

    private static JsonObject data(String body) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    private static String required(JsonObject object, String name) {
        if (object == null || !object.has(name) || object.get(name).isJsonNull()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return object.get(name).getAsString();
    }

    private static String required(Map<String, String> q, String name) {
        if (!q.containsKey(name)) {
            throw new IllegalArgumentException("missing " + name);
        }
        return q.get(name);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject out = envelope("true", "200", "Success");
        if (data != null) {
            out.add("data", data);
        }
        return out;
    }

    private static JsonObject fail(String code, String message) {
        return envelope("false", code, message);
    }

    private static JsonObject envelope(String ack, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.addProperty("ack", ack);
        out.add("error", error);
        return out;
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : DEFAULT_DATA;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        start(file, port);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + "/ with data from " + file);
    }
}

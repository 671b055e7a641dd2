// Stand-in for the app's backend server: local only (127.0.0.1), in-memory state seeded from shop.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] APP_INFO_FIELDS = {"shop_id", "shopname", "about", "address", "self_register",
            "beacon_status", "beacon_appid", "beacon_apptoken", "beacon_api_key", "only_deliver_once_every",
            "arrive_msg_body", "leave_msg_body", "message_groups", "social", "menu"};

    private final HttpServer server;
    private final JsonArray shops;
    private final Map<String, String> tokens = new HashMap<>();   // cust_id -> current access token
    private final JsonArray ratings = new JsonArray();
    private final JsonArray songRequests = new JsonArray();

    private BackendServer(HttpServer server, JsonArray shops) {
        this.server = server;
        this.shops = shops;
    }

    public static BackendServer start(int port) throws IOException {
        JsonArray shops;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/shop.json")) {
            if (in == null) throw new IOException("resource /backend/shop.json not found");
            shops = JsonParser.parseReader(new InputStreamReader(in, UTF_8))
                    .getAsJsonObject().getAsJsonArray("shops");
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer backend = new BackendServer(http, shops);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The port actually bound (useful when started on port 0). */
    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, URLDecoder.decode(path.substring(7), UTF_8));
                return;
            }
            Map<String, String> p = params(ex);
            JsonObject answer;
            synchronized (this) {
                answer = dispatch(path, p);
            }
            sendJson(ex, answer == null ? 404 : 200, answer == null ? fail("Not found") : answer);
        } catch (RuntimeException e) {
            sendJson(ex, 500, fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (pair.isEmpty()) continue;
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
                ? null : BackendServer.class.getResourceAsStream("/backend/files/" + name);
        if (in == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
            return;
        }
        byte[] bytes;
        try (in) {
            bytes = in.readAllBytes();
        }
        send(ex, 200, name.toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream", bytes);
    }

    // ---- API ----

    private JsonObject dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "/login": return login(p);
            case "/forgot": return forgot(get(p, "email").trim());
            case "/validate_access_token":
                return obj("success", tokenValid(get(p, "id"), get(p, "accesstoken")) ? "True" : "False");
            case "/validate_shop": return validateShop(p);
            case "/app_info": return appInfo(get(p, "app_id"));
            case "/register": return register(p);
            case "/feeds": return feeds(p);
            case "/chat": return chat(p);
            case "/notifications": return notifications(p);
            case "/happy_meter": return happyMeter(p);
            case "/song_request": return songRequest(p);
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject shop = shopBy("shop_id", get(p, "shop_id"));
        if (shop != null) {
            for (JsonElement e : shop.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "username").equals(get(p, "username")) && str(u, "password").equals(get(p, "password"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(str(u, "cust_id"), token);
                    JsonObject r = new JsonObject();
                    for (String k : new String[]{"cust_id", "username", "name", "email", "shopname", "shop_id",
                            "appid", "gallery_admin", "mobile_no", "profile_pic", "password", "member"}) {
                        r.addProperty(k, k.equals("appid") ? str(shop, "app_id") : str(u.has(k) ? u : shop, k));
                    }
                    r.addProperty("accesstoken", token);
                    return result(list(r));
                }
            }
        }
        return fail("Invalid username or password");
    }

    private JsonObject forgot(String email) {
        boolean known = !email.isEmpty() && findUser(u -> str(u, "email").equalsIgnoreCase(email)) != null;
        JsonObject r = fail(known ? "A password reset link has been sent to " + email
                : "No account found for " + email);
        r.addProperty("success", known);
        return r;
    }

    private JsonObject validateShop(Map<String, String> p) {
        JsonObject shop = shopBy("shop_id", get(p, "shop_id"));
        boolean ok = shop != null && str(shop, "notification_password").equals(get(p, "password"));
        return obj("success", ok ? 1 : 0);
    }

    private JsonObject appInfo(String appId) {
        JsonObject shop = shopBy("app_id", appId);
        if (shop == null) return fail("Unknown app id");
        JsonObject r = obj("success", 1);
        for (String k : APP_INFO_FIELDS) r.add(k, shop.get(k).deepCopy());
        return r;
    }

    private JsonObject register(Map<String, String> p) {
        for (String f : new String[]{"name", "username", "email", "mobile_no", "password"}) {
            if (get(p, f).isBlank()) return fail(f + " is required");
        }
        String username = get(p, "username").trim();
        if (findUser(u -> str(u, "username").equalsIgnoreCase(username)) != null) return fail("Username already taken");
        JsonObject shop = shopBy("shop_id", get(p, "shop_id"));
        if (shop == null) shop = shopBy("app_id", get(p, "appid"));
        if (shop == null) return fail("Unknown shop");
        int maxId = 100;
        for (JsonObject u : users()) {
            String id = str(u, "cust_id");
            if (id.matches("\\d{1,9}")) maxId = Math.max(maxId, Integer.parseInt(id));
        }
        JsonObject u = new JsonObject();
        u.addProperty("cust_id", String.valueOf(maxId + 1));
        for (String k : new String[]{"username", "name", "email", "mobile_no"}) u.addProperty(k, get(p, k).trim());
        u.addProperty("password", get(p, "password"));
        for (String k : new String[]{"member", "gallery_admin"}) u.addProperty(k, "0");
        u.addProperty("profile_pic", "");
        shop.getAsJsonArray("users").add(u);
        return ok("Registration successful");
    }

    private JsonObject feeds(Map<String, String> p) {
        JsonObject shop = authorisedShop(p);
        if (shop == null) return fail("Invalid access token");
        return result(sortedByDate(shop.getAsJsonArray("feeds"), true));
    }

    private JsonObject chat(Map<String, String> p) {
        JsonObject shop = authorisedShop(p);
        if (shop == null) return fail("Invalid access token");
        String message = get(p, "message");
        if (!message.isBlank()) {
            JsonObject user = findUser(u -> str(u, "cust_id").equals(get(p, "id")));
            JsonObject m = new JsonObject();
            m.addProperty("name", user == null ? "" : str(user, "name"));
            m.addProperty("message", message.trim());
            m.addProperty("date", LocalDateTime.now().format(DATE));
            shop.getAsJsonArray("chat").add(m);
        }
        return result(sortedByDate(shop.getAsJsonArray("chat"), false));
    }

    private JsonObject notifications(Map<String, String> p) {
        Set<String> groups = new HashSet<>();
        groups.add("all_users");
        for (String g : get(p, "groups").split(",")) {
            if (!g.isBlank()) groups.add(g.trim());
        }
        JsonArray out = new JsonArray();
        JsonObject shop = shopBy("shop_id", get(p, "shop_id"));
        if (shop != null) {
            for (JsonElement e : shop.getAsJsonArray("notifications")) {
                if (groups.contains(str(e.getAsJsonObject(), "group").trim())) out.add(e.deepCopy());
            }
        }
        return result(sortedByDate(out, true));
    }

    private JsonObject happyMeter(Map<String, String> p) {
        String text = get(p, "rating").trim();
        if (!text.matches("[1-5]")) return fail("Rating must be between 1 and 5");
        int rating = Integer.parseInt(text);
        JsonObject r = new JsonObject();
        r.addProperty("shop_id", get(p, "shop_id"));
        r.addProperty("rating", rating);
        r.addProperty("date", LocalDateTime.now().format(DATE));
        ratings.add(r);
        return ok("Thanks for rating us " + rating + "/5");
    }

    private JsonObject songRequest(Map<String, String> p) {
        String song = get(p, "song").trim();
        if (song.isEmpty()) return fail("Song is required");
        JsonObject r = new JsonObject();
        for (String k : new String[]{"shop_id", "name", "artist", "message"}) r.addProperty(k, get(p, k).trim());
        r.addProperty("song", song);
        r.addProperty("date", LocalDateTime.now().format(DATE));
        songRequests.add(r);
        return ok("Request for " + song + " received");
    }

    // ---- state helpers ----

    private boolean tokenValid(String custId, String token) {
        String current = tokens.get(custId);
        return current != null && current.equals(token);
    }

    /** The requested shop (or else the user's own shop) when the access token is valid; null otherwise. */
    private JsonObject authorisedShop(Map<String, String> p) {
        String id = get(p, "id");
        if (!tokenValid(id, get(p, "accesstoken"))) return null;
        JsonObject shop = shopBy("shop_id", get(p, "shop_id"));
        return shop != null ? shop : shop(s -> s.getAsJsonArray("users").asList().stream()
                .anyMatch(u -> str(u.getAsJsonObject(), "cust_id").equals(id)));
    }

    private List<JsonObject> users() {
        return shops.asList().stream().flatMap(s -> s.getAsJsonObject().getAsJsonArray("users").asList().stream())
                .map(JsonElement::getAsJsonObject).toList();
    }

    private JsonObject shopBy(String field, String value) {
        return shop(s -> str(s, field).equals(value));
    }

    private JsonObject shop(Predicate<JsonObject> test) {
        return shops.asList().stream().map(JsonElement::getAsJsonObject).filter(test).findFirst().orElse(null);
    }

    private JsonObject findUser(Predicate<JsonObject> test) {
        return users().stream().filter(test).findFirst().orElse(null);
    }

    private static JsonArray sortedByDate(JsonArray items, boolean newestFirst) {
        Comparator<JsonObject> byDate = Comparator.comparing(o -> str(o, "date"));
        JsonArray out = new JsonArray();
        items.asList().stream().map(JsonElement::getAsJsonObject)
                .sorted(newestFirst ? byDate.reversed() : byDate).forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    // ---- small JSON helpers ----

    private static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonArray list(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    private static JsonObject result(JsonArray items) {
        JsonObject o = obj("success", 1);
        o.add("result", items);
        return o;
    }

    private static JsonObject ok(String message) {
        JsonObject o = obj("success", 1);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = obj("success", 0);
        o.addProperty("message", message);
        return o;
    }
}

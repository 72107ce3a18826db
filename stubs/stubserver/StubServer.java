// Stand-in for the channel's account/payment server and the aggregator's ad server, for tests and local runs.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps all state in memory and checks every signature with the configured app id and key.
 * Records are the request's parameters (without sign) plus the server's own fields.
 */
public class StubServer {

    private static final String CHANNEL_PREFIX = "/xsdk-wide/api/";
    private static final Set<String> CHANNEL_OPS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "user/device", "user/token", "user/bind", "order/create", "order/verify", "help/data", "role/data")));
    private static final String HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stub page</title></head>"
            + "<body><h1>Stub page</h1></body></html>";

    /** deviceId -> device record. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
    /** userId -> user record: userId, token, deviceId, and "channelN" = account for each bound channel (guest: channel4 = deviceId). */
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();
    /** orderId -> order record, status created|paid, purchaseToken. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
    /** orderId -> ad order record, status loaded|rewarded. */
    public final Map<String, Map<String, String>> adOrders = new ConcurrentHashMap<String, Map<String, String>>();
    /** Role records in arrival order. */
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** language -> help data, a JSON object as text. */
    public final Map<String, String> help = new ConcurrentHashMap<String, String>();

    private final String appId;
    private final String appKey;
    private final byte[] reviewPng;
    private final byte[] exitPng;
    private final AtomicLong nextId = new AtomicLong(1);
    private HttpServer server;
    private String baseUrl;

    private StubServer(String appId, String appKey, File dir) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        reviewPng = Files.readAllBytes(new File(dir, "review.png").toPath());
        exitPng = Files.readAllBytes(new File(dir, "exit.png").toPath());
        String text = new String(Files.readAllBytes(new File(dir, "help.json").toPath()), StandardCharsets.UTF_8);
        JsonObject all = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            help.put(e.getKey(), e.getValue().toString());
        }
    }

    /** Listens on 127.0.0.1:port (0 picks a free port, see getBaseUrl). Files are read from -Dstubserver.dir, default stubs/stubserver. */
    public static StubServer start(int port, String appId, String appKey) throws IOException {
        final StubServer stub = new StubServer(appId, appKey, new File(System.getProperty("stubserver.dir", "stubs/stubserver")));
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stub.baseUrl = "http://127.0.0.1:" + stub.server.getAddress().getPort();
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    stub.handle(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", "internal error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. http://127.0.0.1:8080 */
    public String getBaseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: StubServer port appId appKey");
            System.exit(2);
        }
        StubServer stub = start(Integer.parseInt(args[0]), args[1], args[2]);
        // The server's own thread keeps the JVM running until it is killed.
        System.out.println("stub server on " + stub.getBaseUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("GET".equals(method)) {
            if (path.equals("/pic/review.png")) {
                send(ex, 200, "image/png", reviewPng);
            } else if (path.equals("/pic/exit.png")) {
                send(ex, 200, "image/png", exitPng);
            } else if (path.startsWith("/h5/") || path.startsWith("/xsuc/")) {
                send(ex, 200, "text/html; charset=utf-8", HTML.getBytes(StandardCharsets.UTF_8));
            } else {
                notFound(ex);
            }
            return;
        }
        if (!"POST".equals(method)) {
            notFound(ex);
            return;
        }
        Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject answer;
        if (path.startsWith(CHANNEL_PREFIX)) {
            String rest = path.substring(CHANNEL_PREFIX.length());
            int slash = rest.indexOf('/');
            String op = slash < 0 ? "" : rest.substring(slash + 1);
            if (!CHANNEL_OPS.contains(op)) {
                notFound(ex);
                return;
            }
            if (!appId.equals(rest.substring(0, slash))) {
                answer = refuse("unknown appId");
            } else if (!channelSign(p).equals(p.get("sign"))) {
                answer = refuse("bad sign");
            } else {
                answer = channel(op, p);
            }
        } else if (path.equals("/adnet/api/load") || path.equals("/adnet/api/reward")) {
            if (!appId.equals(p.get("appId"))) {
                answer = fail("unknown appId");
            } else if (!adSign(p).equals(p.get("sign"))) {
                answer = fail("bad sign");
            } else if (path.endsWith("/load")) {
                answer = adLoad(p);
            } else {
                answer = adReward(p);
            }
        } else {
            notFound(ex);
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonObject channel(String op, Map<String, String> p) {
        if (op.equals("user/device")) {
            return device(p);
        } else if (op.equals("user/token")) {
            return token(p);
        } else if (op.equals("user/bind")) {
            return bind(p);
        } else if (op.equals("order/create")) {
            return createOrder(p);
        } else if (op.equals("order/verify")) {
            return verifyOrder(p);
        } else if (op.equals("help/data")) {
            return helpData(p);
        } else {
            return roleData(p);
        }
    }

    // ---- channel server ----

    private JsonObject device(Map<String, String> p) {
        String id = v(p, "deviceId");
        if (!devices.containsKey(id)) {
            id = "D" + nextId.getAndIncrement();
        }
        Map<String, String> rec = record(p);
        rec.put("deviceId", id);
        devices.put(id, rec);
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", id);
        data.addProperty("fcPicUrl", baseUrl + "/pic/review.png");
        return ok(data);
    }

    private JsonObject token(Map<String, String> p) {
        String deviceId = v(p, "deviceId");
        if (!devices.containsKey(deviceId)) {
            return refuse("unknown device");
        }
        String type = v(p, "loginChannelType");
        String account;
        if (type.equals("4")) {
            account = deviceId;
        } else if (type.equals("1") || type.equals("2")) {
            account = str(parseObject(v(p, "extension")), "uid");
            if (account.isEmpty()) {
                return refuse("missing uid in extension");
            }
        } else {
            return refuse("unknown loginChannelType");
        }
        Map<String, String> user = findUser("channel" + type, account);
        boolean newUser = user == null;
        if (newUser) {
            user = record(p);
            user.put("userId", String.valueOf(100000 + nextId.getAndIncrement()));
            user.put("channel" + type, account);
            users.put(user.get("userId"), user);
        }
        user.put("deviceId", deviceId);
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ok(userData(user, newUser));
    }

    private JsonObject bind(Map<String, String> p) {
        Map<String, String> user = findUser("token", v(p, "token"));
        if (user == null) {
            return refuse("unknown token");
        }
        String type = v(p, "loginChannelType");
        if (!type.equals("1") && !type.equals("2")) {
            return refuse("only Google (1) or Facebook (2) accounts can be bound");
        }
        String uid = str(parseObject(v(p, "extension")), "uid");
        if (uid.isEmpty()) {
            return refuse("missing uid in extension");
        }
        Map<String, String> owner = findUser("channel" + type, uid);
        if (owner != null && owner != user) {
            return refuse("this account already belongs to another user");
        }
        user.put("channel" + type, uid);
        return ok(userData(user, false));
    }

    private JsonObject createOrder(Map<String, String> p) {
        if (!users.containsKey(v(p, "userId"))) {
            return refuse("unknown user");
        }
        String orderId = "O" + nextId.getAndIncrement();
        Map<String, String> rec = record(p);
        rec.put("orderId", orderId);
        rec.put("status", "created");
        rec.put("purchaseToken", "");
        orders.put(orderId, rec);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("productId", v(p, "productId"));
        return ok(data);
    }

    private JsonObject verifyOrder(Map<String, String> p) {
        String orderId = v(p, "orderId");
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            return refuse("unknown order");
        }
        JsonObject purchase = parseObject(v(p, "extension"));
        if (!orderId.equals(str(purchase, "obfuscatedProfileId"))) {
            return refuse("the purchase is not for this order");
        }
        String token = str(purchase, "token");
        if (token.isEmpty()) {
            return refuse("missing purchase token");
        }
        if (order.get("status").equals("paid")) {
            return token.equals(order.get("purchaseToken")) ? ok(null) : refuse("order already paid with another purchase");
        }
        for (Map<String, String> other : orders.values()) {
            if (token.equals(other.get("purchaseToken"))) {
                return refuse("purchase token already used by order " + other.get("orderId"));
            }
        }
        order.put("status", "paid");
        order.put("purchaseToken", token);
        order.put("purchase", v(p, "extension"));
        return ok(null);
    }

    private JsonObject helpData(Map<String, String> p) {
        if (findUser("token", v(p, "token")) == null) {
            return refuse("unknown token");
        }
        String data = help.get(v(p, "language"));
        if (data == null) {
            data = help.get("en");
        }
        if (data == null) {
            return refuse("no help data");
        }
        return ok(JsonParser.parseString(data));
    }

    private JsonObject roleData(Map<String, String> p) {
        if (!appId.equals(v(p, "gameAppId"))) {
            return refuse("unknown gameAppId");
        }
        Map<String, String> user = users.get(v(p, "uid"));
        if (user == null || !user.get("token").equals(v(p, "accessToken"))) {
            return refuse("unknown uid or accessToken");
        }
        roles.add(record(p));
        return ok(null);
    }

    // ---- ad server ----

    private synchronized JsonObject adLoad(Map<String, String> p) {
        if (!users.containsKey(v(p, "userId"))) {
            return fail("unknown user");
        }
        int amount;
        try {
            amount = Integer.parseInt(v(p, "rewardAmount"));
        } catch (NumberFormatException e) {
            return fail("rewardAmount must be an integer");
        }
        String orderId = "A" + nextId.getAndIncrement();
        String channelPosId = "ch" + v(p, "channelId") + "-" + v(p, "posId");
        Map<String, String> rec = record(p);
        rec.put("orderId", orderId);
        rec.put("channelPosId", channelPosId);
        rec.put("status", "loaded");
        adOrders.put(orderId, rec);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("channelPosId", channelPosId);
        data.addProperty("rewardName", v(p, "rewardName"));
        data.addProperty("rewardAmount", amount);
        return adOk(data);
    }

    private synchronized JsonObject adReward(Map<String, String> p) {
        Map<String, String> order = adOrders.get(v(p, "orderId"));
        if (order == null) {
            return fail("unknown ad order");
        }
        if (order.get("status").equals("rewarded")) {
            return fail("ad order already rewarded");
        }
        order.put("status", "rewarded");
        return adOk(null);
    }

    // ---- signatures ----

    /** Values sorted by name, empty ones left out, joined with "#", then "#" + appKey. */
    private String channelSign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('#');
                }
                sb.append(e.getValue());
            }
        }
        return md5(sb + "#" + appKey);
    }

    /** key=value& for every parameter but sign in key order (empty values kept), then appKey. */
    private String adSign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb + appKey);
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private Map<String, String> findUser(String key, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (Map<String, String> user : users.values()) {
            if (value.equals(user.get(key))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject userData(Map<String, String> user, boolean newUser) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.get("userId"));
        data.addProperty("token", user.get("token"));
        data.addProperty("newUser", newUser);
        return data;
    }

    private static Map<String, String> record(Map<String, String> p) {
        Map<String, String> rec = new ConcurrentHashMap<String, String>(p);
        rec.remove("sign");
        return rec;
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    /** The JSON object in s, or an empty object if s is empty or not a JSON object. */
    private static JsonObject parseObject(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new TreeMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** Channel server refusal. */
    private static JsonObject refuse(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("reason", why);
        o.addProperty("msg", why);
        return o;
    }

    private static JsonObject adOk(JsonElement data) {
        JsonObject o = ok(data);
        o.addProperty("msg", "ok");
        return o;
    }

    /** Ad server refusal. */
    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", "{\"code\":0,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

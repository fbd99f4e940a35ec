/*
 * Stand-in for the game's sign-in and billing server (a game's server is not rebuilt here). It
 * runs on 127.0.0.1 with the JDK's HTTP server, keeps users, codes, bindings and orders in memory
 * and answers each path from its input, as {"result":{"code":0,"info":"...", ...fields}}; code 0
 * is success. Its sample data is a small product catalogue. Tests, the example and any try start
 * it in-process; main runs it alone.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SdkServer {

    /**
     * Answers one path: fills the result's fields, or throws Fail.
     */
    public interface Route {
        void handle(Map<String, String> form, JsonObject result) throws Fail;
    }

    /**
     * A failed request: its code (not 0) and message.
     */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    /**
     * A catalogue product: our id, its Google Play and RuStore ids, price, and whether it is a
     * subscription (sold through Google Play only).
     */
    public static class Product {
        public final String id;
        public final String googleSku;
        public final String rustoreSku;
        public final String price;
        public final boolean subs;

        Product(String id, String googleSku, String rustoreSku, String price, boolean subs) {
            this.id = id;
            this.googleSku = googleSku;
            this.rustoreSku = rustoreSku;
            this.price = price;
            this.subs = subs;
        }
    }

    /**
     * A user account. Fields are read and written under the server's lock.
     */
    public static class User {
        public final String userId;
        public String token;
        public String authCode;
        public String loginType;
        public String deviceId;
        public String mobile;
        public String email;
        public String password;
        public boolean isNew = true;
        public int diamonds = 1000;
        public final Map<String, String> sns = new HashMap<>();
        public final Map<String, String> info = new HashMap<>();

        User(String userId) {
            this.userId = userId;
        }
    }

    /**
     * An order: open, then delivered or cancelled.
     */
    public static class Order {
        public final String platformOrderId;
        public final String userId;
        public final String prodId;
        public final String payType;
        public String status = "open";
        public final Map<String, String> delivery = new HashMap<>();

        Order(String platformOrderId, String userId, String prodId, String payType) {
            this.platformOrderId = platformOrderId;
            this.userId = userId;
            this.prodId = prodId;
            this.payType = payType;
        }
    }

    public final Map<String, Product> catalogue = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    /**
     * The pay type pay/types gives Google Play in-app products, as the game's SDK mode has it.
     */
    public String googlePayType = "googleiab.v3";
    public final Map<String, Boolean> switches = new HashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;
    private int nextId = 10000;

    public SdkServer(int port) throws IOException {
        catalogue.put("coin_60", new Product("coin_60", "com.alritra.coin60", "coin60_ru", "0.99", false));
        catalogue.put("coin_300", new Product("coin_300", "com.alritra.coin300", "coin300_ru", "4.99", false));
        catalogue.put("vip_month", new Product("vip_month", "com.alritra.vip.month", null, "9.99", true));
        catalogue.put("sword", new Product("sword", null, null, "120", false));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        route("config", (form, result) -> {
            for (String name : new String[]{"enableOriginalJson", "enableNotifyServer", "enableConsume"}) {
                result.addProperty(name, switches.getOrDefault(name, true));
            }
        });
        LoginPaths.register(this);
        PayPaths.register(this);
        UserPaths.register(this);
        GooglePaths.register(this);
        RustorePaths.register(this);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("SdkServer on " + server.url());
    }

    public SdkServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * Answers path with route; the route it replaces.
     */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    /**
     * The paths asked so far, in order.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    /**
     * The logged-in user the request names with userId and token.
     */
    public User requireUser(Map<String, String> form) throws Fail {
        User user = users.get(String.valueOf(form.get("userId")));
        if (user == null || user.token == null || !user.token.equals(form.get("token"))) {
            throw new Fail(2, "not logged in");
        }
        return user;
    }

    /**
     * The verification code last sent to a mobile or email and not yet used.
     */
    public synchronized String sentCode(String to) {
        return codes.get(to);
    }

    public static String require(Map<String, String> form, String name) throws Fail {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new Fail(1, "missing " + name);
        }
        return value;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        requests.add(path);
        JsonObject result = new JsonObject();
        Route route = routes.get(path);
        try {
            if (route == null) {
                throw new Fail(404, "unknown path " + path);
            }
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            synchronized (this) {
                route.handle(form, result);
            }
            result.addProperty("code", 0);
            if (!result.has("info")) {
                result.addProperty("info", "ok");
            }
        } catch (Fail f) {
            result = new JsonObject();
            result.addProperty("code", f.code);
            result.addProperty("info", f.getMessage());
        } catch (RuntimeException e) {
            result = new JsonObject();
            result.addProperty("code", 500);
            result.addProperty("info", String.valueOf(e));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}

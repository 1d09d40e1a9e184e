// Stands in for the app's web API server (accounts, user info, VIP status, check-in, suggestions, the tag page and categories): a JDK HTTP server on 127.0.0.1 that keeps its state in memory and serves the tags and categories of ting.json.
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * JSON in, JSON out. A refused request gets a 4xx status and {"error": code}. Signed-in calls
 * carry "Authorization: Bearer token" with the token of a session reply
 * ({"id", "token", "email", "username"}). Endpoints are added with {@link #route}.
 */
public class ApiServer {
    private static final List<String> OPEN_ID_TYPES = Arrays.asList("qq", "weibo", "weixin");

    /** Answers one request with an object sent back as JSON, or throws a Failure. */
    public interface Endpoint {
        Object handle(Call call) throws Failure;
    }

    public static class Failure extends Exception {
        final int status;

        public Failure(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    public static class Account {
        public final String id;
        public final String email;
        public final String username;
        String password;
        boolean vip;
        LocalDate lastCheckIn;
        int continuous;

        Account(String id, String email, String username) {
            this.id = id;
            this.email = email;
            this.username = username;
        }
    }

    /** One request: its JSON body ({} when it has none), its query and its session token. */
    public class Call {
        public final JsonNode body;
        public final Map<String, String> query;
        final String token;

        Call(JsonNode body, Map<String, String> query, String token) {
            this.body = body;
            this.query = query;
            this.token = token;
        }

        public String text(String field) {
            return body.path(field).asText("").trim();
        }

        /** The signed-in account, else a 401 "not_signed_in". */
        public Account account() throws Failure {
            Account account = token == null ? null : sessions.get(token);
            if (account == null) {
                throw new Failure(401, "not_signed_in");
            }
            return account;
        }
    }

    public final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byOpenId = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonNode> suggestions = new ArrayList<>();
    private int nextId = 1;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        route("POST", "/account/register", this::register);
        route("POST", "/account/login", this::login);
        route("POST", "/account/reset", this::reset);
        route("POST", "/account/openid", this::openId);
        route("POST", "/account/code", this::code);
        route("GET", "/user/info", this::userInfo);
        route("GET", "/user/vip", call -> fields("vip", call.account().vip));
        route("POST", "/user/checkin", this::checkIn);
        route("POST", "/api/v2/appsupport/sendsuggestion", this::suggestion);
        JsonNode ting = mapper.readTree(ApiServer.class.getResourceAsStream("ting.json"));
        route("GET", "/ting/tags", call -> fields("category", ting.get("category"), "tag", ting.get("tag")));
        route("GET", "/ting/category", call -> {
            JsonNode items = ting.get("items").get(call.query.getOrDefault("id", ""));
            if (items == null) {
                throw new Failure(404, "no_category");
            }
            return fields("items", items);
        });
    }

    /** Starts a server on a free port of 127.0.0.1; its base URL is {@link #url()}. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void route(String method, String path, Endpoint endpoint) {
        routes.put(method + " " + path, endpoint);
    }

    /** An account as if it had signed up. */
    public synchronized void addAccount(String email, String password) {
        Account account = newAccount(email, email.substring(0, email.indexOf('@')));
        account.password = password;
        byEmail.put(email.toLowerCase(), account);
    }

    public synchronized void setVip(String email, boolean vip) {
        byEmail.get(email.toLowerCase()).vip = vip;
    }

    /** The provider's consent to a web login ("qq" or "weibo"): a one-time code for /account/code. */
    public synchronized String authorize(String type, String openId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, type + ":" + openId);
        return code;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonNode body = in.length == 0 ? mapper.createObjectNode()
                    : type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? mapper.valueToTree(query(new String(in, StandardCharsets.UTF_8))) : mapper.readTree(in);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Call call = new Call(body, query(exchange.getRequestURI().getRawQuery()),
                    auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
            synchronized (this) {
                Endpoint endpoint = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                if (endpoint == null) {
                    throw new Failure(404, "not_found");
                }
                reply = endpoint.handle(call);
            }
        } catch (Failure f) {
            status = f.status;
            reply = fields("error", f.getMessage());
        } catch (IOException e) {
            status = 400;
            reply = fields("error", "bad_request");
        }
        byte[] out = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Account newAccount(String email, String username) {
        return new Account(String.valueOf(nextId++), email, username);
    }

    private Object session(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return fields("id", account.id, "token", token, "email", account.email, "username", account.username);
    }

    private Object register(Call call) throws Failure {
        String email = call.text("email");
        String password = call.body.path("password").asText("");
        if (email.indexOf('@') < 1 || password.length() < 6) {
            throw new Failure(400, "bad_request");
        }
        if (byEmail.containsKey(email.toLowerCase())) {
            throw new Failure(409, "user_exists");
        }
        addAccount(email, password);
        return session(byEmail.get(email.toLowerCase()));
    }

    private Object login(Call call) throws Failure {
        Account account = byEmail.get(call.text("email").toLowerCase());
        if (account == null) {
            throw new Failure(404, "no_user");
        }
        if (!account.password.equals(call.body.path("password").asText(""))) {
            throw new Failure(401, "wrong_password");
        }
        return session(account);
    }

    private Object reset(Call call) throws Failure {
        Account account = byEmail.get(call.text("email").toLowerCase());
        if (account == null) {
            throw new Failure(404, "no_user");
        }
        return fields("message", "A link to reset your password has been sent to " + account.email + ".");
    }

    /** The account linked to a provider's account id, made on its first sign-in. */
    private Account linked(String type, String openId) {
        Account account = byOpenId.get(type + ":" + openId);
        if (account == null) {
            account = newAccount("", type + "_" + openId);
            byOpenId.put(type + ":" + openId, account);
        }
        return account;
    }

    private Object openId(Call call) throws Failure {
        String type = call.text("type");
        if (!OPEN_ID_TYPES.contains(type) || call.text("account").isEmpty() || call.text("token").isEmpty()) {
            throw new Failure(400, "bad_request");
        }
        return session(linked(type, call.text("account")));
    }

    private Object code(Call call) throws Failure {
        String type = call.text("type");
        String granted = codes.remove(call.text("code"));
        if (granted == null || !granted.startsWith(type + ":")) {
            throw new Failure(401, "bad_code");
        }
        return session(linked(type, granted.substring(type.length() + 1)));
    }

    private Object userInfo(Call call) throws Failure {
        Account account = call.account();
        return fields("username", account.username, "email", account.email);
    }

    /** The suggestions and listening requests posted so far, each with its form fields. */
    public synchronized List<JsonNode> suggestions() {
        return new ArrayList<>(suggestions);
    }

    private Object suggestion(Call call) throws Failure {
        if (call.text("email").isEmpty() || call.text("q").isEmpty()) {
            throw new Failure(400, "bad_request");
        }
        suggestions.add(call.body);
        return fields("ok", true);
    }

    /** Once a day; the count runs on while the user checks in on consecutive days. */
    private Object checkIn(Call call) throws Failure {
        Account account = call.account();
        LocalDate today = LocalDate.now();
        if (!today.equals(account.lastCheckIn)) {
            account.continuous = today.minusDays(1).equals(account.lastCheckIn) ? account.continuous + 1 : 1;
            account.lastCheckIn = today;
        }
        return fields("ischeckin", true, "continuous", account.continuous);
    }
}

// Stand-in for the app's backend server, which can't be had here: a small HTTP server on 127.0.0.1
// with its state in memory, seeded from stubs/backend.json. Every answer is computed from the
// request and that state. The routes of each area of the app live in the *Routes classes beside
// this one; the paths come from the configuration's api_list templates.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import carro.base.core.ApiManager;
import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.models.ConfigurationResponse;

public class Backend {

    /** The hosts the app's code names itself; the start and the tests map them here. */
    public static final String[] APP_HOSTS = {"kappa.example", "staging.bidhub.example", "play.google.com"};

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: its parts, the path's placeholders and the user its token belongs to. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> form;
        public final byte[] body;
        public final JsonObject json;
        public JsonObject user;
        public String token;

        Call(String method, String path, Map<String, String> query, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            String type = contentType == null ? "" : contentType;
            this.form = type.startsWith("application/x-www-form-urlencoded")
                    ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<String, String>();
            JsonObject parsed = null;
            if (type.startsWith("application/json") && body.length > 0) {
                JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                parsed = element.isJsonObject() ? element.getAsJsonObject() : null;
            }
            this.json = parsed != null ? parsed : new JsonObject();
        }

        /** A value from the path, the query, the form or the JSON body, in that order; null when absent. */
        public String get(String name) {
            if (params.containsKey(name)) return params.get(name);
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            JsonElement value = json.get(name);
            return value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        public int getInt(String name, int fallback) {
            String value = get(name);
            try {
                return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public int userId() {
            return user.get("id").getAsInt();
        }
    }

    /** A status and body; a handler may also return a JsonElement, which is sent with 200. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        /** {"error": message}, the form every error of the app's API takes. */
        public static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            return json(status, body);
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean authenticated;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, boolean authenticated, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    public final JsonObject data;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    /** Requests as "METHOD path", in the order they came. */
    public final List<String> log = new ArrayList<>();
    /**
     * Files kept by uploads, served under /cdn/{name}. A picture name that the seed holds is kept
     * with null, drawn when asked for, until a route deletes it.
     */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    private Backend(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        AccountRoutes.register(this);
        AuctionRoutes.register(this);
        AuctionDetailRoutes.register(this);
        AwardRoutes.register(this);
        UploadRoutes.register(this);
        InboxRoutes.register(this);
        ReceivingRoutes.register(this);
        DeliveryRoutes.register(this);
        WholesaleRoutes.register(this);
    }

    /** Starts a server with the seed state on a free port. */
    public static Backend start() throws IOException {
        File file = new File("stubs/backend.json");
        if (!file.exists()) {
            file = new File(System.getProperty("user.dir"), "../stubs/backend.json");
        }
        String seed = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Backend backend = new Backend(new JsonParser().parse(seed).getAsJsonObject());
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The value of the carro.hosts setting that sends the app's own hosts here. */
    public String hostMap() {
        StringBuilder map = new StringBuilder();
        for (String host : APP_HOSTS) {
            map.append(map.length() > 0 ? "," : "").append(host).append('=').append(port());
        }
        return map.toString();
    }

    /**
     * Points the running app here, as the start and the tests do before the app makes a request:
     * the carro.hosts setting sends the hosts the code names to this server, and a stored
     * configuration names this server as the app's host, which the app's own plain HTTP clients
     * (the configuration fetch, the phone login) then use. The app refreshes that configuration
     * from this server on its first request.
     */
    public void pointAppHere() {
        System.setProperty(ApiManager.HOSTS_PROPERTY, hostMap());
        JsonObject hosts = new JsonObject();
        hosts.addProperty("default", url());
        hosts.addProperty("alternative", url());
        JsonObject environment = new JsonObject();
        environment.add("hy", hosts);
        JsonObject config = new JsonObject();
        config.add("environment", environment);
        PrefsHelper.putString("hy_" + ConfigurationResponse.class.getName(), config.toString());
        // The app switch targets fetch their configuration here as well.
        for (JsonElement item : data.getAsJsonObject("config").getAsJsonObject("app_switcher").getAsJsonArray("hy")) {
            String target = item.getAsJsonObject().get("apptarget").getAsString();
            JsonObject targetEnvironment = new JsonObject();
            targetEnvironment.add(target, hosts);
            JsonObject targetConfig = new JsonObject();
            targetConfig.add("environment", targetEnvironment);
            PrefsHelper.putString(target + "_" + ConfigurationResponse.class.getName(), targetConfig.toString());
        }
    }

    /**
     * Adds a route. path is a literal path ("/api/accountkit", placeholders in braces allowed) or
     * the key of an api_list template of the configuration ("api.vX.mobile.auction.list").
     */
    public void route(String method, String path, boolean authenticated, Handler handler) {
        String template = path.startsWith("/") ? path
                : data.getAsJsonObject("config").getAsJsonObject("api_list").getAsJsonObject("hy")
                        .getAsJsonObject("v4").get(path).getAsString();
        List<String> names = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\{(\\w+)\\}").matcher(template);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            regex.append(Pattern.quote(template.substring(last, matcher.start()))).append("([^/]+)");
            names.add(matcher.group(1));
            last = matcher.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, authenticated, handler));
    }

    /** A top-level array of the state (users, auctions, ...), created empty when absent. */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The row of a table whose "id" is id, or null. */
    public JsonObject find(String table, int id) {
        for (JsonElement row : table(table)) {
            JsonElement rowId = row.getAsJsonObject().get("id");
            if (rowId != null && !rowId.isJsonNull() && rowId.getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the largest id of a table. */
    public int nextId(String table) {
        int max = 0;
        for (JsonElement row : table(table)) {
            max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /**
     * A page of items in the form the app's list models read: current_page, last_page, per_page,
     * total and data. page is 1-based; hits is the page size.
     */
    public static JsonObject page(List<JsonElement> items, int page, int hits) {
        int perPage = hits > 0 ? hits : 10;
        int lastPage = Math.max(1, (items.size() + perPage - 1) / perPage);
        int current = Math.max(1, page);
        JsonArray rows = new JsonArray();
        for (int i = (current - 1) * perPage; i < Math.min(items.size(), current * perPage); i++) {
            rows.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("current_page", current);
        result.addProperty("last_page", lastPage);
        result.addProperty("per_page", perPage);
        result.addProperty("total", items.size());
        result.add("data", rows);
        return result;
    }

    /** A new token for a user, as a login hands out. */
    public synchronized String issueToken(int userId) {
        String token = UUID.randomUUID().toString();
        if (!data.has("tokens")) {
            data.add("tokens", new JsonObject());
        }
        data.getAsJsonObject("tokens").addProperty(token, userId);
        return token;
    }

    public synchronized void revokeToken(String token) {
        if (token != null && data.has("tokens")) {
            data.getAsJsonObject("tokens").remove(token);
        }
    }

    /** The user a token belongs to, or null. */
    public synchronized JsonObject userOf(String token) {
        if (token == null || !data.has("tokens") || !data.getAsJsonObject("tokens").has(token)) {
            return null;
        }
        return find("users", data.getAsJsonObject("tokens").get(token).getAsInt());
    }

    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Call call = new Call(method, path, parseQuery(exchange.getRequestURI().getRawQuery()),
                    readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
            reply = dispatch(call, bearer(exchange));
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply dispatch(Call call, String token) throws Exception {
        log.add(call.method + " " + call.path);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(call.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                call.params.put(route.names.get(i), URLDecoder.decode(matcher.group(i + 1), "UTF-8"));
            }
            call.token = token;
            call.user = userOf(token);
            if (route.authenticated && call.user == null) {
                return Reply.error(401, "Unauthenticated");
            }
            Object result = route.handler.handle(call);
            return result instanceof Reply ? (Reply) result
                    : Reply.json(200, result == null ? new JsonObject() : (JsonElement) result);
        }
        return Reply.error(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found");
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

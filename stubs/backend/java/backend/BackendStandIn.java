/*
 * Stand-in for the OTT backend that com.evberen.ottsdk talks to over Retrofit. No such server can
 * be had, so this small HTTP server does the work for exactly the endpoints that the SDK's
 * rest.api interfaces declare: users, sessions, OTPs, favourites, recordings and open streams
 * are kept in memory; the init JSON, location, config, catalog, EPG and packages are read from
 * the data files beside it (stubs/backend/resources/backend). Orders stay unpaid unless a test
 * calls markPaid. It listens on 127.0.0.1 on a free port and names itself as every base URL.
 */
package backend;

import com.google.gson.Gson;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class BackendStandIn {

    /** One HTTP request as the handlers see it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonObject body = new JsonObject();
        public Session session;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String q(String key) {
            return query.get(key);
        }

        public String b(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** A session issued by POST session; user is set by sign-in. */
    public static class Session {
        public final String id;
        public final String boxId;
        public Users.User user;

        Session(String id, String boxId) {
            this.id = id;
            this.boxId = boxId;
        }
    }

    /** A handler's answer: an envelope or raw JSON, with an HTTP status. */
    public static class Reply {
        final int status;
        final String body;
        final String type;
        /** Sent instead of body when set (media files). */
        byte[] bytes;

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    static final Gson GSON = new Gson();
    public static final int SESSION_EXPIRED = 401;

    private final Map<String, Function<Request, Reply>> routes = new HashMap<>();
    private final Map<String, Function<Request, Reply>> openRoutes = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** The country that the location lookup sees the client in. */
    public String clientCountry = "US";
    /** The app version code the location lookup names as the latest (null: the data file's). */
    public String latestVersion;
    /** Whether updating to latestVersion is forced. */
    public boolean forcedUpdate;
    private HttpServer server;
    private int sessionCounter;
    public final Users users = new Users(this);
    public final Catalog catalog = new Catalog(this);
    public final Payments payments = new Payments(this);

    public BackendStandIn() {
        App.register(this);
        users.register();
        catalog.register();
        payments.register();
    }

    /** A route that needs a valid session-id header. */
    void route(String method, String path, Function<Request, Reply> handler) {
        routes.put(method + " " + path, handler);
    }

    /** A route that is served without a session. */
    void openRoute(String method, String path, Function<Request, Reply> handler) {
        openRoutes.put(method + " " + path, handler);
    }

    public BackendStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL, with a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The URL that the SDK's init-URL setting (system property ottsdk.init.url) points at. */
    public String initUrl() {
        return url() + "init.json";
    }

    synchronized Session newSession(String boxId) {
        Session s = new Session("sid-" + (++sessionCounter) + "-" + Long.toHexString(System.nanoTime()), boxId);
        sessions.put(s.id, s);
        return s;
    }

    /** Ends a session as the backend does when it expires. */
    public synchronized void expireSession(String sid) {
        sessions.remove(sid);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = read(ex);
            Function<Request, Reply> open = openRoutes.get(req.method + " " + req.path);
            if (open == null && req.path.contains("/init/")) {
                open = openRoutes.get(req.method + " *init*");
            }
            Function<Request, Reply> h = routes.get(req.method + " " + req.path);
            if (open != null) {
                req.session = sessions.get(req.headers.get("session-id"));
                reply = open.apply(req);
            } else if (h == null) {
                reply = new Reply(404, error(404, "No such endpoint: " + req.method + " " + req.path), "application/json");
            } else {
                synchronized (this) {
                    req.session = sessions.get(req.headers.get("session-id"));
                }
                reply = req.session == null ? fail(SESSION_EXPIRED, "Session expired") : h.apply(req);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, error(500, String.valueOf(e)), "application/json");
        }
        if (reply == null) {
            // Refused: the connection is dropped without an answer.
            ex.close();
            return;
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Request read(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        Request req = new Request(ex.getRequestMethod(), p.startsWith("/") ? p.substring(1) : p);
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                req.query.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            req.body = JsonParser.parseString(body).getAsJsonObject();
        }
        return req;
    }

    static String error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.add("error", err);
        return o.toString();
    }

    /** {"status": true, "response": value}. */
    static Reply ok(Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("response", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return new Reply(200, o.toString(), "application/json");
    }

    /** {"status": false, "error": {"code", "message"}}, sent with HTTP 200 as the SDK expects. */
    static Reply fail(int code, String message) {
        return new Reply(200, error(code, message), "application/json");
    }

    static Reply raw(JsonElement json) {
        return new Reply(200, json.toString(), "application/json");
    }

    /** A data file beside this class, with every "${base}" replaced by base. */
    static String data(String name, String base) {
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/backend/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", base);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    JsonElement json(String name) {
        return JsonParser.parseString(data(name, url()));
    }
}

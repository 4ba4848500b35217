// Stand-in for the partner analytics backend the player-analytics plugin talks to, which can't be
// had: the collector that AnalyticsHttp posts events and sends heartbeats to, and the agent's
// validation endpoint that hands out hb_rate and collector_api. A local HTTP server on 127.0.0.1
// that records every request it receives.
package com.evberen.analytics.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Requests to paths under /validate get the backend's settings as JSON; every other request is
 * answered with the current status (200 accepts, anything else refuses).
 */
public final class AnalyticsCollector {

    /** One request as received: method, path, its query and form fields, arrival time. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> fields;
        public final long at;

        Received(String method, String path, Map<String, String> fields, long at) {
            this.method = method;
            this.path = path;
            this.fields = fields;
            this.at = at;
        }
    }

    private static AnalyticsCollector shared;

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Semaphore held = new Semaphore(0);
    private volatile int status = 200;
    private volatile String heartbeatRate = "20";
    private volatile boolean holdNext;

    private AnalyticsCollector() throws IOException {
        // Answers go out at once rather than waiting on the client's delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** One collector per process: the plugin's queue keeps the endpoint it first saw. */
    public static synchronized AnalyticsCollector shared() {
        if (shared == null) {
            try {
                shared = new AnalyticsCollector();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shared;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Forgets what was received and accepts again. */
    public void reset() {
        synchronized (received) {
            received.clear();
        }
        status = 200;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The heartbeat rate in seconds that the validation endpoint hands out. */
    public void setHeartbeatRate(String heartbeatRate) {
        this.heartbeatRate = heartbeatRate;
    }

    /** The next request is recorded, then left unanswered until release(). */
    public void holdNext() {
        holdNext = true;
    }

    public void release() {
        held.release();
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = decode(exchange.getRequestURI().getRawQuery());
        fields.putAll(decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        synchronized (received) {
            received.add(new Received(exchange.getRequestMethod(), path, fields, System.currentTimeMillis()));
        }
        if (holdNext) {
            holdNext = false;
            held.acquireUninterruptibly();
        }
        int code = status;
        String body = code == 200 ? "ok" : "refused";
        if (path.startsWith("/validate")) {
            code = 200;
            body = "{\"hb_rate\":\"" + heartbeatRate + "\",\"collector_api\":\"127.0.0.1:"
                    + server.getAddress().getPort() + "/collect\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}

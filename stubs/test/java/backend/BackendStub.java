/*
 * Stand-in for the app's servers, which cannot be had here: a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) for tests and the start command. It dispatches on the request
 * path, computes each answer from the request and its data file (backend/data.json), and keeps
 * a record of every request it received.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class BackendStub {

    /** One route set an area: each registers the paths its jobs call. */
    public interface RouteSet {
        void register(BackendStub stub);
    }

    /** Answers one request: a String (JSON), a byte[] or a JsonElement; null gives 404. */
    public interface Route {
        Object handle(Request request, BackendStub stub) throws Exception;
    }

    private static final RouteSet[] ROUTE_SETS = {
            new NewsRoutes(),
            new SearchRoutes(),
            new StatsFeedbackUpgradeRoutes(),
            new StartRoutes(),
            new AdRoutes(),
            new SignInRoutes(),
            new VideoFavoriteRoutes(),
            new AlbumTopicCommentRoutes(),
    };

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.params = new LinkedHashMap<>();
            parseForm(query, params);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyText(), params);
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "");
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final JsonObject data;

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        data = loadData(url());
    }

    public static BackendStub start() throws IOException {
        BackendStub stub = new BackendStub();
        for (RouteSet set : ROUTE_SETS) {
            set.register(stub);
        }
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JsonObject data() {
        return data;
    }

    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests whose path ends with the given string, oldest first. */
    public List<Request> received(String pathEnd) {
        List<Request> list = new ArrayList<>();
        for (Request r : received()) {
            if (r.path.endsWith(pathEnd)) {
                list.add(r);
            }
        }
        return list;
    }

    public void on(String pathEnd, Route route) {
        routes.put(pathEnd, route);
    }

    private static JsonObject loadData(String base) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/data.json")) {
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{{base}}", base);
            return new JsonParser().parse(text).getAsJsonObject();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), headers, body);
            received.add(request);
            Object answer = null;
            String best = null;
            for (String pathEnd : routes.keySet()) {
                if (request.path.endsWith(pathEnd) && (best == null || pathEnd.length() > best.length())) {
                    best = pathEnd;
                }
            }
            if (best != null) {
                answer = routes.get(best).handle(request, this);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                String text = answer instanceof JsonElement ? new Gson().toJson((JsonElement) answer) : answer.toString();
                send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(key, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

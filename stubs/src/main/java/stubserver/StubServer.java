/*
 * Runs an in-memory HTTP server on a loopback port; start() announces it through the system
 * property "sdk.server" and stop() clears it again. serve turns each exchange into a Request,
 * putting query parameters into params first and then the JSON body fields or form fields, so a
 * body value overwrites a query value of the same name. It then looks up the exact path in the
 * route table. A missing route gives 404 and a thrown exception gives 500, both with the error
 * JSON. tapLogin and tapProfile share tapTokens under the object's lock, and the kid issued at
 * login is the key that profile looks up.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the SDK talks to: one small in-process HTTP server on 127.0.0.1 with a
 * free port, holding its state in memory. start() points the SDK at it through the system
 * property "sdk.server". Each module adds its paths to the route table.
 */
public class StubServer {
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        /** path and query as sent, undecoded */
        public String target;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String body = "";

        public String param(String name) {
            return params.get(name);
        }
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** where a redirect sends the browser on to */
        String location;

        public Reply(int status, Object body) {
            this(status, "application/json; charset=utf-8", String.valueOf(body).getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain", new byte[0]);
            reply.location = location;
            return reply;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();

    /** The sign-in service: the account signed in on this device, and the tokens it issued. */
    public final Map<String, JsonObject> tapTokens = new HashMap<>();
    public String tapAccount = "tap_" + UUID.randomUUID().toString().substring(0, 8);
    /** When set ("cancel" or any other error), the next sign-in is refused with it. */
    public String tapLoginRefusal;
    public final AntiAddictionServer antiAddiction = new AntiAddictionServer(this);
    public final MomentServer moment = new MomentServer(this);
    public final PlatformServer platform = new PlatformServer(this);

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        route("/tap/login", this::tapLogin);
        route("/tap/profile", this::tapProfile);
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        System.setProperty("sdk.server", stub.base());
        return stub;
    }

    public void stop() {
        System.clearProperty("sdk.server");
        server.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the route of a path and gives the one it replaces. */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.target = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/json") && request.body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(request.body).getAsJsonObject().entrySet()) {
                request.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(request.body, request.params);
        }
        Reply reply;
        Route route = routes.get(request.path);
        try {
            reply = route == null ? new Reply(404, error("no such path " + request.path)) : route.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, error(String.valueOf(e)));
        }
        byte[] out = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static JsonObject json(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                json.add((String) pairs[i], (JsonElement) value);
            } else if (value instanceof Number) {
                json.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof Boolean) {
                json.addProperty((String) pairs[i], (Boolean) value);
            } else {
                json.addProperty((String) pairs[i], value == null ? null : value.toString());
            }
        }
        return json;
    }

    public static JsonObject error(String description) {
        return json("error", "failed", "error_description", description);
    }

    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private synchronized Reply tapLogin(Request request) {
        // A refusal is used only once: it is cleared before the 403 reply, so the sign-in after it
        // succeeds again.
        if (tapLoginRefusal != null) {
            String refusal = tapLoginRefusal;
            tapLoginRefusal = null;
            return new Reply(403, json("error", refusal));
        }
        String kid = randomId();
        JsonObject token = json("kid", kid, "access_token", randomId(), "token_type", "mac",
                "mac_key", randomId(), "mac_algorithm", "hmac-sha-1", "openid", tapAccount);
        tapTokens.put(kid, json("openid", tapAccount, "client_id", request.param("client_id"),
                "mac_key", token.get("mac_key").getAsString()));
        return new Reply(200, token);
    }

    private synchronized Reply tapProfile(Request request) {
        JsonObject account = tapTokens.get(request.param("kid"));
        return account == null ? new Reply(401, error("unknown token")) : new Reply(200, json("openid", account.get("openid")));
    }
}

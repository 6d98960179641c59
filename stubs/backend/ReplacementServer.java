// Stand-in for the app's backend (which can't be had here): the replacement server. JDK
// com.sun.net.httpserver on 127.0.0.1, state in memory (Store), seed data from backend/seed.json.
// Every answer is HTTP 200 with the outcome in message.code; it is also the IM relay (ImRelay)
// and "the other side" of chats and calls (HostRoutes).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    /** One endpoint: returns the envelope's result, a Raw answer, or throws ApiError. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** An answer sent as it is (HTML pages, files, the relay's plain JSON). */
    public static class Raw {
        final String contentType;
        final byte[] body;

        Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        static Raw json(Object value) {
            return new Raw("application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Raw html(String html) {
            return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An outcome other than 200, carried in message.code. */
    public static class ApiError extends Exception {
        final int code;

        ApiError(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Store store;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths answered without a signed-in user. */
    private final Map<String, Boolean> open = new HashMap<>();
    private volatile boolean down;

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(baseUrlFor(http.getAddress().getPort()));
        AccountRoutes.register(this);
        HostListRoutes.register(this);
        PayRoutes.register(this);
        ChatRoutes.register(this);
        HostRoutes.register(this);
        ImRelay.register(this);
        http.createContext("/cu/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on 127.0.0.1 and the given port (0 = any free port). */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("replacement server: " + e.getMessage(), e);
        }
    }

    /** "http://127.0.0.1:<port>/cu/", the value for ApiClient.baseUrl. */
    public String baseUrl() {
        return store.baseUrl;
    }

    /** The operator's choice of the local pay channel that pay/config hands out ("" for none). */
    public void setPayKind(String payKind) {
        synchronized (store) {
            store.seed.addProperty("payKind", payKind);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Operator setting: one value of the remote config the app fetches (config/cloud), e.g.
     *  setCloudConfig("CA_100003", "sayhi_msg_random", 100). */
    public void setCloudConfig(String group, String key, int value) {
        synchronized (store) {
            store.seed.getAsJsonObject("cloudConfig").getAsJsonObject("data").getAsJsonObject(group).addProperty(key, value);
        }
    }

    /** Operator setting: new accounts get no IM token until they ask for one
     *  (user/registerRongCloud), so the app keeps their messages in its local store meanwhile. */
    public void setImTokenOnRequest(boolean onRequest) {
        synchronized (store) {
            store.imTokenOnRequest = onRequest;
        }
    }

    private static String baseUrlFor(int port) {
        return "http://127.0.0.1:" + port + "/cu/";
    }

    /** A route that needs a signed-in user (authKey). */
    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A route answered with or without a signed-in user. */
    void openRoute(String path, Handler handler) {
        routes.put(path, handler);
        open.put(path, Boolean.TRUE);
    }

    /** While down, every request is answered HTTP 503, as by a server out of order for a while. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/cu/".length());
            // Uploaded files are served under their own names below upload/files/, the seed's
            // pictures below meet/.
            String route = path.startsWith("upload/files/") ? "upload/files/" : path.startsWith("meet/") ? "meet/" : path;
            Handler handler = routes.get(route);
            Request request = Request.parse(exchange, path, readAll(exchange.getRequestBody()));
            if (handler == null) throw new ApiError(404, "no such endpoint: " + path);
            synchronized (store) {
                request.user = store.userBySession(request.authKey);
                if (request.user != null) request.user.lastSeen = System.currentTimeMillis();
                if (request.user == null && !request.authKey.isEmpty() && !open.containsKey(route)) {
                    throw new ApiError(store.isKickedOut(request.authKey) ? 1005 : 1001, "session expired");
                }
                if (request.user == null && !open.containsKey(route)) throw new ApiError(1001, "not signed in");
                answer = handler.handle(request);
            }
        } catch (ApiError e) {
            answer = Raw.json(envelope(e.code, e.getMessage(), null));
        } catch (RuntimeException e) {
            answer = Raw.json(envelope(500, String.valueOf(e), null));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer : Raw.json(envelope(200, "ok", answer));
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(200, raw.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private static Map<String, Object> envelope(int code, String info, Object result) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("code", code);
        message.put("messageInfo", info);
        message.put("serverTime", String.valueOf(System.currentTimeMillis()));
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("message", message);
        envelope.put("result", result);
        return envelope;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs on its own: `backend.ReplacementServer [port]` (default 8080) until stopped. */
    public static void main(String[] args) {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("replacement server at " + server.baseUrl());
    }
}

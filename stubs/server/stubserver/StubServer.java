// Stands in for the app's whole backend on 127.0.0.1: HTTP API (/api/), object storage (/oss/) and push socket.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()}, then {@link #setSystemProperties()} before the app's ApiHttpClient and
 * Setting classes load (they read the properties once). New areas add a class with a static register()
 * that calls {@link Api#register} (and {@link Push#on} for push types), listed in the static block below.
 */
public final class StubServer {

    static {
        AccountApi.register();
        ProfileApi.register();
        BottleApi.register();
        WishApi.register();
        ThemeApi.register();
        GuanPeiApi.register();
        ChatApi.register();
        RelationApi.register();
        NoticeApi.register();
        TalkApi.register();
        DynamicApi.register();
        TileApi.register();
        ConfigApi.register();
        MeApi.register();
        SettingApi.register();
        PayApi.register();
        FaceApi.register();
        AnchorApi.register();
        LiveApi.register();
    }

    private final Store store = new Store();
    private final HttpServer http;
    private final Push push;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });

    private StubServer() throws IOException, InterruptedException {
        ProfileApi.seed(store);
        DynamicApi.seed(store);
        TileApi.seed(store);
        MeApi.seed(store);
        SettingApi.seed(store);
        FaceApi.seed(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::api);
        http.createContext("/oss/", this::oss);
        http.setExecutor(executor);
        http.start();
        LiveApi.seed(store, ossUrl());
        push = new Push(store);
        push.start();
        push.await();
    }

    public static StubServer start() throws IOException, InterruptedException {
        return new StubServer();
    }

    private static StubServer shared;

    /** The one server of this process (tests and the start command), with the settings pointed at it. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                shared = start().setSystemProperties();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        executor.shutdown();
        push.stop(1000);
    }

    public Store store() {
        return store;
    }

    public Push push() {
        return push;
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public String ossUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/oss/";
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + push.getPort();
    }

    /** Points bottle.api.url, live.api.url, bottle.ws.url and bottle.oss.url at this server. */
    public StubServer setSystemProperties() {
        System.setProperty("bottle.api.url", apiUrl());
        System.setProperty("live.api.url", apiUrl());
        System.setProperty("bottle.ws.url", wsUrl());
        System.setProperty("bottle.oss.url", ossUrl());
        return this;
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String answer = Api.call(path, new Req(this, params, sessionKey(ex.getRequestHeaders().getFirst("Cookie"))));
        System.out.println("[api] " + path + " " + params + " -> "
                + (answer.length() > 300 ? answer.substring(0, 300) + "…" : answer));
        reply(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void oss(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/oss/".length());
        String method = ex.getRequestMethod();
        if (method.equals("PUT") || method.equals("POST")) {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (store) {
                store.files.put(path, body);
            }
            reply(ex, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] data;
        synchronized (store) {
            data = store.files.get(path);
        }
        if (data == null) {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        reply(ex, 200, type == null ? "application/octet-stream" : type, method.equals("HEAD") ? null : data);
    }

    static String sessionKey(String cookieHeader) {
        String skey = "";
        for (String cookie : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
            String[] kv = cookie.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(Store.SKEY_NAME)) {
                skey = kv[1].trim();
            }
        }
        return skey;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Sends the status and body; a null body (HEAD) sends the headers alone. */
    private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("api  " + server.apiUrl());
        System.out.println("oss  " + server.ossUrl());
        System.out.println("ws   " + server.wsUrl());
        Thread.currentThread().join();
    }
}

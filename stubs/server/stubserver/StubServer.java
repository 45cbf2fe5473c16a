// Part of the server stand-in for tests: HTTP/HTTPS front end and dispatch (start: StubServer.start(), or run main as root).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (https://backend.example/app/...) and for the YouTube Data API
 * (https://www.googleapis.com/youtube/v3/...). Both servers answer every path; the path decides.
 * Every reply is HTTP 200 with the app-level code in the body, as the app expects.
 *
 * System properties: stubs.seed (default stubs/seed.json), stubs.keystore (default target/stubs.jks),
 * stubs.httpPort (80), stubs.httpsPort (443).
 */
public class StubServer {
    /** A route computes the reply body from the state and the request. */
    public interface Route { String handle(State s, Req r); }

    /** One request as the routes see it. */
    public static final class Req {
        public final String method, host, path, query, body;
        public final String name;                       // endpoint name: "listar_grupos", "videos", "search"...
        public final String[] seg;                     // path segments after the endpoint name
        public final Map<String, String> q, f;          // query parameters, form fields (both decoded)
        public boolean https;                           // came in on the HTTPS port
        Req(String method, String host, String path, String query, String body, String name, String[] seg) {
            this.method = method; this.host = host; this.path = path; this.query = query; this.body = body;
            this.name = name; this.seg = seg;
            this.q = parseForm(query); this.f = parseForm(body);
        }
        /** Path segment i after the endpoint name ("" when missing). */
        public String seg(int i) { return i < seg.length ? seg[i] : ""; }
        /** Form field ("" when missing). */
        public String f(String k) { return f.getOrDefault(k, ""); }
        public String q(String k) { return q.getOrDefault(k, ""); }
        @Override public String toString() { return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body); }
    }

    public State state;
    /** "METHOD path[?query] [form body]" of every request, in arrival order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** The same requests, parsed (form fields decoded in Req.f). */
    public final List<Req> requests = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Route> backend = new HashMap<>();
    private final Map<String, Route> youtube = new HashMap<>();
    private final Path seed;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    public StubServer() {
        seed = Paths.get(System.getProperty("stubs.seed", "stubs/seed.json"));
        state = State.load(seed);
        AccountRoutes.register(backend);
        PoolRoutes.register(backend);
        TutorialRoutes.register(backend);
        ShareRoutes.register(backend);
        CollabRoutes.register(backend);
        OptimizerRoutes.register(backend);
        YouTubeRoutes.register(youtube);
    }

    /** The loopback address to listen on; the hosts file given to the app points its hosts there. */
    static final String ADDRESS = System.getProperty("stubs.address", "127.0.0.1");

    /** Starts HTTP on port 80 and HTTPS on port 443 of ADDRESS (ports from stubs.httpPort / stubs.httpsPort). */
    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.pool = Executors.newCachedThreadPool();
            s.http = HttpServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("stubs.httpPort", 80)), 50);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(s.pool);
            s.http.start();
            s.https = HttpsServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("stubs.httpsPort", 443)), 50);
            s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.https.createContext("/", s::serve);
            s.https.setExecutor(s.pool);
            s.https.start();
        } catch (Exception e) {
            s.stop();
            throw new RuntimeException("stub server could not start", e);
        }
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** The requests received so far for one endpoint name (e.g. "enviarPool_v4", "search"). */
    public List<Req> requests(String name) {
        synchronized (requests) {
            return requests.stream().filter(r -> r.name.equals(name)).collect(java.util.stream.Collectors.toList());
        }
    }

    /** Reloads the seed and clears the log. */
    public void reset() {
        synchronized (this) { state = State.load(seed); }
        log.clear();
        requests.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("stub server listening on " + ADDRESS + " (http " + Integer.getInteger("stubs.httpPort", 80)
                + ", https " + Integer.getInteger("stubs.httpsPort", 443) + ")");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = java.nio.file.Files.newInputStream(Paths.get(System.getProperty("stubs.keystore", "target/stubs.jks")))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("").replaceAll(":\\d+$", "");
            String[] parts = rawPath.split("/", -1);    // "", "app", name, segs...
            String area = parts.length > 1 ? parts[1] : "";
            String name = "";
            String[] seg = new String[0];
            Map<String, Route> routes = null;
            if (area.equals("app") && parts.length > 2) {
                routes = backend; name = parts[2]; seg = decodeAll(Arrays.copyOfRange(parts, 3, parts.length));
            } else if (area.equals("youtube") && parts.length > 3 && parts[2].equals("v3")) {
                routes = youtube; name = parts[3];
            }
            Req req = new Req(method, host, rawPath, query, body, name, seg);
            req.https = ex instanceof com.sun.net.httpserver.HttpsExchange;
            log.add(req.toString());
            requests.add(req);

            Route route = routes == null ? null : routes.get(name);
            String reply;
            int status = 200;
            String type = routes == youtube ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
            if (route != null) {
                try {
                    synchronized (this) { reply = route.handle(state, req); }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500; reply = "stub error: " + e;
                }
            } else if (routes == youtube) {
                status = 404; reply = "{\"error\":{\"code\":404,\"message\":\"unknown endpoint " + name + "\"}}";
            } else if (routes == null && method.equals("GET") && rawPath.matches(".*\\.(jpg|jpeg|png|gif)$")) {
                // Every image path gets these same PNG bytes, labelled image/png even for .jpg
                // names, whereas the real thumbnail hosts serve each video's own JPEG.
                send(ex, 200, "image/png", PNG);   // thumbnails from images.example, img.youtube.com...
                return;
            } else if (routes == null && method.equals("GET")) {
                type = "text/html; charset=UTF-8";   // FAQ / privacy pages shown in WebViews
                reply = "<html><body><h1>" + host + rawPath + "</h1><p>Stand-in page.</p></body></html>";
            } else {
                status = 404; reply = "unknown endpoint " + rawPath;
            }
            send(ex, status, type, reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Path segments are sent raw by the app; only valid %XX escapes are decoded ('+' stays). */
    private static String[] decodeAll(String[] a) {
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) r[i] = a[i].contains("%") ? decode(a[i].replace("+", "%2B")) : a[i];
        return r;
    }

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
}

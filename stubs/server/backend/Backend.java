package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backend replacement for the app's server (which can't be had): answers the endpoints of
 * app.endpoints.ServerUrls and the chat WebSocket on 127.0.0.1, from data kept in memory and
 * seeded from stubs/server/seed.json. Two ways to run it:
 * <ul>
 * <li>from tests: {@code String base = Backend.start();} starts it once per JVM on a free port,
 * sets the system property semiknow.server to its base URL (ServerUrls reads it) and returns it;
 * later calls, also from another class loader, return the running one;</li>
 * <li>standalone: {@code java -cp ... backend.Backend [port]} (see stubs/server/run.sh).</li>
 * </ul>
 */
public final class Backend {
    /** The setting the app reads: base URL of this server, e.g. http://127.0.0.1:8080. */
    public static final String PROPERTY = "semiknow.server";
    private static final String RUNNING = "semiknow.server.running";

    private static Backend running;

    public final String baseUrl;
    public final Store store;
    public final Router router;
    public final Chat chat;
    private final HttpServer http;
    private final Front front;

    private Backend(int port, boolean daemon) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 64);
        int httpPort = http.getAddress().getPort();
        // the public port is bound first: the seed data needs the base URL
        front = new Front(port, daemon);
        baseUrl = "http://127.0.0.1:" + front.port();
        store = new Store(Store.readSeed(), baseUrl);
        router = new Router(store);
        chat = new Chat(router, daemon);
        store.chat = chat;
        router.registerParts();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        chat.startAndWait();
        front.bindInner(httpPort, chat.getPort());
        front.start();
    }

    /** Starts the server once per JVM (free port) and returns its base URL; sets -Dsemiknow.server to it. */
    public static synchronized String start() {
        if (running != null) return running.baseUrl;
        String other = System.getProperty(RUNNING);
        if (other != null && answers(other)) {
            // started by this JVM from another class loader (e.g. another Robolectric sandbox)
            System.setProperty(PROPERTY, other);
            return other;
        }
        try {
            running = new Backend(0, true);
        } catch (IOException e) {
            throw new IllegalStateException("server did not start", e);
        }
        System.setProperty(RUNNING, running.baseUrl);
        System.setProperty(PROPERTY, running.baseUrl);
        ServerLog.note("running at " + running.baseUrl + " with " + running.router.size() + " endpoints (log dir " + ServerLog.dir() + ")");
        return running.baseUrl;
    }

    /** The server this class loader started, or null. */
    public static synchronized Backend instance() {
        return running;
    }

    /** Standalone: {@code backend.Backend [port]} (default: a free port); prints the base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("semiknow.server.port", 0);
        running = new Backend(port, false);
        System.setProperty(RUNNING, running.baseUrl);
        System.out.println("[server] running at " + running.baseUrl);
        System.out.println("[server] run the app with -D" + PROPERTY + "=" + running.baseUrl);
        System.out.println("[server] SMS codes go to " + ServerLog.smsLog());
    }

    private static boolean answers(String base) {
        try {
            URI u = URI.create(base);
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(u.getHost(), u.getPort()), 500);
                return true;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod().toUpperCase();
            Reply r = router.dispatch(method, uri.getPath(), headers, uri.getRawQuery(), raw);
            ServerLog.request(method + " " + uri + " -> " + r.status + " " + (r.json != null ? abbreviate(J.text(r.json)) : r.bytes.length + " bytes"));
            ex.getResponseHeaders().set("Content-Type", r.contentType);
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean noBody = method.equals("HEAD") || r.bytes.length == 0;
            ex.sendResponseHeaders(r.status, noBody ? -1 : r.bytes.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.bytes);
                }
            }
        } catch (RuntimeException e) {
            ServerLog.note("ERROR " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 600 ? s.substring(0, 600) + "..." : s;
    }
}

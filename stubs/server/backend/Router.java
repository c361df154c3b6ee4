package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Backend replacement: the endpoint table. A Part registers its endpoints here by the path that
 * ServerUrls gives them (without host): route(...) for endpoints that need a logged-in caller,
 * open(...) for those that don't. The same path with or without the "/chat" prefix reaches a chat
 * endpoint (ServerUrls drops the prefix in its test environments). Unknown paths go to the file
 * store (PUT stores, GET serves) or answer HTTP 404 and are noted in the log.
 */
public final class Router {
    private static final class Entry {
        final Handler handler;
        final boolean open;
        final String owner;

        Entry(Handler handler, boolean open, String owner) {
            this.handler = handler;
            this.open = open;
            this.owner = owner;
        }
    }

    final Store store;
    private final Map<String, Entry> routes = new LinkedHashMap<>();
    final List<ChatHandler> chatHandlers = new ArrayList<>();
    private String currentPart = "?";

    Router(Store store) {
        this.store = store;
    }

    public Store store() {
        return store;
    }

    /** An endpoint for logged-in callers: no or a dead "token" header answers HTTP 401. */
    public void route(String path, Handler h) {
        add(path, h, false);
    }

    /** An endpoint anyone may call; Call.userOrNull() still gives the caller when the token is live. */
    public void open(String path, Handler h) {
        add(path, h, true);
    }

    /** Handles the chat WebSocket's events (see ChatHandler); several parts may add one each. */
    public void chat(ChatHandler h) {
        chatHandlers.add(h);
    }

    private void add(String path, Handler h, boolean open) {
        Entry old = routes.get(path);
        if (old != null) {
            ServerLog.note("WARNING: " + path + " registered by " + old.owner + " and again by " + currentPart + "; the first stays");
            return;
        }
        routes.put(path, new Entry(h, open, currentPart));
    }

    public int size() {
        return routes.size();
    }

    public boolean has(String path) {
        return routes.containsKey(path);
    }

    /** Registers every Part class of package backend.parts (found on the class path). */
    void registerParts() {
        for (String name : partClassNames()) {
            try {
                Class<?> c = Class.forName(name, true, Router.class.getClassLoader());
                if (!Part.class.isAssignableFrom(c) || c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) continue;
                currentPart = c.getSimpleName();
                ((Part) c.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register part " + name, e);
            }
        }
        currentPart = "?";
        if (routes.isEmpty()) throw new IllegalStateException("no endpoint parts found in backend.parts");
    }

    private static List<String> partClassNames() {
        TreeSet<String> names = new TreeSet<>();
        // the folder these classes came from (the usual case: a classes directory) ...
        java.nio.file.Path classes = ServerLog.classesDir();
        File[] own = classes == null ? null : classes.resolve("backend/parts").toFile().listFiles();
        if (own != null) {
            for (File f : own) {
                String n = f.getName();
                if (n.endsWith(".class") && !n.contains("$")) names.add("backend.parts." + n.substring(0, n.length() - 6));
            }
        }
        // ... and whatever the class loader sees
        try {
            Enumeration<URL> dirs = Router.class.getClassLoader().getResources("backend/parts");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).listFiles();
                    if (files == null) continue;
                    for (File f : files) {
                        String n = f.getName();
                        if (n.endsWith(".class") && !n.contains("$")) names.add("backend.parts." + n.substring(0, n.length() - 6));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        String n = e.getName();
                        if (n.startsWith("backend/parts/") && n.endsWith(".class") && !n.contains("$") && n.indexOf('/', 14) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot list backend.parts", e);
        }
        return new ArrayList<>(names);
    }

    /** Answers one HTTP request; runs the route holding the store's lock. */
    Reply dispatch(String method, String path, Map<String, String> headers, String query, byte[] raw) {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Entry e = routes.get(path);
        if (e == null && !path.startsWith("/chat/")) e = routes.get("/chat" + path);
        if (e == null) return Uploads.handle(this, method, path, headers, raw);

        JsonObject body = readBody(headers.getOrDefault("content-type", ""), raw);
        mergeQuery(body, query);
        String token = headers.getOrDefault("token", "");
        synchronized (store) {
            JsonObject user = Auth.userForAccess(store, token);
            if (!e.open && user == null) return Reply.unauthorized();
            Call call = new Call(store, method, path, headers, body, raw, token, user);
            try {
                Reply r = e.handler.handle(call);
                return r != null ? r : Reply.ok();
            } catch (Call.Refused refused) {
                return refused.reply;
            } catch (Exception | Error ex) {
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                ServerLog.note("ERROR in " + method + " " + path + " (" + e.owner + ") body=" + J.text(body) + "\n" + sw);
                return Reply.json(500, J.obj("code", 500, "message", "服务器错误", "content", null));
            }
        }
    }

    static JsonObject readBody(String contentType, byte[] raw) {
        if (raw == null || raw.length == 0) return new JsonObject();
        String text = new String(raw, StandardCharsets.UTF_8);
        String ct = contentType.toLowerCase();
        if (ct.contains("x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            try {
                mergeQuery(o, text);
            } catch (IllegalArgumentException notAForm) {
                // bytes sent under a form's type (the crash reporter's uploads): no fields
            }
            return o;
        }
        if (ct.contains("json") || text.trim().startsWith("{")) {
            try {
                JsonElement el = J.parse(text);
                if (el.isJsonObject()) return el.getAsJsonObject();
                return J.obj("data", el);
            } catch (RuntimeException ex) {
                return new JsonObject();
            }
        }
        return new JsonObject();
    }

    static void mergeQuery(JsonObject body, String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!body.has(k)) body.addProperty(k, v);
        }
    }
}

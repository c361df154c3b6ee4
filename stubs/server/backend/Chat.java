package backend;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Backend replacement: the WebSockets. Chat: /chat/chat/<key> or /chat/<key>, the key being the
 * access token; the parts' ChatHandlers get its events and send with {@link #send} (the messages
 * themselves belong to the chat part). Push: /push/ws with the access token in the "token" header
 * (NotificationService); it gets the counts of {@link Push} on open and on Push.notify.
 * An unknown or dead token is closed with code 4001.
 */
public final class Chat extends WebSocketServer {
    private final Router router;
    private final Map<Long, Set<WebSocket>> online = new HashMap<>();
    private final Map<Long, Set<WebSocket>> pushOnline = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final boolean daemon;

    Chat(Router router, boolean daemon) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.router = router;
        this.daemon = daemon;
        setReuseAddr(true);
        // no server-side ping timer (its thread would keep a test JVM alive); the app pings
        setConnectionLostTimeout(0);
    }

    void startAndWait() {
        // the server's threads take the daemon flag of the thread that starts them
        Thread starter = new Thread(this::start, "server-chat-start");
        starter.setDaemon(daemon);
        starter.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("chat socket did not start");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Sends a text frame to every live connection of the user; returns how many got it. */
    public int send(long userId, String text) {
        int n = 0;
        synchronized (online) {
            for (WebSocket ws : online.getOrDefault(userId, Set.of())) {
                if (ws.isOpen()) {
                    ws.send(text);
                    n++;
                }
            }
        }
        return n;
    }

    /** Sends a text frame to every live push connection (NotificationService) of the user. */
    public int push(long userId, String text) {
        int n = 0;
        synchronized (online) {
            for (WebSocket ws : pushOnline.getOrDefault(userId, Set.of())) {
                if (ws.isOpen()) {
                    ws.send(text);
                    n++;
                }
            }
        }
        return n;
    }

    public boolean isOnline(long userId) {
        synchronized (online) {
            return !online.getOrDefault(userId, Set.of()).isEmpty();
        }
    }

    public List<Long> onlineUsers() {
        synchronized (online) {
            return new ArrayList<>(online.keySet());
        }
    }

    public Store store() {
        return router.store;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        boolean push = path.equals("/push/ws");
        String key = push ? handshake.getFieldValue("token") : path.substring(path.lastIndexOf('/') + 1);
        JsonObject user;
        synchronized (router.store) {
            user = Auth.userForAccess(router.store, key);
        }
        if (user == null || !(push || path.startsWith("/chat/"))) {
            ServerLog.request("WS refused " + path);
            conn.close(4001, "token invalid");
            return;
        }
        long userId = J.num(user, "id");
        conn.setAttachment(push ? -userId : userId);
        synchronized (online) {
            (push ? pushOnline : online).computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(conn);
        }
        ServerLog.request("WS open " + (push ? "push" : "chat") + " user " + userId);
        synchronized (router.store) {
            if (push) {
                conn.send(Push.payload(router.store, userId));
            } else {
                for (ChatHandler h : router.chatHandlers) h.onOpen(this, user);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Long attached = conn.getAttachment();
        if (attached == null) return;
        long userId = Math.abs(attached);
        Map<Long, Set<WebSocket>> map = attached < 0 ? pushOnline : online;
        synchronized (online) {
            Set<WebSocket> set = map.get(userId);
            if (set != null) {
                set.remove(conn);
                if (set.isEmpty()) map.remove(userId);
            }
        }
        if (attached < 0) return;
        ServerLog.request("WS close user " + userId + " " + code);
        synchronized (router.store) {
            JsonObject user = router.store.table("users").get(userId);
            if (user != null) {
                for (ChatHandler h : router.chatHandlers) h.onClose(this, user);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Long userId = conn.getAttachment();
        if (userId == null || userId < 0) return;
        ServerLog.request("WS message user " + userId + " " + message);
        synchronized (router.store) {
            JsonObject user = router.store.table("users").get(userId);
            if (user == null) return;
            for (ChatHandler h : router.chatHandlers) {
                try {
                    h.onMessage(this, user, message);
                } catch (RuntimeException e) {
                    ServerLog.note("ERROR in chat handler " + h.getClass().getSimpleName() + ": " + e);
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, java.nio.charset.StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ServerLog.request("WS error " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}

package com.eldenor.semiknow.letters;

import com.eldenor.semiknow.Accounts;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Another user of the chat, outside the app: signed in through the backend (SMS code from the
 * server's log) and connected to the chat WebSocket the way GrayInnerService connects, so a test
 * can send to the app's user and see what the app sends. Frames received are kept (heartbeat
 * echoes left out); chat messages are acked (103) as the app does.
 */
final class ChatPeer extends WebSocketClient {
    final String phone;
    final String token;
    final long userId;
    final String imId;
    private final List<JSONObject> frames = new ArrayList<>();

    private ChatPeer(String phone, String token, long userId) throws Exception {
        super(new URI(Accounts.server().replaceFirst("^http", "ws") + "/chat/chat/" + token));
        this.phone = phone;
        this.token = token;
        this.userId = userId;
        this.imId = "APP" + userId;
    }

    /** Signs the seeded user in (a fresh token) and opens its chat connection. */
    static ChatPeer connect(String phone) throws Exception {
        JSONObject content = Accounts.login(phone);
        ChatPeer peer = new ChatPeer(phone, content.getString("accessToken"), content.getLong("id"));
        if (!peer.connectBlocking()) {
            throw new AssertionError("chat connection of " + phone + " refused");
        }
        peer.send(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", 105).toString());
        return peer;
    }

    /** Sends a chat frame {id, type, destid, msg} as ChatActivity does; returns its local id. */
    String sendChat(int type, String destId, Object msg) throws Exception {
        String id = UUID.randomUUID().toString();
        send(new JSONObject().put("id", id).put("type", type).put("destid", destId).put("msg", msg).toString());
        return id;
    }

    /** Calls the backend as this user. */
    JSONObject post(String path, JSONObject body) throws Exception {
        return Accounts.post(path, body, token);
    }

    /** The first frame received so far that matches, or null. */
    synchronized JSONObject find(Predicate<JSONObject> match) {
        for (JSONObject f : frames) {
            if (match.test(f)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        JSONObject f;
        try {
            f = new JSONObject(message);
        } catch (org.json.JSONException e) {
            return;
        }
        if (f.optInt("type") == 101) {
            return;
        }
        synchronized (this) {
            frames.add(f);
        }
        int type = f.optInt("type");
        if (type != 50 && type != 20 && type != 21 && type != 102 && type != 108 && type < 400) {
            send("{\"type\":103,\"id\":\"" + UUID.randomUUID() + "\",\"msg\":\"" + f.optString("id") + "\"}");
        } else if (type == 50) {
            send("{\"type\":104,\"id\":\"" + UUID.randomUUID() + "\",\"msg\":\"" + f.optString("id") + "\"}");
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}

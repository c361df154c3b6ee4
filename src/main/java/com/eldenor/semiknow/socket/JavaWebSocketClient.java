/*
 * Wraps a Java-WebSocket client so that each of its five events is passed straight to one
 * JWSCallBack. Each override forwards its arguments unchanged and returns, so the callback
 * receives events in the order and on the thread the library delivers them. The header map goes
 * into the opening handshake request.
 */
package com.eldenor.semiknow.socket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * WebSocket client of the chat connection: a Java-WebSocket client that hands every event to one
 * callback (GrayInnerService).
 */
public class JavaWebSocketClient extends WebSocketClient {

    public interface JWSCallBack {
        void onOpen(ServerHandshake handshake);

        void onMessage(String message);

        void onMessage(ByteBuffer bytes);

        void onClose(int code, String reason, boolean remote);

        void onError(Exception ex);
    }

    /**
     * Every override calls this without a check, so a null callback throws on the first event.
     */
    private final JWSCallBack callBack;

    /**
     * Building the client does not open the socket; connect() from WebSocketClient has to be
     * called afterwards.
     */
    public JavaWebSocketClient(URI serverUri, Map<String, String> httpHeaders, JWSCallBack callBack) {
        super(serverUri, httpHeaders);
        this.callBack = callBack;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        callBack.onOpen(handshake);
    }

    @Override
    public void onMessage(String message) {
        callBack.onMessage(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        callBack.onMessage(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        callBack.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        callBack.onError(ex);
    }
}

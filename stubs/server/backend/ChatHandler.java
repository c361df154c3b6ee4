package backend;

import com.google.gson.JsonObject;

/**
 * Backend replacement: what a part does with the chat WebSocket (the connection GrayInnerService
 * opens at /chat/chat/<key>, or /chat/<key> in the test environments; the key is the caller's
 * access token). Every method runs holding the store's lock; send with {@link Chat#send}.
 */
public interface ChatHandler {
    /** A user's connection opened. */
    default void onOpen(Chat chat, JsonObject user) {
    }

    /** A text frame from the user. */
    void onMessage(Chat chat, JsonObject user, String text);

    /** A user's connection closed. */
    default void onClose(Chat chat, JsonObject user) {
    }
}

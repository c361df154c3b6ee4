package cn.jpush.android.api;

/**
 * Stand-in for JPush's custom (pass-through) message (cn.jpush; not served by any registry): the
 * fields a message broadcast carries.
 */
public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message + "', extra='" + extra + "'}";
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Backend replacement: the counts the push socket (NotificationService) shows, as the array it
 * parses: [{type 8, num: new fans}, {type 9, num, msg, time: unread interaction messages},
 * {type 10, num, msg, time: unread system messages}]. Interaction and system messages are the
 * records of table messageList {userId, kind "interaction"|"system", content, time, read}; new
 * fans are follows of the user made after user.fansReadAt. A part that adds such a record calls
 * {@link #notify(Store, long)} to push the fresh counts.
 */
public final class Push {
    private Push() {
    }

    public static String payload(Store s, long userId) {
        JsonObject user = s.table("users").get(userId);
        String fansReadAt = J.str(user, "fansReadAt");
        int fans = s.table("follows").filter(f -> J.num(f, "followId") == userId && J.str(f, "createdAt").compareTo(fansReadAt) > 0).size();
        JsonArray a = new JsonArray();
        a.add(J.obj("type", 8, "num", fans, "msg", "", "time", ""));
        a.add(kind(s, userId, "interaction", 9));
        a.add(kind(s, userId, "system", 10));
        return J.text(a);
    }

    private static JsonObject kind(Store s, long userId, String kind, int type) {
        List<JsonObject> unread = s.table("messageList").where("userId", userId, "kind", kind, "read", false);
        JsonObject last = null;
        for (JsonObject m : s.table("messageList").where("userId", userId, "kind", kind)) {
            if (last == null || J.str(m, "time").compareTo(J.str(last, "time")) >= 0) last = m;
        }
        return J.obj("type", type, "num", unread.size(), "msg", last == null ? "" : J.str(last, "content"),
                "time", last == null ? "" : J.str(last, "time"));
    }

    /** Sends the user's current counts to their open push connections. */
    public static void notify(Store s, long userId) {
        if (s.chat != null) s.chat.push(userId, payload(s, userId));
    }
}

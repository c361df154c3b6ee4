package backend.parts;

import backend.J;
import backend.Part;
import backend.Reply;
import backend.Router;
import backend.Views;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Backend replacement: what the letter tab asks for when it opens (job J1): the names and avatars
 * of the chat ids its conversations show. An im id is "APP" + user id (a bare user id works too);
 * remark is the caller's note on that user (table remarks {userId, targetId, remark}).
 */
public final class LetterTabPart implements Part {
    @Override
    public void register(Router r) {
        r.route("/chat/group/getUserInfos", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.arr("imIds")) {
                String imId = e.getAsString();
                JsonObject u = Views.user(c.store, imId.replaceFirst("^[A-Za-z]+", ""));
                if (u == null) continue;
                JsonObject note = c.table("remarks").find("userId", c.userId(), "targetId", J.num(u, "id"));
                out.add(J.obj("imId", imId, "userId", J.num(u, "id"), "username", J.str(u, "userName"),
                        "avatar", J.str(u, "photo"), "remark", note == null ? "" : J.str(note, "remark")));
            }
            return Reply.data(out);
        });
    }
}

package backend.parts;

import backend.Call;
import backend.J;
import backend.Part;
import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Views;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Backend replacement: the circle tab: the circle the user looks at (location circle)
 * and the one they post in, the circle's data, channels (topics), tools and channel posts; joining
 * (circles with needAuth send the user to verification first) and leaving.
 * Records: communities {id, name, imageUrl, schoolName, remark, needAuth, tools, ownerId,
 * managerIds}, communityMembers {userId, communityId, createdAt}, topics {id, communityId, name,
 * iconId, all} (a topic with all=true lists every post of its circle).
 */
public final class CirclePart implements Part {
    @Override
    public void register(Router r) {
        r.route("/user/get/locationCommunity", c -> {
            Store s = c.store;
            JsonObject user = c.user();
            JsonObject loc = locationCircle(s, user);
            long postId = postCircleId(s, user);
            JsonObject post = s.table("communities").get(postId);
            return Reply.ok(J.obj(
                    "locationCommunityId", loc == null ? 0 : J.num(loc, "id"),
                    "locationCommunityName", loc == null ? "" : J.str(loc, "name"),
                    "locationCommunityJoin", loc != null && isMember(s, c.userId(), J.num(loc, "id")),
                    "postCommunityId", postId,
                    "postCommunityName", post == null ? "" : J.str(post, "name")));
        });
        r.route("/user/sync/locationCommunity", c -> {
            long id = c.num("id");
            if (id <= 0) throw Call.fail(400, "还没有加入圈子");
            if (c.table("communities").get(id) == null) throw Call.fail(404, "圈子不存在");
            c.user().addProperty("locationCommunityId", id);
            return Reply.ok();
        });
        r.route("/yindi/community/getTypesClear", c -> {
            JsonObject circle = circle(c, c.num("id"));
            long id = J.num(circle, "id");
            List<JsonObject> posts = Views.visiblePosts(c.store, c.userId(), p -> J.num(p, "communityId") == id);
            JsonObject data = circleData(c.store, circle);
            data.addProperty("isJoin", isMember(c.store, c.userId(), id));
            return Reply.ok(J.obj("data", data, "total", posts.size()));
        });
        r.route("/topic/getByCommunity", c -> {
            JsonObject circle = circle(c, c.num("communityId"));
            // type 0: the channel tabs (with the all-posts channel); other types: channels to post in
            boolean tabs = c.num("type", 0) == 0;
            JsonArray a = new JsonArray();
            for (JsonObject t : CircleToolsPart.ordered(c.store, J.num(circle, "id"))) {
                if (!tabs && J.bool(t, "all")) continue;
                a.add(J.obj("id", J.num(t, "id"), "name", J.str(t, "name"), "iconId", J.num(t, "iconId"),
                        "communityId", J.num(t, "communityId")));
            }
            return Reply.ok(a);
        });
        r.route("/yindi/community/list", c -> {
            if (c.has("communityId")) return Reply.ok(J.arrOf(circle(c, c.num("communityId")), "tools").deepCopy());
            // no circle named: the circle square (every circle, whether the caller is in it)
            JsonArray a = new JsonArray();
            for (JsonObject circle : c.table("communities").all()) {
                long id = J.num(circle, "id");
                a.add(J.obj("id", id, "name", J.str(circle, "name"), "schoolName", J.str(circle, "schoolName"),
                        "imageUrl", J.str(circle, "imageUrl"), "total", c.table("communityMembers").count("communityId", id),
                        "isJoin", isMember(c.store, c.userId(), id)));
            }
            return Reply.ok(J.obj("data", a, "total", a.size()));
        });
        r.route("/post/topic", c -> {
            long circleId = c.num("communityId");
            JsonObject topic = c.table("topics").get(c.num("id"));
            boolean all = topic == null || J.bool(topic, "all");
            long topicId = c.num("id");
            List<JsonObject> posts = Views.visiblePosts(c.store, c.userId(),
                    p -> J.num(p, "communityId") == circleId && (all || J.num(p, "topicId") == topicId) && !FeedPart.hidden(c.store, c.userId(), p));
            return Reply.ok(J.obj("data", Views.postItems(c.store, c.slice(posts), c.userId()), "total", posts.size()));
        });
        r.route("/yindi/communitySet/insertCommunitySet", c -> {
            JsonObject circle = circle(c, c.num("communityId"));
            long id = J.num(circle, "id");
            if (isMember(c.store, c.userId(), id)) throw Call.fail(400, "你已经加入了这个圈子");
            if (CircleToolsPart.channels(circle).isEmpty()) throw Call.fail(400, "这个圈子暂不允许加入");
            if (J.bool(circle, "needAuth")) return Reply.ok(J.obj("isNeedAuth", true));
            join(c.store, c.user(), id);
            return Reply.ok(J.obj("isNeedAuth", false));
        });
        r.route("/yindi/communitySet/deleteCommunitySet", c -> {
            JsonObject circle = circle(c, c.num("communityId"));
            long id = J.num(circle, "id");
            if (!isMember(c.store, c.userId(), id)) throw Call.fail(400, "你还没有加入这个圈子");
            if (J.num(circle, "ownerId") == c.userId()) throw Call.fail(400, "圈主不能退出自己的圈子");
            c.table("communityMembers").delete("userId", c.userId(), "communityId", id);
            if (J.num(c.user(), "postCommunityId") == id) c.user().addProperty("postCommunityId", 0);
            return Reply.ok();
        });
    }

    private static JsonObject circle(Call c, long id) {
        JsonObject circle = c.table("communities").get(id);
        if (circle == null) throw Call.fail(404, "圈子不存在");
        return circle;
    }

    public static boolean isMember(Store s, long userId, long circleId) {
        return s.table("communityMembers").find("userId", userId, "communityId", circleId) != null;
    }

    /** Adds the user to the circle, which becomes the circle they post in. */
    public static void join(Store s, JsonObject user, long circleId) {
        long userId = J.num(user, "id");
        if (!isMember(s, userId, circleId)) {
            s.table("communityMembers").insert(J.obj("userId", userId, "communityId", circleId, "createdAt", Views.now()));
        }
        user.addProperty("postCommunityId", circleId);
    }

    /** The circle the user looks at: the one chosen last, else settings.defaultCommunityId (then kept). */
    public static JsonObject locationCircle(Store s, JsonObject user) {
        JsonObject loc = s.table("communities").get(J.num(user, "locationCommunityId"));
        if (loc == null) {
            loc = s.table("communities").get(s.setting("defaultCommunityId", 0));
            if (loc == null && s.table("communities").size() > 0) loc = s.table("communities").all().get(0);
            if (loc != null) user.addProperty("locationCommunityId", J.num(loc, "id"));
        }
        return loc;
    }

    /** The circle the user posts in: the chosen one while they belong to it, else the first they belong to, else 0. */
    public static long postCircleId(Store s, JsonObject user) {
        long userId = J.num(user, "id");
        long chosen = J.num(user, "postCommunityId");
        if (chosen > 0 && isMember(s, userId, chosen)) return chosen;
        List<JsonObject> mine = s.table("communityMembers").where("userId", userId);
        return mine.isEmpty() ? 0 : J.num(mine.get(0), "communityId");
    }

    public static JsonObject circleData(Store s, JsonObject circle) {
        long id = J.num(circle, "id");
        return J.obj("id", id, "name", J.str(circle, "name"), "imageUrl", J.str(circle, "imageUrl"),
                "schoolName", J.str(circle, "schoolName"), "remark", J.str(circle, "remark"),
                "followUsers", s.table("communityMembers").count("communityId", id),
                "isNeedAuth", J.bool(circle, "needAuth"));
    }
}

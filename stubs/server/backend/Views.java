package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend replacement: the shapes several endpoints share, and the rules behind them (who may see
 * a post, the level an experience gives). Times are kept and sent as "yyyy-MM-dd HH:mm:ss", the
 * form TimeFormatUtils parses.
 */
public final class Views {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** Experience needed for levels 1, 2, 3 ...: level n needs LEVELS[n-1]. */
    private static final int[] LEVELS = {0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500};

    private Views() {
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    public static String today() {
        return LocalDate.now().format(DATE);
    }

    public static int level(long experience) {
        int level = 1;
        for (int i = 0; i < LEVELS.length; i++) {
            if (experience >= LEVELS[i]) level = i + 1;
        }
        return level;
    }

    /** {level, currentExperience, nextLevelExperience} of a user. */
    public static JsonObject levelInfo(JsonObject user) {
        long exp = J.num(user, "experience");
        int level = level(exp);
        long next = level < LEVELS.length ? LEVELS[level] : LEVELS[LEVELS.length - 1];
        return J.obj("level", level, "currentExperience", exp, "nextLevelExperience", next);
    }

    public static JsonObject user(Store s, Object id) {
        return s.table("users").get(id);
    }

    public static boolean follows(Store s, Object userId, Object otherId) {
        return s.table("follows").find("userId", userId, "followId", otherId) != null;
    }

    /** 0 neither follows, 1 the user follows the other, 2 the other follows the user, 3 both. */
    public static int followStatus(Store s, Object userId, Object otherId) {
        return (follows(s, userId, otherId) ? 1 : 0) + (follows(s, otherId, userId) ? 2 : 0);
    }

    public static boolean blocked(Store s, Object userId, Object otherId) {
        return s.table("blacklist").find("userId", userId, "blackId", otherId) != null;
    }

    /**
     * Whether the viewer may see the post: not deleted, and by privacyType 0 everyone, 1 the users
     * the author follows, 2 the author's fans, 3 only the author.
     */
    public static boolean visible(Store s, JsonObject post, long viewerId) {
        if (J.bool(post, "deleted")) return false;
        long author = J.num(post, "userId");
        if (author == viewerId) return true;
        JsonObject authorUser = user(s, author);
        if (authorUser == null || J.bool(authorUser, "cancelled")) return false;
        if (J.num(post, "status") != 0) return false;
        switch ((int) J.num(post, "privacyType")) {
            case 0:
                return true;
            case 1:
                return follows(s, author, viewerId);
            case 2:
                return follows(s, viewerId, author);
            default:
                return false;
        }
    }

    /** Posts the viewer may see that pass the filter, newest first. */
    public static List<JsonObject> visiblePosts(Store s, long viewerId, java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.table("posts").all()) {
            if (visible(s, p, viewerId) && filter.test(p)) out.add(p);
        }
        out.sort(Comparator.comparing((JsonObject p) -> J.str(p, "releaseTime")).reversed()
                .thenComparing(Comparator.comparingLong((JsonObject p) -> J.num(p, "id")).reversed()));
        return out;
    }

    public static int likes(Store s, JsonObject post) {
        return s.table("postLikes").count("postId", J.num(post, "id"));
    }

    public static int comments(Store s, JsonObject post) {
        return s.table("comments").filter(c -> J.num(c, "postId") == J.num(post, "id") && !J.bool(c, "deleted")).size();
    }

    /**
     * A post as the lists show it (the keys NavUtils.parsePostBean reads): id, userId, username,
     * photo, level, appellation, releaseTime, title, remark, type, imgUrls [{url, aspectRatio}],
     * tags, isVideo, isFollowed, isLike, privacyType, status, pageview, likes, response,
     * appPostOfTopicVO {name, iconId}, appPostOfCommunityVO {name, imageUrl}, atUserList [{id, name}].
     */
    public static JsonObject postItem(Store s, JsonObject post, long viewerId) {
        JsonObject author = user(s, J.num(post, "userId"));
        long postId = J.num(post, "id");
        JsonObject o = J.obj(
                "id", postId,
                "userId", J.num(post, "userId"),
                "username", author == null ? "" : J.str(author, "userName"),
                "photo", author == null ? "" : J.str(author, "photo"),
                "level", author == null ? 1 : level(J.num(author, "experience")),
                "appellation", author == null ? -1 : J.num(author, "appellationId", -1),
                "releaseTime", J.str(post, "releaseTime"),
                "title", J.str(post, "title"),
                "remark", J.str(post, "remark"),
                "type", J.num(post, "type"),
                "imgUrls", J.has(post, "imgUrls") ? post.get("imgUrls").deepCopy() : new JsonArray(),
                "tags", J.has(post, "tags") ? post.get("tags").deepCopy() : new JsonArray(),
                "isVideo", J.bool(post, "isVideo"),
                "videoUrl", J.str(post, "videoUrl"),
                "videoCover", J.str(post, "videoCover"),
                "isFollowed", viewerId == J.num(post, "userId") || follows(s, viewerId, J.num(post, "userId")),
                "isLike", s.table("postLikes").find("userId", viewerId, "postId", postId) != null,
                "isCollect", s.table("postCollects").find("userId", viewerId, "postId", postId) != null,
                "privacyType", J.num(post, "privacyType"),
                "status", J.num(post, "status"),
                "pageview", J.num(post, "pageview"),
                "likes", likes(s, post),
                "response", comments(s, post),
                "comments", comments(s, post),
                "collects", s.table("postCollects").count("postId", postId),
                "communityId", J.num(post, "communityId"),
                "topicId", J.num(post, "topicId"));
        JsonObject topic = s.table("topics").get(J.num(post, "topicId"));
        if (topic != null) o.add("appPostOfTopicVO", J.obj("id", J.num(topic, "id"), "name", J.str(topic, "name"), "iconId", J.num(topic, "iconId")));
        JsonObject circle = s.table("communities").get(J.num(post, "communityId"));
        if (circle != null) o.add("appPostOfCommunityVO", J.obj("id", J.num(circle, "id"), "name", J.str(circle, "name"), "imageUrl", J.str(circle, "imageUrl")));
        JsonArray at = new JsonArray();
        for (JsonElement id : J.arrOf(post, "atUserIds")) {
            JsonObject u = user(s, J.str(J.obj("v", id), "v"));
            if (u != null) at.add(J.obj("id", J.num(u, "id"), "name", J.str(u, "userName")));
        }
        o.add("atUserList", at);
        return o;
    }

    public static JsonArray postItems(Store s, List<JsonObject> posts, long viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject p : posts) a.add(postItem(s, p, viewerId));
        return a;
    }
}

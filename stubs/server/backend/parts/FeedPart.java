package backend.parts;

import backend.Call;
import backend.J;
import backend.Part;
import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Views;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Backend replacement: post lists and the post a shared link or the detail page
 * asks for. Every list answers content {data: [post items, see Views.postItem], total} for the
 * requested page, holding only posts the caller may see (Views.visible), without posts the
 * caller gave feedback on (not interested ...) and without authors the caller blocked.
 * Records: posts, postLikes {userId, postId}, postCollects, comments, follows {userId, followId},
 * postFeedback {userId, postId, type}, browsingHistory {userId, postId, time}.
 */
public final class FeedPart implements Part {
    @Override
    public void register(Router r) {
        r.route("/post/square/recommend", c -> {
            List<JsonObject> posts = Views.visiblePosts(c.store, c.userId(), p -> !hidden(c.store, c.userId(), p));
            // with personalised recommendation off the square shows the newest posts
            if (J.bool(c.user(), "individuation", true)) posts.sort(byHeat(c.store));
            return list(c, posts);
        });
        r.route("/post/square/latest", c -> list(c, Views.visiblePosts(c.store, c.userId(), p -> !hidden(c.store, c.userId(), p))));
        r.route("/yindi/post", this::posts);
        r.route("/yindi/post/unreadNum", c -> {
            String since = J.str(c.user(), "attentionReadAt");
            long me = c.userId();
            int n = Views.visiblePosts(c.store, me, p -> J.num(p, "userId") != me
                    && Views.follows(c.store, me, J.num(p, "userId")) && J.str(p, "releaseTime").compareTo(since) > 0).size();
            return Reply.data(n);
        });
        r.route("/yindi/postcontent/feedback", c -> {
            JsonObject post = c.table("posts").get(c.num("id"));
            if (post == null || !Views.visible(c.store, post, c.userId())) throw Call.fail(404, "帖子不存在");
            long type = c.num("type");
            if (type < 1 || type > 7) throw Call.fail(400, "反馈类型不正确");
            c.table("postFeedback").delete("userId", c.userId(), "postId", J.num(post, "id"));
            c.table("postFeedback").insert(J.obj("userId", c.userId(), "postId", J.num(post, "id"), "type", type, "time", Views.now()));
            return Reply.ok();
        });
        r.route("/yindi/postcontent/queryOne", this::queryOne);
    }

    /** Posts the viewer asked not to see again, or by an author the viewer blocked. */
    public static boolean hidden(Store s, long viewerId, JsonObject post) {
        return s.table("postFeedback").find("userId", viewerId, "postId", J.num(post, "id")) != null
                || Views.blocked(s, viewerId, J.num(post, "userId"));
    }

    /** Most liked and commented first (a like counts 3, a comment 2, 50 views 1), newer first among equals. */
    public static Comparator<JsonObject> byHeat(Store s) {
        return Comparator.comparingLong((JsonObject p) -> -(Views.likes(s, p) * 3L + Views.comments(s, p) * 2L + J.num(p, "pageview") / 50))
                .thenComparing(Comparator.comparing((JsonObject p) -> J.str(p, "releaseTime")).reversed());
    }

    private static Reply list(Call c, List<JsonObject> posts) {
        return Reply.ok(J.obj("data", Views.postItems(c.store, c.slice(posts), c.userId()), "total", posts.size()));
    }

    /**
     * type 1: a user's posts (userId, default the caller; postType 0 posts / 2 columns when given),
     * 2: posts a user liked, 3: posts a user collected (newest first), 5: search by keyword
     * (sortMode 0 hottest, 1 newest), 6: posts of the users the caller follows (page 1 marks them
     * read for unreadNum).
     */
    private Reply posts(Call c) {
        Store s = c.store;
        long me = c.userId();
        long userId = c.has("userId") ? c.num("userId") : me;
        switch ((int) c.num("type")) {
            case 1: {
                boolean typed = c.has("postType");
                long postType = c.num("postType");
                // others see only the author's recent posts when the author limits it (users.postTime 1: 3 days, 2: a month, 3: half a year)
                long postTime = userId == me ? 0 : J.num(Views.user(s, userId), "postTime");
                String since = postTime == 0 ? "" : java.time.LocalDateTime.now().minusDays(postTime == 1 ? 3 : postTime == 2 ? 30 : 182).format(Views.TIME);
                return list(c, Views.visiblePosts(s, me, p -> J.num(p, "userId") == userId && (!typed || J.num(p, "type") == postType) && J.str(p, "releaseTime").compareTo(since) >= 0));
            }
            case 2:
                return list(c, byRecord(c, "postLikes", userId));
            case 3:
                return list(c, byRecord(c, "postCollects", userId));
            case 5: {
                String keyword = c.str("keyword").trim().toLowerCase();
                Predicate<JsonObject> match = p -> {
                    if (keyword.isEmpty()) return false;
                    if ((J.str(p, "title") + " " + J.str(p, "remark")).toLowerCase().contains(keyword)) return true;
                    for (JsonElement t : J.arrOf(p, "tags")) {
                        if (t.getAsString().toLowerCase().contains(keyword)) return true;
                    }
                    return false;
                };
                List<JsonObject> found = Views.visiblePosts(s, me, p -> match.test(p) && !hidden(s, me, p));
                if (c.num("sortMode") == 0) found.sort(byHeat(s));
                return list(c, found);
            }
            case 6: {
                List<JsonObject> found = Views.visiblePosts(s, me, p -> J.num(p, "userId") != me
                        && Views.follows(s, me, J.num(p, "userId")) && !hidden(s, me, p));
                if (c.page() == 1) c.user().addProperty("attentionReadAt", Views.now());
                return list(c, found);
            }
            default:
                throw Call.fail(400, "不支持的列表类型");
        }
    }

    /** Visible posts named by the user's records in the table (likes, collects), newest record first. */
    private static List<JsonObject> byRecord(Call c, String table, long userId) {
        List<JsonObject> records = c.table(table).where("userId", userId);
        List<JsonObject> out = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject p = c.table("posts").get(J.num(records.get(i), "postId"));
            if (p != null && Views.visible(c.store, p, c.userId())) out.add(p);
        }
        return out;
    }

    /** One post: content.data {post, user {id, username, avatar, city, isFollowed}, community {id, name, avatar}}; a view counts. */
    private Reply queryOne(Call c) {
        Store s = c.store;
        JsonObject post = c.table("posts").get(c.num("id"));
        if (post == null || !Views.visible(s, post, c.userId())) throw Call.fail(404, "内容不存在或已被删除");
        post.addProperty("pageview", J.num(post, "pageview") + 1);
        c.table("browsingHistory").delete("userId", c.userId(), "postId", J.num(post, "id"));
        c.table("browsingHistory").insert(J.obj("userId", c.userId(), "postId", J.num(post, "id"), "time", Views.now()));
        JsonObject item = Views.postItem(s, post, c.userId());
        item.addProperty("giftNum", s.table("postGifts").count("postId", J.num(post, "id")));
        item.addProperty("watermark", "");
        item.addProperty("sensitive", "");
        // a column's page reads its blocks (text and images) as the remark (PostsPart keeps them)
        if (J.num(post, "type") == 2 && J.has(post, "blocks") && !J.str(post, "blocks").isEmpty()) item.addProperty("remark", J.str(post, "blocks"));
        JsonObject author = Views.user(s, J.num(post, "userId"));
        JsonObject circle = s.table("communities").get(J.num(post, "communityId"));
        return Reply.data(J.obj("post", item,
                "user", J.obj("id", J.num(post, "userId"), "username", J.str(author, "userName"),
                        "avatar", J.str(author, "photo"), "city", J.str(author, "city"),
                        "isFollowed", J.bool(item, "isFollowed")),
                "community", circle == null ? null : J.obj("id", J.num(circle, "id"), "name", J.str(circle, "name"),
                        "avatar", J.str(circle, "imageUrl"))));
    }
}

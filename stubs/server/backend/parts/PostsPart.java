/*
 * Serves comments, post release and drafts, tags and search, reports and the people pages, each as
 * a route handler that reads the request through Call, reads or changes JSON rows in the Store's
 * tables and answers with a Reply. Handlers that take a post or comment first pass it through
 * visiblePost or liveComment, which answer 404 when it is missing, deleted or not visible to the
 * caller, and the people routes use other(), which also refuses the caller's own id. Deleting a
 * comment or post sets its deleted flag instead of removing the row, and a deleted top-level
 * comment takes its replies with it. Follow and fan lists are built from the follows table newest
 * first. hotTags scores the tags of visible posts and is shared by the tag listing, tag search and
 * topic search.
 */
package backend.parts;

import backend.Call;
import backend.J;
import backend.Part;
import backend.Push;
import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Views;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend replacement: the post screens beyond the feeds: comments and replies,
 * releasing a post or saving it as a draft, deleting and forwarding, tags and search, reports,
 * the people pages (follow and fan lists, home page, remark, blacklist) and people you may know.
 * Records: comments {postId, userId, parentId (0 top level), replyUserId (the user answered),
 * content, atUserIds, createdAt, deleted}, commentLikes {userId, commentId}, drafts,
 * postForwards {userId, postId}, searchLog {userId, keyword, time}, reportTypes {id, targetType,
 * parentId, name}, reports, blacklist {userId, blackId}, remarks {userId, targetId, remark}.
 */
public final class PostsPart implements Part {
    /** A mention inside a post or comment text, as the release screen writes it: "@userId ". */
    private static final Pattern MENTION = Pattern.compile("@(\\d+) ");

    @Override
    public void register(Router r) {
        // ---- comments ----
        r.route("/yindi/comment/queryComments", c -> {
            JsonObject post = visiblePost(c, c.num("postContentId"));
            List<JsonObject> parents = c.table("comments").filter(m -> J.num(m, "postId") == J.num(post, "id")
                    && J.num(m, "parentId") == 0 && !J.bool(m, "deleted") && !Views.blocked(c.store, c.userId(), J.num(m, "userId")));
            parents.sort(Comparator.comparing((JsonObject m) -> J.str(m, "createdAt")).reversed()
                    .thenComparing(Comparator.comparingLong((JsonObject m) -> J.num(m, "id")).reversed()));
            JsonArray data = new JsonArray();
            for (JsonObject m : c.slice(parents)) {
                JsonObject item = comment(c.store, m, c.userId());
                item.add("replyList", new JsonArray());
                item.addProperty("replyTotal", replies(c.store, J.num(m, "id"), Set.of()).size());
                data.add(item);
            }
            return Reply.ok(J.obj("data", data, "total", parents.size(), "name", J.str(Views.user(c.store, J.num(post, "userId")), "userName")));
        });
        r.route("/yindi/comment/querySecondComments", c -> {
            JsonObject parent = c.table("comments").get(c.num("id"));
            if (parent == null || J.bool(parent, "deleted")) throw Call.fail(404, "评论不存在或已被删除");
            visiblePost(c, J.num(parent, "postId"));
            Set<String> shown = new LinkedHashSet<>();
            for (JsonElement e : c.arr("idsList")) shown.add(J.str(J.obj("v", e), "v"));
            JsonArray data = new JsonArray();
            for (JsonObject m : c.slice(replies(c.store, J.num(parent, "id"), shown))) {
                JsonObject item = comment(c.store, m, c.userId());
                JsonObject to = Views.user(c.store, J.num(m, "replyUserId"));
                item.addProperty("toUserName", to == null ? "" : J.str(to, "userName"));
                data.add(item);
            }
            return Reply.ok(J.obj("data", data));
        });
        r.route("/yindi/comment/insertYdComment", c -> {
            JsonObject post = visiblePost(c, c.num("postContentId"));
            String content = c.str("content").trim();
            JsonArray at = c.arr("atUserList");
            if (content.isEmpty() && at.size() == 0) throw Call.fail(400, "评论内容不能为空");
            if (content.length() > 500) throw Call.fail(400, "评论不能超过500字");
            long parentId = 0, replyUserId = J.num(post, "userId");
            if (c.has("parentId")) {
                JsonObject parent = c.table("comments").get(c.num("parentId"));
                if (parent == null || J.bool(parent, "deleted") || J.num(parent, "postId") != J.num(post, "id")) {
                    throw Call.fail(404, "评论不存在或已被删除");
                }
                parentId = J.num(parent, "id");
                // toUserId names the user answered (the top-level comment's author or a reply's)
                replyUserId = c.has("toUserId") ? c.num("toUserId") : J.num(parent, "userId");
            }
            if (Views.blocked(c.store, replyUserId, c.userId())) throw Call.fail(403, "对方已将你拉黑，无法评论");
            // the author's comment privacy (users.commentSet 0 everyone, 1 mutual follows, 2 only the author)
            long commentSet = J.num(Views.user(c.store, J.num(post, "userId")), "commentSet");
            if (c.userId() != J.num(post, "userId") && (commentSet == 2 || (commentSet == 1 && Views.followStatus(c.store, c.userId(), J.num(post, "userId")) != 3))) {
                throw Call.fail(403, "作者已限制评论");
            }
            JsonObject row = c.table("comments").insert(J.obj("postId", J.num(post, "id"), "userId", c.userId(),
                    "parentId", parentId, "replyUserId", replyUserId, "content", content,
                    "atUserIds", at, "createdAt", Views.now(), "deleted", false));
            if (replyUserId != c.userId()) {
                c.table("messageList").insert(J.obj("userId", replyUserId, "kind", "interaction", "type", parentId == 0 ? "comment" : "reply",
                        "fromUserId", c.userId(), "postId", J.num(post, "id"), "commentId", J.num(row, "id"),
                        "content", J.str(c.user(), "userName") + (parentId == 0 ? " 评论了你的帖子" : " 回复了你的评论"),
                        "time", Views.now(), "read", false));
                Push.notify(c.store, replyUserId);
            }
            return Reply.ok(J.obj("id", J.num(row, "id"), "time", J.str(row, "createdAt"), "position", J.str(c.user(), "city")));
        });
        r.route("/yindi/comment/delete", c -> {
            if (c.num("id") >= CircleToolsPart.SLIP_COMMENT_IDS) return CircleToolsPart.deleteSlipComment(c, c.num("id"));
            JsonObject m = c.table("comments").get(c.num("id"));
            if (m == null || J.bool(m, "deleted")) throw Call.fail(404, "评论不存在或已被删除");
            JsonObject post = c.table("posts").get(J.num(m, "postId"));
            if (J.num(m, "userId") != c.userId() && (post == null || J.num(post, "userId") != c.userId())) {
                throw Call.fail(403, "只能删除自己的评论");
            }
            m.addProperty("deleted", true);
            for (JsonObject reply : c.table("comments").where("parentId", J.num(m, "id"))) reply.addProperty("deleted", true);
            return Reply.ok();
        });
        r.route("/yindi/comment/like", c -> {
            JsonObject m = liveComment(c);
            if (c.table("commentLikes").find("userId", c.userId(), "commentId", J.num(m, "id")) == null) {
                c.table("commentLikes").insert(J.obj("userId", c.userId(), "commentId", J.num(m, "id"), "createdAt", Views.now()));
            }
            return Reply.ok(J.obj("likes", c.table("commentLikes").count("commentId", J.num(m, "id")), "isLike", true));
        });
        r.route("/yindi/comment/dislike", c -> {
            JsonObject m = liveComment(c);
            c.table("commentLikes").delete("userId", c.userId(), "commentId", J.num(m, "id"));
            return Reply.ok(J.obj("likes", c.table("commentLikes").count("commentId", J.num(m, "id")), "isLike", false));
        });

        // ---- posts: release, drafts, delete, forward ----
        r.route("/yindi/postcontent/insertPostContent", c -> {
            JsonObject fields = postFields(c);
            if (J.str(fields, "remark").trim().isEmpty() && J.str(fields, "title").trim().isEmpty()
                    && J.arrOf(fields, "imgUrls").size() == 0 && J.str(fields, "videoUrl").isEmpty()) {
                throw Call.fail(400, "内容不能为空");
            }
            if (J.num(fields, "type") == 2 && J.str(fields, "title").trim().isEmpty()) throw Call.fail(400, "标题不能为空");
            fields.addProperty("userId", c.userId());
            fields.addProperty("status", 0);
            fields.addProperty("pageview", 0);
            fields.addProperty("deleted", false);
            fields.addProperty("releaseTime", Views.now());
            JsonObject post = c.table("posts").insert(fields);
            long draftId = c.has("draftId") ? c.num("draftId") : c.num("reviewId");
            if (draftId > 0) c.table("drafts").delete("id", draftId, "userId", c.userId());
            return Reply.ok(J.obj("id", J.num(post, "id")));
        });
        r.route("/yindi/insertPostContentToDrafts", c -> {
            JsonObject fields = postFields(c);
            fields.addProperty("userId", c.userId());
            fields.addProperty("releaseTime", Views.now());
            JsonObject draft = c.has("draftId") ? c.table("drafts").find("id", c.num("draftId"), "userId", c.userId()) : null;
            if (draft == null) {
                draft = c.table("drafts").insert(fields);
            } else {
                for (Map.Entry<String, JsonElement> e : fields.entrySet()) draft.add(e.getKey(), e.getValue());
            }
            return Reply.ok(J.obj("id", J.num(draft, "id")));
        });
        r.route("/yindi/queryDrafts", c -> {
            List<JsonObject> drafts = c.table("drafts").where("userId", c.userId());
            drafts.sort(Comparator.comparing((JsonObject d) -> J.str(d, "releaseTime")).reversed());
            JsonArray records = new JsonArray();
            for (JsonObject d : c.slice(drafts)) records.add(draftItem(c.store, d));
            return Reply.ok(J.obj("records", records, "total", drafts.size()));
        });
        r.route("/yindi/deleteByIds", c -> {
            int n = 0;
            for (JsonElement id : c.arr("ids")) n += c.table("drafts").delete("id", J.str(J.obj("v", id), "v"), "userId", c.userId());
            if (n == 0) throw Call.fail(404, "草稿不存在");
            return Reply.ok();
        });
        r.route("/yindi/postcontent/delete", c -> {
            JsonObject post = c.table("posts").get(c.num("id"));
            if (post == null || J.bool(post, "deleted")) throw Call.fail(404, "内容不存在或已被删除");
            if (J.num(post, "userId") != c.userId()) throw Call.fail(403, "只能删除自己的帖子");
            post.addProperty("deleted", true);
            return Reply.ok();
        });
        r.route("/yindi/post/forward", c -> {
            JsonObject post = visiblePost(c, c.num("id"));
            c.table("postForwards").insert(J.obj("userId", c.userId(), "postId", J.num(post, "id"), "time", Views.now()));
            return Reply.ok(J.obj("forwards", c.table("postForwards").count("postId", J.num(post, "id"))));
        });

        // ---- tags and search ----
        r.route("/yindi/tag/post", c -> Reply.data(names(hotTags(c), 20)));
        r.route("/yindi/tag/post/search", c -> {
            String k = c.str("keyword").trim().toLowerCase();
            List<String> found = new ArrayList<>();
            for (String tag : hotTags(c).keySet()) if (!k.isEmpty() && tag.toLowerCase().contains(k)) found.add(tag);
            return Reply.data(found);
        });
        r.route("/yindi/tag/detail", c -> {
            String tag = c.need("keyword", "话题不能为空");
            List<JsonObject> posts = Views.visiblePosts(c.store, c.userId(), p -> hasTag(p, tag));
            long views = 0;
            for (JsonObject p : posts) views += J.num(p, "pageview");
            return Reply.data(J.obj("name", tag, "total", posts.size(), "pageview", views));
        });
        r.route("/yindi/tag/hotTags", c -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Long> e : hotTags(c).entrySet()) {
                if (out.size() >= c.pageSize()) break;
                out.add(J.obj("name", e.getKey(), "hot", e.getValue()));
            }
            return Reply.ok(out);
        });
        r.route("/yindi/hot/search", c -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, long[]> e : searched(c.store).entrySet()) {
                if (out.size() >= 10) break;
                // 1 searched by three or more users; 2 first searched today
                long[] v = e.getValue();
                out.add(J.obj("name", e.getKey(), "type", v[0] >= 3 ? 1 : v[1] == 1 ? 2 : 0, "hot", v[0]));
            }
            return Reply.ok(out);
        });
        r.route("/yindi/keyword/suggestions", c -> {
            // the caller's interest tags first, then the tags of posts the caller liked or collected
            Set<String> words = new LinkedHashSet<>();
            for (JsonElement t : J.arrOf(c.user(), "tags")) words.add(t.getAsString());
            for (String table : new String[] {"postLikes", "postCollects"}) {
                for (JsonObject rec : c.table(table).where("userId", c.userId())) {
                    JsonObject p = c.table("posts").get(J.num(rec, "postId"));
                    if (p != null) for (JsonElement t : J.arrOf(p, "tags")) words.add(t.getAsString());
                }
            }
            List<String> out = new ArrayList<>(words);
            return Reply.data(out.subList(0, Math.min(out.size(), 8)));
        });
        r.route("/yindi/postcontent/search", this::search);

        // ---- reports ----
        r.route("/report/getType", c -> Reply.ok(reportTree(c, c.num("id"), 0)));
        r.route("/yindi/postFeedback/insertReport", c -> {
            long type = c.num("type");
            String targetId = c.need("tagetId", "举报对象不能为空");
            String text = c.str("description").trim();
            if (text.length() < 10) throw Call.fail(400, "请至少输入10个字的举报描述");
            boolean exists;
            switch ((int) type) {
                case 1: exists = Views.user(c.store, targetId) != null; break;
                case 2: exists = c.table("posts").get(targetId) != null; break;
                case 3: exists = c.table("comments").get(targetId) != null; break;
                default: exists = true;
            }
            if (!exists) throw Call.fail(404, "举报对象不存在");
            if (c.has("reportType") && c.table("reportTypes").find("id", c.num("reportType"), "targetType", type) == null) {
                throw Call.fail(400, "举报类型不正确");
            }
            if (c.table("reports").find("userId", c.userId(), "type", type, "targetId", targetId, "status", 0) != null) {
                throw Call.fail(400, "你已举报过，请等待处理结果");
            }
            JsonArray images = new JsonArray();
            for (String url : c.str("imageUrls").split("\\|")) if (!url.isBlank()) images.add(url);
            c.table("reports").insert(J.obj("userId", c.userId(), "type", type, "targetId", targetId,
                    "reportType", c.num("reportType", -1), "description", text, "imageUrls", images, "status", 0, "time", Views.now()));
            return Reply.ok();
        });

        // ---- people ----
        r.route("/yindi/follow/list", c -> Reply.ok(J.obj("data", people(c, following(c.store, targetUser(c))), "total", following(c.store, targetUser(c)).size())));
        r.route("/yindi/follow/fansList", c -> Reply.ok(J.obj("data", people(c, fans(c.store, targetUser(c))), "total", fans(c.store, targetUser(c)).size())));
        r.route("/yindi/follow/queryByName", c -> Reply.data(byName(c, following(c.store, targetUser(c)))));
        r.route("/yindi/follow/queryFansByName", c -> Reply.data(byName(c, fans(c.store, targetUser(c)))));
        r.route("/ydUser/queryHomepage", c -> {
            long me = c.userId();
            JsonObject u = Views.user(c.store, c.has("ydUserId") ? c.num("ydUserId") : me);
            if (u == null || J.bool(u, "cancelled")) throw Call.fail(404, "用户不存在");
            long id = J.num(u, "id");
            long likes = 0;
            for (JsonObject p : c.table("posts").filter(p -> J.num(p, "userId") == id && !J.bool(p, "deleted"))) likes += Views.likes(c.store, p);
            JsonObject note = c.table("remarks").find("userId", me, "targetId", id);
            int status = Views.followStatus(c.store, me, id);
            return Reply.ok(J.obj("data", J.obj("id", id, "userName", J.str(u, "userName"), "photo", J.str(u, "photo"),
                    "backgroundPhoto", J.str(u, "backgroundPhoto"), "remark", id == me || note == null ? "" : J.str(note, "remark"),
                    "sex", J.str(u, "sex"), "sign", J.str(u, "sign"), "ruid", J.str(u, "ruid"), "city", J.str(u, "city"),
                    "follow", following(c.store, id).size(), "fans", fans(c.store, id).size(), "postLike", likes,
                    "appellation", J.num(u, "appellationId", -1), "isFollowed", (status & 1) != 0, "followStatus", status,
                    "isBlack", id != me && (Views.blocked(c.store, me, id) || Views.blocked(c.store, id, me))),
                    "experience", Views.levelInfo(u)));
        });
        r.route("/ydUser/queryRemark", c -> {
            JsonObject note = c.table("remarks").find("userId", c.userId(), "targetId", other(c, "toUserId"));
            return Reply.data(J.obj("remark", note == null ? "" : J.str(note, "remark")));
        });
        r.route("/ydUser/updateRemark", c -> {
            long other = other(c, "toUserId");
            String remark = c.str("remark").trim();
            if (remark.length() > 20) throw Call.fail(400, "备注不能超过20个字");
            c.table("remarks").delete("userId", c.userId(), "targetId", other);
            if (!remark.isEmpty()) c.table("remarks").insert(J.obj("userId", c.userId(), "targetId", other, "remark", remark));
            return Reply.ok();
        });
        r.route("/yindi/blacklist/queryIsBlack", c -> Reply.data(J.obj("is_Black", Views.blocked(c.store, c.userId(), other(c, "toUserId")))));
        r.route("/yindi/blacklist/add", c -> {
            long other = other(c, "toUserId");
            if (!Views.blocked(c.store, c.userId(), other)) {
                c.table("blacklist").insert(J.obj("userId", c.userId(), "blackId", other, "createdAt", Views.now()));
            }
            // blocking ends the follows both ways
            c.table("follows").delete("userId", c.userId(), "followId", other);
            c.table("follows").delete("userId", other, "followId", c.userId());
            return Reply.ok();
        });
        r.route("/yindi/blacklist/delete", c -> {
            c.table("blacklist").delete("userId", c.userId(), "blackId", other(c, "toUserId"));
            return Reply.ok();
        });
        r.route("/chat/group/selectMayKnowPeople", c -> {
            long me = c.userId();
            // friends are users who follow each other; a candidate shares friends with me and is not one yet
            Set<Long> myFriends = friends(c.store, me);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : c.table("users").all()) {
                long id = J.num(u, "id");
                if (id == me || J.bool(u, "cancelled") || !J.bool(u, "registered", true) || myFriends.contains(id)
                        || Views.blocked(c.store, me, id) || Views.blocked(c.store, id, me)) continue;
                Set<Long> common = friends(c.store, id);
                common.retainAll(myFriends);
                if (common.isEmpty()) continue;
                out.add(J.obj("id", id, "username", J.str(u, "userName"), "avatar", J.str(u, "photo"),
                        "num", common.size(), "follow", Views.follows(c.store, me, id)));
            }
            out.sort(Comparator.comparingLong((JsonObject o) -> -J.num(o, "num")).thenComparingLong(o -> J.num(o, "id")));
            return Reply.ok(J.obj("data", c.slice(out), "total", out.size()));
        });
    }

    // ---- helpers ----

    private static JsonObject visiblePost(Call c, long id) {
        JsonObject post = c.table("posts").get(id);
        if (post == null || !Views.visible(c.store, post, c.userId())) throw Call.fail(404, "内容不存在或已被删除");
        return post;
    }

    private static JsonObject liveComment(Call c) {
        JsonObject m = c.table("comments").get(c.num("commentId"));
        if (m == null || J.bool(m, "deleted")) throw Call.fail(404, "评论不存在或已被删除");
        visiblePost(c, J.num(m, "postId"));
        return m;
    }

    /** Live replies under a top-level comment, oldest first, without the ids already shown. */
    private static List<JsonObject> replies(Store s, long parentId, Set<String> shown) {
        List<JsonObject> list = s.table("comments").filter(m -> J.num(m, "parentId") == parentId && !J.bool(m, "deleted")
                && !shown.contains(J.str(m, "id")));
        list.sort(Comparator.comparing((JsonObject m) -> J.str(m, "createdAt")).thenComparingLong(m -> J.num(m, "id")));
        return list;
    }

    /** A comment as the comment list reads it. */
    private static JsonObject comment(Store s, JsonObject m, long viewerId) {
        JsonObject author = Views.user(s, J.num(m, "userId"));
        long id = J.num(m, "id");
        return J.obj("id", id, "fromUserId", J.num(m, "userId"),
                "username", author == null ? "" : J.str(author, "userName"), "photo", author == null ? "" : J.str(author, "photo"),
                "content", J.str(m, "content"), "time", J.str(m, "createdAt"), "position", author == null ? "" : J.str(author, "city"),
                "isLike", s.table("commentLikes").find("userId", viewerId, "commentId", id) != null,
                "likes", s.table("commentLikes").count("commentId", id), "atUserList", atUsers(s, J.arrOf(m, "atUserIds")));
    }

    private static JsonArray atUsers(Store s, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject u = Views.user(s, J.str(J.obj("v", id), "v"));
            if (u != null) out.add(J.obj("id", J.num(u, "id"), "name", J.str(u, "userName")));
        }
        return out;
    }

    /** The post fields the release screen sends (post or column; publish or draft). */
    private static JsonObject postFields(Call c) {
        long type = c.num("type");
        if (type != 0 && type != 2) throw Call.fail(400, "不支持的帖子类型");
        long privacy = c.num("privacyType");
        if (privacy < 0 || privacy > 3) throw Call.fail(400, "可见范围不正确");
        long circleId = c.num("ydCommunityId");
        if (circleId > 0 && c.table("communities").get(circleId) == null) throw Call.fail(404, "圈子不存在");
        JsonArray tags = new JsonArray();
        for (JsonElement t : c.arr("tags")) {
            String tag = t.getAsString().trim();
            if (tag.length() > 30) throw Call.fail(400, "话题不能超过30个字符");
            if (!tag.isEmpty()) tags.add(tag);
        }
        String remark = c.str("remark");
        JsonArray images = new JsonArray();
        JsonArray at = new JsonArray();
        Set<String> atIds = new LinkedHashSet<>();
        String blocks = "";
        if (type == 2) {
            // a column's remark is its blocks: text (2) and images (3); kept as "blocks" (the detail
            // page reads them), while the lists show its text and images
            blocks = remark;
            StringBuilder text = new StringBuilder();
            for (JsonElement e : J.arrOf(c.body, "remark")) {
                if (!e.isJsonObject()) continue;
                JsonObject block = e.getAsJsonObject();
                if (J.num(block, "type") == 3 && !J.str(block, "imageUrl").isEmpty()) {
                    images.add(J.obj("url", J.str(block, "imageUrl"), "aspectRatio", J.dbl(block, "scale", 1.0)));
                }
                if (J.num(block, "type") == 2) text.append(J.str(block, "content"));
                mentions(J.str(block, "content"), atIds);
            }
            remark = text.toString();
        } else {
            for (String url : c.str("imgUrl").split("\\|")) if (!url.isBlank()) images.add(J.obj("url", url));
            mentions(remark, atIds);
        }
        for (String id : atIds) if (Views.user(c.store, id) != null) at.add(Long.parseLong(id));
        long topicId = c.num("topicId", -1);
        String videoUrl = c.str("videoUrl");
        // a video shows in the lists as its cover (with the play mark)
        if (!videoUrl.isEmpty() && !c.str("videoCover").isEmpty()) images = J.arr(J.obj("url", c.str("videoCover")));
        return J.obj("type", type, "communityId", circleId, "topicId", topicId > 0 ? topicId : 0,
                "title", c.str("title"), "remark", remark, "blocks", blocks, "imgUrls", images, "tags", tags, "atUserIds", at,
                "isVideo", !videoUrl.isEmpty(), "videoUrl", videoUrl, "videoCover", c.str("videoCover"),
                "privacyType", privacy, "isNeedSync", c.num("isNeedSync"));
    }

    private static void mentions(String text, Set<String> into) {
        Matcher m = MENTION.matcher(text);
        while (m.find()) into.add(m.group(1));
    }

    /** A draft as the drafts list reads it (cover imgUrl, images urlList, text summary). */
    private static JsonObject draftItem(Store s, JsonObject d) {
        JsonArray urls = new JsonArray();
        // the images of the draft (a video goes apart, under videoUrl)
        if (!J.bool(d, "isVideo")) for (JsonElement img : J.arrOf(d, "imgUrls")) urls.add(J.str(img.getAsJsonObject(), "url"));
        String cover = J.bool(d, "isVideo") ? J.str(d, "videoCover") : urls.size() > 0 ? urls.get(0).getAsString() : "";
        return J.obj("id", J.num(d, "id"), "type", J.num(d, "type"), "imgUrl", cover, "privacyType", J.num(d, "privacyType"),
                "releaseTime", J.str(d, "releaseTime"), "title", J.str(d, "title"),
                "remark", J.num(d, "type") == 2 ? J.str(d, "blocks") : J.str(d, "remark"), "summary", J.str(d, "remark"), "videoUrl", J.str(d, "videoUrl"), "videoCover", J.str(d, "videoCover"),
                "topicId", J.num(d, "topicId") > 0 ? J.num(d, "topicId") : -1, "communityId", J.num(d, "communityId"),
                "isNeedSync", J.num(d, "isNeedSync"), "atUserList", atUsers(s, J.arrOf(d, "atUserIds")),
                "tags", J.arrOf(d, "tags").deepCopy(), "urlList", urls);
    }

    private static boolean hasTag(JsonObject post, String tag) {
        for (JsonElement t : J.arrOf(post, "tags")) if (t.getAsString().equalsIgnoreCase(tag)) return true;
        return false;
    }

    /** Tags of the posts the caller may see, hottest first: each post counts 10 plus its views. */
    private static Map<String, Long> hotTags(Call c) {
        Map<String, Long> heat = new LinkedHashMap<>();
        for (JsonObject p : Views.visiblePosts(c.store, c.userId(), p -> true)) {
            for (JsonElement t : J.arrOf(p, "tags")) heat.merge(t.getAsString(), 10 + J.num(p, "pageview"), Long::sum);
        }
        List<Map.Entry<String, Long>> sorted = new ArrayList<>(heat.entrySet());
        sorted.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : sorted) out.put(e.getKey(), e.getValue());
        return out;
    }

    private static List<String> names(Map<String, Long> map, int max) {
        List<String> out = new ArrayList<>(map.keySet());
        return out.subList(0, Math.min(max, out.size()));
    }

    /** Searched words, most searchers first: {users who searched it, 1 when first searched today}. */
    private static Map<String, long[]> searched(Store s) {
        Map<String, Set<Long>> users = new LinkedHashMap<>();
        Map<String, String> first = new LinkedHashMap<>();
        for (JsonObject row : s.table("searchLog").all()) {
            String k = J.str(row, "keyword");
            users.computeIfAbsent(k, x -> new LinkedHashSet<>()).add(J.num(row, "userId"));
            first.merge(k, J.str(row, "time"), (a, b) -> a.compareTo(b) <= 0 ? a : b);
        }
        List<String> keys = new ArrayList<>(users.keySet());
        keys.sort(Comparator.comparingInt((String k) -> -users.get(k).size()));
        Map<String, long[]> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, new long[] {users.get(k).size(), first.get(k).startsWith(Views.today()) ? 1 : 0});
        return out;
    }

    /**
     * title = the words; type 0 posts, 1 users, 2 topics (tags), none = posts and users together.
     * Rows are {type 0, post} / {type 1, user}; topics are {name, type (1 the hottest three), hot}.
     */
    private Reply search(Call c) {
        String k = c.str("title").trim();
        if (k.isEmpty()) throw Call.fail(400, "搜索内容不能为空");
        c.table("searchLog").insert(J.obj("userId", c.userId(), "keyword", k, "time", Views.now()));
        String low = k.toLowerCase();
        boolean typed = c.has("type");
        long type = c.num("type");
        if (typed && type == 2) {
            List<JsonObject> out = new ArrayList<>();
            int rank = 0;
            for (Map.Entry<String, Long> e : hotTags(c).entrySet()) {
                rank++;
                if (e.getKey().toLowerCase().contains(low)) out.add(J.obj("name", e.getKey(), "type", rank <= 3 ? 1 : 0, "hot", e.getValue()));
            }
            return Reply.ok(J.obj("data", c.slice(out), "total", out.size()));
        }
        List<JsonObject> rows = new ArrayList<>();
        if (!typed || type == 1) {
            for (JsonObject u : c.table("users").all()) {
                if (J.bool(u, "cancelled") || !J.bool(u, "registered", true) || Views.blocked(c.store, c.userId(), J.num(u, "id"))) continue;
                if (J.str(u, "userName").toLowerCase().contains(low) || J.str(u, "ruid").equals(k)) {
                    rows.add(J.obj("type", 1, "user", J.obj("id", J.num(u, "id"), "photo", J.str(u, "photo"), "username", J.str(u, "userName"),
                            "level", Views.level(J.num(u, "experience")), "appellation", J.num(u, "appellationId", -1), "ruid", J.str(u, "ruid"))));
                }
            }
        }
        if (!typed || type == 0) {
            List<JsonObject> posts = Views.visiblePosts(c.store, c.userId(), p -> !FeedPart.hidden(c.store, c.userId(), p)
                    && ((J.str(p, "title") + " " + J.str(p, "remark")).toLowerCase().contains(low) || hasTag(p, k)));
            posts.sort(FeedPart.byHeat(c.store));
            for (JsonObject p : posts) rows.add(J.obj("type", 0, "post", Views.postItem(c.store, p, c.userId())));
        }
        return Reply.ok(J.obj("data", c.slice(rows), "total", rows.size()));
    }

    /** The report reasons of a target type (1 user, 2 post, 3 comment, 4 group) under a parent, as a tree. */
    private static JsonArray reportTree(Call c, long targetType, long parentId) {
        JsonArray out = new JsonArray();
        for (JsonObject t : c.table("reportTypes").where("targetType", targetType, "parentId", parentId)) {
            JsonArray children = reportTree(c, targetType, J.num(t, "id"));
            out.add(J.obj("id", J.num(t, "id"), "name", J.str(t, "name"), "subType", children.size() == 0 ? null : children));
        }
        return out;
    }

    private static long targetUser(Call c) {
        return c.has("userId") ? c.num("userId") : c.userId();
    }

    private static long other(Call c, String key) {
        JsonObject u = Views.user(c.store, c.num(key));
        if (u == null) throw Call.fail(404, "用户不存在");
        if (J.num(u, "id") == c.userId()) throw Call.fail(400, "不能对自己操作");
        return J.num(u, "id");
    }

    /** Users the user follows, newest follow first. */
    private static List<JsonObject> following(Store s, long userId) {
        return linked(s, s.table("follows").where("userId", userId), "followId");
    }

    /** Users who follow the user, newest first. */
    private static List<JsonObject> fans(Store s, long userId) {
        return linked(s, s.table("follows").where("followId", userId), "userId");
    }

    private static List<JsonObject> linked(Store s, List<JsonObject> rows, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject u = Views.user(s, J.num(rows.get(i), key));
            if (u != null && !J.bool(u, "cancelled")) out.add(u);
        }
        return out;
    }

    private static Set<Long> friends(Store s, long userId) {
        Set<Long> out = new LinkedHashSet<>();
        for (JsonObject row : s.table("follows").where("userId", userId)) {
            if (Views.follows(s, J.num(row, "followId"), userId)) out.add(J.num(row, "followId"));
        }
        return out;
    }

    /** A people-list row; follow state is the caller's towards that user. */
    private static JsonArray people(Call c, List<JsonObject> users) {
        JsonArray out = new JsonArray();
        for (JsonObject u : c.slice(users)) out.add(person(c, u));
        return out;
    }

    private static JsonObject person(Call c, JsonObject u) {
        long id = J.num(u, "id");
        int status = Views.followStatus(c.store, c.userId(), id);
        JsonObject note = c.table("remarks").find("userId", c.userId(), "targetId", id);
        return J.obj("ydUserId", id, "username", note == null ? J.str(u, "userName") : J.str(note, "remark"),
                "photo", J.str(u, "photo"), "sign", J.str(u, "sign"), "level", Views.level(J.num(u, "experience")),
                "appellation", J.num(u, "appellationId", -1), "isFollowed", (status & 1) != 0, "followStatus", status);
    }

    private static List<JsonObject> byName(Call c, List<JsonObject> users) {
        String k = c.str("username").trim().toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        if (k.isEmpty()) return out;
        for (JsonObject u : users) {
            JsonObject note = c.table("remarks").find("userId", c.userId(), "targetId", J.num(u, "id"));
            if (J.str(u, "userName").toLowerCase().contains(k) || (note != null && J.str(note, "remark").toLowerCase().contains(k))) {
                out.add(person(c, u));
            }
        }
        return out;
    }
}

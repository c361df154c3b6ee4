package backend.parts;

import backend.Call;
import backend.J;
import backend.Part;
import backend.Push;
import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Views;

import com.google.gson.JsonObject;

/**
 * Backend replacement: what a post row, the post page and the people pages do to a post or a
 * user: like / take back a like, collect / uncollect, follow / unfollow (also
 * from a scanned QR code). A like on someone else's post leaves the author an interaction message
 * (messageList) and pushes the new counts; a follow does the same through the author's new fans.
 * Follow answers content {followStatus (0 none, 1 following, 2 fan, 3 both), isFollowed}; like and
 * collect answer the post's new {likes, isLike} / {collects, isCollect}.
 * Paying for a post makes an unpaid order {postId, userId, type (0 Alipay, 1 WeChat), price,
 * prepayId, paid} and answers content.data with what the payment service needs; its stand-ins never pay.
 */
public final class PostActionPart implements Part {
    @Override
    public void register(Router r) {
        r.route("/yindi/article/like", c -> {
            JsonObject post = post(c, c.num("postContentId"));
            long id = J.num(post, "id");
            if (c.table("postLikes").find("userId", c.userId(), "postId", id) == null) {
                c.table("postLikes").insert(J.obj("userId", c.userId(), "postId", id, "createdAt", Views.now()));
                long author = J.num(post, "userId");
                if (author != c.userId()) {
                    c.table("messageList").insert(J.obj("userId", author, "kind", "interaction", "type", "like",
                            "fromUserId", c.userId(), "postId", id,
                            "content", J.str(c.user(), "userName") + " 赞了你的帖子", "time", Views.now(), "read", false));
                    Push.notify(c.store, author);
                }
            }
            return Reply.ok(J.obj("likes", Views.likes(c.store, post), "isLike", true));
        });
        r.route("/yindi/article/dislike", c -> {
            JsonObject post = post(c, c.num("postContentId"));
            c.table("postLikes").delete("userId", c.userId(), "postId", J.num(post, "id"));
            return Reply.ok(J.obj("likes", Views.likes(c.store, post), "isLike", false));
        });
        r.route("/yindi/postCollect/collect", c -> {
            JsonObject post = post(c, c.num("postId"));
            long id = J.num(post, "id");
            if (c.table("postCollects").find("userId", c.userId(), "postId", id) == null) {
                c.table("postCollects").insert(J.obj("userId", c.userId(), "postId", id, "createdAt", Views.now()));
            }
            return Reply.ok(J.obj("collects", c.table("postCollects").count("postId", id), "isCollect", true));
        });
        r.route("/yindi/postCollect/disCollect", c -> {
            JsonObject post = post(c, c.num("postId"));
            long id = J.num(post, "id");
            c.table("postCollects").delete("userId", c.userId(), "postId", id);
            return Reply.ok(J.obj("collects", c.table("postCollects").count("postId", id), "isCollect", false));
        });
        r.route("/yindi/follow/add", this::follow);
        r.route("/yindi/RQFollow/add", this::follow);
        r.route("/yindi/order/pay", c -> {
            JsonObject post = post(c, c.num("id"));
            double price = J.dbl(c.body, "price", 0);
            if (!(price > 0)) throw Call.fail(400, "支付金额有误");
            long type = c.num("type");
            String prepay = (type == 0 ? "ali" : "wx") + Long.toHexString(Double.doubleToLongBits(Math.random()));
            c.table("orders").insert(J.obj("postId", J.num(post, "id"), "userId", c.userId(), "type", type, "price", price,
                    "prepayId", prepay, "paid", false, "createdAt", Views.now()));
            return Reply.ok(J.obj("data", CircleToolsPart.payRequest(prepay, c.userId())));
        });
        r.route("/yindi/follow/delete", c -> {
            JsonObject other = other(c);
            c.table("follows").delete("userId", c.userId(), "followId", J.num(other, "id"));
            return followReply(c.store, c.userId(), J.num(other, "id"));
        });
    }

    private static JsonObject post(Call c, long id) {
        JsonObject post = c.table("posts").get(id);
        if (post == null || !Views.visible(c.store, post, c.userId())) throw Call.fail(404, "内容不存在或已被删除");
        return post;
    }

    private static JsonObject other(Call c) {
        JsonObject other = Views.user(c.store, c.num("followUserId"));
        if (other == null || J.bool(other, "cancelled")) throw Call.fail(404, "用户不存在");
        if (J.num(other, "id") == c.userId()) throw Call.fail(400, "不能关注自己");
        return other;
    }

    private Reply follow(Call c) {
        JsonObject other = other(c);
        long otherId = J.num(other, "id");
        if (Views.blocked(c.store, otherId, c.userId())) throw Call.fail(403, "对方已将你拉黑，无法关注");
        if (!Views.follows(c.store, c.userId(), otherId)) {
            c.table("follows").insert(J.obj("userId", c.userId(), "followId", otherId, "createdAt", Views.now()));
            Push.notify(c.store, otherId);
        }
        return followReply(c.store, c.userId(), otherId);
    }

    private static Reply followReply(Store s, long me, long other) {
        int status = Views.followStatus(s, me, other);
        return Reply.ok(J.obj("followStatus", status, "isFollowed", (status & 1) != 0));
    }
}

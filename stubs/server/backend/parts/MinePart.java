/*
 * Registers the Mine tab's routes on the router, each handled by a lambda or method that takes the
 * Call and returns a Reply, and keeps all state in the Store's tables and in the caller's user
 * object, which handlers change in place. Points move through addIntegral, which both adjusts the
 * user's integral and logs an integralChanges row. For the mall, buy checks the request and takes
 * stock and points before order writes the order row. ownOrder and the order list run expireOrders
 * first, so stale unredeemed goods orders are marked expired and refunded before they are read.
 * Teenager-mode checks share the fail counter and the lock time stored on the user.
 */
package backend.parts;

import backend.Call;
import backend.J;
import backend.Part;
import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Table;
import backend.Views;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Backend replacement: the Mine tab and the settings: identities, browsing
 * history, points tasks, the points mall with its orders, cash rewards paid out, addresses and
 * regions, privacy, notifications, the invitation code, help and appeals, teenager mode, and the
 * post visibility of one's own posts.
 * Tables: goods {id, name, picture, description, value, stock, purchaseQuantityLimit (-1 none),
 * type 0 goods/1 re-sign card/2 cash, money, timeLimited}, integralOrders {userId, goodsId, type
 * 1 goods/2 cash/3 card, status 0 to redeem/1 to ship/2 expired/3 done, amount, lumpSum, money,
 * addressId, createTime, deleted}, integralChanges {userId, title, remark, value, createTime},
 * integralClaims {userId, taskNum, period}, payoutAuthorizations {userId, alipay, wechat},
 * payouts {userId, orderId, identity, time}, addresses {userId, consignee, phone, detailAddress,
 * codes [..], defaultAddress}, regions {code, name, parentCode, level, firstLetter, common},
 * appellationGrants {userId, appellationId}, helpArticles {postId, title, img}, appeals
 * {userId, reason, createdAt}. User fields: integral, reSignCard, appellationId, postTime,
 * commentSet, privateMessageSet, fansDisplay, followDisplay, inform, inviterCode, teenagerMode,
 * teenagerPassword, teenagerFails, teenagerLockedUntil, workingDay, restDay.
 */
public final class MinePart implements Part {
    /** Minutes an unredeemed goods order is kept; then it expires and its points come back. */
    private static final long ORDER_MINUTES = 24 * 60;
    private static final int TEENAGER_TRIES = 5;
    private static final long TEENAGER_LOCK_MS = 10 * 60 * 1000L;

    @Override
    public void register(Router r) {
        // identities
        r.route("/ydUser/appellation", this::appellations);
        r.route("/ydUser/appellation/wear", this::wear);
        // browsing history, own posts
        r.route("/yindi/postcontent/browsingHistory", this::history);
        r.route("/yindi/history/delete", c -> {
            c.table("browsingHistory").delete("userId", c.userId());
            return Reply.ok();
        });
        r.route("/yindi/postcontent/updatePrivacy", c -> {
            JsonObject post = c.table("posts").get(c.num("id"));
            if (post == null || J.bool(post, "deleted")) throw Call.fail(404, "内容不存在或已被删除");
            if (J.num(post, "userId") != c.userId()) throw Call.fail(403, "只能设置自己的帖子");
            long type = c.num("privacyType", -1);
            if (type < 0 || type > 3) throw Call.fail(400, "可见范围不正确");
            post.addProperty("privacyType", type);
            return Reply.ok();
        });
        // points tasks
        r.route("/user/integralPage", c -> Reply.ok(J.obj("integral", J.num(c.user(), "integral"),
                "limitedTimeTask", tasks(c, true), "dailyTask", tasks(c, false))));
        r.route("/receive/taskIntegral", this::claimTask);
        r.route("/user/getIntegral", c -> Reply.ok(J.num(c.user(), "integral")));
        r.route("/user/integralChange", c -> {
            List<JsonObject> rows = c.table("integralChanges").where("userId", c.userId());
            rows.sort(Comparator.comparingLong((JsonObject o) -> J.num(o, "id")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject o : c.slice(rows)) {
                out.add(J.obj("id", J.num(o, "id"), "title", J.str(o, "title"), "remark", J.str(o, "remark"),
                        "createTime", J.str(o, "createTime"), "value", J.num(o, "value")));
            }
            return Reply.ok(J.obj("data", out, "total", rows.size()));
        });
        // points mall and orders
        r.route("/user/getTimeLimitGoods", c -> Reply.ok(goods(c, true)));
        r.route("/user/getNotTimeLimitGoods", c -> Reply.ok(goods(c, false)));
        r.route("/user/integral/getExchangeBarrage", this::barrage);
        r.route("/user/exchangeSupplementaryVisaCard", c -> {
            JsonObject g = buy(c, 1);
            long amount = c.num("amount");
            c.user().addProperty("reSignCard", J.num(c.user(), "reSignCard") + amount);
            JsonObject order = order(c, g, 3, amount);
            order.addProperty("status", 3);
            return Reply.ok();
        });
        r.route("/user/exchangeCash", c -> {
            JsonObject g = buy(c, 2);
            JsonObject order = order(c, g, 2, c.num("amount"));
            order.addProperty("money", String.format("%.2f", J.dbl(g, "money", 0) * c.num("amount")));
            return Reply.ok();
        });
        r.route("/user/genCommonIntegralGooderOrder", c -> {
            JsonObject g = buy(c, 0);
            return Reply.ok(orderView(c.store, order(c, g, 1, c.num("amount"))));
        });
        r.route("/user/getCommonGoodsOrderInfo", c -> {
            JsonObject o = ownOrder(c, c.num("id"));
            if (J.num(o, "status") != 0) throw Call.fail(400, "订单已确认或已失效");
            return Reply.ok(orderView(c.store, o));
        });
        r.route("/user/confirmCommonGoodsOrder", c -> {
            JsonObject o = ownOrder(c, c.num("orderId"));
            if (J.num(o, "type") != 1 || J.num(o, "status") != 0) throw Call.fail(400, "订单已确认或已失效");
            JsonObject a = c.table("addresses").get(c.num("addressId"));
            if (a == null || J.num(a, "userId") != c.userId()) throw Call.fail(400, "请选择收货地址");
            o.addProperty("addressId", J.num(a, "id"));
            o.addProperty("status", 1);
            return Reply.ok();
        });
        r.route("/user/getIntegralOrderList", this::orders);
        r.route("/user/deleteIntegralOrder", c -> {
            JsonObject o = ownOrder(c, c.num("orderId"));
            if (J.num(o, "status") < 2) throw Call.fail(400, "未完成的订单不能删除");
            o.addProperty("deleted", true);
            return Reply.ok();
        });
        // income: cash rewards paid out
        r.route("/yindi/moneyQuery", c -> {
            JsonObject a = c.table("payoutAuthorizations").find("userId", c.userId());
            return Reply.data(J.obj("alipayAuthorization", a != null && J.bool(a, "alipay"),
                    "wxAuthorization", a != null && J.bool(a, "wechat")));
        });
        r.route("/user/wechat/confirmRadEnvelopeOrder", this::payout);
        r.route("/user/confirmRadEnveloperOrderFinish", c -> {
            JsonObject o = ownOrder(c, c.num("orderId"));
            if (J.num(o, "type") != 2 || c.table("payouts").find("orderId", J.num(o, "id")) == null) {
                throw Call.fail(400, "提现未完成");
            }
            return Reply.ok();
        });
        // addresses and regions
        r.route("/ydUser/getUserAddress", c -> {
            List<JsonObject> rows = c.table("addresses").where("userId", c.userId());
            rows.sort(Comparator.comparingLong((JsonObject o) -> -J.num(o, "defaultAddress")).thenComparingLong(o -> J.num(o, "id")));
            JsonArray out = new JsonArray();
            for (JsonObject a : rows) out.add(addressView(c.store, a));
            return Reply.ok(out);
        });
        r.route("/ydUser/addedUserAddress", c -> saveAddress(c, null));
        r.route("/ydUser/alterAddress", c -> {
            JsonObject a = c.table("addresses").get(c.num("id"));
            if (a == null || J.num(a, "userId") != c.userId()) throw Call.fail(404, "地址不存在");
            return saveAddress(c, a);
        });
        r.route("/ydUser/deleteUserAddress", c -> {
            JsonArray ids = c.arr("ids");
            if (ids.size() == 0) throw Call.fail(400, "未选中要删除的地址");
            for (JsonElement id : ids) c.table("addresses").delete("id", id.getAsString(), "userId", c.userId());
            List<JsonObject> left = c.table("addresses").where("userId", c.userId());
            if (!left.isEmpty() && left.stream().noneMatch(a -> J.num(a, "defaultAddress") == 1)) left.get(0).addProperty("defaultAddress", 1);
            return Reply.ok();
        });
        r.route("/regional/getCommonlyUseCities", c -> Reply.ok(regions(c.store, c.table("regions").where("common", true))));
        r.route("/regional/getChildCityOfAssignCity", c -> Reply.ok(regions(c.store,
                c.has("code") ? c.table("regions").where("parentCode", c.num("code")) : c.table("regions").filter(g -> !J.has(g, "parentCode")))));
        r.route("/regional/getAssignCity", c -> Reply.ok(regions(c.store, regionPath(c.store, c.num("code")))));
        // privacy
        r.route("/yindi/pushPrivacy", c -> Reply.data(J.obj("postTime", J.num(c.user(), "postTime"),
                "commentSet", J.num(c.user(), "commentSet"), "privateMessageSet", J.num(c.user(), "privateMessageSet"))));
        r.route("/yindi/updatePrivacy", c -> {
            boolean any = false;
            any |= setting(c, "postTime", 3);
            any |= setting(c, "commentSet", 2);
            any |= setting(c, "privateMessageSet", 3);
            if (!any) throw Call.fail(400, "缺少设置项");
            return Reply.ok();
        });
        r.route("/ydUser/pushMyHomePrivacy", c -> Reply.data(J.obj("fansDisplay", J.bool(c.user(), "fansDisplay", true),
                "followDisplay", J.bool(c.user(), "followDisplay", true))));
        r.route("/ydUser/updateMyHomePrivacy", c -> {
            if (!c.has("fansDisplay") && !c.has("followDisplay")) throw Call.fail(400, "缺少设置项");
            if (c.has("fansDisplay")) c.user().addProperty("fansDisplay", c.num("fansDisplay") == 1);
            if (c.has("followDisplay")) c.user().addProperty("followDisplay", c.num("followDisplay") == 1);
            return Reply.ok();
        });
        r.route("/yindi/blacklist/pagequery", c -> Reply.ok(J.obj("data", c.slice(blacklist(c, "")))));
        r.route("/yindi/blacklist/queryByName", c -> Reply.ok(J.obj("data", blacklist(c, c.str("username").trim()))));
        // notifications
        r.route("/yindi/pushMessage", c -> Reply.data(J.obj("inform", J.num(c.user(), "inform", 1))));
        r.route("/yindi/updateInform", c -> {
            long inform = c.num("inform", -1);
            if (inform != 0 && inform != 1) throw Call.fail(400, "设置项不正确");
            c.user().addProperty("inform", inform);
            return Reply.ok();
        });
        // invitation code
        r.route("/user/get/invitationCodeConfig", c -> Reply.ok(invitationConfig(c)));
        r.route("/user/bind/invitationCode", this::bindInvitation);
        // help and appeal
        r.route("/yindi/postcontent/appeal", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject h : c.table("helpArticles").all()) {
                out.add(J.obj("id", J.num(h, "postId"), "title", J.str(h, "title"), "img", J.str(h, "img")));
            }
            return Reply.data(out);
        });
        r.route("/appeal/insert", c -> {
            String reason = c.need("reason", "请填写申诉内容");
            if (reason.length() > 300) throw Call.fail(400, "申诉内容不能超过300字");
            c.table("appeals").insert(J.obj("userId", c.userId(), "reason", reason, "createdAt", Views.now()));
            return Reply.ok();
        });
        // teenager mode
        r.route("/teenagerModule/enter", c -> {
            String password = c.str("password");
            if (!password.matches("\\d{4}")) throw Call.fail(400, "请输入4位数字密码");
            JsonObject u = c.user();
            u.addProperty("teenagerPassword", password);
            u.addProperty("teenagerMode", true);
            u.addProperty("teenagerFails", 0);
            return Reply.ok();
        });
        r.route("/teenagerModule/getPasswordDisable", c -> Reply.ok(lockSeconds(c)));
        r.route("/teenagerModule/checkPassword", c -> Reply.ok(checkTeenagerPassword(c)));
        r.route("/teenagerModule/parentExemption", c -> Reply.ok(checkTeenagerPassword(c)));
        r.route("/teenagerModule/quit", c -> {
            JsonObject result = checkTeenagerPassword(c);
            if (J.num(result, "disableTime") == 0) c.user().addProperty("teenagerMode", false);
            return Reply.ok(result);
        });
        r.route("/teenagerModule/getUserTimeLock", c -> Reply.ok(timeLock(c.user())));
        r.route("/teenagerModule/alterUserTimeLock", c -> {
            long working = c.num("workingDay", 0), rest = c.num("restDay", 0);
            if (working < 1 || working > 40 || rest < 1 || rest > 40) throw Call.fail(400, "每日使用时长为1到40分钟");
            c.user().addProperty("workingDay", working);
            c.user().addProperty("restDay", rest);
            return Reply.ok(timeLock(c.user()));
        });
    }

    // ---------------------------------------------------------------- identities

    /** The three identities in the screen's order: status 0 not obtained, 1 obtained, 2 worn. */
    private Reply appellations(Call c) {
        JsonObject u = c.user();
        long worn = J.num(u, "appellationId", -1);
        JsonArray out = new JsonArray();
        for (int id = 1; id <= 3; id++) {
            out.add(J.obj("id", id, "status", !owns(c.store, u, id) ? 0 : worn == id ? 2 : 1));
        }
        return Reply.data(out);
    }

    private Reply wear(Call c) {
        int id = (int) c.num("id");
        if (!owns(c.store, c.user(), id)) throw Call.fail(400, "还未获得该身份");
        if (c.num("type") == 1) {
            c.user().addProperty("appellationId", id);
        } else if (J.num(c.user(), "appellationId", -1) == id) {
            c.user().addProperty("appellationId", -1);
        }
        return Reply.ok();
    }

    /**
     * 1 知者 and other grants: appellationGrants; 2 风笛: three of the user's comments liked by
     * their post's author; 3 灯塔: a post on each of the last seven days (lost when a day is missed).
     */
    static boolean owns(Store s, JsonObject user, int id) {
        long userId = J.num(user, "id");
        if (s.table("appellationGrants").find("userId", userId, "appellationId", id) != null) return true;
        if (id == 2) {
            int liked = 0;
            for (JsonObject m : s.table("comments").where("userId", userId)) {
                JsonObject post = s.table("posts").get(J.num(m, "postId"));
                if (post != null && s.table("commentLikes").find("userId", J.num(post, "userId"), "commentId", J.num(m, "id")) != null) liked++;
            }
            return liked >= 3;
        }
        if (id == 3) {
            Set<String> days = new HashSet<>();
            for (JsonObject p : s.table("posts").where("userId", userId)) {
                if (!J.bool(p, "deleted") && J.str(p, "releaseTime").length() >= 10) days.add(J.str(p, "releaseTime").substring(0, 10));
            }
            for (int i = 0; i < 7; i++) {
                if (!days.contains(LocalDate.now().minusDays(i).format(Views.DATE))) return false;
            }
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- history

    /** The posts the caller opened, last opened first; the time shown is when it was opened. */
    private Reply history(Call c) {
        List<JsonObject> rows = c.table("browsingHistory").where("userId", c.userId());
        rows.sort(Comparator.comparing((JsonObject o) -> J.str(o, "time")).thenComparingLong(o -> J.num(o, "id")).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject h : rows) {
            JsonObject post = c.table("posts").get(J.num(h, "postId"));
            if (post == null) continue;
            JsonObject view = Views.postItem(c.store, post, c.userId());
            String title = J.str(post, "title").isEmpty() ? J.str(post, "remark") : J.str(post, "title");
            items.add(J.obj("id", J.num(post, "id"), "photo", J.str(view, "photo"), "username", J.str(view, "username"),
                    "title", title, "activityId", "", "releaseTime", J.str(h, "time"), "postType", J.num(post, "type"),
                    "atUserList", view.get("atUserList")));
        }
        return Reply.page(c, items);
    }

    // ---------------------------------------------------------------- points tasks

    private static final int[] WEEK_POINTS = {5, 5, 5, 5, 5, 5, 20};

    private static String period(int num) {
        if (num == 101) return LocalDate.now().with(DayOfWeek.MONDAY).format(Views.DATE);
        if (num == 102) return "once";
        return Views.today();
    }

    /** 1 to do (its route), 2 done and its points can be claimed, 3 claimed. */
    private static int taskStatus(Store s, JsonObject user, int num) {
        long userId = J.num(user, "id");
        if (s.table("integralClaims").find("userId", userId, "taskNum", num, "period", period(num)) != null) return 3;
        String today = Views.today();
        boolean done;
        switch (num) {
            case 1:
                done = s.table("signIns").find("userId", userId, "date", today) != null;
                break;
            case 2:
                done = !s.table("posts").filter(p -> J.num(p, "userId") == userId && J.str(p, "releaseTime").startsWith(today)).isEmpty();
                break;
            case 3:
                done = !s.table("comments").filter(m -> J.num(m, "userId") == userId && J.str(m, "createdAt").startsWith(today)).isEmpty();
                break;
            case 101:
                done = weekSigned(s, userId).stream().allMatch(b -> b);
                break;
            default:
                done = !J.str(user, "sign").isEmpty() && !J.str(user, "tags").isEmpty() && !J.str(user, "birthday").isEmpty();
                break;
        }
        return done ? 2 : 1;
    }

    private static List<Boolean> weekSigned(Store s, long userId) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            out.add(s.table("signIns").find("userId", userId, "date", monday.plusDays(i).format(Views.DATE)) != null);
        }
        return out;
    }

    private static final Object[][] TASKS = {
            // num, limited, name, description, award, route
            {101, true, "七日连续签到", "本周每天签到，额外获得积分", 50, "semiknow://web/level"},
            {102, true, "完善个人资料", "填写签名、生日和兴趣标签", 20, "semiknow://mine/myInfo"},
            {1, false, "每日签到", "完成今日签到", 5, "semiknow://web/level"},
            {2, false, "发布帖子", "今天发布一条帖子", 10, "semiknow://post/alert"},
            {3, false, "参与评论", "今天评论一次", 5, "semiknow://circle/square"},
    };

    private static Object[] task(int num) {
        for (Object[] t : TASKS) {
            if ((int) t[0] == num) return t;
        }
        return null;
    }

    private JsonArray tasks(Call c, boolean limited) {
        JsonArray out = new JsonArray();
        for (Object[] t : TASKS) {
            if ((boolean) t[1] != limited) continue;
            int num = (int) t[0];
            JsonObject o = J.obj("num", num, "name", t[2], "description", t[3], "award", t[4],
                    "iconUrl", c.store.baseUrl + "/files/points/task" + num + ".png",
                    "status", taskStatus(c.store, c.user(), num), "routeDescription", t[5]);
            if (num == 101) {
                JsonArray days = new JsonArray();
                List<Boolean> signed = weekSigned(c.store, c.userId());
                for (int i = 0; i < 7; i++) days.add(J.obj("integralValue", WEEK_POINTS[i], "isSigned", signed.get(i)));
                o.add("days", days);
            }
            out.add(o);
        }
        return out;
    }

    private Reply claimTask(Call c) {
        int num = (int) c.num("id");
        Object[] t = task(num);
        if (t == null) throw Call.fail(404, "任务不存在");
        int status = taskStatus(c.store, c.user(), num);
        if (status == 3) throw Call.fail(400, "积分已领取");
        if (status != 2) throw Call.fail(400, "任务还未完成");
        c.table("integralClaims").insert(J.obj("userId", c.userId(), "taskNum", num, "period", period(num)));
        addIntegral(c, (int) t[4], "完成任务", (String) t[2]);
        return Reply.ok();
    }

    private static void addIntegral(Call c, long value, String title, String remark) {
        JsonObject u = c.user();
        u.addProperty("integral", J.num(u, "integral") + value);
        c.table("integralChanges").insert(J.obj("userId", c.userId(), "title", title, "remark", remark, "value", value, "createTime", Views.now()));
    }

    // ---------------------------------------------------------------- mall

    private static JsonArray goods(Call c, boolean timeLimited) {
        JsonArray out = new JsonArray();
        for (JsonObject g : c.table("goods").all()) {
            if (J.bool(g, "timeLimited") != timeLimited) continue;
            out.add(J.obj("id", J.num(g, "id"), "name", J.str(g, "name"), "picture", J.str(g, "picture"), "value", J.num(g, "value"),
                    "stock", J.num(g, "stock"), "purchaseQuantityLimit", J.num(g, "purchaseQuantityLimit", -1), "type", J.num(g, "type")));
        }
        return out;
    }

    private Reply barrage(Call c) {
        List<JsonObject> rows = c.table("integralOrders").all();
        rows.sort(Comparator.comparingLong((JsonObject o) -> J.num(o, "id")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            if (out.size() >= 20) break;
            JsonObject u = Views.user(c.store, J.num(o, "userId"));
            JsonObject g = c.table("goods").get(J.num(o, "goodsId"));
            if (u == null || g == null) continue;
            out.add(J.obj("username", J.str(u, "userName"), "productName", J.str(g, "name"), "amount", J.num(o, "amount")));
        }
        return Reply.ok(out);
    }

    /** Checks the goods, the quantity and the caller's points, then takes stock and points. */
    private static JsonObject buy(Call c, int type) {
        JsonObject g = c.table("goods").get(c.num("goodsId"));
        if (g == null || J.num(g, "type") != type) throw Call.fail(404, "商品不存在");
        long amount = c.num("amount");
        if (amount < 1) throw Call.fail(400, "兑换数量不正确");
        long limit = J.num(g, "purchaseQuantityLimit", -1);
        if (limit == 0 || (limit > 0 && amount > limit)) throw Call.fail(400, "超出限购数量");
        if (amount > J.num(g, "stock")) throw Call.fail(400, "库存不足");
        long cost = amount * J.num(g, "value");
        if (cost > J.num(c.user(), "integral")) throw Call.fail(400, "积分不足");
        g.addProperty("stock", J.num(g, "stock") - amount);
        addIntegral(c, -cost, "积分兑换", J.str(g, "name") + " x" + amount);
        return g;
    }

    private static JsonObject order(Call c, JsonObject g, int type, long amount) {
        return c.table("integralOrders").insert(J.obj("userId", c.userId(), "goodsId", J.num(g, "id"), "type", type, "status", 0,
                "amount", amount, "lumpSum", amount * J.num(g, "value"), "money", "", "createTime", Views.now(), "deleted", false));
    }

    /** The caller's order; unredeemed goods orders past their time expire and give the points back. */
    private static JsonObject ownOrder(Call c, long id) {
        expireOrders(c);
        JsonObject o = c.table("integralOrders").get(id);
        if (o == null || J.num(o, "userId") != c.userId() || J.bool(o, "deleted")) throw Call.fail(404, "订单不存在");
        return o;
    }

    private static void expireOrders(Call c) {
        LocalDateTime oldest = LocalDateTime.now().minusMinutes(ORDER_MINUTES);
        for (JsonObject o : c.table("integralOrders").where("userId", c.userId(), "type", 1, "status", 0)) {
            if (LocalDateTime.parse(J.str(o, "createTime"), Views.TIME).isBefore(oldest)) {
                o.addProperty("status", 2);
                JsonObject g = c.table("goods").get(J.num(o, "goodsId"));
                if (g != null) g.addProperty("stock", J.num(g, "stock") + J.num(o, "amount"));
                addIntegral(c, J.num(o, "lumpSum"), "订单失效退回", g == null ? "" : J.str(g, "name"));
            }
        }
    }

    private static JsonObject orderView(Store s, JsonObject o) {
        JsonObject g = s.table("goods").get(J.num(o, "goodsId"));
        JsonObject user = Views.user(s, J.num(o, "userId"));
        JsonObject address = J.num(o, "addressId") > 0 ? s.table("addresses").get(J.num(o, "addressId")) : null;
        if (address == null) address = s.table("addresses").find("userId", J.num(o, "userId"), "defaultAddress", 1);
        JsonArray details = new JsonArray();
        if (g != null) {
            details.add(J.obj("picture", J.str(g, "picture"), "name", J.str(g, "name"), "description", J.str(g, "description"),
                    "value", J.num(g, "value"), "amount", J.num(o, "amount")));
        }
        return J.obj("id", J.num(o, "id"), "type", J.num(o, "type"), "status", J.num(o, "status"), "lumpSum", J.num(o, "lumpSum"),
                "money", J.str(o, "money"), "createTime", J.str(o, "createTime"), "remainingPoints", J.num(user, "integral"),
                "appUserAddressVO", address == null ? null : addressView(s, address), "goodsDetailVOS", details);
    }

    /** type 0 all, 1 to use (to redeem, to ship), 2 finished (expired, done). */
    private Reply orders(Call c) {
        expireOrders(c);
        long type = c.num("type");
        List<JsonObject> rows = c.table("integralOrders").filter(o -> J.num(o, "userId") == c.userId() && !J.bool(o, "deleted")
                && (type == 0 || (type == 1) == (J.num(o, "status") < 2)));
        rows.sort(Comparator.comparingLong((JsonObject o) -> J.num(o, "id")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) out.add(orderView(c.store, o));
        return Reply.ok(out);
    }

    /**
     * Pays a cash reward out to the caller's Alipay or WeChat account: needs the account's
     * authorization (stored, or the code the app just got); the order is then done.
     */
    private Reply payout(Call c) {
        JsonObject o = ownOrder(c, c.num("orderId"));
        if (J.num(o, "type") != 2) throw Call.fail(400, "该订单不能提现");
        if (J.num(o, "status") != 0) throw Call.fail(400, "该奖励已提现");
        JsonObject a = c.table("payoutAuthorizations").find("userId", c.userId());
        boolean authorized = a != null && (J.bool(a, "alipay") || J.bool(a, "wechat"));
        if (!authorized && !c.has("identity")) throw Call.fail(400, "请先授权提现账户");
        c.table("payouts").insert(J.obj("userId", c.userId(), "orderId", J.num(o, "id"), "identity", c.str("identity"), "time", Views.now()));
        o.addProperty("status", 3);
        return Reply.ok(J.obj("packageInfo", "transfer-" + J.num(o, "id")));
    }

    // ---------------------------------------------------------------- addresses and regions

    private static JsonObject addressView(Store s, JsonObject a) {
        JsonArray records = new JsonArray();
        for (JsonElement code : J.arrOf(a, "codes")) {
            JsonObject g = s.table("regions").find("code", code.getAsString());
            if (g != null) records.add(regionView(s, g));
        }
        return J.obj("id", J.num(a, "id"), "userId", J.num(a, "userId"), "consignee", J.str(a, "consignee"), "phone", J.str(a, "phone"),
                "detailAddress", J.str(a, "detailAddress"), "defaultAddress", J.num(a, "defaultAddress"), "regionalRecords", records);
    }

    private Reply saveAddress(Call c, JsonObject a) {
        String consignee = c.need("consignee", "请填写收货人");
        if (consignee.length() > 20) throw Call.fail(400, "收货人不能超过20个字");
        String phone = c.need("phone", "请填写手机号");
        if (!phone.matches("1\\d{10}")) throw Call.fail(400, "请输入正确的手机号");
        String detail = c.need("detailAddress", "请填写详细地址");
        if (detail.length() > 100) throw Call.fail(400, "详细地址不能超过100个字");
        JsonArray codes = new JsonArray();
        long parent = -1;
        for (String level : new String[]{"zeroLevel", "oneLevel", "twoLevel"}) {
            if (!c.has(level)) break;
            JsonObject g = c.table("regions").find("code", c.str(level));
            if (g == null || (parent == -1 ? J.has(g, "parentCode") : J.num(g, "parentCode") != parent)) throw Call.fail(400, "所在地区不正确");
            codes.add(J.num(g, "code"));
            parent = J.num(g, "code");
        }
        JsonObject last = codes.size() == 0 ? null : c.table("regions").find("code", codes.get(codes.size() - 1).getAsString());
        if (last == null || c.table("regions").count("parentCode", J.num(last, "code")) > 0) throw Call.fail(400, "请选择省市区");
        Table table = c.table("addresses");
        boolean first = table.count("userId", c.userId()) == 0;
        if (a == null) a = table.insert(J.obj("userId", c.userId()));
        boolean makeDefault = first || c.num("defaultAddress") == 1 || table.count("userId", c.userId()) == 1;
        if (makeDefault) {
            for (JsonObject other : table.where("userId", c.userId())) other.addProperty("defaultAddress", 0);
        }
        a.addProperty("consignee", consignee);
        a.addProperty("phone", phone);
        a.addProperty("detailAddress", detail);
        a.add("codes", codes);
        if (makeDefault || c.has("defaultAddress")) a.addProperty("defaultAddress", makeDefault ? 1 : 0);
        return Reply.ok(addressView(c.store, a));
    }

    private static JsonObject regionView(Store s, JsonObject g) {
        return J.obj("code", J.num(g, "code"), "name", J.str(g, "name"), "parentCode", J.has(g, "parentCode") ? J.num(g, "parentCode") : null,
                "level", J.num(g, "level"), "firstLetter", J.str(g, "firstLetter"), "childCount", s.table("regions").count("parentCode", J.num(g, "code")));
    }

    private static JsonArray regions(Store s, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject g : rows) out.add(regionView(s, g));
        return out;
    }

    /** From the top region down to the one with this code (empty for an unknown code). */
    private static List<JsonObject> regionPath(Store s, long code) {
        List<JsonObject> path = new ArrayList<>();
        JsonObject g = s.table("regions").find("code", code);
        while (g != null) {
            path.add(0, g);
            g = J.has(g, "parentCode") ? s.table("regions").find("code", J.num(g, "parentCode")) : null;
        }
        return path;
    }

    // ---------------------------------------------------------------- privacy, invitation, teenager

    private static boolean setting(Call c, String key, int max) {
        if (!c.has(key)) return false;
        long v = c.num(key, -1);
        if (v < 0 || v > max) throw Call.fail(400, "设置项不正确");
        c.user().addProperty(key, v);
        return true;
    }

    private static List<JsonObject> blacklist(Call c, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : c.table("blacklist").where("userId", c.userId())) {
            JsonObject u = Views.user(c.store, J.num(b, "blackId"));
            if (u == null || !J.str(u, "userName").contains(name)) continue;
            out.add(J.obj("ydUserId", J.num(u, "id"), "username", J.str(u, "userName"), "photo", J.str(u, "photo")));
        }
        return out;
    }

    /** The caller's own code (made on first use), the inviter's code once bound, and whether binding is offered. */
    private static JsonObject invitationConfig(Call c) {
        JsonObject u = c.user();
        if (J.str(u, "invitationCode").isEmpty()) u.addProperty("invitationCode", "SK" + J.str(u, "ruid"));
        return J.obj("invitationCode", J.str(u, "invitationCode"), "bindCode", J.str(u, "inviterCode"),
                "binding", c.store.setting("invitationBinding", true));
    }

    private Reply bindInvitation(Call c) {
        JsonObject u = c.user();
        String code = c.need("code", "邀请码不能为空").toUpperCase();
        if (!J.str(u, "inviterCode").isEmpty()) throw Call.fail(400, "已绑定过邀请人");
        JsonObject inviter = null;
        for (JsonObject other : c.table("users").all()) {
            String own = J.str(other, "invitationCode").isEmpty() ? "SK" + J.str(other, "ruid") : J.str(other, "invitationCode");
            if (own.equalsIgnoreCase(code) && !J.bool(other, "cancelled")) inviter = other;
        }
        if (inviter == null) throw Call.fail(400, "邀请码不存在");
        if (inviter == u) throw Call.fail(400, "不能绑定自己的邀请码");
        u.addProperty("inviterCode", code);
        return Reply.ok();
    }

    private static long lockSeconds(Call c) {
        long until = J.num(c.user(), "teenagerLockedUntil");
        return Math.max(0, (until - c.store.now() + 999) / 1000);
    }

    /**
     * Right password: {disableTime 0}. Wrong: refused with the tries left; the fifth wrong one in
     * a row locks input for ten minutes ({disableTime: seconds}, also while locked).
     */
    private static JsonObject checkTeenagerPassword(Call c) {
        JsonObject u = c.user();
        if (J.str(u, "teenagerPassword").isEmpty()) throw Call.fail(400, "未开启未成年模式");
        long locked = lockSeconds(c);
        if (locked > 0) return J.obj("disableTime", locked);
        if (c.str("password").equals(J.str(u, "teenagerPassword"))) {
            u.addProperty("teenagerFails", 0);
            return J.obj("disableTime", 0);
        }
        long fails = J.num(u, "teenagerFails") + 1;
        if (fails >= TEENAGER_TRIES) {
            u.addProperty("teenagerFails", 0);
            u.addProperty("teenagerLockedUntil", c.store.now() + TEENAGER_LOCK_MS);
            return J.obj("disableTime", lockSeconds(c));
        }
        u.addProperty("teenagerFails", fails);
        throw Call.fail(400, "密码错误，还可以尝试" + (TEENAGER_TRIES - fails) + "次");
    }

    private static JsonObject timeLock(JsonObject u) {
        return J.obj("workingDay", J.num(u, "workingDay", 40), "restDay", J.num(u, "restDay", 40));
    }
}

package backend.parts;

import backend.Call;
import backend.Chat;
import backend.ChatHandler;
import backend.J;
import backend.Part;
import backend.Push;
import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Table;
import backend.Views;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Backend replacement: the letters. The chat WebSocket protocol GrayInnerService
 * speaks, and the /chat/* endpoints of the letter screens, plus the interaction/system message
 * lists (MessageActivity).
 *
 * <p>Ids: a user's chat id is "APP" + user id, a group's is "AG" + group id. Client frames
 * {id, type, destid, msg}; the server answers:
 * <ul>
 * <li>chat messages (types 1 text, 2 image, 3 voice, 5 emote, 6, 7 quote, 8 video, 10, 22 call
 * record) are stored under a server id (never a UUID: the app takes UUIDs for unsent local ids).
 * One-to-one: the receiver gets {type, id, srcid, destid, ts, msg}; a group's other members get
 * {type 1001, id, ts, msg: {type, srcid, destid, msg}}. The sender gets 102 {ts, msg: {id: its
 * local id, msg: server id}}; refusals: 400 (not a member, muted, group gone), 402 (the receiver
 * takes letters only from people they follow / mutual follows: users.privateMessageSet 2/3), 403
 * (privateMessageSet 1: one letter until the receiver answers), 404 (the receiver blacklisted the
 * sender).</li>
 * <li>every delivery waits in chatInbox until acked (103 per message, 104 per batch); 105 (hello)
 * answers one 50 batch {id, msg: [frames]} of all that waits (an empty array when none).</li>
 * <li>116 revoke {destid, msg: server id}: the author within 2 minutes, or a group's owner/admins
 * within 7 days; 117 {id: revoked id, srcid: revoker, destid, ts, msg: notice} to both sides
 * (offline: inside 1001 for groups), else 119 {msg: reason}.</li>
 * <li>107 {destid} (a new chat row) answers 108 {msg: {imId, userName, photo}}.</li>
 * <li>20 (SDP/ICE) and 21 (call control) to a user are relayed with srcid = the sender. 21 to a
 * group keeps the group call: group_call (caller in, invitees get group_invite {srcid, ids}),
 * group_join / group_exit (told to those in the call, srcid = the member), group_get / group_sync
 * (answered / told to the group as group_sync {ids}); in the call expTime 0, invited: their
 * expTime (epoch seconds) until it passes.</li>
 * <li>group events (create, invite, kick, quit, disband, rename, notice) reach the members as
 * paired notices (1001 nested type 406).</li>
 * </ul>
 * Tables: chatMessages, chatInbox, chatGroups, chatGroupMembers (identity 0 owner, 1 admin, 2
 * member; pushStatus 1 = do not disturb; a group's banInvite 1 = every member may invite, 0 = only the
 * owner and admins), chatAnnouncements, chatEmoticons, remarks.
 */
public final class ChatPart implements Part, ChatHandler {
    private static final int[] CHAT_TYPES = {1, 2, 3, 5, 6, 7, 8, 10, 22};
    /** Group calls: group id -> (chat id -> expTime; 0 = in the call). */
    private final Map<String, Map<String, Long>> calls = new LinkedHashMap<>();

    @Override
    public void register(Router r) {
        r.chat(this);
        // ---- users and contacts
        r.route("/chat/group/getUserInfos", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.arr("imIds")) {
                String imId = e.getAsString();
                JsonObject u = userOf(c.store, imId);
                if (u == null) continue;
                out.add(contact(c.store, c.userId(), u, imId));
            }
            return Reply.data(out);
        });
        r.route("/chat/group/getFollowEachOther", this::followEachOther);
        r.route("/chat/group/searchPeopleAndGroup", this::searchPeopleAndGroup);
        // ---- groups
        r.route("/chat/group/getMaxNum", c -> {
            long owned = c.table("chatGroups").count("ownerId", c.userId(), "status", 0);
            long left = owned >= c.store.setting("chatGroupsPerUser", 5) ? 0 : maxMembers(c.store) - 1;
            return Reply.data(left);
        });
        r.route("/chat/group/create", this::createGroup);
        r.route("/chat/group/get", this::groupGet);
        r.route("/chat/group/getGroupInfo", this::groupInfo);
        r.route("/chat/group/update", c -> {
            JsonObject g = manageable(c);
            String name = c.need("name", "群名称不能为空");
            if (name.length() > 20) throw Call.fail(400, "群名称不能超过20个字");
            g.addProperty("name", name);
            notice(c.store, g, J.str(c.user(), "userName") + "修改群名为“" + name + "”");
            for (JsonObject m : members(c.store, g)) {
                c.store.chat.send(J.num(m, "userId"), profileFrame(gid(g), name, J.str(g, "avatar")));
            }
            return Reply.ok();
        });
        r.route("/chat/group/changeBanSpeak", c -> {
            JsonObject g = manageable(c);
            g.addProperty("banSpeak", c.num("type") == 1 ? 1 : 0);
            notice(c.store, g, c.num("type") == 1 ? "已开启全员禁言" : "已关闭全员禁言");
            return Reply.ok();
        });
        r.route("/chat/group/updatePushStatus", c -> {
            JsonObject m = membership(c, group(c));
            m.addProperty("pushStatus", c.num("pushStatus") == 1 ? 1 : 0);
            return Reply.ok();
        });
        r.route("/chat/group/setInviteWay", c -> {
            JsonObject g = manageable(c);
            g.addProperty("banInvite", c.num("banInvite") == 1 ? 1 : 0);
            return Reply.ok();
        });
        r.route("/chat/group/getInviteUserInfo", c -> {
            JsonObject g = group(c);
            if (identity(c.store, g, c.userId()) != 0) throw Call.fail(400, "只有群主可以设置管理员");
            JsonArray out = new JsonArray();
            for (JsonObject m : members(c.store, g)) {
                if (J.num(m, "identity") == 2) out.add(contact(c.store, c.userId(), Views.user(c.store, J.num(m, "userId")), null));
            }
            long admins = c.table("chatGroupMembers").count("groupId", J.num(g, "id"), "identity", 1);
            return Reply.ok(J.obj("data", out, "total", Math.max(0, c.store.setting("chatGroupAdmins", 3) - admins)));
        });
        r.route("/chat/group/setGroupManager", c -> setIdentity(c, 1));
        r.route("/chat/group/kickOutGroupManager", c -> setIdentity(c, 2));
        r.route("/chat/group/getKickOutIds", c -> {
            JsonObject g = group(c);
            int me = identity(c.store, g, c.userId());
            JsonArray out = new JsonArray();
            for (JsonObject m : members(c.store, g)) {
                if (J.num(m, "identity") > me && me < 2) {
                    out.add(contact(c.store, c.userId(), Views.user(c.store, J.num(m, "userId")), null));
                }
            }
            return Reply.data(out);
        });
        r.route("/chat/group/kickOut", c -> {
            JsonObject g = group(c);
            int me = identity(c.store, g, c.userId());
            if (me > 1) throw Call.fail(400, "只有群主和管理员可以移除成员");
            List<String> names = new ArrayList<>();
            for (JsonElement e : c.arr("imIds")) {
                JsonObject m = c.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", userId(e.getAsString()));
                if (m == null || J.num(m, "identity") <= me) continue;
                names.add(J.str(Views.user(c.store, J.num(m, "userId")), "userName"));
                notice(c.store, g, J.str(c.user(), "userName") + "将你移出了群聊", J.num(m, "userId"));
                c.table("chatGroupMembers").remove(m);
            }
            if (names.isEmpty()) throw Call.fail(400, "请选择要移除的成员");
            notice(c.store, g, J.str(c.user(), "userName") + "将" + String.join("、", names) + "移出了群聊");
            return Reply.ok();
        });
        r.route("/chat/group/inviteAdd", c -> {
            JsonObject g = group(c);
            int me = identity(c.store, g, c.userId());
            if (J.num(g, "banInvite") == 0 && me > 1) throw Call.fail(400, "仅群主和管理员可邀请");
            List<Long> ids = new ArrayList<>();
            for (JsonElement e : c.arr("imIds")) {
                long id = userId(e.getAsString());
                if (Views.user(c.store, id) != null && c.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", id) == null && !ids.contains(id)) ids.add(id);
            }
            if (ids.isEmpty()) throw Call.fail(400, "请选择要邀请的成员");
            if (members(c.store, g).size() + ids.size() > maxMembers(c.store)) throw Call.fail(400, "群成员已达上限");
            List<String> names = new ArrayList<>();
            for (long id : ids) {
                c.table("chatGroupMembers").insert(J.obj("groupId", J.num(g, "id"), "userId", id, "identity", 2, "pushStatus", 0, "joinedAt", Views.now()));
                names.add(J.str(Views.user(c.store, id), "userName"));
            }
            notice(c.store, g, J.str(c.user(), "userName") + "邀请" + String.join("、", names) + "加入了群聊");
            return Reply.ok();
        });
        r.route("/chat/group/quit", c -> {
            JsonObject g = group(c);
            JsonObject m = membership(c, g);
            if (J.num(m, "identity") == 0) throw Call.fail(400, "群主不能退出群聊，可以解散该群");
            c.table("chatGroupMembers").remove(m);
            notice(c.store, g, J.str(c.user(), "userName") + "退出了群聊");
            return Reply.ok();
        });
        r.route("/chat/group/disband", c -> {
            JsonObject g = group(c);
            if (identity(c.store, g, c.userId()) != 0) throw Call.fail(400, "只有群主可以解散该群");
            notice(c.store, g, "该群已被群主解散");
            g.addProperty("status", 1);
            return Reply.ok();
        });
        r.route("/chat/group/selectGroupAnnouncement", c -> {
            JsonObject g = group(c);
            membership(c, g);
            JsonObject last = null;
            for (JsonObject a : c.table("chatAnnouncements").where("groupId", J.num(g, "id"))) last = a;
            if (last == null) return Reply.ok(new JsonObject());
            JsonArray readers = J.arrOf(last, "readers");
            if (!contains(readers, c.userId())) readers.add(c.userId());
            last.add("readers", readers);
            JsonObject author = Views.user(c.store, J.num(last, "userId"));
            return Reply.data(J.obj("text", J.str(last, "text"), "imgUrlList", J.arrOf(last, "imgUrls"),
                    "avatar", J.str(author, "photo"), "username", J.str(author, "userName"),
                    "createTime", J.str(last, "createdAt"), "total", readers.size()));
        });
        r.route("/chat/group/insertGroupAnnouncement", c -> {
            JsonObject g = manageable(c);
            String text = c.need("text", "公告内容不能为空");
            JsonArray imgs = new JsonArray();
            for (String url : c.str("imgUrl").split("\\|")) {
                if (!url.isBlank()) imgs.add(url.trim());
            }
            c.table("chatAnnouncements").insert(J.obj("groupId", J.num(g, "id"), "userId", c.userId(), "text", text,
                    "imgUrls", imgs, "createdAt", Views.now(), "readers", J.arr(c.userId())));
            g.addProperty("text", text);
            notice(c.store, g, J.str(c.user(), "userName") + "发布了新的群公告");
            return Reply.ok();
        });
        // ---- emotes
        r.route("/chat/emoticon/select", c -> {
            List<JsonObject> mine = c.table("chatEmoticons").where("userId", c.userId());
            JsonArray out = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) out.add(J.obj("id", J.num(mine.get(i), "id"), "url", J.str(mine.get(i), "url")));
            return Reply.data(out);
        });
        r.route("/chat/emoticon/insert", c -> {
            JsonArray list = c.arr("urlList");
            if (list.isEmpty()) throw Call.fail(400, "请选择表情");
            long have = c.table("chatEmoticons").count("userId", c.userId());
            int added = 0;
            for (JsonElement e : list) {
                String url = e.isJsonObject() ? J.str(e.getAsJsonObject(), "url") : e.getAsString();
                if (url.isBlank()) continue;
                if (c.table("chatEmoticons").find("userId", c.userId(), "url", url) != null) throw Call.fail(400, "该表情已添加");
                if (have + added >= c.store.setting("chatEmoticonsPerUser", 300)) throw Call.fail(400, "表情数量已达上限");
                c.table("chatEmoticons").insert(J.obj("userId", c.userId(), "url", url,
                        "urlMd5", e.isJsonObject() ? J.str(e.getAsJsonObject(), "urlMd5") : "", "createdAt", Views.now()));
                added++;
            }
            return Reply.ok();
        });
        r.route("/chat/emoticon/delete", c -> {
            int n = 0;
            for (JsonElement e : c.arr("urlList")) n += c.table("chatEmoticons").delete("userId", c.userId(), "url", e.getAsString());
            if (n == 0) throw Call.fail(400, "表情不存在");
            return Reply.ok();
        });
        // ---- interaction and system messages (MessageActivity)
        r.route("/yindi/messageList/query/new", this::messageList);
        r.route("/yindi/messageList/update", c -> {
            long me = c.userId();
            if (c.has("messageId")) {
                JsonObject m = c.table("messageList").find("id", c.str("messageId"), "userId", me);
                if (m != null) {
                    m.addProperty("read", true);
                } else if (!c.str("messageId").startsWith("f")) {
                    throw Call.fail(404, "消息不存在");
                }
            } else {
                int type = (int) c.num("type");
                for (JsonObject m : c.table("messageList").where("userId", me)) {
                    if (listed(type, messageType(m))) m.addProperty("read", true);
                }
                if (type == 4 || type == 5) c.user().addProperty("fansReadAt", Views.now());
            }
            Push.notify(c.store, me);
            return Reply.ok();
        });
    }

    // ================================================================ socket

    @Override
    public void onMessage(Chat chat, JsonObject user, String text) {
        JsonObject f;
        try {
            JsonElement e = J.parse(text);
            if (!e.isJsonObject()) return;
            f = e.getAsJsonObject();
        } catch (RuntimeException ex) {
            return;
        }
        Store s = chat.store();
        long me = J.num(user, "id");
        int type = (int) J.num(f, "type");
        switch (type) {
            case 101:
                chat.send(me, J.text(J.obj("type", 101, "id", J.str(f, "id"), "msg", "心跳消息", "ts", Views.now())));
                return;
            case 105:
                sendBatch(chat, s, me);
                return;
            case 103:
                for (JsonObject in : s.table("chatInbox").where("userId", me, "ackId", J.str(f, "msg"))) in.addProperty("delivered", true);
                return;
            case 104:
                for (JsonObject in : s.table("chatInbox").where("userId", me, "batchId", J.str(f, "msg"))) in.addProperty("delivered", true);
                return;
            case 107:
                sync(chat, s, me, J.str(f, "destid"));
                return;
            case 116:
                revoke(chat, s, user, f);
                return;
            case 20:
                relay(chat, s, me, f);
                return;
            case 21:
                if (J.str(f, "destid").startsWith("AG")) {
                    groupCall(chat, s, user, f);
                } else {
                    relay(chat, s, me, f);
                }
                return;
            default:
                for (int t : CHAT_TYPES) {
                    if (t == type) {
                        deliver(chat, s, user, f);
                        return;
                    }
                }
                // 111-113: the helper chat (customer service) has no agents here; other types are not the app's
        }
    }

    private void deliver(Chat chat, Store s, JsonObject user, JsonObject f) {
        long me = J.num(user, "id");
        String localId = J.str(f, "id");
        String dest = J.str(f, "destid");
        String ts = Views.now();
        if (dest.startsWith("AG")) {
            JsonObject g = s.table("chatGroups").get(dest.substring(2));
            JsonObject m = g == null ? null : s.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", me);
            if (g == null || J.num(g, "status") != 0 || m == null || (J.num(g, "banSpeak") == 1 && J.num(m, "identity") == 2)) {
                chat.send(me, status(400, localId, "", ts));
                return;
            }
            String id = store(s, f, me, dest, ts);
            JsonObject frame = J.obj("type", 1001, "id", id, "ts", ts,
                    "msg", J.obj("type", J.num(f, "type"), "srcid", im(me), "destid", dest, "msg", f.get("msg")));
            for (JsonObject member : members(s, g)) {
                if (J.num(member, "userId") != me) post(chat, s, J.num(member, "userId"), id, frame, frame);
            }
            chat.send(me, status(102, localId, id, ts));
            return;
        }
        long to = userId(dest);
        JsonObject other = Views.user(s, to);
        if (other == null || to == me) {
            chat.send(me, status(400, localId, "", ts));
            return;
        }
        if (Views.blocked(s, to, me)) {
            chat.send(me, status(404, localId, "", ts));
            return;
        }
        long set = J.num(other, "privateMessageSet");
        if ((set == 2 && !Views.follows(s, to, me)) || (set == 3 && Views.followStatus(s, to, me) != 3)) {
            chat.send(me, status(402, localId, "", ts));
            return;
        }
        if (set == 1 && !sent(s, to, me) && sent(s, me, to)) {
            chat.send(me, status(403, localId, "", ts));
            return;
        }
        String id = store(s, f, me, dest, ts);
        JsonObject frame = J.obj("type", J.num(f, "type"), "id", id, "srcid", im(me), "destid", dest, "ts", ts, "msg", f.get("msg"));
        post(chat, s, to, id, frame, frame);
        chat.send(me, status(102, localId, id, ts));
    }

    /** Whether the user ever sent a one-to-one message to the other. */
    private static boolean sent(Store s, long from, long to) {
        return s.table("chatMessages").find("srcUserId", from, "destid", im(to)) != null;
    }

    private static String store(Store s, JsonObject f, long me, String dest, String ts) {
        Table t = s.table("chatMessages");
        String id = String.valueOf(100000 + t.nextId());
        t.insert(J.obj("msgId", id, "type", J.num(f, "type"), "srcUserId", me, "destid", dest, "msg", f.get("msg"), "ts", ts,
                "sentAt", System.currentTimeMillis(), "revoked", false));
        return id;
    }

    /** Queues a frame for the user (live now when online; offline: in the next 50 batch). */
    private static void post(Chat chat, Store s, long userId, String ackId, JsonObject live, JsonObject offline) {
        s.table("chatInbox").insert(J.obj("userId", userId, "ackId", ackId, "frame", J.text(offline), "delivered", false));
        chat.send(userId, J.text(live));
    }

    private static String status(int type, String localId, String serverId, String ts) {
        return J.text(J.obj("type", type, "id", UUID.randomUUID().toString(), "ts", ts, "msg", J.obj("id", localId, "msg", serverId)));
    }

    private static void sendBatch(Chat chat, Store s, long me) {
        String batchId = "B" + UUID.randomUUID();
        JsonArray frames = new JsonArray();
        for (JsonObject in : s.table("chatInbox").where("userId", me, "delivered", false)) {
            frames.add(J.parse(J.str(in, "frame")));
            in.addProperty("batchId", batchId);
        }
        chat.send(me, J.text(J.obj("type", 50, "id", batchId, "ts", Views.now(), "msg", frames)));
    }

    private static void sync(Chat chat, Store s, long me, String dest) {
        if (dest.startsWith("AG")) {
            JsonObject g = s.table("chatGroups").get(dest.substring(2));
            if (g != null) chat.send(me, profileFrame(dest, J.str(g, "name"), J.str(g, "avatar")));
            return;
        }
        JsonObject u = userOf(s, dest);
        if (u != null) chat.send(me, profileFrame(dest, J.str(u, "userName"), J.str(u, "photo")));
    }

    private static String profileFrame(String imId, String name, String photo) {
        return J.text(J.obj("type", 108, "id", UUID.randomUUID().toString(), "ts", Views.now(),
                "msg", J.obj("imId", imId, "photo", photo, "userName", name)));
    }

    private void revoke(Chat chat, Store s, JsonObject user, JsonObject f) {
        long me = J.num(user, "id");
        JsonObject m = s.table("chatMessages").find("msgId", J.str(f, "msg"));
        String why = null;
        String dest = m == null ? "" : J.str(m, "destid");
        long age = m == null ? 0 : System.currentTimeMillis() - J.num(m, "sentAt");
        JsonObject g = dest.startsWith("AG") ? s.table("chatGroups").get(dest.substring(2)) : null;
        if (m == null || J.bool(m, "revoked")) {
            why = "消息不存在或已撤回";
        } else if (J.num(m, "srcUserId") == me) {
            if (age > 120_000) why = "发送时间超过2分钟的消息，不能被撤回";
        } else if (g == null || identity(s, g, me) > 1 || identity(s, g, me) >= identity(s, g, J.num(m, "srcUserId"))) {
            why = "只能撤回自己发送的消息";
        } else if (age > 7L * 24 * 3600 * 1000) {
            why = "发送时间超过7天的消息，不能被撤回";
        }
        if (why != null) {
            chat.send(me, J.text(J.obj("type", 119, "id", UUID.randomUUID().toString(), "ts", Views.now(), "msg", why)));
            return;
        }
        m.addProperty("revoked", true);
        String id = J.str(m, "msgId");
        String name = J.str(user, "userName");
        boolean own = J.num(m, "srcUserId") == me;
        List<Long> to = new ArrayList<>();
        if (g != null) {
            for (JsonObject member : members(s, g)) to.add(J.num(member, "userId"));
        } else {
            to.add(me);
            to.add(userId(dest));
        }
        // the author's id decides the one-to-one conversation on each side: (srcid = author, destid = peer)
        String src = g != null ? im(me) : im(J.num(m, "srcUserId"));
        for (long u : to) {
            String text = u == me ? "你撤回了一条消息" : own ? name + "撤回了一条消息" : name + "撤回了一条成员消息";
            String ts = Views.now();
            JsonObject live = J.obj("type", 117, "id", id, "srcid", src, "destid", dest, "ts", ts, "msg", text);
            JsonObject offline = g == null ? live
                    : J.obj("type", 1001, "id", id, "ts", ts, "msg", J.obj("type", 117, "srcid", src, "destid", dest, "msg", text));
            post(chat, s, u, id, live, offline);
        }
    }

    private static void relay(Chat chat, Store s, long me, JsonObject f) {
        long to = userId(J.str(f, "destid"));
        if (Views.user(s, to) == null) return;
        chat.send(to, J.text(J.obj("type", J.num(f, "type"), "id", J.str(f, "id"), "srcid", im(me), "destid", J.str(f, "destid"),
                "ts", Views.now(), "msg", f.get("msg"))));
    }

    private void groupCall(Chat chat, Store s, JsonObject user, JsonObject f) {
        long me = J.num(user, "id");
        String gid = J.str(f, "destid");
        JsonObject g = s.table("chatGroups").get(gid.substring(2));
        if (g == null || J.num(g, "status") != 0 || identity(s, g, me) > 2) return;
        JsonObject body = J.objOf(f, "msg");
        if (body == null && f.has("msg") && f.get("msg").isJsonPrimitive()) {
            JsonElement parsed = J.parse(J.str(f, "msg"));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        }
        if (body == null) return;
        String kind = J.str(body, "type");
        Map<String, Long> call = calls.computeIfAbsent(gid, k -> new LinkedHashMap<>());
        long now = System.currentTimeMillis() / 1000;
        call.entrySet().removeIf(e -> e.getValue() != 0 && e.getValue() < now);
        switch (kind) {
            case "group_call": {
                call.put(im(me), 0L);
                List<String> invited = new ArrayList<>();
                for (JsonElement e : J.arrOf(body, "ids")) {
                    if (!e.isJsonObject()) continue;
                    String imId = J.str(e.getAsJsonObject(), "imId");
                    long u = userId(imId);
                    if (u == me || s.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", u) == null) continue;
                    if (!call.containsKey(imId) || call.get(imId) != 0) {
                        call.put(imId, J.num(e.getAsJsonObject(), "expTime", now + 60));
                        invited.add(imId);
                    }
                }
                for (String imId : invited) {
                    chat.send(userId(imId), groupFrame(gid, imId, J.obj("type", "group_invite", "srcid", im(me), "ids", ids(call))));
                }
                tellGroup(chat, s, g, call);
                break;
            }
            case "group_join":
                call.put(im(me), 0L);
                for (String imId : call.keySet()) {
                    if (call.get(imId) == 0 && userId(imId) != me) {
                        chat.send(userId(imId), groupFrame(gid, imId, J.obj("type", "group_join", "srcid", im(me), "ids", "")));
                    }
                }
                tellGroup(chat, s, g, call);
                break;
            case "group_exit":
                call.remove(im(me));
                for (String imId : call.keySet()) {
                    if (call.get(imId) == 0) chat.send(userId(imId), groupFrame(gid, imId, J.obj("type", "group_exit", "srcid", im(me), "ids", "")));
                }
                if (!call.containsValue(0L)) call.clear();
                tellGroup(chat, s, g, call);
                break;
            case "group_get":
                if (!call.containsValue(0L)) call.clear();
                chat.send(me, groupFrame(gid, im(me), J.obj("type", "group_sync", "ids", ids(call))));
                break;
            case "group_sync":
                if (!call.containsValue(0L)) call.clear();
                tellGroup(chat, s, g, call);
                break;
            default:
                // group_push: the phones' offline call notification (push services are stand-ins)
                break;
        }
        if (call.isEmpty()) calls.remove(gid);
    }

    private static JsonArray ids(Map<String, Long> call) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Long> e : call.entrySet()) a.add(J.obj("imId", e.getKey(), "expTime", e.getValue()));
        return a;
    }

    private static String groupFrame(String gid, String to, JsonObject body) {
        return J.text(J.obj("type", 21, "id", UUID.randomUUID().toString(), "srcid", gid, "destid", to, "ts", Views.now(), "msg", body));
    }

    private static void tellGroup(Chat chat, Store s, JsonObject g, Map<String, Long> call) {
        for (JsonObject m : members(s, g)) {
            chat.send(J.num(m, "userId"), groupFrame(gid(g), im(J.num(m, "userId")), J.obj("type", "group_sync", "ids", ids(call))));
        }
    }

    // ================================================================ groups

    private Reply createGroup(Call c) {
        long me = c.userId();
        if (c.table("chatGroups").count("ownerId", me, "status", 0) >= c.store.setting("chatGroupsPerUser", 5)) {
            throw Call.fail(400, "创建群聊已达上限");
        }
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : c.arr("ids")) {
            long id = userId(e.getAsString());
            if (id == me || ids.contains(id)) continue;
            if (Views.user(c.store, id) == null || Views.followStatus(c.store, me, id) != 3) throw Call.fail(400, "只能邀请互相关注的人");
            ids.add(id);
        }
        if (ids.isEmpty()) throw Call.fail(400, "请选择群成员");
        if (ids.size() + 1 > maxMembers(c.store)) throw Call.fail(400, "群成员已达上限");
        List<String> names = new ArrayList<>();
        names.add(J.str(c.user(), "userName"));
        for (long id : ids) names.add(J.str(Views.user(c.store, id), "userName"));
        String name = String.join("、", names);
        if (name.length() > 20) name = name.substring(0, 19) + "…";
        JsonObject g = c.table("chatGroups").insert(J.obj("name", name, "avatar", J.str(c.user(), "photo"), "ownerId", me,
                "text", "", "status", 0, "banSpeak", 0, "banInvite", 1, "createdAt", Views.now()));
        c.table("chatGroupMembers").insert(J.obj("groupId", J.num(g, "id"), "userId", me, "identity", 0, "pushStatus", 0, "joinedAt", Views.now()));
        for (long id : ids) {
            c.table("chatGroupMembers").insert(J.obj("groupId", J.num(g, "id"), "userId", id, "identity", 2, "pushStatus", 0, "joinedAt", Views.now()));
        }
        notice(c.store, g, J.str(c.user(), "userName") + "邀请" + String.join("、", names.subList(1, names.size())) + "加入了群聊");
        return Reply.data(J.obj("gid", gid(g), "name", name, "avatar", J.str(g, "avatar")));
    }

    private Reply groupGet(Call c) {
        JsonObject g = group(c);
        long me = c.userId();
        JsonObject mine = c.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", me);
        JsonArray list = new JsonArray();
        for (JsonObject m : members(c.store, g)) {
            JsonObject u = Views.user(c.store, J.num(m, "userId"));
            JsonObject item = contact(c.store, me, u, null);
            item.addProperty("identity", J.num(m, "identity"));
            list.add(item);
        }
        return Reply.data(J.arr(J.obj("gid", gid(g), "name", J.str(g, "name"), "avatar", J.str(g, "avatar"), "text", J.str(g, "text"),
                // a group left, dissolved or never joined is closed to the caller (no input bar)
                "status", mine == null || J.num(g, "status") != 0 ? 1 : 0,
                "banSpeak", J.num(g, "banSpeak"), "banInvite", J.num(g, "banInvite"),
                "identity", mine == null ? 3 : J.num(mine, "identity"), "pushStatus", mine == null ? 0 : J.num(mine, "pushStatus"),
                "total", list.size(), "members", list)));
    }

    private Reply groupInfo(Call c) {
        JsonObject g = group(c);
        JsonObject mine = membership(c, g);
        JsonArray managers = new JsonArray();
        for (JsonObject m : members(c.store, g)) {
            if (J.num(m, "identity") == 1) managers.add(contact(c.store, c.userId(), Views.user(c.store, J.num(m, "userId")), null));
        }
        return Reply.data(J.obj("gid", gid(g), "name", J.str(g, "name"), "avatar", J.str(g, "avatar"),
                "identity", J.num(mine, "identity"), "pushStatus", J.num(mine, "pushStatus"), "banSpeak", J.num(g, "banSpeak"),
                "banInvite", J.num(g, "banInvite"), "managerMembers", managers));
    }

    private Reply setIdentity(Call c, int identity) {
        JsonObject g = group(c);
        if (identity(c.store, g, c.userId()) != 0) throw Call.fail(400, "只有群主可以设置管理员");
        List<JsonObject> changed = new ArrayList<>();
        for (JsonElement e : c.arr("imIds")) {
            JsonObject m = c.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", userId(e.getAsString()));
            if (m != null && J.num(m, "identity") != 0) changed.add(m);
        }
        if (changed.isEmpty()) throw Call.fail(400, "请选择成员");
        long admins = c.table("chatGroupMembers").count("groupId", J.num(g, "id"), "identity", 1);
        if (identity == 1 && admins + changed.size() > c.store.setting("chatGroupAdmins", 3)) throw Call.fail(400, "管理员数量已达上限");
        List<String> names = new ArrayList<>();
        for (JsonObject m : changed) {
            m.addProperty("identity", identity);
            names.add(J.str(Views.user(c.store, J.num(m, "userId")), "userName"));
        }
        notice(c.store, g, String.join("、", names) + (identity == 1 ? "成为了管理员" : "不再是管理员"));
        return Reply.ok();
    }

    /** A paired notice (1001 nested 406) to all members, or to one user. */
    private static void notice(Store s, JsonObject g, String text, long... only) {
        String ts = Views.now();
        Table t = s.table("chatMessages");
        String id = String.valueOf(100000 + t.nextId());
        t.insert(J.obj("msgId", id, "type", 406, "srcUserId", 0, "destid", gid(g), "msg", text, "ts", ts,
                "sentAt", System.currentTimeMillis(), "revoked", false));
        JsonObject frame = J.obj("type", 1001, "id", id, "ts", ts, "msg", J.obj("type", 406, "srcid", gid(g), "destid", gid(g), "msg", text));
        if (only.length > 0) {
            for (long u : only) post(s.chat, s, u, id, frame, frame);
            return;
        }
        for (JsonObject m : members(s, g)) post(s.chat, s, J.num(m, "userId"), id, frame, frame);
    }

    private static JsonObject group(Call c) {
        String id = c.need("groupId", "群聊不存在");
        JsonObject g = c.table("chatGroups").get(id.replaceFirst("^AG", ""));
        if (g == null) throw Call.fail(404, "群聊不存在");
        return g;
    }

    /** The caller's member record, refusing non-members and dissolved groups. */
    private static JsonObject membership(Call c, JsonObject g) {
        JsonObject m = c.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", c.userId());
        if (m == null || J.num(g, "status") != 0) throw Call.fail(400, "你已不在该群聊中");
        return m;
    }

    /** The group, when the caller is its owner or an admin. */
    private static JsonObject manageable(Call c) {
        JsonObject g = group(c);
        if (J.num(membership(c, g), "identity") > 1) throw Call.fail(400, "只有群主和管理员可以操作");
        return g;
    }

    /** 0 owner, 1 admin, 2 member, 3 not a member (or the group is dissolved). */
    private static int identity(Store s, JsonObject g, long userId) {
        JsonObject m = s.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", userId);
        return m == null || J.num(g, "status") != 0 ? 3 : (int) J.num(m, "identity");
    }

    private static List<JsonObject> members(Store s, JsonObject g) {
        return s.table("chatGroupMembers").where("groupId", J.num(g, "id"));
    }

    private static long maxMembers(Store s) {
        return s.setting("chatGroupMaxMembers", 50);
    }

    // ================================================================ people

    private Reply followEachOther(Call c) {
        long me = c.userId();
        JsonObject g = c.has("groupId") ? group(c) : null;
        JsonArray out = new JsonArray();
        for (JsonObject f : c.table("follows").where("userId", me)) {
            long other = J.num(f, "followId");
            JsonObject u = Views.user(c.store, other);
            if (u == null || J.bool(u, "cancelled") || !Views.follows(c.store, other, me)) continue;
            if (g != null && c.table("chatGroupMembers").find("groupId", J.num(g, "id"), "userId", other) != null) continue;
            out.add(contact(c.store, me, u, null));
        }
        long total = g == null ? out.size() : Math.max(0, maxMembers(c.store) - members(c.store, g).size());
        return Reply.ok(J.obj("data", out, "total", total));
    }

    private Reply searchPeopleAndGroup(Call c) {
        long me = c.userId();
        String key = c.str("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : c.table("follows").where("userId", me)) {
            JsonObject u = Views.user(c.store, J.num(f, "followId"));
            if (u == null || J.bool(u, "cancelled")) continue;
            JsonObject item = contact(c.store, me, u, null);
            if (J.str(item, "username").contains(key) || J.str(u, "userName").contains(key)) {
                item.addProperty("type", 0);
                found.add(item);
            }
        }
        for (JsonObject m : c.table("chatGroupMembers").where("userId", me)) {
            JsonObject g = c.table("chatGroups").get(J.num(m, "groupId"));
            if (g == null || J.num(g, "status") != 0 || !J.str(g, "name").contains(key)) continue;
            found.add(J.obj("imId", gid(g), "username", J.str(g, "name"), "avatar", J.str(g, "avatar"), "remark", "", "type", 1));
        }
        return Reply.page(c, found);
    }

    private static JsonObject contact(Store s, long viewer, JsonObject u, String imId) {
        JsonObject note = s.table("remarks").find("userId", viewer, "targetId", J.num(u, "id"));
        return J.obj("imId", imId != null ? imId : im(J.num(u, "id")), "userId", J.num(u, "id"), "username", J.str(u, "userName"),
                "avatar", J.str(u, "photo"), "remark", note == null ? "" : J.str(note, "remark"));
    }

    // ================================================================ MessageActivity lists

    /**
     * messageList records {userId, kind interaction|system, type, fromUserId, postId, content, time,
     * read} as MessageActivity reads them; list type 1 likes/collects, 2 comments, 3 @, 4 follows
     * (from the follows table), 5 all interactions, 6 system messages.
     */
    private Reply messageList(Call c) {
        long me = c.userId();
        int type = (int) c.num("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.table("messageList").where("userId", me)) {
            int mt = messageType(m);
            if (!listed(type, mt)) continue;
            JsonObject from = Views.user(c.store, J.num(m, "fromUserId"));
            boolean system = mt == 9;
            rows.add(J.obj("id", J.str(m, "id"), "messageType", mt,
                    "skipType", system ? 5 : (mt == 4 || mt == 5 || mt == 7) ? 3 : J.has(m, "postId") ? 1 : 0,
                    "skipId", J.str(m, "postId"), "userId", J.str(m, "fromUserId"),
                    "username", system ? J.str(m, "title", "系统通知") : J.str(from, "userName"),
                    "avatar", system ? J.str(m, "imgUrl") : J.str(from, "photo"),
                    "content", J.str(m, "content"), "time", J.str(m, "time"), "read", J.bool(m, "read") ? 1 : 0));
        }
        if (type == 4 || type == 5) {
            String readAt = J.str(c.user(), "fansReadAt");
            for (JsonObject f : c.table("follows").where("followId", me)) {
                JsonObject from = Views.user(c.store, J.num(f, "userId"));
                if (from == null) continue;
                rows.add(J.obj("id", "f" + J.num(f, "userId"), "messageType", 10, "skipType", 0, "skipId", "",
                        "userId", String.valueOf(J.num(f, "userId")), "username", J.str(from, "userName"), "avatar", J.str(from, "photo"),
                        "content", "关注了你", "time", J.str(f, "createdAt"), "read", J.str(f, "createdAt").compareTo(readAt) > 0 ? 0 : 1));
            }
        }
        rows.sort((a, b) -> J.str(b, "time").compareTo(J.str(a, "time")));
        return Reply.page(c, rows);
    }

    /** MessageAdapter's kinds: 1/2 like, 3 collect, 4/5 comment/reply, 6/7 mention, 9 system. */
    private static int messageType(JsonObject m) {
        if (J.str(m, "kind").equals("system")) return 9;
        switch (J.str(m, "type")) {
            case "like": return 1;
            case "likeComment": return 2;
            case "collect": return 3;
            case "comment": return 4;
            case "reply": return 5;
            case "at": return 6;
            case "atComment": return 7;
            default: return 4;
        }
    }

    private static boolean listed(int listType, int messageType) {
        switch (listType) {
            case 1: return messageType <= 3;
            case 2: return messageType == 4 || messageType == 5;
            case 3: return messageType == 6 || messageType == 7;
            case 4: return messageType == 10;
            case 5: return messageType != 9;
            case 6: return messageType == 9;
            default: return false;
        }
    }

    // ================================================================ ids

    private static String im(long userId) {
        return "APP" + userId;
    }

    private static String gid(JsonObject g) {
        return "AG" + J.num(g, "id");
    }

    /** "APP12" (or "12") -> 12; anything else -> -1. */
    private static long userId(String imId) {
        String digits = imId == null ? "" : imId.replaceFirst("^APP", "");
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject userOf(Store s, String imId) {
        long id = userId(imId);
        return id < 0 ? null : Views.user(s, id);
    }

    private static boolean contains(JsonArray a, long v) {
        for (JsonElement e : a) {
            if (J.sameId(e, v)) return true;
        }
        return false;
    }
}

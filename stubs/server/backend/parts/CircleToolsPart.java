package backend.parts;

import backend.Call;
import backend.Handler;
import backend.J;
import backend.Part;
import backend.Reply;
import backend.Router;
import backend.Store;
import backend.Views;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend replacement: the circle screens beyond the circle tab: joining a circle
 * that asks for verification, applications to create a circle, managing a circle, and the circle
 * tools (course schedules, help and sideline tasks, talk).
 * Records (besides CirclePart's communities/communityMembers/topics):
 * communities.channels [0 = anyone joins / 1 invite code / 2 student info / 3 questions /
 * 4 manual review / 5 certificates; empty = closed], .studentFields [1..6 asked fields],
 * .questionTries, .questionCount, .questionSeconds, .certTips, .certImages;
 * communityInviteCodes {communityId, code, expire "yyyy/M/d" or "", times (uses left), unlimited (added with 0 uses)};
 * communityQuestions {communityId, title, answers [{text, right}]}; questionTries {userId, communityId};
 * communityApplies {communityId, userId, type, summary, pictures, status 0 rejected/1 agreed/2 pending, reason, createTime};
 * circleCreateApplies {userId, imageUrl, name, schoolName, remark, status 2 pending/3 refused/4 withdrawn};
 * courseSquare {communityId, userId, courseScheduleName, courseScheduleIntroduction, tags, courseInfo, downloads, createdAt};
 * courseCodes {code, userId, courseInfo, createdAt} (share codes of a course table);
 * slips {communityId, userId, remark, createdAt, deleted} (talk notes, shown under a daily anonymous name),
 * slipVotes {slipId, userId, type 1 like/2 dislike}, slipComments {slipId, userId, parentId (0 = on the note),
 * replyToUserId, content, createdAt, read, deleted}, slipCommentLikes {commentId, userId}, slipSeen {userId, communityId, at};
 * helpLocations {communityId, name, detail, latitude, longitude}; helpTasks {userId (who asks, party A), communityId,
 * type 1-5, title, description, taskTime, locationId, startTime, endTime (minutes), reward, status, takerId (party B),
 * releaseTime, cancelBy, refund {description, images}, complained}; status 0 unpaid / 1 in the hall / 2 taken /
 * 3 in progress / 4 done by the helper, to confirm / 6 to review / 5 finished / 7 cancel asked / 8 cancelled /
 * 9 refund asked / 10 refunded; helpPayments {taskId, userId, method, prepayId, paid}; sidelineEvaluations
 * {taskId, fromUserId, toUserId, content, score, createTime, location}.
 */
public final class CircleToolsPart implements Part {
    static final int INVITE = 1, STUDENT = 2, QUESTION = 3, CHECK = 4, CERT = 5;

    @Override
    public void register(Router r) {
        joining(r);
        creating(r);
        managing(r);
        channels(r);
        courses(r);
        talk(r);
        tasks(r);
    }

    // ---------------------------------------------------------------- joining with verification

    private void joining(Router r) {
        r.route("/community/authConfig", c -> {
            JsonObject circle = circle(c, c.num("communityId"));
            JsonArray a = new JsonArray();
            for (long type : channels(circle)) {
                JsonObject data = new JsonObject();
                if (type == STUDENT) {
                    JsonArray fields = new JsonArray();
                    List<Long> asked = nums(J.arrOf(circle, "studentFields"));
                    for (int i = 1; i <= 6; i++) fields.add(J.obj("id", i, "name", STUDENT_FIELDS[i - 1], "open", i == 1 || asked.contains((long) i))); // the name is always asked
                    data.add("studentInfoList", fields);
                } else if (type == QUESTION) {
                    data = J.obj("total", J.num(circle, "questionTries", 3),
                            "answered", c.table("questionTries").count("userId", c.userId(), "communityId", J.num(circle, "id")));
                } else if (type == CERT) {
                    data = J.obj("tips", J.str(circle, "certTips"), "images", J.num(circle, "certImages", 1));
                }
                if (type >= INVITE && type <= CERT) a.add(J.obj("id", type, "data", data));
            }
            return Reply.ok(a);
        });
        r.route("/community/auth/inviteCode", c -> {
            JsonObject circle = joinable(c, INVITE);
            long id = J.num(circle, "id");
            String code = c.need("inviteCode", "邀请码不能为空").trim();
            JsonObject invite = c.table("communityInviteCodes").find("communityId", id, "code", code);
            if (invite == null) throw Call.fail(400, "邀请码不正确");
            String expire = J.str(invite, "expire");
            if (!expire.isEmpty() && day(expire).isBefore(java.time.LocalDate.now())) throw Call.fail(400, "邀请码已过期");
            if (!J.bool(invite, "unlimited")) {
                if (J.num(invite, "times") <= 0) throw Call.fail(400, "邀请码已用完");
                invite.addProperty("times", J.num(invite, "times") - 1);
            }
            CirclePart.join(c.store, c.user(), id);
            return Reply.ok();
        });
        r.route("/community/auth/studentInfo", c -> {
            JsonObject circle = joinable(c, STUDENT);
            StringBuilder summary = new StringBuilder();
            String[] keys = {"name", "studentId", "fullNameMajor", "grade", "className", "addInfo"};
            for (int i = 0; i < keys.length; i++) {
                if (!c.str(keys[i]).trim().isEmpty()) {
                    if (summary.length() > 0) summary.append("\n");
                    summary.append(STUDENT_FIELDS[i]).append("：").append(c.str(keys[i]).trim());
                }
            }
            if (summary.length() == 0) throw Call.fail(400, "请填写学生信息");
            apply(c, circle, STUDENT, summary.toString(), new JsonArray());
            return Reply.ok();
        });
        r.route("/community/auth/manualReview", c -> {
            JsonObject circle = joinable(c, CHECK);
            apply(c, circle, CHECK, c.need("auditInfo", "验证信息不能为空"), new JsonArray());
            return Reply.ok();
        });
        r.route("/community/auth/studentCertInfo", c -> {
            JsonObject circle = joinable(c, CERT);
            JsonArray images = c.arr("images");
            if (images.size() == 0) throw Call.fail(400, "图片不能为空");
            apply(c, circle, CERT, "证件照片" + images.size() + "张", images);
            return Reply.ok();
        });
        r.route("/community/auth/getQuestion", c -> {
            JsonObject circle = joinable(c, QUESTION);
            long id = J.num(circle, "id");
            if (c.table("questionTries").count("userId", c.userId(), "communityId", id) >= J.num(circle, "questionTries", 3)) {
                throw Call.fail(400, "答题次数已耗尽");
            }
            List<JsonObject> all = c.table("communityQuestions").where("communityId", id);
            int n = (int) Math.min(all.size(), J.num(circle, "questionCount", all.size()));
            JsonArray questions = new JsonArray();
            for (JsonObject q : all.subList(0, n)) {
                JsonArray answers = new JsonArray();
                for (JsonElement a : J.arrOf(q, "answers")) answers.add(J.obj("text", J.str(a.getAsJsonObject(), "text"), "right", false));
                questions.add(J.obj("id", J.num(q, "id"), "title", J.str(q, "title"), "answers", answers));
            }
            return Reply.ok(J.obj("duration", J.num(circle, "questionSeconds", 300), "questions", questions));
        });
        r.route("/community/auth/checkQuestion", c -> {
            JsonObject circle = joinable(c, QUESTION);
            long id = J.num(circle, "id");
            if (c.table("questionTries").count("userId", c.userId(), "communityId", id) >= J.num(circle, "questionTries", 3)) {
                throw Call.fail(400, "答题次数已耗尽");
            }
            c.table("questionTries").insert(J.obj("userId", c.userId(), "communityId", id, "createdAt", Views.now()));
            JsonArray given = c.arr("questions");
            List<JsonObject> all = c.table("communityQuestions").where("communityId", id);
            int n = (int) Math.min(all.size(), J.num(circle, "questionCount", all.size()));
            for (JsonObject q : all.subList(0, n)) {
                List<String> right = new ArrayList<>();
                for (JsonElement a : J.arrOf(q, "answers")) {
                    if (J.bool(a.getAsJsonObject(), "right")) right.add(J.str(a.getAsJsonObject(), "text"));
                }
                List<String> chosen = null;
                for (JsonElement g : given) {
                    if (g.isJsonObject() && J.num(g.getAsJsonObject(), "id") == J.num(q, "id")) {
                        chosen = new ArrayList<>();
                        for (JsonElement t : J.arrOf(g.getAsJsonObject(), "res")) chosen.add(t.getAsString());
                    }
                }
                if (chosen == null || chosen.size() != right.size() || !chosen.containsAll(right)) {
                    throw Call.fail(400, "答题未通过");
                }
            }
            CirclePart.join(c.store, c.user(), id);
            return Reply.ok();
        });
        r.route("/community/get/widget/settings", c -> Reply.ok(J.arrOf(circle(c, c.num("communityId")), "tools").deepCopy()));
    }

    /** A date the screens write as "2025/1/5" or "2025-01-05". */
    static java.time.LocalDate day(String text) {
        String[] p = text.trim().split("[/-]");
        return java.time.LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static final String[] STUDENT_FIELDS = {"姓名", "学号", "专业", "年级", "班级", "其他"};

    /** The circle the caller asks to join by the given way (it must be on, and the caller outside). */
    private static JsonObject joinable(Call c, int way) {
        JsonObject circle = circle(c, c.num("communityId"));
        if (CirclePart.isMember(c.store, c.userId(), J.num(circle, "id"))) throw Call.fail(400, "你已经加入了这个圈子");
        if (!channels(circle).contains((long) way)) throw Call.fail(400, "圈子没有开启这种认证方式");
        return circle;
    }

    private static void apply(Call c, JsonObject circle, int type, String summary, JsonArray pictures) {
        long id = J.num(circle, "id");
        if (c.table("communityApplies").find("communityId", id, "userId", c.userId(), "status", 2) != null) {
            throw Call.fail(400, "你的申请正在审核中");
        }
        c.table("communityApplies").insert(J.obj("communityId", id, "userId", c.userId(), "type", type, "summary", summary,
                "pictures", pictures, "status", 2, "reason", "", "createTime", Views.now()));
    }

    /** The ways in: the stored channels, else [0] for open circles and [4] (manual review) for needAuth ones. */
    static List<Long> channels(JsonObject circle) {
        if (circle.has("channels")) return nums(J.arrOf(circle, "channels"));
        List<Long> l = new ArrayList<>();
        l.add(J.bool(circle, "needAuth") ? (long) CHECK : 0L);
        return l;
    }

    static List<Long> nums(JsonArray a) {
        List<Long> l = new ArrayList<>();
        for (JsonElement e : a) {
            try {
                l.add(e.getAsLong());
            } catch (RuntimeException ignored) {
                // not a number: left out
            }
        }
        return l;
    }

    static JsonObject circle(Call c, long id) {
        JsonObject circle = c.table("communities").get(id);
        if (circle == null) throw Call.fail(404, "圈子不存在");
        return circle;
    }

    // ---------------------------------------------------------------- applications to create a circle

    private void creating(Router r) {
        r.route("/community/get/createCommunityApply", c -> {
            JsonObject a = openCreateApply(c);
            if (a == null) return Reply.ok(J.obj("status", 1));
            return Reply.ok(J.obj("status", J.num(a, "status"), "applyId", J.num(a, "id"), "imageUrl", J.str(a, "imageUrl"),
                    "name", J.str(a, "name"), "schoolName", J.str(a, "schoolName"), "remark", J.str(a, "remark")));
        });
        r.route("/yindi/community/applyCommunity", c -> {
            if (openCreateApply(c) != null) throw Call.fail(400, "你已经提交过创建申请");
            JsonObject a = J.obj("userId", c.userId(), "status", 2, "createdAt", Views.now());
            fillCreateApply(c, a);
            c.table("circleCreateApplies").insert(a);
            return Reply.ok(J.obj("applyId", J.num(a, "id")));
        });
        r.route("/community/alter/createCommunityApply", c -> {
            JsonObject a = c.table("circleCreateApplies").get(c.num("applyId"));
            if (a == null || J.num(a, "userId") != c.userId() || J.num(a, "status") == 4) throw Call.fail(404, "申请不存在");
            fillCreateApply(c, a);
            a.addProperty("status", 2);
            return Reply.ok();
        });
        r.route("/community/withdraw/createCommunityApply", c -> {
            JsonObject a = c.table("circleCreateApplies").get(c.num("id"));
            if (a == null || J.num(a, "userId") != c.userId() || J.num(a, "status") == 4) throw Call.fail(404, "申请不存在");
            a.addProperty("status", 4);
            return Reply.ok();
        });
    }

    private static JsonObject openCreateApply(Call c) {
        return c.table("circleCreateApplies").filter(a -> J.num(a, "userId") == c.userId() && J.num(a, "status") != 4)
                .stream().findFirst().orElse(null);
    }

    private static void fillCreateApply(Call c, JsonObject a) {
        String[][] fields = {{"imageUrl", "圈子头像不能为空"}, {"name", "圈子名称不能为空"}, {"schoolName", "学校名称不能为空"}, {"remark", "圈子描述不能为空"}};
        for (String[] f : fields) a.addProperty(f[0], c.need(f[0], f[1]).trim());
        if (J.str(a, "name").length() > 12) throw Call.fail(400, "圈子名称太长");
        boolean taken = c.table("communities").find("name", J.str(a, "name")) != null;
        if (taken) throw Call.fail(400, "圈子名称已存在");
    }

    // ---------------------------------------------------------------- managing a circle

    private void managing(Router r) {
        r.route("/yindi/community/queryManagedCommunity", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject circle : c.table("communities").all()) {
                if (!manages(circle, c.userId())) continue;
                a.add(J.obj("id", J.num(circle, "id"), "imageUrl", J.str(circle, "imageUrl"), "name", J.str(circle, "name"),
                        "schoolName", J.str(circle, "schoolName"), "unreadCount", pending(c.store, J.num(circle, "id"))));
            }
            return Reply.ok(a);
        });
        r.route("/community/manager/get/baseInfo", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            return Reply.ok(J.obj("communityName", J.str(circle, "name"), "schoolName", J.str(circle, "schoolName"),
                    "communityAvatar", J.str(circle, "imageUrl"), "description", J.str(circle, "remark"),
                    "isEnableTopic", J.num(circle, "isEnableTopic", 1), "unreadCount", pending(c.store, J.num(circle, "id"))));
        });
        r.route("/community/manager/alter/Info", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            if (c.has("communityName")) {
                String name = c.need("communityName", "圈子名称不能为空").trim();
                JsonObject same = c.table("communities").find("name", name);
                if (same != null && same != circle) throw Call.fail(400, "圈子名称已存在");
                circle.addProperty("name", name);
            }
            if (c.has("communityDescription")) circle.addProperty("remark", c.str("communityDescription").trim());
            if (c.has("isEnableTopic")) circle.addProperty("isEnableTopic", c.num("isEnableTopic"));
            return Reply.ok();
        });
        r.route("/community/manager/get/joinApplyList", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            boolean pendingOnly = c.num("type", 0) == 1;
            List<JsonObject> list = c.table("communityApplies").filter(a -> J.num(a, "communityId") == J.num(circle, "id")
                    && (!pendingOnly || J.num(a, "status") == 2));
            java.util.Collections.reverse(list);
            JsonArray page = new JsonArray();
            for (JsonObject a : c.slice(list)) page.add(applyView(c.store, a));
            return Reply.ok(J.obj("data", page, "total", list.size()));
        });
        r.route("/community/manager/get/joinApplyDetails", c -> Reply.ok(applyView(c.store, applyOf(c))));
        r.route("/community/manager/agree/joinApply", c -> {
            JsonObject a = applyOf(c);
            if (J.num(a, "status") != 2) throw Call.fail(400, "申请已处理");
            JsonObject user = c.table("users").get(J.num(a, "userId"));
            if (user != null) CirclePart.join(c.store, user, J.num(a, "communityId"));
            for (JsonObject other : c.table("communityApplies").where("communityId", J.num(a, "communityId"), "userId", J.num(a, "userId"), "status", 2)) {
                other.addProperty("status", 1);
            }
            return Reply.ok();
        });
        r.route("/community/manager/reject/joinApply", c -> {
            JsonObject a = applyOf(c);
            if (J.num(a, "status") != 2) throw Call.fail(400, "申请已处理");
            a.addProperty("status", 0);
            a.addProperty("reason", c.str("rfr"));
            return Reply.ok();
        });
        r.route("/community/manager/channel", c -> {
            JsonObject circle = managed(c, c.num("id"));
            JsonArray a = new JsonArray();
            for (long ch : channels(circle)) a.add(J.obj("id", ch));
            return Reply.ok(a);
        });
        r.route("/community/manager/channel/updateStatus", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            List<Long> chosen = nums(c.arr("channels"));
            JsonArray stored = new JsonArray();
            for (long ch : chosen) if (ch >= 0 && ch <= CERT && !nums(stored).contains(ch)) stored.add(ch);
            circle.add("channels", stored);
            circle.addProperty("needAuth", !chosen.contains(0L));
            return Reply.ok();
        });
        r.route("/community/manager/channel/invitationCode", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            JsonArray a = new JsonArray();
            for (JsonObject i : c.table("communityInviteCodes").where("communityId", J.num(circle, "id"))) {
                a.add(J.obj("code", J.str(i, "code"), "expire", J.str(i, "expire"), "times", J.num(i, "times")));
            }
            return Reply.ok(a);
        });
        r.route("/community/manager/channel/invitationCode/add", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            String code = c.need("code", "邀请码不能为空").trim();
            long times = c.num("times", 0); // 0 (left empty): no limit
            if (times < 0) throw Call.fail(400, "可用次数不能为负数");
            String expire = c.str("expire").trim();
            try {
                if (!expire.isEmpty() && day(expire).isBefore(java.time.LocalDate.now())) throw Call.fail(400, "有效期不能早于今天");
            } catch (RuntimeException e) {
                if (e instanceof Call.Refused) throw e;
                throw Call.fail(400, "有效期格式不正确");
            }
            JsonObject old = c.table("communityInviteCodes").find("communityId", J.num(circle, "id"), "code", code);
            if (old == null) old = c.table("communityInviteCodes").insert(J.obj("communityId", J.num(circle, "id"), "code", code));
            old.addProperty("expire", expire);
            old.addProperty("times", times);
            old.addProperty("unlimited", times == 0);
            return Reply.ok();
        });
        r.route("/community/manager/channel/invitationCode/remove", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            int n = 0;
            for (JsonElement code : c.arr("codes")) {
                n += c.table("communityInviteCodes").delete("communityId", J.num(circle, "id"), "code", code.getAsString());
            }
            if (n == 0) throw Call.fail(400, "请选择邀请码");
            return Reply.ok();
        });
        r.route("/community/manager/channel/studentInfo", c -> Reply.ok(J.arrOf(managed(c, c.num("communityId")), "studentFields").deepCopy()));
        r.route("/community/manager/channel/studentInfo/set", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            JsonArray ids = new JsonArray();
            for (long id : nums(c.arr("ids"))) if (id >= 1 && id <= 6) ids.add(id);
            circle.add("studentFields", ids);
            return Reply.ok();
        });
        r.route("/community/manager/channel/getUploadCertInfoConfig", c -> {
            JsonObject circle = managed(c, c.num("id", c.num("communityId")));
            return Reply.ok(J.obj("tips", J.str(circle, "certTips"), "images", J.num(circle, "certImages", 1)));
        });
        r.route("/community/manager/channel/uploadCertInfoConfig", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            long images = c.num("images", 1);
            if (images < 1 || images > 9) throw Call.fail(400, "图片数量为1到9张");
            circle.addProperty("certTips", c.str("tips"));
            circle.addProperty("certImages", images);
            return Reply.ok();
        });
        r.route("/community/manager/channel/question", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            JsonArray a = new JsonArray();
            for (JsonObject q : c.table("communityQuestions").where("communityId", J.num(circle, "id"))) {
                a.add(J.obj("id", J.num(q, "id"), "title", J.str(q, "title"), "answers", J.arrOf(q, "answers").deepCopy()));
            }
            return Reply.ok(a);
        });
        r.route("/community/manager/channel/question/add", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            JsonObject q = J.obj("communityId", J.num(circle, "id"));
            fillQuestion(c, q);
            c.table("communityQuestions").insert(q);
            return Reply.ok();
        });
        r.route("/community/manager/channel/question/set", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            JsonObject q = c.table("communityQuestions").find("id", c.num("id"), "communityId", J.num(circle, "id"));
            if (q == null) throw Call.fail(404, "题目不存在");
            fillQuestion(c, q);
            return Reply.ok();
        });
        r.route("/community/manager/channel/question/del", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            if (c.table("communityQuestions").delete("id", c.num("id"), "communityId", J.num(circle, "id")) == 0) throw Call.fail(404, "题目不存在");
            return Reply.ok();
        });
    }

    private static void fillQuestion(Call c, JsonObject q) {
        String title = c.need("title", "题目不能为空").trim();
        JsonArray answers = new JsonArray();
        boolean right = false;
        for (JsonElement e : c.arr("answers")) {
            if (!e.isJsonObject()) continue;
            String text = J.str(e.getAsJsonObject(), "text").trim();
            if (text.isEmpty()) continue;
            boolean r = J.bool(e.getAsJsonObject(), "right");
            right |= r;
            answers.add(J.obj("text", text, "right", r));
        }
        if (answers.size() != 4) throw Call.fail(400, "每道题需要四个选项");
        if (!right) throw Call.fail(400, "请设置正确答案");
        q.addProperty("title", title);
        q.add("answers", answers);
    }

    static boolean manages(JsonObject circle, long userId) {
        if (J.num(circle, "ownerId") == userId) return true;
        for (JsonElement m : J.arrOf(circle, "managerIds")) if (J.sameId(m, userId)) return true;
        return false;
    }

    private static JsonObject managed(Call c, long id) {
        JsonObject circle = circle(c, id);
        if (!manages(circle, c.userId())) throw Call.fail(403, "你不是这个圈子的管理员");
        return circle;
    }

    private static JsonObject applyOf(Call c) {
        JsonObject circle = managed(c, c.num("communityId"));
        JsonObject a = c.table("communityApplies").find("id", c.num("applyId"), "communityId", J.num(circle, "id"));
        if (a == null) throw Call.fail(404, "申请不存在");
        return a;
    }

    private static int pending(Store s, long circleId) {
        return s.table("communityApplies").count("communityId", circleId, "status", 2);
    }

    private static JsonObject applyView(Store s, JsonObject a) {
        JsonObject user = s.table("users").get(J.num(a, "userId"));
        return J.obj("id", J.num(a, "id"), "userId", String.valueOf(J.num(a, "userId")),
                "avatar", user == null ? "" : J.str(user, "photo"), "username", user == null ? "" : J.str(user, "userName"),
                "sex", user != null && "男".equals(J.str(user, "sex")) ? 1 : 2, "rid", user == null ? "" : J.str(user, "ruid"),
                "summary", J.str(a, "summary"), "status", J.num(a, "status"), "type", J.num(a, "type"),
                "pictures", J.arrOf(a, "pictures").deepCopy(), "createTime", J.str(a, "createTime"));
    }

    // ---------------------------------------------------------------- course schedules shared by code or in the square

    private void courses(Router r) {
        r.route("/course/schedule/importCode", c -> {
            String info = c.need("courseInfo", "课表为空");
            String code;
            do {
                StringBuilder b = new StringBuilder("KB");
                java.util.Random random = new java.util.Random();
                for (int i = 0; i < 6; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                code = b.toString();
            } while (c.table("courseCodes").find("code", code) != null);
            c.table("courseCodes").insert(J.obj("code", code, "userId", c.userId(), "courseInfo", info, "createdAt", Views.now()));
            return Reply.ok(code);
        });
        r.route("/course/schedule/checkCode", c -> {
            String given = c.need("importCode", "口令不能为空").trim().toUpperCase();
            JsonObject found = null;
            for (JsonObject code : c.table("courseCodes").all()) {
                if (given.contains(J.str(code, "code"))) found = code;
            }
            if (found == null) throw Call.fail(400, "口令不存在或已失效");
            return Reply.ok(J.obj("courseInfo", J.str(found, "courseInfo")));
        });
        r.route("/course/schedule/share", c -> {
            circle(c, c.num("communityId"));
            String name = c.need("courseScheduleName", "课表名称不能为空").trim();
            String info = c.need("courseInfo", "课表为空");
            JsonArray tags = new JsonArray();
            for (JsonElement t : c.arr("tagList")) if (!t.getAsString().trim().isEmpty()) tags.add(t.getAsString().trim());
            c.table("courseSquare").insert(J.obj("communityId", c.num("communityId"), "userId", c.userId(), "courseScheduleName", name,
                    "courseScheduleIntroduction", c.str("courseScheduleIntroduction").trim(), "tags", tags, "courseInfo", info,
                    "downloads", 0, "createdAt", Views.now()));
            return Reply.ok();
        });
        r.route("/course/square/baseInfo", c -> {
            long id = J.num(circle(c, c.num("id")), "id");
            List<JsonObject> all = c.table("courseSquare").where("communityId", id);
            long downloads = 0;
            for (JsonObject o : all) downloads += J.num(o, "downloads");
            return Reply.ok(J.obj("totalCourseSchedule", all.size(), "totalDownloads", downloads));
        });
        r.route("/course/schedule/getList", c -> {
            long id = J.num(circle(c, c.num("communityId")), "id");
            String search = c.str("search").trim();
            List<JsonObject> list = c.table("courseSquare").filter(o -> J.num(o, "communityId") == id
                    && (search.isEmpty() || J.str(o, "courseScheduleName").contains(search) || J.str(o, "courseScheduleIntroduction").contains(search)));
            java.util.Collections.reverse(list);
            if (c.num("orderBy", 0) == 1) list.sort((a, b) -> Long.compare(J.num(b, "downloads"), J.num(a, "downloads")));
            JsonArray records = new JsonArray();
            for (JsonObject o : c.slice(list)) {
                JsonObject user = c.table("users").get(J.num(o, "userId"));
                records.add(J.obj("id", J.num(o, "id"), "courseScheduleName", J.str(o, "courseScheduleName"),
                        "courseScheduleIntroduction", J.str(o, "courseScheduleIntroduction"), "username", user == null ? "" : J.str(user, "userName"),
                        "downloads", J.num(o, "downloads"), "courseInfo", J.str(o, "courseInfo"), "tags", J.arrOf(o, "tags").deepCopy()));
            }
            return Reply.ok(J.obj("records", records, "total", list.size()));
        });
        r.route("/course/schedule/downloadsCount", c -> {
            JsonObject o = c.table("courseSquare").get(c.num("id"));
            if (o == null) throw Call.fail(404, "课表不存在");
            o.addProperty("downloads", J.num(o, "downloads") + 1);
            return Reply.ok();
        });
    }

    // ---------------------------------------------------------------- talk (anonymous notes)

    static final String[] ANIMALS = {"小熊", "小鹿", "海豚", "松鼠", "企鹅", "狐狸", "考拉", "白鸽", "猫头鹰", "小鲸"};

    /** The caller's anonymous name in a circle: it changes every day. */
    static String anonName(long userId, long circleId) {
        int h = Math.floorMod((Views.today() + "/" + circleId + "/" + userId).hashCode(), ANIMALS.length * 100);
        return "匿名" + ANIMALS[h % ANIMALS.length] + (h / ANIMALS.length);
    }

    static String anonAvatar(Store s, long userId, long circleId) {
        return s.baseUrl + "/files/anon/" + Math.floorMod(anonName(userId, circleId).hashCode(), 8) + ".png";
    }

    private static JsonObject slipView(Store s, JsonObject slip, long viewer) {
        long id = J.num(slip, "id");
        JsonObject mine = s.table("slipVotes").find("slipId", id, "userId", viewer);
        long author = J.num(slip, "userId"), circle = J.num(slip, "communityId");
        return J.obj("id", id, "avatar", anonAvatar(s, author, circle), "username", anonName(author, circle),
                "remark", J.str(slip, "remark"), "like", mine == null ? 0 : J.num(mine, "type"),
                "likes", s.table("slipVotes").count("slipId", id, "type", 1), "dislikes", s.table("slipVotes").count("slipId", id, "type", 2),
                "isSelf", author == viewer, "releaseTime", J.str(slip, "createdAt"), "time", J.str(slip, "createdAt"));
    }

    private static JsonObject slipOf(Call c, long id) {
        JsonObject slip = c.table("slips").get(id);
        if (slip == null || J.bool(slip, "deleted")) throw Call.fail(404, "纸条已删除");
        return slip;
    }

    /** Comments on the caller's notes by others that the caller has not seen. */
    private static List<JsonObject> interactions(Call c, long circleId) {
        return c.table("slipComments").filter(m -> {
            JsonObject slip = c.table("slips").get(J.num(m, "slipId"));
            return slip != null && !J.bool(slip, "deleted") && !J.bool(m, "deleted") && J.num(slip, "communityId") == circleId
                    && J.num(m, "userId") != c.userId()
                    && (J.num(slip, "userId") == c.userId() || J.num(m, "replyToUserId") == c.userId());
        });
    }

    private static JsonObject commentView(Call c, JsonObject m, long circleId) {
        long author = J.num(m, "userId"), to = J.num(m, "replyToUserId");
        long id = J.num(m, "id");
        return J.obj("id", String.valueOf(id), "parentId", String.valueOf(J.num(m, "parentId")),
                "username", anonName(author, circleId), "avatar", anonAvatar(c.store, author, circleId),
                "toUsername", to > 0 ? anonName(to, circleId) : "", "isSelf", author == c.userId(), "isToSelf", to == c.userId(),
                "content", J.str(m, "content"), "time", J.str(m, "createdAt"),
                "likes", c.table("slipCommentLikes").count("commentId", id),
                "isLike", c.table("slipCommentLikes").find("commentId", id, "userId", c.userId()) != null);
    }

    /** Talk comments take ids of their own range: the app deletes them with the post comments' call. */
    static final long SLIP_COMMENT_IDS = 1_000_000;

    /** /yindi/comment/delete for a talk comment: by its writer or the one a reply is addressed to; its replies go with it. */
    static Reply deleteSlipComment(Call c, long id) {
        JsonObject m = c.table("slipComments").get(id);
        if (m == null || J.bool(m, "deleted")) throw Call.fail(404, "评论不存在或已被删除");
        if (J.num(m, "userId") != c.userId() && J.num(m, "replyToUserId") != c.userId()) throw Call.fail(403, "只能删除自己的评论");
        m.addProperty("deleted", true);
        for (JsonObject reply : c.table("slipComments").where("parentId", id)) reply.addProperty("deleted", true);
        return Reply.ok();
    }

    private void talk(Router r) {
        r.route("/slip/get", c -> {
            long circleId = J.num(circle(c, c.num("communityId")), "id");
            long sort = c.num("sortType", 0);
            List<JsonObject> list = c.table("slips").filter(x -> J.num(x, "communityId") == circleId && !J.bool(x, "deleted")
                    && (sort != 2 || J.num(x, "userId") == c.userId()));
            java.util.Collections.reverse(list);
            if (sort == 1) {
                list.sort((a, b) -> Integer.compare(c.table("slipVotes").count("slipId", J.num(b, "id"), "type", 1),
                        c.table("slipVotes").count("slipId", J.num(a, "id"), "type", 1)));
            }
            JsonArray data = new JsonArray();
            for (JsonObject x : c.slice(list)) data.add(slipView(c.store, x, c.userId()));
            // num: notes of others since the caller last opened the newest notes ("N张新纸条儿待查看")
            int fresh = 0;
            if (sort == 0 && c.page() == 1) {
                JsonObject seen = c.table("slipSeen").find("userId", c.userId(), "communityId", circleId);
                if (seen == null) {
                    seen = c.table("slipSeen").insert(J.obj("userId", c.userId(), "communityId", circleId, "at", Views.now()));
                } else {
                    String at = J.str(seen, "at");
                    fresh = c.table("slips").filter(x -> J.num(x, "communityId") == circleId && !J.bool(x, "deleted")
                            && J.num(x, "userId") != c.userId() && J.str(x, "createdAt").compareTo(at) > 0).size();
                    seen.addProperty("at", Views.now());
                }
            }
            return Reply.ok(J.obj("data", data, "num", fresh));
        });
        r.route("/slip/interaction/get", c -> {
            long circleId = J.num(circle(c, c.num("id")), "id");
            List<JsonObject> list = interactions(c, circleId);
            java.util.Collections.reverse(list);
            JsonArray data = new JsonArray();
            for (JsonObject m : c.slice(list)) {
                m.addProperty("read", true);
                data.add(J.obj("slipId", J.num(m, "slipId"), "avatar", anonAvatar(c.store, J.num(m, "userId"), circleId),
                        "username", anonName(J.num(m, "userId"), circleId), "text", J.str(m, "content"), "time", J.str(m, "createdAt")));
            }
            return Reply.ok(J.obj("data", data, "total", list.size()));
        });
        r.route("/slip/add", c -> {
            long circleId = J.num(circle(c, c.num("communityId")), "id");
            if (!CirclePart.isMember(c.store, c.userId(), circleId)) throw Call.fail(400, "加入圈子后才能发纸条");
            String text = c.need("remark", "纸条内容不能为空").trim();
            if (text.length() > 500) throw Call.fail(400, "纸条内容太长");
            JsonObject slip = c.table("slips").insert(J.obj("communityId", circleId, "userId", c.userId(), "remark", text,
                    "createdAt", Views.now(), "deleted", false));
            return Reply.data(slipView(c.store, slip, c.userId()));
        });
        r.route("/slip/delete", c -> {
            JsonObject slip = slipOf(c, c.num("id"));
            if (J.num(slip, "userId") != c.userId()) throw Call.fail(403, "只能删除自己的纸条");
            slip.addProperty("deleted", true);
            return Reply.ok();
        });
        r.route("/slip/like", c -> {
            JsonObject slip = slipOf(c, c.num("id"));
            long type = c.num("type", 0);
            if (type < 0 || type > 2) throw Call.fail(400, "操作不正确");
            c.table("slipVotes").delete("slipId", J.num(slip, "id"), "userId", c.userId());
            if (type > 0) c.table("slipVotes").insert(J.obj("slipId", J.num(slip, "id"), "userId", c.userId(), "type", type));
            return Reply.ok();
        });
        r.route("/slip/user/get", c -> {
            long circleId = J.num(circle(c, c.num("id")), "id");
            java.time.LocalDateTime now = java.time.LocalDateTime.now();
            long left = java.time.Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).getSeconds();
            return Reply.data(J.obj("username", anonName(c.userId(), circleId), "avatar", anonAvatar(c.store, c.userId(), circleId), "time", left));
        });
        r.route("/slip/get/detail", c -> Reply.data(slipView(c.store, slipOf(c, c.num("id")), c.userId())));
        r.route("/slip/comment/get", c -> {
            JsonObject slip = slipOf(c, c.num("id"));
            long circleId = J.num(slip, "communityId");
            List<JsonObject> list = c.table("slipComments").where("slipId", J.num(slip, "id"), "parentId", 0);
            list.removeIf(m -> J.bool(m, "deleted"));
            java.util.Collections.reverse(list);
            JsonArray data = new JsonArray();
            for (JsonObject m : c.slice(list)) {
                JsonObject v = commentView(c, m, circleId);
                List<JsonObject> replies = c.table("slipComments").filter(x -> J.num(x, "parentId") == J.num(m, "id") && !J.bool(x, "deleted"));
                v.addProperty("replyTotal", replies.size());
                v.add("replyList", new JsonArray()); // the replies come a page at a time from /slip/comment/getSecond
                data.add(v);
            }
            return Reply.ok(J.obj("data", data, "total", list.size()));
        });
        r.route("/slip/comment/getSecond", c -> {
            JsonObject parent = c.table("slipComments").get(c.num("id"));
            if (parent == null || J.bool(parent, "deleted")) throw Call.fail(404, "评论已删除");
            long circleId = J.num(c.table("slips").get(J.num(parent, "slipId")), "communityId");
            List<String> shown = new ArrayList<>();
            for (JsonElement e : c.arr("idsList")) shown.add(e.getAsString());
            List<JsonObject> replies = c.table("slipComments").filter(x -> J.num(x, "parentId") == J.num(parent, "id")
                    && !J.bool(x, "deleted") && !shown.contains(String.valueOf(J.num(x, "id"))));
            JsonArray data = new JsonArray();
            for (JsonObject m : c.slice(replies)) data.add(commentView(c, m, circleId));
            return Reply.ok(J.obj("data", data, "total", replies.size()));
        });
        r.route("/slip/comment/add", c -> {
            JsonObject slip = slipOf(c, c.num("slipId"));
            String text = c.need("content", "评论内容不能为空");
            if (text.trim().isEmpty()) throw Call.fail(400, "评论内容不能为空");
            long parentId = 0, replyTo = 0;
            if (c.has("commentId")) {
                JsonObject to = c.table("slipComments").get(c.num("commentId"));
                if (to == null || J.bool(to, "deleted") || J.num(to, "slipId") != J.num(slip, "id")) throw Call.fail(404, "评论已删除");
                parentId = J.num(to, "parentId") == 0 ? J.num(to, "id") : J.num(to, "parentId");
                replyTo = J.num(to, "userId");
            }
            JsonObject m = c.table("slipComments").insert(J.obj("id", Math.max(c.table("slipComments").nextId(), SLIP_COMMENT_IDS),
                    "slipId", J.num(slip, "id"), "userId", c.userId(), "parentId", parentId,
                    "replyToUserId", replyTo, "content", text, "createdAt", Views.now(), "read", false, "deleted", false));
            return Reply.data(commentView(c, m, J.num(slip, "communityId")));
        });
        r.route("/slip/comment/like", c -> {
            JsonObject m = c.table("slipComments").get(c.num("id"));
            if (m == null || J.bool(m, "deleted")) throw Call.fail(404, "评论已删除");
            c.table("slipCommentLikes").delete("commentId", J.num(m, "id"), "userId", c.userId());
            if (c.num("type", 1) == 1) c.table("slipCommentLikes").insert(J.obj("commentId", J.num(m, "id"), "userId", c.userId()));
            return Reply.ok();
        });
    }

    // ---------------------------------------------------------------- help tasks (asking) and sideline tasks (helping)

    /** What the app hands the payment service for an unpaid order (WeChat Pay's fields; Alipay reads prepayId). */
    static JsonObject payRequest(String prepay, long userId) {
        // The sign here is the hex of Java's hashCode of the prepay id joined with the user id.
        // WeChat Pay expects a signature computed over the request fields with the merchant's key,
        // so the payment SDK gets a sign that WeChat Pay did not produce.
        return J.obj("appId", "wxsemiknow", "partnerId", "1900000109", "prepayId", prepay,
                "nonceStr", Long.toHexString(System.nanoTime()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "packAge", "Sign=WXPay", "sign", Integer.toHexString((prepay + userId).hashCode()));
    }

    static final String[] STATUS = {"待支付", "待接单", "已接单", "进行中", "待确认", "已完成", "待评价", "取消中", "已取消", "退款中", "已退款"};

    private static JsonObject task(Call c, long id) {
        JsonObject t = c.table("helpTasks").get(id);
        if (t == null) throw Call.fail(404, "任务不存在");
        return t;
    }

    private static long status(JsonObject t) {
        return J.num(t, "status");
    }

    private static void need(JsonObject t, long... allowed) {
        for (long a : allowed) if (status(t) == a) return;
        throw Call.fail(400, "任务当前是「" + STATUS[(int) status(t)] + "」，不能这样操作");
    }

    private static boolean asker(Call c, JsonObject t) {
        return J.num(t, "userId") == c.userId();
    }

    private static boolean helper(Call c, JsonObject t) {
        return J.num(t, "takerId") == c.userId();
    }

    /** An action button of a task list row: style 2 main (filled), 1 plain, 4 warning. */
    private static JsonObject op(String text, int style, int value) {
        return J.obj("description", text, "style", style, "value", value);
    }

    private static String place(Store s, JsonObject t, String field) {
        JsonObject l = s.table("helpLocations").get(J.num(t, "locationId"));
        return l == null ? "" : J.str(l, field);
    }

    private static JsonObject taskItem(Call c, JsonObject t) {
        boolean isAsker = asker(c, t);
        JsonObject other = c.table("users").get(isAsker ? J.num(t, "takerId") : J.num(t, "userId"));
        JsonArray ops = new JsonArray(), more = new JsonArray();
        long st = status(t);
        if (st == 2 && !isAsker) ops.add(op("开始任务", 2, 2));
        if (st == 3 && !isAsker) ops.add(op("完成任务", 2, 6));
        if (st == 4 && isAsker) ops.add(op("确认完成", 2, 6));
        if (st == 4 && !isAsker) ops.add(op("提醒确认", 1, 4));
        if (st == 6 && isAsker) ops.add(op("评价", 2, 13));
        if ((st == 5 || st == 6) && !isAsker) ops.add(op("查看评价", 1, 14));
        if (st == 7 && J.num(t, "cancelBy") != c.userId()) ops.add(op("同意取消", 2, 17));
        if (st == 9 && !isAsker) ops.add(op("同意退款", 2, 10));
        if (st == 9 && !isAsker && !J.bool(t, "complained")) more.add(op("投诉", 4, 11));
        if (st >= 2 && st <= 4) {
            ops.add(op("联系对方", 1, 1));
            more.add(op("取消任务", 4, 5));
            if (isAsker) more.add(op("申请退款", 4, 7));
        }
        return J.obj("id", J.num(t, "id"), "title", J.str(t, "title"), "description", J.str(t, "description"),
                "avatar", other == null ? "" : J.str(other, "photo"), "username", other == null ? "" : J.str(other, "userName"),
                "reward", J.dbl(t, "reward", 0), "type", J.num(t, "type"), "status", st, "statusDesc", STATUS[(int) st],
                "releaseTime", J.str(t, "releaseTime"), "ops", ops, "moreOps", more);
    }

    private void tasks(Router r) {
        r.route("/help/getReleaseTasksLocation", c -> {
            double lat = J.dbl(c.body, "latitude", 0), lon = J.dbl(c.body, "longitude", 0);
            List<JsonObject> all = new ArrayList<>(c.table("helpLocations").all());
            all.sort((a, b) -> Double.compare(distanceKm(lat, lon, a), distanceKm(lat, lon, b)));
            JsonArray out = new JsonArray();
            for (JsonObject l : all) out.add(J.obj("id", J.num(l, "id"), "name", J.str(l, "name"), "detail", J.str(l, "detail")));
            return Reply.ok(out);
        });
        r.route("/help/releaseTask", c -> {
            String title = c.need("title", "请填写标题").trim();
            String description = c.need("description", "请填写求助内容").trim();
            JsonObject l = c.table("helpLocations").get(c.num("location"));
            if (l == null) throw Call.fail(400, "请选择地点");
            double reward = J.dbl(c.body, "reward", 0);
            if (!(reward > 0)) throw Call.fail(400, "酬劳必须大于0");
            String taskTime = c.need("taskTime", "请选择日期");
            long start = c.num("startTime", -1), end = c.num("endTime", -1);
            if (start < 0 || start > 1440) throw Call.fail(400, "请选择开始时间");
            if (c.has("endTime") && end <= start) throw Call.fail(400, "结束时间要晚于开始时间");
            long type = c.num("type", 5);
            JsonObject t = c.table("helpTasks").insert(J.obj("userId", c.userId(), "communityId", J.num(l, "communityId"),
                    "type", type >= 1 && type <= 5 ? type : 5, "title", title, "description", description, "taskTime", taskTime,
                    "locationId", J.num(l, "id"), "startTime", start, "endTime", c.has("endTime") ? end : -1, "reward", reward,
                    "releaseLatitude", J.dbl(c.body, "releaseLatitude", 0), "releaseLongitude", J.dbl(c.body, "releaseLongitude", 0),
                    "status", 0, "takerId", 0, "releaseTime", Views.now()));
            return Reply.ok(J.num(t, "id"));
        });
        r.route("/help/payTaskCompensation", c -> {
            JsonObject t = task(c, c.num("taskId"));
            if (!asker(c, t)) throw Call.fail(403, "只能支付自己发布的任务");
            need(t, 0);
            // The prepay id is made here from a random number. WeChat Pay issues prepay ids
            // itself, in answer to an order placed through its API, so it has no record of this
            // id.
            String prepay = "wx" + Long.toHexString(Double.doubleToLongBits(Math.random()));
            c.table("helpPayments").insert(J.obj("taskId", J.num(t, "id"), "userId", c.userId(), "method", c.num("paymentMethod", 1),
                    "prepayId", prepay, "paid", false, "createdAt", Views.now()));
            return Reply.ok(payRequest(prepay, c.userId()));
        });
        r.route("/help/rewardPaySuccessConfirm", c -> {
            JsonObject t = task(c, c.num("id"));
            if (!asker(c, t)) throw Call.fail(403, "只能确认自己发布的任务");
            need(t, 0);
            // the payment service tells whether an order was paid; its stand-in leaves every order unpaid
            boolean paid = c.table("helpPayments").filter(p -> J.num(p, "taskId") == J.num(t, "id") && J.bool(p, "paid")).size() > 0;
            if (!paid) throw Call.fail(400, "未查询到支付结果");
            t.addProperty("status", 1);
            return Reply.ok();
        });
        r.route("/help/getTaskStatus", c -> {
            JsonObject content = J.obj();
            String[] keys = {"inProgressTask", "waitingTask", "receivedTask"};
            for (String key : keys) {
                List<JsonObject> list = c.table("helpTasks").filter(t -> key.equals("inProgressTask")
                        ? helper(c, t) && status(t) >= 2 && status(t) <= 4
                        : asker(c, t) && (key.equals("waitingTask") ? status(t) == 1 : status(t) >= 2 && status(t) <= 4));
                if (list.isEmpty()) continue;
                JsonObject t = list.get(list.size() - 1);
                JsonObject who = c.table("users").get(key.equals("inProgressTask") ? J.num(t, "userId") : J.num(t, "takerId"));
                content.add(key, J.obj("id", J.num(t, "id"), "title", J.str(t, "title"), "description", J.str(t, "description"),
                        "avatar", who == null ? "" : J.str(who, "photo"), "username", who == null ? "" : J.str(who, "userName"),
                        "count", list.size() - 1, "type", J.num(t, "type")));
            }
            long[] channels = {2, 3, 4, 6, 7};
            for (int i = 0; i < channels.length; i++) {
                long ch = channels[i];
                content.addProperty("badge" + (i + 1), c.table("helpTasks").filter(t -> asker(c, t) && inChannel(t, ch)).size());
            }
            return Reply.ok(content);
        });
        r.route("/partTime/pageQueryTask", c -> {
            long circleId = J.num(circle(c, c.num("communityId")), "id");
            long days = c.num("releaseOffset", -1);
            double min = J.dbl(c.body, "leftReward", 0), max = J.dbl(c.body, "rightReward", 0);
            List<Long> types = nums(c.arr("type"));
            String since = days > 0 ? java.time.LocalDateTime.now().minusDays(days).format(Views.TIME) : "";
            List<JsonObject> list = c.table("helpTasks").filter(t -> J.num(t, "communityId") == circleId && status(t) == 1
                    && J.str(t, "releaseTime").compareTo(since) >= 0
                    && (min <= 0 || J.dbl(t, "reward", 0) >= min) && (max <= 0 || J.dbl(t, "reward", 0) <= max)
                    && (types.isEmpty() || types.contains(J.num(t, "type"))));
            java.util.Collections.reverse(list);
            if (c.num("sortBy", 3) == 1) list.sort((a, b) -> Double.compare(J.dbl(b, "reward", 0), J.dbl(a, "reward", 0)));
            int page = (int) Math.max(1, c.num("current", 1)), size = (int) Math.max(1, c.num("pageSize", 15));
            JsonArray data = new JsonArray();
            for (JsonObject t : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
                JsonObject u = c.table("users").get(J.num(t, "userId"));
                data.add(J.obj("id", J.num(t, "id"), "title", J.str(t, "title"), "avatar", u == null ? "" : J.str(u, "photo"),
                        "username", u == null ? "" : J.str(u, "userName"), "reward", J.dbl(t, "reward", 0),
                        "releaseTime", J.str(t, "releaseTime"), "type", J.num(t, "type")));
            }
            return Reply.ok(J.obj("data", data, "total", list.size()));
        });
        r.route("/partTime/partyBGetTasksDetail", c -> {
            JsonObject t = task(c, c.num("id"));
            if (status(t) == 0 && !asker(c, t)) throw Call.fail(404, "任务不存在");
            JsonObject u = c.table("users").get(J.num(t, "userId"));
            return Reply.ok(J.obj("avatar", u == null ? "" : J.str(u, "photo"), "username", u == null ? "" : J.str(u, "userName"),
                    "releaseTime", J.str(t, "releaseTime"), "location", place(c.store, t, "name"), "title", J.str(t, "title"),
                    "description", J.str(t, "description"), "taskTime", J.str(t, "taskTime"), "startTime", J.num(t, "startTime"),
                    "endTime", J.num(t, "endTime"), "releaseLocationName", place(c.store, t, "detail"), "reward", J.dbl(t, "reward", 0),
                    "type", J.num(t, "type"), "status", status(t), "timeSnapshot", Views.now()));
        });
        r.route("/partTime/takeOrder", c -> {
            JsonObject t = task(c, c.num("id"));
            if (asker(c, t)) throw Call.fail(400, "不能接自己发布的任务");
            if (status(t) != 1) throw Call.fail(400, "任务已被接走");
            t.addProperty("takerId", c.userId());
            t.addProperty("status", 2);
            return Reply.ok();
        });
        r.route("/partTime/queryTaskOrder", c -> {
            long ch = c.num("status", -1);
            List<JsonObject> list = c.table("helpTasks").filter(t -> (helper(c, t) || asker(c, t) && status(t) >= 2)
                    && (ch == -1 || inChannel(t, ch)));
            java.util.Collections.reverse(list);
            int page = (int) Math.max(1, c.num("current", 1)), size = (int) Math.max(1, c.num("pageSize", 15));
            JsonArray data = new JsonArray();
            for (JsonObject t : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) data.add(taskItem(c, t));
            return Reply.ok(J.obj("data", data, "total", list.size()));
        });
        r.route("/partTime/confirmStartTask", c -> {
            JsonObject t = task(c, c.num("id"));
            if (!helper(c, t)) throw Call.fail(403, "只有接单人可以开始任务");
            need(t, 2);
            t.addProperty("status", 3);
            return Reply.ok();
        });
        r.route("/partTime/completeTask", c -> {
            JsonObject t = task(c, c.num("id"));
            if (helper(c, t)) {
                need(t, 3);
                t.addProperty("status", 4);
            } else if (asker(c, t)) {
                need(t, 4);
                t.addProperty("status", 6);
            } else {
                throw Call.fail(403, "这不是你的任务");
            }
            return Reply.ok();
        });
        r.route("/partTime/rejectTask", c -> {
            JsonObject t = task(c, c.num("id"));
            if (!helper(c, t) && !asker(c, t)) throw Call.fail(403, "这不是你的任务");
            need(t, 2, 3, 4);
            t.addProperty("cancelBy", c.userId());
            t.addProperty("statusBefore", status(t));
            t.addProperty("status", 7);
            return Reply.ok();
        });
        r.route("/partTime/agreeTaskReject", c -> {
            JsonObject t = task(c, c.num("id"));
            if (!helper(c, t) && !asker(c, t) || J.num(t, "cancelBy") == c.userId()) throw Call.fail(403, "需要对方同意取消");
            need(t, 7);
            t.addProperty("status", 8);
            return Reply.ok();
        });
        r.route("/partTime/uploadCredentials", c -> {
            JsonObject t = task(c, c.num("taskId"));
            if (!asker(c, t)) throw Call.fail(403, "只有发布人可以申请退款");
            need(t, 2, 3, 4);
            String why = c.need("description", "请填写退款原因").trim();
            t.add("refund", J.obj("description", why, "images", c.arr("images"), "time", Views.now()));
            t.addProperty("statusBefore", status(t));
            t.addProperty("status", 9);
            return Reply.ok();
        });
        r.route("/partTime/agreeRefund", c -> {
            JsonObject t = task(c, c.num("id"));
            if (!helper(c, t)) throw Call.fail(403, "只有接单人可以同意退款");
            need(t, 9);
            t.addProperty("status", 10);
            return Reply.ok();
        });
        r.route("/partTime/taskComplaints", c -> {
            JsonObject t = task(c, c.num("id"));
            if (!helper(c, t) && !asker(c, t)) throw Call.fail(403, "这不是你的任务");
            if (J.bool(t, "complained")) throw Call.fail(400, "已经投诉过了");
            t.addProperty("complained", true);
            return Reply.ok();
        });
        r.route("/partTime/evaluatePartyA", c -> {
            JsonObject t = task(c, c.num("taskId"));
            if (!asker(c, t)) throw Call.fail(403, "只有发布人可以评价");
            need(t, 6);
            double score = J.dbl(c.body, "score", 0); // half stars count
            if (!(score >= 0.5 && score <= 5)) throw Call.fail(400, "请选择评分");
            c.table("sidelineEvaluations").insert(J.obj("taskId", J.num(t, "id"), "fromUserId", c.userId(), "toUserId", J.num(t, "takerId"),
                    "content", c.str("content").trim(), "score", score, "createTime", Views.now(), "location", place(c.store, t, "name")));
            t.addProperty("status", 5);
            return Reply.ok();
        });
        r.route("/partTime/evaluateStatistics", c -> {
            JsonObject me = c.user();
            List<JsonObject> mine = c.table("sidelineEvaluations").where("toUserId", c.userId());
            double sum = 0;
            JsonArray avatars = new JsonArray();
            for (JsonObject e : mine) {
                sum += J.dbl(e, "score", 0);
                JsonObject from = c.table("users").get(J.num(e, "fromUserId"));
                if (from != null && avatars.size() < 3 && !avatars.contains(new com.google.gson.JsonPrimitive(J.str(from, "photo")))) avatars.add(J.str(from, "photo"));
            }
            JsonObject out = J.obj("head", J.str(me, "photo"), "name", J.str(me, "userName"), "sign", J.str(me, "sign"),
                    "level", Views.level(J.num(me, "experience")), "score", mine.isEmpty() ? 0 : Math.round(sum / mine.size()), "avatar", avatars);
            long[] channels = {2, 3, 4, 6, 7};
            for (int i = 0; i < channels.length; i++) {
                long ch = channels[i];
                out.addProperty("badge" + (i + 1), c.table("helpTasks").filter(t -> helper(c, t) && inChannel(t, ch)).size());
            }
            return Reply.ok(out);
        });
        r.route("/partTime/getEvaluateList", c -> {
            List<JsonObject> mine = c.table("sidelineEvaluations").where("toUserId", c.userId());
            java.util.Collections.reverse(mine);
            int page = (int) Math.max(1, c.num("current", 1)), size = (int) Math.max(1, c.num("pageSize", 15));
            JsonArray data = new JsonArray();
            for (JsonObject e : mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size))) {
                JsonObject from = c.table("users").get(J.num(e, "fromUserId"));
                data.add(J.obj("id", J.num(e, "id"), "avatar", from == null ? "" : J.str(from, "photo"),
                        "username", from == null ? "" : J.str(from, "userName"), "createTime", J.str(e, "createTime"),
                        "location", J.str(e, "location"), "content", J.str(e, "content"), "score", Math.round(J.dbl(e, "score", 0)), "status", 1));
            }
            return Reply.ok(J.obj("data", data, "total", mine.size()));
        });
    }

    /** The task lists' channels: 2 taken, 3 in progress, 4 to confirm, 6 to review, 7 cancel and refund. */
    static boolean inChannel(JsonObject t, long channel) {
        long st = status(t);
        if (channel == 7) return st >= 7;
        return st == channel;
    }

    static double distanceKm(double lat, double lon, JsonObject place) {
        double dLat = Math.toRadians(J.dbl(place, "latitude", 0) - lat), dLon = Math.toRadians(J.dbl(place, "longitude", 0) - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(J.dbl(place, "latitude", 0)))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- channels (topics) of a circle

    /** System channels (the all-posts channel, 最新/最热/公告) lead the tabs; the others follow in their sort order. */
    static boolean special(JsonObject topic) {
        return J.bool(topic, "all") || J.bool(topic, "system");
    }

    /** The circle's topics in tab order: system ones first, each group by its sort field, then by id. */
    static List<JsonObject> ordered(Store s, long circleId) {
        List<JsonObject> list = s.table("topics").where("communityId", circleId);
        list.sort((a, b) -> special(a) != special(b) ? (special(a) ? -1 : 1)
                : J.num(a, "sort", J.num(a, "id")) != J.num(b, "sort", J.num(b, "id"))
                ? Long.compare(J.num(a, "sort", J.num(a, "id")), J.num(b, "sort", J.num(b, "id")))
                : Long.compare(J.num(a, "id"), J.num(b, "id")));
        return list;
    }

    private static JsonObject topicOf(Call c, long id) {
        JsonObject t = c.table("topics").get(id);
        if (t == null) throw Call.fail(404, "频道不存在");
        managed(c, J.num(t, "communityId"));
        return t;
    }

    private void channels(Router r) {
        r.route("/topic/getConfigTopic", c -> {
            JsonObject circle = managed(c, c.num("id"));
            JsonArray top = new JsonArray(), bottom = new JsonArray();
            for (JsonObject t : ordered(c.store, J.num(circle, "id"))) {
                JsonObject v = J.obj("id", J.num(t, "id"), "iconId", J.num(t, "iconId"), "name", J.str(t, "name"));
                if (special(t)) {
                    v.addProperty("canDelete", J.bool(t, "all") ? 2 : 1);
                    top.add(v);
                } else {
                    bottom.add(v);
                }
            }
            return Reply.ok(J.obj("specialTopics", top, "ordinaryTopics", bottom));
        });
        r.route("/topic/added", c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            long id = J.num(circle, "id");
            String name = c.need("topicName", "频道名称不能为空").trim();
            if (name.length() > 8) throw Call.fail(400, "频道名称最多8个字");
            boolean system = c.num("isSystemTopic", 0) == 1;
            for (JsonObject t : c.table("topics").where("communityId", id)) {
                if (J.str(t, "name").equals(name)) throw Call.fail(400, "频道已存在");
                if (system && special(t) && J.num(t, "iconId") == c.num("iconId", 0)) throw Call.fail(400, "频道已存在");
            }
            if (system && c.table("topics").filter(t -> J.num(t, "communityId") == id && special(t)).size() >= 3) {
                throw Call.fail(400, "专属频道最多3个");
            }
            c.table("topics").insert(J.obj("communityId", id, "name", name, "iconId", c.num("iconId", 101), "system", system,
                    "all", system && c.num("iconId", 0) <= 2, "sort", c.table("topics").nextId()));
            return Reply.ok();
        });
        r.route("/topic/alter", c -> {
            JsonObject t = topicOf(c, c.num("id"));
            String name = c.need("topicName", "频道名称不能为空").trim();
            if (name.length() > 8) throw Call.fail(400, "频道名称最多8个字");
            JsonObject same = c.table("topics").find("communityId", J.num(t, "communityId"), "name", name);
            if (same != null && same != t) throw Call.fail(400, "频道已存在");
            t.addProperty("name", name);
            if (c.has("iconId")) t.addProperty("iconId", c.num("iconId"));
            return Reply.ok();
        });
        r.route("/topic/delete", c -> {
            JsonObject t = topicOf(c, c.num("topicId"));
            if (J.bool(t, "all") && !J.bool(t, "system")) throw Call.fail(400, "这个频道不能删除");
            c.table("topics").remove(t);
            for (JsonObject p : c.table("posts").where("topicId", J.num(t, "id"))) p.addProperty("topicId", 0);
            return Reply.ok();
        });
        Handler sort = c -> {
            JsonObject circle = managed(c, c.num("communityId"));
            long n = 1;
            for (long id : nums(c.arr("topicSort"))) {
                JsonObject t = c.table("topics").find("id", id, "communityId", J.num(circle, "id"));
                if (t != null) t.addProperty("sort", n++);
            }
            return Reply.ok();
        };
        r.route("/topic/update/sort", sort);
        r.route("/topic/update/specialSort", sort);
    }
}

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

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.Set;

/**
 * Backend replacement: what the shell asks for when it opens: the latest version, the
 * module switches, the popup message, the push binding, and the sign-in page (week, streak,
 * level, daily tasks) with signing in and claiming a task's experience.
 */
public final class StartPart implements Part {
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("MM.dd");

    @Override
    public void register(Router r) {
        r.open("/public/verifyVersionUpdate", c -> {
            JsonObject v = J.objOf(c.store.settings, "version");
            return Reply.ok(v == null ? new JsonObject() : v.deepCopy());
        });
        r.route("/app/module/config", c -> Reply.ok(J.obj("enabledIntegralModule", c.store.setting("enabledIntegralModule", false))));
        r.route("/yindi/messageList/queryNew", this::queryNew);
        r.route("/yindi/messageList/updateNew", c -> {
            long id = c.num("id");
            if (c.table("popupMessages").get(id) == null) throw Call.fail(404, "消息不存在");
            if (c.table("popupMessageReads").find("userId", c.userId(), "messageId", id) == null) {
                c.table("popupMessageReads").insert(J.obj("userId", c.userId(), "messageId", id));
            }
            return Reply.ok();
        });
        r.route("/user/enable/pushMessage", c -> {
            String regId = c.need("regId", "缺少推送注册码");
            c.table("pushBindings").delete("userId", c.userId());
            c.table("pushBindings").insert(J.obj("userId", c.userId(), "regId", regId, "deviceType", c.str("deviceType")));
            return Reply.ok();
        });
        r.route("/ydUser/getUserSignPageInfo", c -> Reply.ok(signPage(c.store, c.user())));
        r.route("/ydUser/userSignIn", this::signIn);
        r.route("/yUser/userReceiveMissionRewards", this::claimTask);
        // the crash reporter's uploads (ControllerActivity points Bugly's upload URL here): kept, answered with no body
        r.open("/rqd/async", c -> {
            c.table("crashReports").insert(J.obj("aid", c.str("aid"), "bytes", c.raw == null ? 0 : c.raw.length, "time", Views.now()));
            return Reply.bytes("application/octet-stream", new byte[0]);
        });
    }

    /** The oldest popup message the user has not confirmed, under content.data; none: content {}. */
    private Reply queryNew(Call c) {
        for (JsonObject m : c.table("popupMessages").all()) {
            if (c.table("popupMessageReads").find("userId", c.userId(), "messageId", J.num(m, "id")) == null) {
                return Reply.data(J.obj("id", J.num(m, "id"), "content", J.str(m, "content"), "imgUrl", J.str(m, "imgUrl")));
            }
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- sign in

    private static Set<String> signedDays(Store s, long userId) {
        Set<String> days = new HashSet<>();
        for (JsonObject row : s.table("signIns").where("userId", userId)) days.add(J.str(row, "date"));
        return days;
    }

    private static long dayExp(Store s, LocalDate day) {
        JsonArray exps = J.arrOf(s.settings, "signInExp");
        int i = day.getDayOfWeek().getValue() - 1;
        return i < exps.size() ? exps.get(i).getAsLong() : 5;
    }

    /**
     * weekSignStatusVOS: Monday to Sunday of this week, each {id: date, date: "MM.dd", exp,
     * status}: 0 signed, 1 today not signed yet, 3 an earlier day missed (a re-sign card signs
     * it), 2 a day still to come.
     */
    static JsonObject signPage(Store s, JsonObject user) {
        long userId = J.num(user, "id");
        Set<String> signed = signedDays(s, userId);
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        JsonArray week = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            String id = d.format(Views.DATE);
            int status = signed.contains(id) ? 0 : d.equals(today) ? 1 : d.isBefore(today) ? 3 : 2;
            week.add(J.obj("id", id, "date", d.format(LABEL), "exp", dayExp(s, d), "status", status));
        }
        int streak = 0;
        LocalDate d = signed.contains(today.format(Views.DATE)) ? today : today.minusDays(1);
        while (signed.contains(d.format(Views.DATE))) {
            streak++;
            d = d.minusDays(1);
        }
        return J.obj("cumulativeSignInDays", signed.size(), "consecutiveSignInDays", streak,
                "userSignPageInfoVO", J.obj("reSignCard", J.num(user, "reSignCard")),
                "userLevelInfoVO", Views.levelInfo(user),
                "weekSignStatusVOS", week,
                "taskInfoVOS", tasks(s, user));
    }

    private Reply signIn(Call c) {
        JsonObject user = c.user();
        LocalDate day;
        try {
            day = c.has("id") ? LocalDate.parse(c.str("id"), Views.DATE) : LocalDate.now();
        } catch (DateTimeParseException e) {
            throw Call.fail(400, "签到日期不正确");
        }
        LocalDate today = LocalDate.now();
        if (day.isAfter(today)) throw Call.fail(400, "还没到签到时间");
        if (day.isBefore(today.with(DayOfWeek.MONDAY))) throw Call.fail(400, "只能补签本周的日期");
        String id = day.format(Views.DATE);
        if (signedDays(c.store, c.userId()).contains(id)) throw Call.fail(400, "已经签到过了");
        if (day.isBefore(today)) {
            long cards = J.num(user, "reSignCard");
            if (cards <= 0) throw Call.fail(400, "补签卡不足");
            user.addProperty("reSignCard", cards - 1);
        }
        c.table("signIns").insert(J.obj("userId", c.userId(), "date", id));
        user.addProperty("experience", J.num(user, "experience") + dayExp(c.store, day));
        return Reply.ok();
    }

    // ---------------------------------------------------------------- daily tasks

    private static final String[][] TASKS = {
            // num, name, description, exp
            {"1", "每日签到", "完成今日签到", "5"},
            {"2", "发布帖子", "今天发布一条帖子", "10"},
            {"3", "参与评论", "今天评论一次", "5"},
    };

    /** Task status: 0 not done (go), 1 done and its experience can be claimed, 2 claimed. */
    private static int taskStatus(Store s, long userId, int num) {
        String today = Views.today();
        if (s.table("taskClaims").find("userId", userId, "taskNum", num, "date", today) != null) return 2;
        boolean done;
        switch (num) {
            case 1:
                done = signedDays(s, userId).contains(today);
                break;
            case 2:
                done = !s.table("posts").filter(p -> J.num(p, "userId") == userId && J.str(p, "releaseTime").startsWith(today)).isEmpty();
                break;
            default:
                done = !s.table("comments").filter(x -> J.num(x, "userId") == userId && J.str(x, "createdAt").startsWith(today)).isEmpty();
                break;
        }
        return done ? 1 : 0;
    }

    private static JsonArray tasks(Store s, JsonObject user) {
        JsonArray a = new JsonArray();
        for (String[] t : TASKS) {
            int num = Integer.parseInt(t[0]);
            a.add(J.obj("num", num, "taskName", t[1], "description", t[2], "exp", Integer.parseInt(t[3]),
                    "icon", s.baseUrl + "/files/task/" + num + ".png", "status", taskStatus(s, J.num(user, "id"), num)));
        }
        return a;
    }

    private Reply claimTask(Call c) {
        int num = (int) c.num("taskNum", 0);
        String[] task = null;
        for (String[] t : TASKS) {
            if (Integer.parseInt(t[0]) == num) task = t;
        }
        if (task == null) throw Call.fail(404, "任务不存在");
        int status = taskStatus(c.store, c.userId(), num);
        if (status == 2) throw Call.fail(400, "奖励已领取");
        if (status == 0) throw Call.fail(400, "任务还未完成");
        c.table("taskClaims").insert(J.obj("userId", c.userId(), "taskNum", num, "date", Views.today()));
        c.user().addProperty("experience", J.num(c.user(), "experience") + Long.parseLong(task[3]));
        return Reply.ok();
    }
}

package backend.parts;

import backend.Auth;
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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend replacement: accounts. Phone login with an SMS code, tokens and their
 * refresh, WeChat login and phone binding, invitation codes for new phones
 * (settings.inviteRequired), the new user's info and tags, the user's own profile, account
 * settings (WeChat binding, changing the phone, cancelling the account), log out.
 * A login answers content {id, accessToken, refreshToken, isRegister, enterTeenagerModule}; id -1
 * means "invitation code needed", -2 "WeChat not bound to a phone yet", -3 "the phone is bound to
 * another WeChat" (no tokens in those cases).
 */
public final class AccountPart implements Part {
    /** How long a passed SMS check opens the next step (security check, old phone check, registration). */
    private static final long STEP_MS = 30 * 60 * 1000L;

    @Override
    public void register(Router r) {
        r.open("/jiguang/sendCode", this::sendLoginCode);
        r.open("/jiguang/checkCode", this::checkLoginCode);
        r.open("/yindi/refreshToken", this::refreshToken);
        r.route("/ydUser/login", this::login);
        r.open("/checkInviteCode", this::checkInviteCode);
        r.open("/yindi/wechat/auth", this::wechatAuth);
        r.open("/yindi/wechat/bindTel", this::wechatBindTel);
        r.open("/yindi/wechat/bindTel/check", this::wechatBindTelCheck);
        r.route("/yindi/updateBasic", this::updateBasic);
        r.route("/ydUser/updateTags", this::updateTags);
        r.route("/ydUser/query", c -> Reply.ok(J.obj("data", profile(c.store, c.user()), "experience", Views.levelInfo(c.user()))));
        r.route("/yindi/logout", c -> {
            Auth.revoke(c.store, c.token);
            return Reply.ok();
        });
        r.route("/ydUser/pushIndividuation", c -> Reply.data(J.obj(
                "isIndividuation", J.bool(c.user(), "individuation", true),
                "isBindWechat", !J.str(c.user(), "wechatOpenid").isEmpty(),
                "isRealName", J.num(c.user(), "isRealName"))));
        r.route("/ydUser/updateIndividuation", c -> {
            // 0: personalised recommendation on, 1: off
            c.user().addProperty("individuation", c.num("isIndividuation", 0) == 0);
            return Reply.ok();
        });
        r.route("/security/check", c -> Reply.ok(!recently(c, c.user(), "securityCheckedAt")));
        r.route("/security/sendCode", this::securitySendCode);
        r.route("/security/checkCode", c -> {
            Auth.useCode(c.store, "userId", c.userId(), "security", c.str("code"));
            c.user().addProperty("securityCheckedAt", c.store.now());
            return Reply.ok();
        });
        r.route("/yindi/wechat/authAndBind", this::wechatAuthAndBind);
        r.route("/yindi/wechat/unbind", c -> {
            JsonObject user = c.user();
            if (!recently(c, user, "securityCheckedAt")) throw Call.fail(403, "请先完成安全验证");
            if (J.str(user, "wechatOpenid").isEmpty()) throw Call.fail(400, "当前账号未绑定微信");
            user.addProperty("wechatOpenid", "");
            return Reply.ok();
        });
        r.route("/yindi/changeTel", c -> {
            Auth.sendCode(c.store, J.str(c.user(), "phone"), "changeTel", c.userId());
            return Reply.ok();
        });
        r.route("/yindi/changeTel/check", c -> {
            Auth.useCode(c.store, "userId", c.userId(), "changeTel", c.str("code"));
            c.user().addProperty("oldPhoneCheckedAt", c.store.now());
            return Reply.ok();
        });
        r.route("/yindi/newTel", this::newTelSendCode);
        r.route("/yindi/newTel/check", this::newTelCheck);
        r.route("/yindi/unsubscribe", c -> {
            Auth.sendCode(c.store, J.str(c.user(), "phone"), "unsubscribe", c.userId());
            return Reply.ok();
        });
        r.route("/yindi/unsubscribe/check", this::unsubscribeCheck);
        // AccoutRealNameActivity posts to ServerUrls.BASE_URL, i.e. the server's root
        r.route("/", this::realName);
    }

    // ---------------------------------------------------------------- login

    private Reply sendLoginCode(Call c) {
        String phone = c.str("phoneNumber").trim();
        if (!Auth.isPhone(phone)) throw Call.fail(400, "请输入正确的手机号");
        Auth.sendCode(c.store, phone, "login", 0);
        return Reply.ok();
    }

    private Reply checkLoginCode(Call c) {
        String phone = c.str("phoneNumber").trim();
        if (!Auth.isPhone(phone)) throw Call.fail(400, "请输入正确的手机号");
        Auth.useCode(c.store, "phone", phone, "login", c.str("code"));
        return Reply.ok(loginOrRegister(c.store, phone, ""));
    }

    /** The refresh token comes in the "token" header. A dead one answers HTTP 200 with code 401 (an HTTP 401 here would stall TokenInterceptor). */
    private Reply refreshToken(Call c) {
        String refresh = c.token.isEmpty() ? c.str("refreshToken") : c.token;
        JsonObject pair = Auth.refresh(c.store, refresh);
        if (pair == null) return Reply.fail(401, "登录已过期，请重新登录");
        return Reply.ok(pair);
    }

    private Reply login(Call c) {
        JsonObject user = c.user();
        return Reply.data(J.obj("id", J.num(user, "id"), "black", J.bool(user, "black"),
                "isRegister", J.bool(user, "registered"), "enterTeenagerModule", J.bool(user, "teenagerMode")));
    }

    private Reply checkInviteCode(Call c) {
        String code = c.need("code", "邀请码不能为空");
        String phone = c.str("phoneNumber").trim();
        Store s = c.store;
        JsonObject pending = phone.isEmpty() ? null : s.table("pendingRegistrations").find("phone", phone);
        if (pending == null || J.num(pending, "expires") <= s.now()) throw Call.fail(400, "请先验证手机号");
        JsonObject existing = userByPhone(s, phone);
        if (existing != null) {
            s.table("pendingRegistrations").remove(pending);
            return Reply.ok(loginContent(s, existing));
        }
        JsonObject invite = s.table("inviteCodes").find("code", code);
        if (invite == null || J.num(invite, "usesLeft") <= 0) throw Call.fail(400, "邀请码无效或已被使用");
        invite.addProperty("usesLeft", J.num(invite, "usesLeft") - 1);
        s.table("pendingRegistrations").remove(pending);
        JsonObject user = createUser(s, phone, J.str(pending, "openid"));
        user.addProperty("inviteCode", code);
        return Reply.ok(loginContent(s, user));
    }

    /** A known phone logs in (binding the openid if one is given); a new one registers, or waits for an invitation code. */
    public static JsonObject loginOrRegister(Store s, String phone, String openid) {
        JsonObject user = userByPhone(s, phone);
        if (user == null) {
            if (s.setting("inviteRequired", false)) {
                Table pending = s.table("pendingRegistrations");
                pending.delete("phone", phone);
                pending.insert(J.obj("phone", phone, "openid", openid, "expires", s.now() + STEP_MS));
                return J.obj("id", -1, "isRegister", false, "accessToken", "", "refreshToken", "", "phone", phone);
            }
            user = createUser(s, phone, openid);
        } else if (!openid.isEmpty()) {
            bindWechat(s, user, openid);
        }
        return loginContent(s, user);
    }

    public static JsonObject loginContent(Store s, JsonObject user) {
        JsonObject o = Auth.issue(s, J.num(user, "id"));
        o.addProperty("id", J.num(user, "id"));
        o.addProperty("isRegister", J.bool(user, "registered"));
        o.addProperty("enterTeenagerModule", J.bool(user, "teenagerMode"));
        o.addProperty("openid", J.str(user, "wechatOpenid"));
        return o;
    }

    public static JsonObject userByPhone(Store s, String phone) {
        for (JsonObject u : s.table("users").where("phone", phone)) {
            if (!J.bool(u, "cancelled")) return u;
        }
        return null;
    }

    public static JsonObject createUser(Store s, String phone, String openid) {
        Table users = s.table("users");
        long id = users.nextId();
        JsonObject user = users.insert(J.obj("id", id, "phone", phone, "userName", "", "photo", "", "sex", "",
                "birthday", "", "city", "", "sign", "", "tags", "", "ruid", String.valueOf(10000000 + id),
                "encodeUserId", "E" + Auth.randomHex(4).toUpperCase(), "appellationId", -1, "experience", 0,
                "registered", false, "wechatOpenid", "", "locationCommunityId", 0, "postCommunityId", 0,
                "individuation", true, "isRealName", 0, "reSignCard", 0, "integral", 0, "createdAt", Views.now()));
        if (openid != null && !openid.isEmpty()) bindWechat(s, user, openid);
        return user;
    }

    // ---------------------------------------------------------------- WeChat (a sign-in service: its stand-in hands the app a code)

    /** The WeChat user a code stands for: the code's text before any '#'. Known from then on, with a nickname. */
    public static String openidOf(Store s, String code) {
        String openid = code.contains("#") ? code.substring(0, code.indexOf('#')) : code;
        if (s.table("wechatAccounts").find("openid", openid) == null) {
            String tail = openid.length() > 4 ? openid.substring(openid.length() - 4) : openid;
            s.table("wechatAccounts").insert(J.obj("openid", openid, "nickname", "微信用户" + tail,
                    "avatar", s.baseUrl + "/files/wechat/" + openid + ".png"));
        }
        return openid;
    }

    private static void bindWechat(Store s, JsonObject user, String openid) {
        for (JsonObject other : s.table("users").where("wechatOpenid", openid)) {
            if (other != user) other.addProperty("wechatOpenid", "");
        }
        user.addProperty("wechatOpenid", openid);
    }

    private Reply wechatAuth(Call c) {
        String code = c.need("code", "微信授权失败");
        String openid = openidOf(c.store, code);
        JsonObject user = null;
        for (JsonObject u : c.table("users").where("wechatOpenid", openid)) {
            if (!J.bool(u, "cancelled")) user = u;
        }
        if (user == null) return Reply.ok(J.obj("openid", openid, "id", -2, "isRegister", false, "accessToken", "", "refreshToken", ""));
        JsonObject content = loginContent(c.store, user);
        content.addProperty("openid", openid);
        return Reply.ok(content);
    }

    private Reply wechatBindTel(Call c) {
        String phone = c.str("phoneNumber").trim();
        if (!Auth.isPhone(phone)) throw Call.fail(400, "请输入正确的手机号");
        Auth.sendCode(c.store, phone, "wechatBind", 0);
        return Reply.ok();
    }

    /**
     * With code and openid: checks the code, then binds the WeChat to the phone's account (or
     * registers it). If that account already has another WeChat, answers id -3 with both names
     * and remembers the request; the same call with only the phone then confirms the change.
     */
    private Reply wechatBindTelCheck(Call c) {
        Store s = c.store;
        String phone = c.str("phoneNumber").trim();
        Table rebinds = s.table("pendingRebinds");
        if (!c.has("code") && !c.has("openid")) {
            JsonObject pending = rebinds.find("phone", phone);
            if (pending == null || J.num(pending, "expires") <= s.now()) throw Call.fail(400, "换绑请求已过期，请重新验证");
            rebinds.remove(pending);
            JsonObject user = userByPhone(s, phone);
            if (user == null) throw Call.fail(400, "账号不存在");
            bindWechat(s, user, J.str(pending, "openid"));
            return Reply.ok(loginContent(s, user));
        }
        String openid = c.need("openid", "缺少微信授权信息");
        Auth.useCode(s, "phone", phone, "wechatBind", c.str("code"));
        openidOf(s, openid);
        JsonObject user = userByPhone(s, phone);
        String bound = user == null ? "" : J.str(user, "wechatOpenid");
        if (!bound.isEmpty() && !bound.equals(openid)) {
            rebinds.delete("phone", phone);
            rebinds.insert(J.obj("phone", phone, "openid", openid, "expires", s.now() + STEP_MS));
            JsonObject old = s.table("wechatAccounts").find("openid", bound);
            JsonObject neu = s.table("wechatAccounts").find("openid", openid);
            return Reply.ok(J.obj("id", -3,
                    "oldUsername", old == null ? "" : J.str(old, "nickname"), "oldAvatar", old == null ? "" : J.str(old, "avatar"),
                    "newUsername", J.str(neu, "nickname"), "newAvatar", J.str(neu, "avatar")));
        }
        return Reply.ok(loginOrRegister(s, phone, openid));
    }

    private Reply wechatAuthAndBind(Call c) {
        JsonObject user = c.user();
        if (!recently(c, user, "securityCheckedAt")) throw Call.fail(403, "请先完成安全验证");
        String openid = openidOf(c.store, c.need("code", "微信授权失败"));
        for (JsonObject other : c.table("users").where("wechatOpenid", openid)) {
            if (other != user && !J.bool(other, "cancelled")) throw Call.fail(400, "该微信已绑定其他账号");
        }
        bindWechat(c.store, user, openid);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- new user setup

    private Reply updateBasic(Call c) {
        JsonObject user = c.user();
        String name = c.str("userName").trim();
        // the profile screens send only the field they change (photo, sex, birthday or sign)
        boolean named = c.body.has("userName") || !J.bool(user, "registered");
        if (named && name.isEmpty()) throw Call.fail(400, "昵称不能为空");
        if (name.length() > 16) throw Call.fail(400, "昵称不能超过16个字");
        String sex = c.str("sex").trim();
        if (!sex.isEmpty() && !sex.equals("男") && !sex.equals("女")) throw Call.fail(400, "性别不正确");
        String birthday = c.str("birthday").trim();
        if (!birthday.isEmpty()) {
            try {
                LocalDate d = LocalDate.parse(birthday, DateTimeFormatter.ofPattern("yyyy-M-d"));
                if (d.isAfter(LocalDate.now())) throw Call.fail(400, "生日不能晚于今天");
            } catch (DateTimeParseException e) {
                throw Call.fail(400, "生日格式不正确");
            }
        }
        if (c.str("sign").trim().length() > 30) throw Call.fail(400, "签名不能超过30个字");
        if (named) user.addProperty("userName", name);
        if (c.body.has("sign")) user.addProperty("sign", c.str("sign").trim());
        if (c.has("photo")) user.addProperty("photo", c.str("photo"));
        if (c.has("backgroundPhoto")) user.addProperty("backgroundPhoto", c.str("backgroundPhoto"));
        if (!sex.isEmpty()) user.addProperty("sex", sex);
        if (!birthday.isEmpty()) user.addProperty("birthday", birthday);
        user.addProperty("registered", true);
        return Reply.ok();
    }

    private Reply updateTags(Call c) {
        List<String> tags = new ArrayList<>();
        for (JsonElement e : c.arr("tag")) {
            String t = e.getAsString().trim();
            if (!t.isEmpty() && !tags.contains(t)) tags.add(t);
        }
        if (tags.isEmpty()) throw Call.fail(400, "请至少选择一个标签");
        c.user().addProperty("tags", String.join(";", tags));
        return Reply.ok();
    }

    /** The user's own profile as ydUser/query gives it under content.data. */
    public static JsonObject profile(Store s, JsonObject user) {
        long id = J.num(user, "id");
        int postLikes = 0;
        for (JsonObject p : s.table("posts").where("userId", id)) {
            if (!J.bool(p, "deleted")) postLikes += Views.likes(s, p);
        }
        JsonArray managed = new JsonArray();
        for (JsonObject circle : s.table("communities").all()) {
            for (JsonElement m : J.arrOf(circle, "managerIds")) {
                if (J.sameId(m, id)) managed.add(J.num(circle, "id"));
            }
        }
        return J.obj("id", id, "phoneNumber", J.str(user, "phone"), "userName", J.str(user, "userName"),
                "photo", J.str(user, "photo"), "sex", J.str(user, "sex"), "birthday", J.str(user, "birthday"),
                "city", J.str(user, "city"), "sign", J.str(user, "sign"), "tags", J.str(user, "tags"),
                "ruid", J.str(user, "ruid"), "encodeUserId", J.str(user, "encodeUserId"),
                "appellationId", J.num(user, "appellationId", -1),
                "follow", s.table("follows").count("userId", id),
                "fans", s.table("follows").count("followId", id),
                "postLike", postLikes,
                "unreadCount", s.table("messageList").count("userId", id, "read", false),
                "managedCommunityIds", managed,
                "isBindWechat", !J.str(user, "wechatOpenid").isEmpty());
    }

    // ---------------------------------------------------------------- account settings

    private static boolean recently(Call c, JsonObject user, String field) {
        return c.store.now() - J.num(user, field) < STEP_MS;
    }

    private Reply securitySendCode(Call c) {
        JsonObject user = c.user();
        String phone = c.str("phoneNumber").trim();
        if (!phone.isEmpty() && !phone.equals(J.str(user, "phone"))) throw Call.fail(400, "手机号与当前账号不一致");
        Auth.sendCode(c.store, J.str(user, "phone"), "security", c.userId());
        return Reply.ok();
    }

    private Reply newTelSendCode(Call c) {
        JsonObject user = c.user();
        if (!recently(c, user, "oldPhoneCheckedAt")) throw Call.fail(403, "请先验证原手机号");
        String phone = c.str("phoneNumber").trim();
        if (!Auth.isPhone(phone)) throw Call.fail(400, "请输入正确的手机号");
        if (phone.equals(J.str(user, "phone"))) throw Call.fail(400, "新手机号不能与原手机号相同");
        if (userByPhone(c.store, phone) != null) throw Call.fail(400, "该手机号已注册");
        Auth.sendCode(c.store, phone, "newTel", c.userId());
        return Reply.ok();
    }

    private Reply newTelCheck(Call c) {
        JsonObject user = c.user();
        if (!recently(c, user, "oldPhoneCheckedAt")) throw Call.fail(403, "请先验证原手机号");
        JsonObject sent = Auth.useCode(c.store, "userId", c.userId(), "newTel", c.str("code"));
        String phone = J.str(sent, "phone");
        if (userByPhone(c.store, phone) != null) throw Call.fail(400, "该手机号已注册");
        user.addProperty("phone", phone);
        user.addProperty("oldPhoneCheckedAt", 0);
        return Reply.ok(J.obj("phoneNumber", phone));
    }

    /** Real-name check: a name and an 18-character ID number whose check digit is right (GB 11643). */
    private Reply realName(Call c) {
        JsonObject user = c.user();
        if (J.num(user, "isRealName") == 1) throw Call.fail(400, "已完成实名认证");
        String name = c.str("name").trim();
        String id = c.str("idCard").trim().toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) throw Call.fail(400, "请输入正确的姓名");
        if (!validIdCard(id)) throw Call.fail(400, "身份证号码不正确");
        for (JsonObject other : c.table("users").where("idCard", id)) {
            if (other != user && !J.bool(other, "cancelled")) throw Call.fail(400, "该身份证已认证其他账号");
        }
        user.addProperty("realName", name);
        user.addProperty("idCard", id);
        user.addProperty("isRealName", 1);
        return Reply.ok();
    }

    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return false;
        }
        return checks.charAt(sum % 11) == id.charAt(17);
    }

    private Reply unsubscribeCheck(Call c) {
        JsonObject user = c.user();
        Auth.useCode(c.store, "userId", c.userId(), "unsubscribe", c.str("code"));
        user.addProperty("cancelled", true);
        user.addProperty("wechatOpenid", "");
        Auth.revokeAll(c.store, c.userId());
        return Reply.ok();
    }
}

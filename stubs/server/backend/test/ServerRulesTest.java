package backend.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import backend.J;
import backend.ServerLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;

/** The backend replacement's own rules: codes, invitations, tokens, who sees which post. */
public class ServerRulesTest {
    private static String base;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeClass
    public static void startServer() {
        base = Backend.start();
    }

    private static HttpResponse<String> post(String path, String token, Object... kv) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(J.text(J.obj(kv))));
        if (token != null) b.header("token", token);
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonObject call(String path, String token, Object... kv) throws Exception {
        HttpResponse<String> r = post(path, token, kv);
        assertEquals(r.body(), 200, r.statusCode());
        return J.parse(r.body()).getAsJsonObject();
    }

    private static JsonObject content(JsonObject reply) {
        assertEquals(J.text(reply), 200, J.num(reply, "code"));
        return reply.getAsJsonObject("content");
    }

    @Test
    public void newPhoneNeedsTheSmsCodeThenAnInvitationCodeThatRunsOut() throws Exception {
        String phone = "13912340001";
        call("/jiguang/sendCode", null, "phoneNumber", phone);
        String sms = ServerLog.lastSmsCode(phone);
        String wrong = sms.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", J.str(call("/jiguang/checkCode", null, "phoneNumber", phone, "code", wrong), "message"));
        assertEquals(400, J.num(call("/jiguang/checkCode", null, "phoneNumber", phone, "code", ""), "code"));

        JsonObject login = content(call("/jiguang/checkCode", null, "phoneNumber", phone, "code", sms));
        assertEquals(-1, J.num(login, "id"));
        assertEquals("", J.str(login, "accessToken"));
        // the code is used up
        assertEquals(400, J.num(call("/jiguang/checkCode", null, "phoneNumber", phone, "code", sms), "code"));
        // an invitation needs a verified phone
        assertEquals(400, J.num(call("/checkInviteCode", null, "phoneNumber", "13912340002", "code", "ONCE01"), "code"));

        JsonObject user = content(call("/checkInviteCode", null, "phoneNumber", phone, "code", "ONCE01"));
        assertTrue(J.num(user, "id") > 0);
        assertFalse(J.bool(user, "isRegister"));
        String token = J.str(user, "accessToken");
        assertEquals(200, J.num(call("/yindi/updateBasic", token, "id", J.num(user, "id"), "userName", "新同学", "sex", "女", "birthday", "2004-3-5"), "code"));

        // the same phone now logs in as a registered user; ONCE01 is spent for the next new phone
        call("/jiguang/sendCode", null, "phoneNumber", phone);
        JsonObject again = content(call("/jiguang/checkCode", null, "phoneNumber", phone, "code", ServerLog.lastSmsCode(phone)));
        assertEquals(J.num(user, "id"), J.num(again, "id"));
        assertTrue(J.bool(again, "isRegister"));
        String other = "13912340003";
        call("/jiguang/sendCode", null, "phoneNumber", other);
        content(call("/jiguang/checkCode", null, "phoneNumber", other, "code", ServerLog.lastSmsCode(other)));
        assertEquals(400, J.num(call("/checkInviteCode", null, "phoneNumber", other, "code", "ONCE01"), "code"));
    }

    @Test
    public void deadAccessTokenIs401AndRefreshSwapsThePairOnce() throws Exception {
        assertEquals(401, post("/ydUser/query", "no-such-token").statusCode());
        assertEquals(401, post("/ydUser/login", null).statusCode());

        String phone = "13800000002";
        call("/jiguang/sendCode", null, "phoneNumber", phone);
        JsonObject login = content(call("/jiguang/checkCode", null, "phoneNumber", phone, "code", ServerLog.lastSmsCode(phone)));
        String refresh = J.str(login, "refreshToken");

        JsonObject pair = content(call("/yindi/refreshToken", refresh));
        assertNotEquals(J.str(login, "accessToken"), J.str(pair, "accessToken"));
        assertEquals(200, post("/ydUser/query", J.str(pair, "accessToken")).statusCode());
        // the old refresh token is spent: HTTP 200 with code 401, never HTTP 401 (TokenInterceptor would wait on itself)
        HttpResponse<String> spent = post("/yindi/refreshToken", refresh);
        assertEquals(200, spent.statusCode());
        assertEquals(401, J.num(J.parse(spent.body()).getAsJsonObject(), "code"));
    }

    @Test
    public void listsHoldOnlyPostsTheViewerMaySee() throws Exception {
        // seed: post 7 is user 1's "only me" post; post 6 (user 2, privacyType 1) is for the users 2 follows (user 1 only)
        String own = tokenFor("13800000001");
        String third = tokenFor("13800000003");
        assertTrue(ids(content(call("/post/square/latest", own, "page", 1, "pageSize", 50))).containsAll(Set.of(6L, 7L)));
        Set<Long> seen = ids(content(call("/post/square/latest", third, "page", 1, "pageSize", 50)));
        assertFalse(seen.contains(6L));
        assertFalse(seen.contains(7L));
        assertEquals(404, J.num(call("/yindi/postcontent/queryOne", third, "id", 7), "code"));

        // feedback hides a post from the one who gave it only
        content(call("/yindi/postcontent/feedback", third, "id", 4, "type", 1));
        assertFalse(ids(content(call("/post/square/recommend", third, "page", 1, "pageSize", 50))).contains(4L));
        assertTrue(ids(content(call("/post/square/recommend", own, "page", 1, "pageSize", 50))).contains(4L));
    }

    private static String tokenFor(String phone) throws Exception {
        call("/jiguang/sendCode", null, "phoneNumber", phone);
        return J.str(content(call("/jiguang/checkCode", null, "phoneNumber", phone, "code", ServerLog.lastSmsCode(phone))), "accessToken");
    }

    private static Set<Long> ids(JsonObject content) {
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : content.getAsJsonArray("data")) ids.add(J.num(e.getAsJsonObject(), "id"));
        return ids;
    }
}

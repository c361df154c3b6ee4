package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldenor.semiknow.Accounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The backend rules the Mine and settings jobs rest on, through the endpoints the screens call:
 * privacy limits on comments and on older posts, the teenager password's tries and lock, the
 * mall's refusals, address checks. Fresh users keep the seeded ones untouched.
 */
public class MineRulesTest {
    private static int phones = (int) (System.nanoTime() % 100000);

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    private static String fresh() throws Exception {
        return MineApp.newUser(String.format("1370%07d", ++phones));
    }

    private static JSONObject post(String path, JSONObject body, String token) throws Exception {
        return Accounts.post(path, body, token);
    }

    @Test
    public void commentPrivacyAndThePostTimeWindow() throws Exception {
        String author = fresh(), other = fresh();
        long postId = post("/yindi/postcontent/insertPostContent", new JSONObject().put("remark", "周末一起去爬山吗").put("type", 0)
                .put("privacyType", 0), author).getJSONObject("content").getLong("id");
        JSONObject comment = new JSONObject().put("postContentId", postId).put("content", "我也想去");
        post("/yindi/updatePrivacy", new JSONObject().put("commentSet", 2), author);
        assertEquals(403, post("/yindi/comment/insertYdComment", comment, other).getInt("code"));
        assertEquals(200, post("/yindi/comment/insertYdComment", comment, author).getInt("code"));
        post("/yindi/updatePrivacy", new JSONObject().put("commentSet", 1), author);
        assertEquals(403, post("/yindi/comment/insertYdComment", comment, other).getInt("code"));
        long authorId = post("/ydUser/query", new JSONObject(), author).getJSONObject("content").getJSONObject("data").getLong("id");
        long otherId = post("/ydUser/query", new JSONObject(), other).getJSONObject("content").getJSONObject("data").getLong("id");
        post("/yindi/follow/add", new JSONObject().put("followUserId", authorId), other);
        post("/yindi/follow/add", new JSONObject().put("followUserId", otherId), author);
        assertEquals(200, post("/yindi/comment/insertYdComment", comment, other).getInt("code"));
        assertEquals(400, post("/yindi/updatePrivacy", new JSONObject().put("commentSet", 3), author).getInt("code"));

        // 王同学's post of 2024 is older than three days: others stop seeing it, he still does
        String wang = MineApp.tokenOf(Accounts.WANG);
        JSONObject his = new JSONObject().put("type", 1).put("userId", 3).put("pageSize", 50);
        try {
            post("/yindi/updatePrivacy", new JSONObject().put("postTime", 1), wang);
            assertEquals(0, count(post("/yindi/post", his, other), 4));
            assertEquals(1, count(post("/yindi/post", his, wang), 4));
        } finally {
            post("/yindi/updatePrivacy", new JSONObject().put("postTime", 0), wang);
        }
        assertEquals(1, count(post("/yindi/post", his, other), 4));
    }

    private static int count(JSONObject reply, long postId) throws Exception {
        JSONArray data = reply.getJSONObject("content").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getLong("id") == postId) n++;
        return n;
    }

    @Test
    public void teenagerPasswordTriesThenLock() throws Exception {
        String kid = fresh();
        assertEquals(400, post("/teenagerModule/enter", new JSONObject().put("password", "12a4"), kid).getInt("code"));
        assertEquals(200, post("/teenagerModule/enter", new JSONObject().put("password", "2468"), kid).getInt("code"));
        JSONObject wrong = new JSONObject().put("password", "1111");
        assertEquals("密码错误，还可以尝试4次", post("/teenagerModule/checkPassword", wrong, kid).getString("message"));
        // a right one starts the count again
        assertEquals(0, post("/teenagerModule/checkPassword", new JSONObject().put("password", "2468"), kid)
                .getJSONObject("content").getInt("disableTime"));
        for (int i = 0; i < 4; i++) assertEquals(400, post("/teenagerModule/quit", wrong, kid).getInt("code"));
        long locked = post("/teenagerModule/quit", wrong, kid).getJSONObject("content").getLong("disableTime");
        assertTrue(locked > 590 && locked <= 600);
        // while locked even the right password only tells the time left, and the mode stays on
        assertTrue(post("/teenagerModule/quit", new JSONObject().put("password", "2468"), kid).getJSONObject("content").getLong("disableTime") > 0);
        assertTrue(post("/teenagerModule/getPasswordDisable", new JSONObject(), kid).getLong("content") > 0);
        assertEquals(400, post("/teenagerModule/alterUserTimeLock", new JSONObject().put("workingDay", 60).put("restDay", 40), kid).getInt("code"));
    }

    @Test
    public void mallAndAddressRefusals() throws Exception {
        String buyer = fresh();
        JSONObject card = new JSONObject().put("goodsId", 1).put("amount", 1);
        assertEquals("积分不足", post("/user/exchangeSupplementaryVisaCard", card, buyer).getString("message"));
        assertEquals("超出限购数量", post("/user/exchangeSupplementaryVisaCard", card.put("amount", 4), buyer).getString("message"));
        assertEquals("库存不足", post("/user/genCommonIntegralGooderOrder", new JSONObject().put("goodsId", 4).put("amount", 1), buyer).getString("message"));
        assertEquals(404, post("/user/exchangeCash", new JSONObject().put("goodsId", 1).put("amount", 1), buyer).getInt("code"));
        assertEquals("任务还未完成", post("/receive/taskIntegral", new JSONObject().put("id", 2), buyer).getString("message"));
        assertEquals(0, post("/user/getIntegral", new JSONObject(), buyer).getInt("content"));

        JSONObject address = new JSONObject().put("consignee", "李同学").put("phone", "1390000").put("detailAddress", "3号楼")
                .put("zeroLevel", 110000).put("oneLevel", 110100).put("twoLevel", 110108);
        assertEquals("请输入正确的手机号", post("/ydUser/addedUserAddress", address, buyer).getString("message"));
        address.put("phone", "13900001111").remove("twoLevel");
        assertEquals("请选择省市区", post("/ydUser/addedUserAddress", address, buyer).getString("message"));
        address.put("twoLevel", 120104);
        assertEquals("所在地区不正确", post("/ydUser/addedUserAddress", address, buyer).getString("message"));
        address.put("twoLevel", 110105).put("defaultAddress", 0);
        long first = post("/ydUser/addedUserAddress", address, buyer).getJSONObject("content").getLong("id");
        long second = post("/ydUser/addedUserAddress", address.put("defaultAddress", 1), buyer).getJSONObject("content").getLong("id");
        JSONArray all = post("/ydUser/getUserAddress", new JSONObject(), buyer).getJSONArray("content");
        assertEquals(second, all.getJSONObject(0).getLong("id")); // the default comes first
        assertEquals(0, all.getJSONObject(1).getInt("defaultAddress"));
        post("/ydUser/deleteUserAddress", new JSONObject().put("ids", new JSONArray().put(second)), buyer);
        all = post("/ydUser/getUserAddress", new JSONObject(), buyer).getJSONArray("content");
        assertEquals(first, all.getJSONObject(0).getLong("id"));
        assertEquals(1, all.getJSONObject(0).getInt("defaultAddress"));
    }
}

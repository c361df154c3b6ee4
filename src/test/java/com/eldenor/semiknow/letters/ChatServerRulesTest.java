package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eldenor.semiknow.Accounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The chat server's rules that the letter screens rest on (backend replacement, two or three
 * users on their own chat connections): who may write to whom, who may revoke, and what group
 * members may do.
 */
public class ChatServerRulesTest {
    private static final String ZHOU = "13800000004";
    private final List<ChatPeer> peers = new ArrayList<>();

    @After
    public void end() {
        for (ChatPeer p : peers) {
            p.close();
        }
    }

    private ChatPeer connect(String phone) throws Exception {
        ChatPeer p = ChatPeer.connect(phone);
        peers.add(p);
        return p;
    }

    @Test
    public void theReceiversLetterSettingsAndBlacklistDecide() throws Exception {
        ChatPeer chen = connect(Accounts.CHEN);
        ChatPeer wang = connect(Accounts.WANG);
        ChatPeer zhou = connect(ZHOU);
        try {
            // 所有人（仅一条）: one letter until the receiver answers
            zhou.post("/yindi/updatePrivacy", new JSONObject().put("privateMessageSet", 1));
            String first = chen.sendChat(1, zhou.imId, "周老师好" + UUID.randomUUID());
            String second = chen.sendChat(1, zhou.imId, "打扰了");
            assertEquals(102, status(chen, first));
            assertEquals(403, status(chen, second));
            assertNull(await(zhou, f -> "打扰了".equals(f.optString("msg"))));
            zhou.sendChat(1, chen.imId, "你好");
            assertNotNull(await(chen, f -> "你好".equals(f.optString("msg"))));
            assertEquals(102, status(chen, chen.sendChat(1, zhou.imId, "谢谢老师")));

            // 我关注的人: 周老师 follows nobody
            zhou.post("/yindi/updatePrivacy", new JSONObject().put("privateMessageSet", 2));
            assertEquals(402, status(chen, chen.sendChat(1, zhou.imId, "还在吗")));
        } finally {
            zhou.post("/yindi/updatePrivacy", new JSONObject().put("privateMessageSet", 0));
        }
        // 王同学 and 陈一鸣 follow neither way, so a block changes no follow
        wang.post("/yindi/blacklist/add", new JSONObject().put("toUserId", chen.userId));
        try {
            String blocked = chen.sendChat(1, wang.imId, "借下笔记");
            assertEquals(404, status(chen, blocked));
            assertNull(await(wang, f -> "借下笔记".equals(f.optString("msg"))));
        } finally {
            wang.post("/yindi/blacklist/delete", new JSONObject().put("toUserId", chen.userId));
        }
        assertEquals(102, status(chen, chen.sendChat(1, wang.imId, "借下笔记")));
    }

    @Test
    public void onlyTheAuthorRevokesALetter() throws Exception {
        ChatPeer chen = connect(Accounts.CHEN);
        ChatPeer lin = connect(Accounts.LIN);
        String local = chen.sendChat(1, lin.imId, "周末一起自习吗");
        assertEquals(102, status(chen, local));
        String id = chen.find(f -> f.optInt("type") == 102 && local.equals(f.optJSONObject("msg").optString("id")))
                .getJSONObject("msg").getString("msg");

        lin.sendChat(116, chen.imId, id);
        JSONObject refused = await(lin, f -> f.optInt("type") == 119);
        assertNotNull("someone else's letter is not revoked", refused);
        assertEquals("只能撤回自己发送的消息", refused.getString("msg"));

        chen.sendChat(116, lin.imId, id);
        JSONObject toLin = await(lin, f -> f.optInt("type") == 117 && id.equals(f.optString("id")));
        JSONObject toChen = await(chen, f -> f.optInt("type") == 117 && id.equals(f.optString("id")));
        assertEquals("陈一鸣撤回了一条消息", toLin.getString("msg"));
        assertEquals("你撤回了一条消息", toChen.getString("msg"));
        // both sides key the one-to-one chat on the other: srcid the author, destid the receiver
        assertEquals(chen.imId, toLin.getString("srcid"));
        assertEquals(lin.imId, toChen.getString("destid"));
    }

    @Test
    public void groupMembersMayOnlyWhatTheirRoleAllows() throws Exception {
        ChatPeer lin = connect(Accounts.LIN);
        ChatPeer chen = connect(Accounts.CHEN);
        String gid = lin.post("/chat/group/create", new JSONObject().put("ids", new JSONArray().put(chen.imId)))
                .getJSONObject("content").getJSONObject("data").getString("gid");
        JSONObject group = new JSONObject().put("groupId", gid);

        assertEquals(400, chen.post("/chat/group/update", new JSONObject(group.toString()).put("name", "改名")).getInt("code"));
        assertEquals(400, chen.post("/chat/group/disband", group).getInt("code"));
        assertEquals(400, lin.post("/chat/group/quit", group).getInt("code"));

        // all muted: a member's letter is refused, the owner's goes out
        assertEquals(200, lin.post("/chat/group/changeBanSpeak", new JSONObject(group.toString()).put("type", 1)).getInt("code"));
        assertEquals(400, status(chen, chen.sendChat(1, gid, "我能说话吗")));
        String fromOwner = lin.sendChat(1, gid, "开会时间定了");
        assertEquals(102, status(lin, fromOwner));
        assertNotNull(await(chen, f -> f.optInt("type") == 1001 && "开会时间定了".equals(f.optJSONObject("msg").optString("msg"))));
        lin.post("/chat/group/changeBanSpeak", new JSONObject(group.toString()).put("type", 0));

        // a removed member is told, is closed out of the group, and can no longer write to it
        assertEquals(200, lin.post("/chat/group/kickOut", new JSONObject(group.toString()).put("imIds", new JSONArray().put(chen.imId))).getInt("code"));
        assertNotNull(await(chen, f -> f.optInt("type") == 1001 && f.optJSONObject("msg").optString("msg").endsWith("将你移出了群聊")));
        JSONObject seen = chen.post("/chat/group/get", group).getJSONObject("content").getJSONArray("data").getJSONObject(0);
        assertEquals(1, seen.getInt("status"));
        assertEquals(400, status(chen, chen.sendChat(1, gid, "还在吗")));
    }

    /** The status frame (102 taken, 400/402/403/404 refused) the sender got for its letter. */
    private static int status(ChatPeer sender, String localId) throws InterruptedException {
        JSONObject f = await(sender, s -> s.optInt("type") >= 102 && s.optInt("type") != 1001 && s.optInt("type") != 117
                && s.optInt("type") != 119 && s.optJSONObject("msg") != null && localId.equals(s.optJSONObject("msg").optString("id")));
        assertNotNull("no answer to " + localId, f);
        return f.optInt("type");
    }

    private static JSONObject await(ChatPeer peer, Predicate<JSONObject> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        JSONObject f;
        while ((f = peer.find(match)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return f;
    }
}

/*
 * Drives the app under Robolectric while a ChatPeer socket plays the other group member, and
 * checks group-call signalling from both ends. Each test first prepares accounts and a group over
 * HTTP through Accounts. It then launches the app with AppDriver and taps its screens. After each
 * UI step it either waits on the peer for the frame the app should have sent, or sends the frame
 * the app should react to. Order matters: the peer answers only after the app's offer arrives, and
 * the app offers only after the peer's join.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceGroupAnswerActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceGroupCallActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceUserInviteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.UUID;

/**
 * A group voice call started from a group chat invites the picked member, who is told; once
 * the member joins, the caller offers, the call connects, and hanging up tells the member; an
 * invitation to another member's group call opens the answer screen and joins the call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupCallTest {
    /**
     * Minimal session description with one audio section; the peer sends it as its answer in the
     * first test and as its offer in the second.
     */
    private static final String SDP = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n";

    /**
     * Set inside each test and still null if the test fails before creating it, which is why end()
     * checks both fields before closing.
     */
    private AppDriver driver;
    private ChatPeer chen;

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test signs in or posts.
        Accounts.server();
    }

    @Before
    public void speaker() {
        // Runs before every test, whereas server() runs once per class.
        Letters.speaker();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.close();
        }
        if (chen != null) {
            chen.close();
        }
    }

    @Test
    public void startsAGroupCallThatAMemberJoins() throws Exception {
        // The peer connects before the app launches, so its socket is already open when the
        // invitation and offer are sent.
        chen = ChatPeer.connect(Accounts.CHEN);
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        String token = lin.getString("accessToken");
        // The app user's chat id in the form the frames carry; the invitation's msg.srcid is
        // compared with it below.
        String me = "APP" + lin.getLong("id");
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 3), token);
        // The group holds the peer and APP3 besides the creator; the new gid is read from
        // content.data of the reply.
        JSONObject group = Accounts.post("/chat/group/create", new JSONObject().put("ids", new JSONArray().put(chen.imId).put("APP3")), token)
                .getJSONObject("content").getJSONObject("data");
        String gid = group.getString("gid");
        // A name built from the gid gives the list row a label no other group shares, so the row
        // can be found by its text.
        Accounts.post("/chat/group/update", new JSONObject().put("groupId", gid).put("name", "语音" + gid), token);

        driver = new AppDriver(true);
        // Directory for driver.shoot(): a letters folder under the build.dir system property, or
        // under target when that property is unset.
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        // The letter list fills asynchronously, so the test polls for up to 8 s until the renamed
        // group's row appears.
        assertTrue(driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            return list != null && Letters.find(list, "语音" + gid) != null;
        }, 8000));
        Letters.tapText(driver, home, "语音" + gid);
        ChatActivity chat = driver.waitFor(ChatActivity.class, 3000);
        driver.run(800);

        chat.findViewById(R.id.more_chatInfo).performClick();
        driver.run(300);
        chat.findViewById(R.id.voiceCall_chatInfo).performClick();
        Letters.allowPermission(driver);
        // no call runs in the group, so the chat offers to start one
        Letters.tapDialogText(driver, "语音通话");
        VoiceUserInviteActivity invite = driver.waitFor(VoiceUserInviteActivity.class, 3000);
        RecyclerView members = invite.findViewById(R.id.recyclerDefault_user_invite_voice);
        assertTrue(driver.runUntil(() -> Letters.find(members, "陈一鸣") != null, 3000));
        Letters.tapText(driver, invite, "陈一鸣");
        invite.findViewById(R.id.btnHave_user_invite_voice).performClick();
        VoiceGroupCallActivity call = driver.waitFor(VoiceGroupCallActivity.class, 3000);
        // The invitation is a type 21 frame whose top-level srcid is the group and whose msg.srcid
        // is the caller, which the next two asserts check.
        JSONObject invited = Letters.await(driver, chen, f -> f.optInt("type") == 21
                && "group_invite".equals(f.optJSONObject("msg").optString("type")), 5000);
        assertNotNull("陈一鸣 is invited", invited);
        assertEquals(gid, invited.getString("srcid"));
        assertEquals(me, invited.getJSONObject("msg").getString("srcid"));

        // 陈一鸣 joins; the caller offers to them, they answer
        chen.send(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", 21).put("destid", gid)
                .put("msg", new JSONObject().put("type", "group_join").put("ids", "")).toString());
        // The join sent above is addressed to the group with an empty ids value; the app must
        // answer it with a type 20 offer before the peer can answer.
        JSONObject offer = Letters.await(driver, chen, f -> f.optInt("type") == 20 && "offer".equals(f.optJSONObject("msg").optString("type")), 5000);
        assertNotNull("the caller offers to the member who joined", offer);
        // The answer is addressed to the caller's id rather than to the gid.
        chen.send(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", 20).put("destid", me)
                .put("msg", new JSONObject().put("callType", "audio").put("msgType", "sdp").put("type", "answer").put("sdp", SDP)).toString());
        // Connection is judged from the group-call state label switching to the expected text,
        // polled for up to 5 s.
        assertTrue("the call connects", driver.runUntil(() -> "挂断".equals(((TextView) call.findViewById(R.id.callState_voice_call_group)).getText().toString()), 5000));
        // Lets the screen run for 500 ms before the screenshot is taken.
        driver.run(500);
        driver.shoot();

        // Hanging up must send a group_exit frame to the member and then return the app to the
        // chat screen, checked in that order.
        call.findViewById(R.id.hangup_voice_call_group).performClick();
        assertNotNull("the member is told the caller left", Letters.await(driver, chen, f -> f.optInt("type") == 21
                && "group_exit".equals(f.optJSONObject("msg").optString("type")), 5000));
        driver.waitFor(ChatActivity.class, 3000);
    }

    @Test
    public void answersAGroupCallInvitation() throws Exception {
        chen = ChatPeer.connect(Accounts.CHEN);
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        String me = "APP" + lin.getLong("id");
        // Here the peer creates the group with the app user as its only other member, so the app's
        // account is the one invited.
        String gid = chen.post("/chat/group/create", new JSONObject().put("ids", new JSONArray().put(me)))
                .getJSONObject("content").getJSONObject("data").getString("gid");
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        driver.waitFor(ControllerActivity.class, 10000);
        // Gives the launched app 1.5 s to come up before the invitation frame is sent.
        driver.run(1500);

        // Expiry in Unix seconds, 60 s ahead: at 5,000,123 ms it is 5,000 + 60 = 5,060.
        long expires = System.currentTimeMillis() / 1000 + 60;
        // The group_call frame lists each invitee with an imId and an expTime; only the app user
        // is listed, and the app must open the answer screen.
        chen.send(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", 21).put("destid", gid)
                .put("msg", new JSONObject().put("callType", "group").put("type", "group_call")
                        .put("ids", new JSONArray().put(new JSONObject().put("imId", me).put("expTime", expires)))).toString());
        VoiceGroupAnswerActivity answer = driver.waitFor(VoiceGroupAnswerActivity.class, 5000);
        driver.run(500);
        driver.shoot();
        // Answering must send a group_join whose msg.srcid is the app user's id; only after that
        // does the peer send its offer.
        answer.findViewById(R.id.answer_voice_answer_group).performClick();
        assertNotNull("the caller hears of the join", Letters.await(driver, chen, f -> f.optInt("type") == 21
                && "group_join".equals(f.optJSONObject("msg").optString("type")) && me.equals(f.optJSONObject("msg").optString("srcid")), 5000));
        // The offer goes straight to the app user's id, and the app must reply with a type 20
        // answer.
        chen.send(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", 20).put("destid", me)
                .put("msg", new JSONObject().put("callType", "audio").put("msgType", "sdp").put("type", "offer").put("sdp", SDP)).toString());
        assertNotNull("the member answers the offer", Letters.await(driver, chen,
                f -> f.optInt("type") == 20 && "answer".equals(f.optJSONObject("msg").optString("type")), 5000));
        // On the answer screen, the progress item turning visible is taken as the connected state.
        assertTrue("the call connects", driver.runUntil(
                () -> answer.findViewById(R.id.progressItem_voice_answer_group).getVisibility() == android.view.View.VISIBLE, 5000));
        // Hanging up from the answer screen must also send group_exit to the peer.
        answer.findViewById(R.id.hangup_voice_answer_group).performClick();
        assertNotNull("leaving is told", Letters.await(driver, chen, f -> f.optInt("type") == 21
                && "group_exit".equals(f.optJSONObject("msg").optString("type")), 5000));
    }
}

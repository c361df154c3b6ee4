/*
 * Exercises the voice call screens over the chat socket, with a ChatPeer acting as the other side.
 * The peer collects the frames the app sends, and the test injects signalling frames through
 * signal. In the outgoing case the app rings the peer, sends an offer after the peer answers, and
 * connects on the fixed SDP answer. After the peer hangs up it returns to the chat and sends a
 * call record. In the incoming case a call frame opens the answer screen, and answering and
 * exchanging descriptions connects it. Before each test MediaPlayer is set to report a minute-long
 * duration for any source.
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
import com.eldenor.semiknow.core.letter.chat.voice.VoiceSingleAnswerActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceSingleCallActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.UUID;

/**
 * A voice call from a one-to-one chat rings the other user, connects once they answer and
 * exchange descriptions (the media engine is a stand-in), ends when they hang up and leaves a call
 * record in the chat; an incoming call opens the answer screen and connects when answered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceCallTest {
    /** A description as the other side's WebRTC writes it (an audio section). */
    private static final String SDP = "v=0\r\no=- 4611731400430051336 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "a=group:BUNDLE 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendrecv\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n";

    private AppDriver driver;
    private ChatPeer chen;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @org.junit.Before
    public void speaker() {
        // Runs before each test because the media info provider is a static setting the call
        // screens' players read.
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
    public void callFromAChatConnectsAndLeavesARecord() throws Exception {
        chen = ChatPeer.connect(Accounts.CHEN);
        String lin = "APP" + Accounts.signIn(Accounts.LIN).getLong("id");
        // A text letter first makes the conversation appear on the tab, so openChat can find its
        // row by name.
        chen.sendChat(1, lin, "方便语音吗");
        ChatActivity chat = openChat();

        chat.findViewById(R.id.more_chatInfo).performClick();
        driver.run(300);
        chat.findViewById(R.id.voiceCall_chatInfo).performClick();
        // The call button shows the permission explanation first, then a dialog whose 语音通话 item
        // starts the call.
        Letters.allowPermission(driver);
        Letters.tapDialogText(driver, "语音通话");
        VoiceSingleCallActivity call = driver.waitFor(VoiceSingleCallActivity.class, 3000);
        // The type check comes first, so msg is read as an object only for type 21 frames, whose
        // msg type field names the call step.
        JSONObject ring = Letters.await(driver, chen, f -> f.optInt("type") == 21 && "call".equals(f.optJSONObject("msg").optString("type")), 5000);
        assertNotNull("陈一鸣's phone rings", ring);
        assertEquals(lin, ring.getString("srcid"));

        // The peer answers the ring; the caller must then send its offer as a type 20 frame.
        signal(21, lin, new JSONObject().put("type", "answer").put("ids", ""));
        JSONObject offer = Letters.await(driver, chen, f -> f.optInt("type") == 20 && "offer".equals(f.optJSONObject("msg").optString("type")), 5000);
        assertNotNull("the caller offers once answered", offer);
        // Type 20 carries the SDP exchange: here the peer returns SDP as the answer to the app's
        // offer.
        signal(20, lin, new JSONObject().put("callType", "audio").put("msgType", "sdp").put("type", "answer").put("sdp", SDP));
        // The call counts as connected when the state label reads 通话中.. .
        assertTrue("the call connects", driver.runUntil(() -> "通话中..".equals(text(call, R.id.voiceState_voice_call_single)), 5000));
        // Holding the call for 1.2 s lets the recorded duration reach at least one second.
        driver.run(1200);
        driver.shoot();

        signal(21, lin, new JSONObject().put("type", "hang_up").put("ids", ""));
        // On hang-up the call screen closes and the chat comes back to the front.
        driver.waitFor(ChatActivity.class, 5000);
        JSONObject record = Letters.await(driver, chen, f -> f.optInt("type") == 22, 5000);
        assertNotNull("the call record reaches 陈一鸣", record);
        JSONObject callMsg = new JSONObject(record.getString("msg"));
        // The record's msg is a JSON string; its status must be 0 and, after the 1.2 s hold, its
        // duration at least 1.
        assertEquals(0, callMsg.getInt("status"));
        assertTrue("the call lasted about a second", callMsg.getLong("duration") >= 1);
    }

    @Test
    public void anIncomingCallIsAnswered() throws Exception {
        chen = ChatPeer.connect(Accounts.CHEN);
        String lin = "APP" + Accounts.signIn(Accounts.LIN).getLong("id");
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        driver.waitFor(ControllerActivity.class, 10000);
        driver.run(1500);

        // An incoming call frame addressed to the signed-in account's chat id; it opens the answer
        // screen.
        signal(21, lin, new JSONObject().put("type", "call").put("ids", ""));
        VoiceSingleAnswerActivity answer = driver.waitFor(VoiceSingleAnswerActivity.class, 5000);
        driver.run(500);
        driver.shoot();
        answer.findViewById(R.id.answer_voice_answer_single).performClick();
        assertNotNull("the answer reaches the caller", Letters.await(driver, chen,
                f -> f.optInt("type") == 21 && "answer".equals(f.optJSONObject("msg").optString("type")), 5000));
        // Here the peer is the offerer, so the app must reply with a type 20 answer.
        signal(20, lin, new JSONObject().put("callType", "audio").put("msgType", "sdp").put("type", "offer").put("sdp", SDP));
        assertNotNull("the answer description comes back", Letters.await(driver, chen,
                f -> f.optInt("type") == 20 && "answer".equals(f.optJSONObject("msg").optString("type")), 5000));
        assertTrue("the call connects", driver.runUntil(() -> "通话中..".equals(text(answer, R.id.voiceState_voice_answer_single)), 5000));
        signal(21, lin, new JSONObject().put("type", "hang_up").put("ids", ""));
        // isDestroyed is polled, so the test passes only once the answer screen is fully torn
        // down.
        assertTrue("hanging up ends the call screen", driver.runUntil(answer::isDestroyed, 5000));
    }

    /**
     * Launches the app with screenshots, opens the letter tab, waits up to 8 s for the peer's row
     * by name and taps it; the chat screen that comes to the front is returned.
     */
    private ChatActivity openChat() {
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        assertTrue(driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            return list != null && Letters.find(list, "陈一鸣") != null;
        }, 8000));
        Letters.tapText(driver, home, "陈一鸣");
        return driver.waitFor(ChatActivity.class, 3000);
    }

    /**
     * Each signalling frame gets a fresh random id; destid is the receiving chat id, and msg is
     * nested as a JSON object, not as a string.
     */
    private void signal(int type, String to, JSONObject msg) throws Exception {
        chen.send(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", type).put("destid", to).put("msg", msg).toString());
    }

    /**
     * Throws when the id is missing from that activity or is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

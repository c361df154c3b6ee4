/*
 * Checks letter delivery end to end by pairing a ChatPeer socket for the other user with the app
 * under AppDriver. In each test the peer acts first, by sending letters, changing its privacy or
 * waiting to receive. The app is then launched, and the test polls its letter list and
 * ChatActivity.messages. has() and own() search a copy of that list by text, and waitFor() polls a
 * condition with real sleeps once no driver is running.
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
import com.eldenor.semiknow.db.bean.UserMsgBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * The delivery rules the letter jobs rest on, as the app shows them: letters sent while the app
 * is closed arrive in one batch when it starts and are not delivered again once acknowledged; a
 * letter the receiver refuses shows why in the chat; a revoked letter is replaced on both sides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LetterRulesTest {
    /**
     * Account key passed to ChatPeer.connect for the peer whose privacy setting the refusal test
     * changes.
     */
    private static final String ZHOU = "13800000004";
    /**
     * The first test closes and clears driver itself, so end() does not close it a second time.
     */
    private AppDriver driver;
    private ChatPeer peer;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.close();
        }
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void lettersSentWhileClosedArriveOnceWhenTheAppStarts() throws Exception {
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        String me = "APP" + lin.getLong("id");
        // A suffix taken from nanoTime keeps this run's texts from matching letters left by
        // earlier tests on the same server.
        String stamp = String.valueOf(System.nanoTime() % 100000);
        peer = ChatPeer.connect(Accounts.CHEN);
        // Both letters are sent before the app launches, so they wait on the server until the app
        // connects.
        peer.sendChat(1, me, "第一条" + stamp);
        peer.sendChat(1, me, "第二条" + stamp);
        driver = new AppDriver(false);
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        // Finding the second letter's text in the list shows the batch was taken in.
        assertTrue("the batch reaches the letter tab", driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            return list != null && Letters.find(list, "第二条" + stamp) != null;
        }, 8000));
        // The app is closed and the field cleared, so end() skips it.
        driver.close();
        driver = null;

        // the same user on another connection: nothing is left to deliver
        ChatPeer again = ChatPeer.connect(Accounts.LIN);
        try {
            // Uses the local waitFor because no driver runs now; the type 50 frame's msg array
            // lists what is still waiting, and it must be empty.
            assertTrue(waitFor(() -> again.find(f -> f.optInt("type") == 50) != null));
            assertEquals(0, again.find(f -> f.optInt("type") == 50).getJSONArray("msg").length());
        } finally {
            again.close();
        }
    }

    @Test
    public void aRefusedLetterShowsWhyInTheChat() throws Exception {
        peer = ChatPeer.connect(ZHOU);
        String me = "APP" + Accounts.signIn(Accounts.LIN).getLong("id");
        // 周老师 takes letters only from people they follow, and follows nobody
        peer.post("/yindi/updatePrivacy", new JSONObject().put("privateMessageSet", 2));
        // The finally block restores setting 0 even when an assert fails, so later tests that send
        // to this account are not refused.
        try {
            peer.sendChat(1, me, "林同学，作业收到了");
            driver = new AppDriver(false);
            driver.launch();
            ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
            home.findViewById(R.id.letter_controller).performClick();
            assertTrue(driver.runUntil(() -> {
                RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
                return list != null && Letters.find(list, "周老师") != null;
            }, 8000));
            Letters.tapText(driver, home, "周老师");
            ChatActivity chat = driver.waitFor(ChatActivity.class, 3000);
            driver.run(500);
            ((TextView) chat.findViewById(R.id.input_chatInfo)).setText("谢谢老师");
            chat.findViewById(R.id.send_chatInfo).performClick();
            // The reason appears as an entry in the chat's own message list.
            assertTrue("the chat says why", driver.runUntil(() -> has(chat, "对方不是你的好友"), 5000));
            // Checks the frames the peer has received so far: none may carry the refused text.
            assertTrue("周老师 got nothing", peer.find(f -> "谢谢老师".equals(f.optString("msg"))) == null);
        } finally {
            peer.post("/yindi/updatePrivacy", new JSONObject().put("privateMessageSet", 0));
        }
    }

    @Test
    public void aRevokedLetterIsReplacedOnBothSides() throws Exception {
        peer = ChatPeer.connect(Accounts.CHEN);
        String me = "APP" + Accounts.signIn(Accounts.LIN).getLong("id");
        peer.sendChat(1, me, "在吗");
        driver = new AppDriver(false);
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        assertTrue(driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            return list != null && Letters.find(list, "陈一鸣") != null;
        }, 8000));
        Letters.tapText(driver, home, "陈一鸣");
        ChatActivity chat = driver.waitFor(ChatActivity.class, 3000);
        driver.run(500);
        ((TextView) chat.findViewById(R.id.input_chatInfo)).setText("发错了");
        chat.findViewById(R.id.send_chatInfo).performClick();
        // Keeps the frame the peer received; its id is the server's id for the letter.
        JSONObject sent = Letters.await(driver, peer, f -> "发错了".equals(f.optString("msg")), 5000);
        assertNotNull(sent);
        RecyclerView messages = chat.findViewById(R.id.recyclerMsg_chatInfo);
        // once the server took it (its id replaced the local one), the letter can be revoked
        assertTrue(driver.runUntil(() -> own(chat, "发错了") != null && sent.optString("id").equals(own(chat, "发错了").getUuid()), 3000));
        // A long press opens the message tool popup, whose revoke item is reached through the
        // decor view.
        Letters.find(messages, "发错了").performLongClick();
        driver.run(300);
        chat.getWindow().getDecorView().findViewById(R.id.revoke_msg_tool_pop).performClick();
        // The peer must get a type 117 frame with the same id and a notice text naming the sender.
        assertNotNull("陈一鸣 is told", Letters.await(driver, peer, f -> f.optInt("type") == 117
                && sent.optString("id").equals(f.optString("id")) && "林小夏撤回了一条消息".equals(f.optString("msg")), 5000));
        // Both must hold: the notice entry appears, and no type 2 entry with the old text remains.
        assertTrue("the bubble is replaced", driver.runUntil(() -> has(chat, "你撤回了一条消息") && own(chat, "发错了") == null, 5000));
    }

    private static boolean has(ChatActivity chat, String text) {
        // Walks a copy so the app's updates to the list during polling do not break the loop;
        // returns true on the first entry whose text matches exactly.
        for (UserMsgBean m : new ArrayList<>(chat.messages)) {
            if (text.equals(m.getMsg())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like has(), but also requires message type 2 and returns the entry so its uuid can be
     * compared; returns null when no entry matches.
     */
    private static UserMsgBean own(ChatActivity chat, String text) {
        for (UserMsgBean m : new ArrayList<>(chat.messages)) {
            if (text.equals(m.getMsg()) && m.getMsgType() == 2) {
                return m;
            }
        }
        return null;
    }

    /**
     * Polls every 20 ms for up to 5 s of wall-clock time; the condition is tested before the
     * deadline, so one that already holds returns true at once, and one still false after 5000 ms
     * returns false.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}

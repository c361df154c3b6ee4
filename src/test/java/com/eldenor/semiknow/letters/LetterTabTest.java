/*
 * Drives the signed-in app end to end under Robolectric against the server started once per class.
 * A ChatPeer logged in as the other account sends a text letter, and the test waits for the letter
 * tab to list it with an unread count of one. It opens the chat, types and sends a reply, and
 * checks that the peer receives it with the signed-in account's chat id as sender. It then goes
 * back, long-presses the conversation row and deletes it through the dialog. The driver and peer
 * fields are shared with the @After hook, which closes whichever of them was opened.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A letter from another user shows on the letter tab; opening it and replying reaches that user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LetterTabTest {
    private AppDriver driver;
    private ChatPeer chen;

    @BeforeClass
    public static void server() {
        // Runs once before any test so the server exists before any sign-in; the base URL it
        // returns is not needed here.
        Accounts.server();
    }

    @After
    public void end() {
        // Either field stays null when the test fails before creating it, so each is closed only
        // if it was set.
        if (driver != null) {
            driver.close();
        }
        if (chen != null) {
            chen.close();
        }
    }

    @Test
    public void aLetterShowsOnTheTabAndTheReplyReachesTheSender() throws Exception {
        // The peer is connected before the app starts, so every frame the app sends later can be
        // looked up with Letters.await.
        chen = ChatPeer.connect(Accounts.CHEN);
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        driver.run(1500);
        driver.shoot();

        // Chat ids are "APP" followed by the numeric account id, e.g. an id of 42 gives APP42; in
        // this frame msg is plain text.
        chen.sendChat(1, "APP" + lin.getLong("id"), "你好，林小夏");
        RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
        // rowWith is evaluated again on every poll and before each later use instead of keeping
        // one View, because the RecyclerView rebinds and recycles its row views.
        assertTrue("the letter shows on the tab", driver.runUntil(() -> rowWith(list, "你好，林小夏") != null, 8000));
        driver.shoot();
        TextView unread = rowWith(list, "你好，林小夏").findViewById(R.id.read_item_chatList);
        assertEquals("one unread letter", "1", unread.getText().toString());
        rowWith(list, "你好，林小夏").performClick();
        ChatActivity chat = driver.waitFor(ChatActivity.class, 5000);
        driver.run(1500);
        driver.shoot();
        ((TextView) chat.findViewById(R.id.input_chatInfo)).setText("收到，谢谢");
        chat.findViewById(R.id.send_chatInfo).performClick();
        driver.run(1000);
        JSONObject got = Letters.await(driver, chen, f -> "收到，谢谢".equals(f.optString("msg")), 5000);
        driver.shoot();
        assertNotNull("the reply reached the sender", got);
        assertEquals("APP" + lin.getLong("id"), got.getString("srcid"));

        // back on the tab the conversation shows the reply; a long press deletes it
        chat.findViewById(R.id.back_chatInfo).performClick();
        driver.waitFor(ControllerActivity.class, 3000);
        assertTrue(driver.runUntil(() -> rowWith(list, "收到，谢谢") != null, 3000));
        // The long press opens a dialog, and tapDialogText finds its 删除 item by text and clicks
        // its clickable parent.
        rowWith(list, "收到，谢谢").performLongClick();
        Letters.tapDialogText(driver, "删除");
        assertTrue("the conversation is gone", driver.runUntil(() -> rowWith(list, "收到，谢谢") == null, 3000));
    }

    /**
     * Scans only the rows currently attached to the list (getChildCount), so a conversation
     * scrolled off screen is not found; returns the first row whose content text contains the
     * substring, or null.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = row.findViewById(R.id.content_item_chatList);
            if (content != null && content.getText().toString().contains(text)) {
                return row;
            }
        }
        return null;
    }
}

/*
 * Drives forwarding and sticker handling in a chat, with two ChatPeer connections as the other
 * users. One peer sends the app user a text letter and a sticker URL. The app forwards the letter
 * to the second peer, whose received frames are checked. It then keeps the sticker, sends it back
 * from the emote panel and deletes it in the manager, confirming each step on a peer's frames or
 * on the backend. The test ends by checking the manager's two MD5 helpers on a small temporary
 * file. end closes each of the three fields that was set.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.core.letter.chat.emote.ChatEmoteManageActivity;
import com.eldenor.semiknow.core.letter.chat.forward.ChatForwardActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A received letter is forwarded to another contact found by name; a received sticker is
 * added to the user's emotes, sent from the emote panel, and deleted in the emote manager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForwardAndEmoteTest {
    private AppDriver driver;
    private ChatPeer chen;
    private ChatPeer wang;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.close();
        }
        if (chen != null) {
            chen.close();
        }
        if (wang != null) {
            wang.close();
        }
    }

    @Test
    public void forwardsALetterAndKeepsASticker() throws Exception {
        chen = ChatPeer.connect(Accounts.CHEN);
        wang = ChatPeer.connect(Accounts.WANG);
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        // The app user follows the second peer before launch; the forward search below is expected
        // to find that peer.
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", wang.userId), lin.getString("accessToken"));
        String me = "APP" + lin.getLong("id");
        String stamp = String.valueOf(System.nanoTime() % 100000);
        // The sticker URL carries the run's suffix, so it differs from any emote kept by an
        // earlier run.
        String sticker = Accounts.server() + "/files/emote/cat" + stamp + ".png";
        chen.sendChat(1, me, "讲座改到周五" + stamp);
        // A type 5 frame carries the sticker's URL in msg.
        chen.sendChat(5, me, sticker);
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        assertTrue(driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            // Waits up to eight seconds for the sender's conversation to appear in the list.
            return list != null && Letters.find(list, "陈一鸣") != null;
        }, 8000));
        Letters.tapText(driver, home, "陈一鸣");
        ChatActivity chat = driver.waitFor(ChatActivity.class, 3000);
        RecyclerView messages = chat.findViewById(R.id.recyclerMsg_chatInfo);
        assertTrue(driver.runUntil(() -> Letters.find(messages, "讲座改到周五" + stamp) != null, 3000));

        // forward: long press the letter, 转发, find 王同学, confirm
        Letters.find(messages, "讲座改到周五" + stamp).performLongClick();
        driver.run(300);
        chat.getWindow().getDecorView().findViewById(R.id.forward_msg_tool_pop).performClick();
        ChatForwardActivity forward = driver.waitFor(ChatForwardActivity.class, 3000);
        driver.run(300);
        EditText search = forward.findViewById(R.id.search_forward_chat);
        search.setText("王同学");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = forward.findViewById(R.id.recyclerBottom_forward_chat);
        assertTrue("王同学 is found", driver.runUntil(() -> Letters.find(found, "王同学") != null, 3000));
        Letters.tapText(driver, forward, "王同学");
        driver.shoot();
        forward.getWindow().getDecorView().findViewById(R.id.confirm_forward_pop).performClick();
        // Waits up to five seconds for the second peer to receive a type 1 frame with the letter's
        // exact text.
        JSONObject got = Letters.await(driver, wang, f -> f.optInt("type") == 1 && ("讲座改到周五" + stamp).equals(f.optString("msg")), 5000);
        assertNotNull("the letter was forwarded to 王同学", got);
        // srcid must be the app user, so the letter arrives as sent by the forwarder and not by
        // the first peer.
        assertEquals(me, got.getString("srcid"));
        // Confirming the forward returns to the chat screen.
        driver.waitFor(ChatActivity.class, 3000);

        // the sticker: long press, 添加表情, then send it from the emote panel
        View stickerView = chat.findViewById(R.id.recyclerMsg_chatInfo).findViewById(R.id.pic_emoLeft_chat);
        stickerView.performLongClick();
        driver.run(300);
        chat.getWindow().getDecorView().findViewById(R.id.emote_msg_tool_pop).performClick();
        // The URL must appear in the chat activity's emote list.
        assertTrue("the sticker is kept", driver.runUntil(() -> chat.emoteList.contains(sticker), 3000));
        // The more button first, then the emote tab, opens the panel whose first cell is tapped
        // below.
        chat.findViewById(R.id.more_chatInfo).performClick();
        driver.run(300);
        chat.findViewById(R.id.emote_chatInfo).performClick();
        RecyclerView emotes = chat.findViewById(R.id.recyclerEmote_chatInfo);
        assertTrue(driver.runUntil(() -> emotes.getChildCount() > 0, 3000));
        emotes.getChildAt(0).performClick();
        // The first peer must receive a type 5 frame carrying the same URL.
        assertNotNull("the sticker reached 陈一鸣", Letters.await(driver, chen,
                f -> f.optInt("type") == 5 && sticker.equals(f.optString("msg")), 5000));
        driver.shoot();

        // the emote manager deletes it
        chat.findViewById(R.id.emoteMore_chatInfo).performClick();
        ChatEmoteManageActivity manage = driver.waitFor(ChatEmoteManageActivity.class, 3000);
        RecyclerView grid = manage.findViewById(R.id.recyclerView_chat_emote_manage);
        // The grid needs at least two cells. The second one is selected for deletion, and one cell
        // must remain afterwards.
        assertTrue(driver.runUntil(() -> grid.getChildCount() > 1, 3000));
        grid.getChildAt(1).performClick();
        driver.shoot();
        manage.findViewById(R.id.delete_chat_emote_manage).performClick();
        driver.run(300);
        Letters.tapText(driver, manage, "确定");
        assertTrue("the sticker is gone", driver.runUntil(() -> grid.getChildCount() == 1, 3000));
        // The backend's list of kept emotes must be empty as well.
        assertEquals(0, Accounts.post("/chat/emoticon/select", new JSONObject(), lin.getString("accessToken"))
                .getJSONObject("content").getJSONArray("data").length());

        // a picture picked to add is sent with the MD5 of its bytes, from a path or a Uri
        File picture = File.createTempFile("emote", ".png");
        // Three ASCII bytes are written; reading them from a file path and from a file Uri must
        // give the same expected digest.
        Files.write(picture.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", manage.computeFileMd5(picture.getPath()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", manage.computeUriMd5(Uri.fromFile(picture)));
    }
}

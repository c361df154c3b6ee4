/*
 * Creates a group through the app's own screens, then checks that the group chat both sends and
 * shows letters. Two ChatPeer sockets act as the invited members. One confirms it was told about
 * the group and later sends a letter the app must display; the other receives the letter with the
 * mention. row() and popupRow() find list rows by their exact visible text, and popupView()
 * reaches views in popups attached to the window's decor view.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.core.letter.chat.setting.create.GroupCreateActivity;
import com.eldenor.semiknow.db.bean.UserMsgBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/**
 * Creating a group from the letter tab's tool popup with two mutual follows, who are told;
 * a letter with an @ picked in the member popup reaches the members, and a member's letter shows
 * in the group chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupChatTest {
    /**
     * Each of these is null until its test sets it; end() closes whichever were opened.
     */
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
    public void createsAGroupAndTalksInIt() throws Exception {
        chen = ChatPeer.connect(Accounts.CHEN);
        wang = ChatPeer.connect(Accounts.WANG);
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        // 王同学 follows 林小夏 (seed); 林小夏 follows back, so they follow each other
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", wang.userId), lin.getString("accessToken"));
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        driver.run(500);
        // The tool button opens the popup; the 300 ms run lets it attach before popupView looks it
        // up.
        home.findViewById(R.id.tool_letter).performClick();
        driver.run(300);
        // the tool popup's "create a group" item (the first commit keeps it hidden; tapped as the user would)
        View create = popupView(home, R.id.group_letter_tool_pop);
        create.performClick();
        GroupCreateActivity picker = driver.waitFor(GroupCreateActivity.class, 5000);
        RecyclerView people = picker.findViewById(R.id.recyclerDefault_create_group);
        // Both names must be shown before any tap, because row() only sees rows that are currently
        // laid out.
        assertTrue("mutual follows are offered", driver.runUntil(() -> row(people, R.id.name_item_default_group, "王同学") != null
                && row(people, R.id.name_item_default_group, "陈一鸣") != null, 5000));
        driver.shoot();
        row(people, R.id.name_item_default_group, "王同学").performClick();
        driver.run(100);
        row(people, R.id.name_item_default_group, "陈一鸣").performClick();
        driver.run(100);
        picker.findViewById(R.id.btnHave_create_group).performClick();
        ChatActivity chat = driver.waitFor(ChatActivity.class, 5000);
        // The chat opens for the new group with chatType 1 and an id starting with "AG"; the id is
        // kept to match the peer frames below.
        assertEquals(1, chat.chatType);
        String gid = chat.chatId;
        assertTrue(gid.startsWith("AG"));
        // The invited member learns of the group through a type 1001 frame whose msg.destid is the
        // new group id.
        assertNotNull("陈一鸣 is told about the new group", Letters.await(driver, chen,
                f -> f.optInt("type") == 1001 && gid.equals(f.optJSONObject("msg").optString("destid")), 5000));

        // "@" opens the member popup; picking 王同学 puts the mention in the text
        TextView input = chat.findViewById(R.id.input_chatInfo);
        // Typing "@" alone opens the popup; the poll waits both for the chat's relatedAdapter to
        // be set and for the member's row to show.
        input.setText("@");
        assertTrue("the member popup opens", driver.runUntil(() -> chat.relatedAdapter != null && popupRow(chat, "王同学") != null, 5000));
        popupRow(chat, "王同学").performClick();
        driver.run(300);
        // append keeps the mention that the pick inserted and adds the words after it.
        input.append("明天开会");
        chat.findViewById(R.id.send_chatInfo).performClick();
        JSONObject got = Letters.await(driver, wang, f -> f.optInt("type") == 1001
                && f.optJSONObject("msg").optString("msg").contains("明天开会"), 5000);
        assertNotNull("the group letter reached 王同学", got);
        // The mention travels as "@" followed by the member's imId, not the display name, at the
        // start of the body.
        assertTrue("with the mention of 王同学", got.getJSONObject("msg").getString("msg").startsWith("@" + wang.imId));

        chen.sendChat(1, gid, "收到");
        // The member's letter is matched on both text and sender id, so an entry with the same
        // text from anyone else would not count.
        assertTrue("a member's letter shows in the group chat", driver.runUntil(() -> {
            // Iterates a copy of the message list, so updates the app makes to it while polling do
            // not break the loop.
            for (UserMsgBean m : new ArrayList<>(chat.messages)) {
                if ("收到".equals(m.getMsg()) && chen.imId.equals(m.getUserId())) {
                    return true;
                }
            }
            return false;
        }, 5000));
        driver.shoot();
    }

    /** A view of a popup (popups are overlays on the activity's decor view). */
    private static View popupView(ControllerActivity home, int id) {
        View found = home.getWindow().getDecorView().findViewById(id);
        // Fails at once with the view id instead of returning null, since every caller clicks the
        // result straight away.
        if (found == null) {
            throw new AssertionError("no view " + id + " shown");
        }
        return found;
    }

    /**
     * Scans only the rows currently attached as children, so rows scrolled out of view are never
     * found; returns the whole row to click, or null when no row's text matches exactly.
     */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View popupRow(ChatActivity chat, String name) {
        // The member popup's list is null until the popup is attached; returning null then keeps
        // runUntil polling.
        RecyclerView list = chat.getWindow().getDecorView().findViewById(R.id.recyclerView_chat_remind_pop);
        return list == null ? null : row(list, R.id.name_item_user_group, name);
    }
}

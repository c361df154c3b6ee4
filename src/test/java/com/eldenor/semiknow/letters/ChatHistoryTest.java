/*
 * Checks letter search and chat history end to end, with a ChatPeer acting as the other user over
 * the chat WebSocket. The peer sends two letters before the app launches. The test searches from
 * the letter tab, opens the chat at the hit, goes through the chat settings to the history screen
 * and filters it by keyword. Last, it sets a friend remark on the backend, checks that the friend
 * search matches it in different letter case, and restores the remark in a finally block. The
 * driver and peer fields are shared with end, which closes whichever was created.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.controller.LetterPage;
import com.eldenor.semiknow.core.home.setting.HomeSettingActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.core.letter.chat.setting.history.ChatHistoryActivity;
import com.eldenor.semiknow.core.letter.search.SearchChatActivity;
import com.eldenor.semiknow.core.letter.search.SearchChatMoreActivity;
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
 * Searching the letters from the letter tab finds a message and opens the chat at it; the
 * chat's history screen (from the chat settings) lists the letters and finds one by keyword.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatHistoryTest {
    private AppDriver driver;
    private ChatPeer chen;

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
    }

    @Test
    public void searchFindsALetterAndTheHistoryListsThem() throws Exception {
        chen = ChatPeer.connect(Accounts.CHEN);
        JSONObject me = Accounts.signIn(Accounts.LIN);
        // The app user's chat id is APP plus the backend id, the same form ChatPeer uses for its
        // own imId.
        String lin = "APP" + me.getLong("id");
        // A suffix from 0 to 99999 keeps both letters' texts unique to this run.
        String stamp = String.valueOf(System.nanoTime() % 100000);
        chen.sendChat(1, lin, "期末复习资料" + stamp);
        chen.sendChat(1, lin, "图书馆三楼见" + stamp);
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        // Waits up to eight seconds for the conversation list to show the second letter.
        assertTrue(driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            return list != null && Letters.find(list, "图书馆三楼见" + stamp) != null;
        }, 8000));

        // the tab's search button: the first commit keeps it invisible and gives it no listener,
        // so its own click handler (LetterPage.onClick) is called for it
        LetterPage page = (LetterPage) home.getSupportFragmentManager().findFragmentByTag(LetterPage.TAG);
        page.onClick(home.findViewById(R.id.search_letter));
        SearchChatActivity search = driver.waitFor(SearchChatActivity.class, 3000);
        driver.run(500);
        ((EditText) search.findViewById(R.id.inputEdit_chat_search)).setText("复习资料" + stamp);
        RecyclerView results = search.findViewById(R.id.searchRecycle_chat_search);
        // The results count only once the list is visible and its first row holds the item view
        // that is tapped next.
        assertTrue("the letter is found", driver.runUntil(() -> results.getVisibility() == View.VISIBLE
                && results.getChildCount() > 0 && results.getChildAt(0).findViewById(R.id.infoItem_item_search_chat) != null, 3000));
        driver.shoot();
        results.getChildAt(0).findViewById(R.id.infoItem_item_search_chat).performClick();
        ChatActivity chat = driver.waitFor(ChatActivity.class, 3000);
        assertTrue("the chat opens at the letter", driver.runUntil(() -> contains(chat, "期末复习资料" + stamp), 3000));
        // The opened chat must be the one with the peer, whose id the app writes as APP plus the
        // peer's user id.
        assertEquals("APP" + chen.userId, chat.chatId);

        chat.findViewById(R.id.setSingle_chatInfo).performClick();
        HomeSettingActivity settings = driver.waitFor(HomeSettingActivity.class, 3000);
        driver.run(1000);
        // Checked after a one-second run, so the entry is still visible once the settings screen
        // has finished loading.
        assertEquals("the entry stays once the settings have loaded", View.VISIBLE,
                settings.findViewById(R.id.historyItem_setting_home).getVisibility());
        settings.findViewById(R.id.historyItem_setting_home).performClick();
        ChatHistoryActivity history = driver.waitFor(ChatHistoryActivity.class, 3000);
        assertTrue("the history lists the letters", driver.runUntil(
                () -> Letters.find(history.getWindow().getDecorView(), "图书馆三楼见" + stamp) != null, 3000));
        EditText keyword = history.findViewById(R.id.search_history_chat);
        keyword.setText("复习");
        // An Enter key down starts the keyword search.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = history.findViewById(R.id.recyclerSearch_history_chat);
        // Only the first letter contains the keyword, so the filtered list must show that letter
        // and not the other.
        assertTrue("the keyword finds its letter", driver.runUntil(() -> found.getVisibility() == View.VISIBLE
                && Letters.find(found, "期末复习资料" + stamp) != null && Letters.find(found, "图书馆三楼见" + stamp) == null, 3000));
        driver.shoot();

        // the search's full list of friends finds one by remark whatever the letters' case
        String token = me.getString("accessToken");
        // Gives user id 2 the remark Chen; the search below uses CHEN, so it matches only if the
        // comparison ignores case.
        Accounts.post("/ydUser/updateRemark", new JSONObject().put("toUserId", 2).put("remark", "Chen"), token);
        try {
            history.startActivity(new Intent(history, SearchChatMoreActivity.class)
                    .putExtra("itemType", 1).putExtra("searchContent", "CHEN"));
            SearchChatMoreActivity more = driver.waitFor(SearchChatMoreActivity.class, 3000);
            RecyclerView friends = more.findViewById(R.id.recyclerview_more_chat_search);
            assertTrue("the friend is found", driver.runUntil(() -> friends.getAdapter().getItemCount() == 1, 3000));
        } finally {
            // Posting without a remark runs even when the check fails, so later tests do not see
            // the changed remark.
            Accounts.post("/ydUser/updateRemark", new JSONObject().put("toUserId", 2), token);
        }
    }

    /**
     * Scans a copy of the chat's messages, so changes to the list during the scan do not disturb
     * the loop. Returns true when any message text equals the given one exactly.
     */
    private static boolean contains(ChatActivity chat, String text) {
        for (UserMsgBean m : new ArrayList<>(chat.messages)) {
            if (text.equals(m.getMsg())) {
                return true;
            }
        }
        return false;
    }
}

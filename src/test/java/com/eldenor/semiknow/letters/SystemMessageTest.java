/*
 * Covers the letter tab's message rows in two scenarios, each seeded through Accounts.post calls
 * made as the other account before the app launches. The first opens the system list and one
 * message in full. It then opens the interaction list, taps clear, and checks both the unread dots
 * on screen and the read flag the server returns for type 5 messages. The second creates more
 * likes than one page holds and checks that loading more grows the app's message list from 15 to
 * the next page. Only the driver is shared, and @After closes it.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.message.MessageActivity;
import com.eldenor.semiknow.core.letter.message.MessageInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The letter tab's 系统通知 row opens the system messages, one opens in full; the 互动消息 row
 * lists another user's like, and 全部已读 marks the list read on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMessageTest {
    private AppDriver driver;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.close();
        }
    }

    @Test
    public void systemAndInteractionMessages() throws Exception {
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        // Only the token of the other account is kept; the like requests below are made with it.
        String chen = Accounts.login(Accounts.CHEN).getString("accessToken");
        // 陈一鸣 likes 林小夏's post (again)
        Accounts.post("/yindi/article/dislike", new JSONObject().put("postContentId", 5), chen);
        // The dislike just before lets this like be sent again even when the post is already
        // liked, so a new like reaches the signed-in account.
        Accounts.post("/yindi/article/like", new JSONObject().put("postContentId", 5), chen);
        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        // Both rows must be bound before tapping, since tapText throws when no shown view has the
        // text.
        assertTrue("the message rows show", driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            return list != null && Letters.find(list, "系统通知") != null && Letters.find(list, "互动消息") != null;
        }, 8000));

        // tapText climbs from the matching TextView to its first clickable parent before clicking.
        Letters.tapText(driver, home, "系统通知");
        MessageActivity system = driver.waitFor(MessageActivity.class, 3000);
        RecyclerView items = system.findViewById(R.id.recyclerView_message);
        assertTrue("the system messages show", driver.runUntil(() -> Letters.find(items, "你的实名认证申请已通过。") != null, 3000));
        driver.shoot();
        Letters.tapText(driver, system, "你的实名认证申请已通过。");
        MessageInfoActivity info = driver.waitFor(MessageInfoActivity.class, 3000);
        driver.run(300);
        assertTrue(Letters.find(info.getWindow().getDecorView(), "你的实名认证申请已通过。") != null);
        driver.shoot();
        // Finishes the detail screen and then the system list to get back to the home activity,
        // whose list is reused for the second row.
        info.finish();
        driver.waitFor(MessageActivity.class, 3000).finish();
        driver.waitFor(ControllerActivity.class, 3000);

        Letters.tapText(driver, home, "互动消息");
        MessageActivity all = driver.waitFor(MessageActivity.class, 3000);
        RecyclerView likes = all.findViewById(R.id.recyclerView_message);
        assertTrue("the like shows", driver.runUntil(() -> Letters.find(likes, "陈一鸣 赞了你的帖子") != null, 3000));
        driver.shoot();
        // The clear control marks everything read; the wait then counts rows whose unread dot is
        // still visible.
        all.findViewById(R.id.clear_message).performClick();
        assertTrue("all shown as read", driver.runUntil(() -> unread(likes) == 0, 3000));
        // Queries type 5 as the signed-in account; every returned row must have read == 1, and the
        // row's JSON is the assert message so a failure shows which row.
        JSONArray rows = Accounts.post("/yindi/messageList/query/new", new JSONObject().put("type", 5), lin.getString("accessToken"))
                .getJSONObject("content").getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            assertEquals(rows.getJSONObject(i).toString(), 1, rows.getJSONObject(i).getInt("read"));
        }
    }

    /** Rows whose unread dot shows. */
    private static int unread(RecyclerView list) {
        // Counts attached rows only; a row without the dot view counts as read.
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.remind_item_message);
            if (dot != null && dot.getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theMessageListLoadsTheNextPage() throws Exception {
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        String chen = Accounts.login(Accounts.CHEN).getString("accessToken");
        // more likes than one page (15) holds
        for (int i = 0; i < 17; i++) {
            // 17 rounds give at least 17 like messages, more than the 15 of a first page.
            Accounts.post("/yindi/article/dislike", new JSONObject().put("postContentId", 1), chen);
            Accounts.post("/yindi/article/like", new JSONObject().put("postContentId", 1), chen);
        }
        // The full count is fetched with pageSize 200 so the size expected after the second page
        // is min(all, 30); e.g. 40 stored likes give 30, 22 give 22.
        int all = Accounts.post("/yindi/messageList/query/new", new JSONObject().put("type", 5).put("pageSize", 200),
                lin.getString("accessToken")).getJSONObject("content").getJSONArray("data").length();
        driver = new AppDriver(false);
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        assertTrue(driver.runUntil(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
            return list != null && Letters.find(list, "互动消息") != null;
        }, 8000));
        Letters.tapText(driver, home, "互动消息");
        MessageActivity messages = driver.waitFor(MessageActivity.class, 3000);
        // messages.messages is the activity's loaded list; the first request fills exactly one
        // page of 15.
        assertTrue("the first page", driver.runUntil(() -> messages.messages.size() == 15, 3000));
        // the user pulls up at the end of the list
        RecyclerView list = messages.findViewById(R.id.recyclerView_message);
        // Scrolls to the last item of the first page (index 14) before asking the refresh layout
        // to load more.
        list.scrollToPosition(14);
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) messages.findViewById(R.id.refreshLayout_message)).autoLoadMore();
        // Fewer than 30 stored messages mean the second page is partial, so the expected size is
        // the total.
        assertTrue("the next page", driver.runUntil(() -> messages.messages.size() == Math.min(all, 30), 5000));
    }
}

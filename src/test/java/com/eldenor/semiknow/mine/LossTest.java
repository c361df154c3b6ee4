/*
 * Checks that a post deleted by its author shows the lost-content page when opened from history. A
 * newly registered user posts, and the signed-in user then reads the post, which puts it into
 * their history. After the author deletes the post, the history entry still lists its text.
 * Tapping the entry must open LossActivity with its not-found message, and that page's back button
 * returns to history.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertTrue;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.loss.LossActivity;
import com.eldenor.semiknow.core.mine.drawer.history.HistoryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A post the author deleted, opened again from the browsing history, shows the lost-content page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LossTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    @Test
    public void aDeletedPostFromTheHistoryShowsTheLossPage() throws Exception {
        // The phone is "1374" followed by seven digits taken from nanoTime, which gives an
        // 11-digit number that changes between runs.
        String author = MineApp.newUser("1374" + String.format("%07d", System.nanoTime() % 10000000));
        // The three-digit suffix varies the text between runs, so older history entries are less
        // likely to match.
        String text = "二手台灯转让，今晚自提" + (System.nanoTime() % 1000);
        // The post is created with the new author's token, not the app's session.
        long postId = Accounts.post("/yindi/postcontent/insertPostContent", new JSONObject().put("remark", text).put("type", 0)
                .put("privacyType", 0), author).getJSONObject("content").getLong("id");
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-loss");
        ControllerActivity main = MineApp.openMine(d, Accounts.WANG);
        // The read happens before the delete, so the history entry exists.
        MineApp.call("/yindi/postcontent/queryOne", new JSONObject().put("id", postId)); // he read it
        // Only the author's token is used for the delete; the reader's session is untouched.
        Accounts.post("/yindi/postcontent/delete", new JSONObject().put("id", postId), author);

        HistoryActivity history = MineApp.tap(d, main, R.id.historyItem_mine, HistoryActivity.class);
        assertTrue(d.runUntil(() -> MineApp.find(history.getWindow().getDecorView(), text) != null, 5000));
        MineApp.tapText(d, history, text);
        LossActivity loss = d.waitFor(LossActivity.class, 5000);
        // Gives the loss page time to lay out before its text is searched.
        d.run(300);
        assertTrue(MineApp.find(loss.getWindow().getDecorView(), "内容不存在或已被删除") != null);
        d.shoot();
        // top() is the loss page, and its top bar back button must lead back to history.
        d.top().findViewById(R.id.back_topbar).performClick();
        d.waitFor(HistoryActivity.class, 3000);
    }
}

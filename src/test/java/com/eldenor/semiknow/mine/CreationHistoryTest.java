/*
 * Drives the app against the shared test backend to check the browsing history screen and the
 * creation centre. First it writes server state as the signed-in user: a fresh post, then reads of
 * post 4 and post 3, so that post 3 is the latest history entry. It then checks that rebinding a
 * history row clears a head image that was already loaded, and taps the row to reach the post
 * detail. Next it sets the fresh post in the creation centre to visible only to its author. A
 * query made with another account confirms that the post is no longer found.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.drawer.creation.CreationActivity;
import com.eldenor.semiknow.core.mine.drawer.history.HistoryActivity;
import com.eldenor.semiknow.core.post.info.PostInfoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The browsing history lists what the user opened; the creation centre lists and manages the user's posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationHistoryTest {
    private AppDriver d;

    /**
     * Starts the shared backend once for the class, before any AppDriver is built.
     */
    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        // The null check covers a test that fails before the driver is assigned.
        if (d != null) d.close();
    }

    @Test
    public void historyOpensThePostAndCreationHidesOne() throws Exception {
        d = new AppDriver(false);
        // Screenshots taken by d.shoot() go under the build.dir system property, or under target
        // when it is unset.
        d.shots = new File(System.getProperty("build.dir", "target"), "mine");
        ControllerActivity main = MineApp.openMine(d, Accounts.CHEN);
        // The nanoTime suffix keeps the text unique across runs, so the creation list lookup below
        // matches only this post.
        String text = "图书馆几点闭馆？" + System.nanoTime();
        // The insert answers with content.id, which is needed at the end to query the post as
        // another user.
        long postId = MineApp.call("/yindi/postcontent/insertPostContent", new JSONObject().put("remark", text)
                .put("type", 0).put("privacyType", 0).put("ydCommunityId", 1)).getJSONObject("content").getLong("id");
        MineApp.call("/yindi/postcontent/queryOne", new JSONObject().put("id", 4)); // 王同学's, who has no head here
        MineApp.call("/yindi/postcontent/queryOne", new JSONObject().put("id", 3)); // he read post 3 last

        // Edits users row 3 in the backend's store directly: an empty photo makes the history row
        // for that user's post render with no head image.
        com.google.gson.JsonObject wang = backend.Backend.instance().store.table("users").get(3L);
        String photo = wang.get("photo").getAsString();
        wang.addProperty("photo", "");
        HistoryActivity history;
        try {
            history = MineApp.tap(d, main, R.id.historyItem_mine, HistoryActivity.class);
            assertTrue(d.runUntil(() -> MineApp.find(history.getWindow().getDecorView(), "期末复习资料整理") != null, 5000));
        } finally {
            // Restoring the photo in finally keeps the seeded value even when the wait fails.
            wang.addProperty("photo", photo);
        }
        d.shoot();
        // the first row, bound again to 王同学's post, keeps none of 周老师's head
        RecyclerView rows = history.findViewById(R.id.recyclerView_history);
        // Position 0 is the most recently read post, and its author has a photo, so this row's
        // head image does load.
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        ImageView head = first.itemView.findViewById(R.id.head_item_history);
        // The rebind below only proves something once this drawable is present.
        assertTrue(d.runUntil(() -> head.getDrawable() != null, 5000));
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(first, 1);
        // Position 1 has an empty photo, so the adapter must clear the recycled drawable rather
        // than leave the previous head in place.
        assertNull(head.getDrawable());
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(first, 0);
        // tapText climbs from the matched text to its nearest clickable parent, which is the row.
        MineApp.tapText(d, history, "期末复习资料整理");
        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 5000);
        // The post id travels as a String extra, so it is compared as "3".
        assertEquals("3", info.getIntent().getStringExtra("postId"));
        info.finish();
        // Finishing the screens in order returns to the main screen, so the next tap runs on it.
        d.waitFor(HistoryActivity.class, 3000).finish();
        d.waitFor(ControllerActivity.class, 3000);

        CreationActivity creation = MineApp.tap(d, main, R.id.creationItem_mine, CreationActivity.class);
        assertTrue(d.runUntil(() -> MineApp.find(creation.getWindow().getDecorView(), text) != null, 5000));
        d.shoot();
        RecyclerView list = creation.findViewById(R.id.recyclerView_creation);
        // Relies on the just-inserted post being the list's first child, and reads that row's more
        // button.
        View more = list.getChildAt(0).findViewById(R.id.more_item_base_live_post);
        assertNotNull(more);
        more.performClick();
        // Gives the menu popup time to show before its option is tapped by text.
        d.run(300);
        MineApp.tapText(d, creation, "设置可见范围");
        MineApp.tapText(d, creation, "仅自己");
        assertTrue(d.runUntil(() -> "设置成功".equals(MineApp.toast()), 3000));
        // only he sees it now
        JSONObject seen = Accounts.post("/yindi/postcontent/queryOne", new JSONObject().put("id", postId), MineApp.tokenOf(Accounts.WANG));
        // A 404 for a non-author read confirms that the only-me visibility was saved on the
        // server, not just shown in the UI.
        assertEquals(404, seen.getInt("code"));
    }
}

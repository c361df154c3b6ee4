/*
 * Checks the post feeds that the WANG account sees, against the test server. Posts are created
 * through Screens.call before the app starts, each with a nanoTime suffix so its text is unique.
 * The tests then look for these posts in the live tab's recommended list, its followed list, the
 * circle tab's post list and the second page of the recommended list. circleList and
 * shownCircleList find the circle list among the activity's fragments, and report what was there
 * if it never appears.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.controller.LivePage;
import com.eldenor.semiknow.core.fragment.GenericPostFragment;
import com.eldenor.semiknow.core.live.RecommendFragment;
import com.eldenor.semiknow.bean.PostListBaseBean;
import androidx.fragment.app.Fragment;
import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** Feeds: the live tab's recommended and followed lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own AppDriver,
     * which is closed after it.
     */
    private final AppDriver d = new AppDriver(false);

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        d.close();
    }

    @Test
    public void liveTabShowsRecommendedThenFollowedPosts() throws Exception {
        // 王同学 follows 林小夏 and 周老师, not 陈一鸣 (other tests change that)
        String wang = Screens.token(Accounts.WANG);
        // Adding two follows and removing the third sets the follow state directly, whatever
        // earlier tests left behind.
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 1), wang);
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 4), wang);
        Accounts.post("/yindi/follow/delete", new JSONObject().put("followUserId", 2), wang);
        String chenText = "陈的新帖 " + System.nanoTime();
        String zhouText = "周的新帖 " + System.nanoTime();
        Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", chenText).put("privacyType", 0));
        // The second post is created last, so in a newest-first list it sits at row 0 and the
        // first post at row 1.
        Screens.call(Screens.token("13800000004"), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", zhouText).put("privacyType", 0));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        // Index 0 of the live page's fragments holds the recommended list; index 1 holds the
        // followed list.
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        // More than one item is needed because rows 0 and 1 are both checked; the row text is
        // passed as the failure message.
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 1, 5000));
        // everyone's latest posts, newest first
        assertTrue(Screens.text(Screens.row(now, 0)), Screens.text(Screens.row(now, 0)).contains(zhouText));
        assertTrue(Screens.text(Screens.row(now, 1)), Screens.text(Screens.row(now, 1)).contains(chenText));
        Screens.shoot(d);

        main.findViewById(R.id.attentionNormal_live).performClick();
        RecyclerView followed = live.fragments.get(1).requireView().findViewById(R.id.recyclerView_attention_live);
        assertTrue(d.runUntil(() -> followed.getAdapter().getItemCount() > 0, 5000));
        // 王同学 follows 林小夏 and 周老师: only their posts, not 陈一鸣's
        assertTrue(Screens.text(Screens.row(followed, 0)).contains(zhouText));
        // Every row must belong to a followed author, not only the first.
        for (int i = 0; i < followed.getAdapter().getItemCount(); i++) {
            String row = Screens.text(Screens.row(followed, i));
            assertTrue(row, row.contains("林小夏") || row.contains("周老师"));
            assertFalse(row, row.contains("陈一鸣|"));
        }
        Screens.shoot(d);
    }

    /** The shown post list of the circle tab (its first channel, all posts of the circle). */
    private GenericPostFragment circleList(ControllerActivity main) {
        if (!d.runUntil(() -> shownCircleList(main) != null, 5000)) {
            StringBuilder seen = new StringBuilder();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                seen.append(f.getClass().getSimpleName()).append(f.isResumed() ? "+" : "-");
                if (f instanceof GenericPostFragment) seen.append(((GenericPostFragment) f).postList.size());
                seen.append(' ');
            }
            throw new AssertionError("no circle post list: " + seen + " toast " + Screens.lastToast());
        }
        return shownCircleList(main);
    }

    /**
     * Returns the first fragment, in the manager's order, that is a resumed GenericPostFragment
     * holding at least one post, or null; requiring posts means a list that has not loaded yet is
     * never returned.
     */
    private static GenericPostFragment shownCircleList(ControllerActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GenericPostFragment && f.isResumed() && ((GenericPostFragment) f).postList.size() > 0) {
                return (GenericPostFragment) f;
            }
        }
        return null;
    }

    @Test
    public void circleTabListsThePostsAndNotInterestedHidesOne() throws Exception {
        String text = "不感兴趣 " + System.nanoTime();
        Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        GenericPostFragment circle = circleList(main);
        View row = Screens.row(circle.recyclerView, 0);
        assertTrue(Screens.text(row), Screens.text(row).contains(text));
        // A long press opens the feedback popup, and its first option marks the post as not
        // interesting.
        row.performLongClick();
        d.run(200);
        Screens.popup(main).findViewById(R.id.feedback1_feedback_post_pop).performClick();
        d.run(500);
        // autoRefresh is retried until it returns true. The first post must then differ from the
        // hidden one, and no loaded post may carry its text.
        assertTrue(d.runUntil(() -> circle.refreshLayout.autoRefresh(), 5000));
        assertTrue(d.runUntil(() -> !circle.postList.isEmpty() && !text.equals(circle.postList.get(0).getContent()), 5000));
        for (int i = 0; i < circle.postList.size(); i++) assertFalse(text.equals(circle.postList.get(i).getContent()));
    }

    @Test
    public void theLatestFeedLoadsMoreAtItsEnd() throws Exception {
        String chen = Screens.token(Accounts.CHEN);
        // Sixteen posts are created, numbered 0 to 15, which is one more than the first page; the
        // next assertion requires that page to hold exactly 15 items.
        for (int i = 0; i < 16; i++) {
            Screens.call(chen, "/yindi/postcontent/insertPostContent", new JSONObject()
                    .put("type", 0).put("ydCommunityId", 2).put("remark", "第" + i + "条").put("privacyType", 0));
        }
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecommendFragment now = (RecommendFragment) live.fragments.get(0);
        assertTrue(d.runUntil(() -> now.items.size() == 15, 5000));
        // The list is newest first, so the first page runs from 第15条 down to 第1条, and the post
        // numbered 0 is left for the next page, landing at index 15.
        assertEquals("第15条", ((PostListBaseBean) now.items.get(0)).getContent());
        // the user pulls up at the end of the list (once the refresh has settled)
        assertTrue(d.runUntil(() -> now.refreshLayout.autoLoadMore(), 5000));
        assertTrue(d.runUntil(() -> now.items.size() > 15, 5000));
        assertEquals("第0条", ((PostListBaseBean) now.items.get(15)).getContent());
    }
}

/*
 * Tests the post detail screen end to end, with the backend as the source of truth. Posts and
 * comments are created through the server API as 陈一鸣 or 林小夏. The post is then opened from the
 * first live feed page, or from the author's own page, as another signed-in user. Each test taps
 * through the screen and then asserts both on the views and on what the server returns.
 * openFromFeed and newPost are the shared setup, and deleteOwnComment and findShown do the
 * view-tree work the comment tests need.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.controller.LivePage;
import com.eldenor.semiknow.core.post.info.PostInfoActivity;
import com.eldenor.semiknow.core.home.page.HomePageActivity;
import android.view.View;
import static org.junit.Assert.assertFalse;
import com.lxj.xpopup.core.BasePopupView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** Post detail: opened from the feed; like, collect, follow the author and comment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostInfoTest {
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
    public void likeCollectFollowAndCommentFromTheFeed() throws Exception {
        String chen = Screens.token(Accounts.CHEN);
        String text = "detail " + System.nanoTime();
        long postId = Screens.call(chen, "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0)).getLong("id");
        // 王同学 first drops any follow of user 2 (陈一鸣), so the follow button starts unfollowed and
        // the tap below turns it to 已关注.
        Accounts.post("/yindi/follow/delete", new JSONObject().put("followUserId", 2), Screens.token(Accounts.WANG));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        // Switches to the live tab, then reads the recommend list from the first page fragment of
        // LivePage.
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0, 5000));
        // Opens whatever is first in the feed; the wait on the detail text below is what proves it
        // is the post just made.
        Screens.row(now, 0).findViewById(R.id.content_item_base_live_post).performClick();

        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 5000);
        TextView content = info.findViewById(R.id.content_info_post);
        assertTrue(d.runUntil(() -> content.getText().toString().contains(text), 5000));
        // Lets 1100 ms pass before the first tap; the same pause precedes taps throughout these
        // tests.
        d.run(1100);
        info.findViewById(R.id.likeIcon_info_post).performClick();
        TextView likes = info.findViewById(R.id.likeNumber_info_post);
        // Each count starts at 0 on a new post, so one tap must show exactly 1.
        assertTrue(d.runUntil(() -> "1".contentEquals(likes.getText()), 5000));
        d.run(600);
        info.findViewById(R.id.collectIcon_info_post).performClick();
        TextView collects = info.findViewById(R.id.collectNumber_info_post);
        assertTrue(d.runUntil(() -> "1".contentEquals(collects.getText()), 5000));
        d.run(600);
        TextView follow = info.findViewById(R.id.follow_info_post);
        follow.performClick();
        assertTrue(d.runUntil(() -> "已关注".contentEquals(follow.getText()), 5000));

        d.run(1100);
        info.findViewById(R.id.say_info_post).performClick();
        d.run(300);
        // The comment box is an XPopup opened over the activity; Screens.popup returns it so its
        // views can be reached.
        BasePopupView popup = Screens.popup(info);
        ((EditText) popup.findViewById(R.id.input_dialog_comment_post_pop)).setText("说得对");
        popup.findViewById(R.id.confirm_dialog_comment_post_pop).performClick();
        ExpandableListView comments = info.findViewById(R.id.expandableListView_info_post);
        assertTrue(d.runUntil(() -> Screens.withText(comments, "说得对") != null, 5000));
        Screens.shoot(d);

        // Reads the post back as 王同学, so isLike, isCollect and isFollowed are from that user's
        // point of view; one comment was sent, so comments must be 1.
        JSONObject post = Screens.call(Screens.token(Accounts.WANG), "/yindi/postcontent/queryOne",
                new JSONObject().put("id", postId)).getJSONObject("data").getJSONObject("post");
        assertTrue(post.getBoolean("isLike"));
        assertTrue(post.getBoolean("isCollect"));
        assertTrue(post.getBoolean("isFollowed"));
        assertEquals(1, post.getInt("comments"));
    }

    /** Publishes a post as 陈一鸣 and opens it from the live feed as the signed-in user. */
    private PostInfoActivity openFromFeed(String phone, String text) throws Exception {
        // Only signs in and navigates; the post must already exist, which callers arrange through
        // newPost with the same text.
        ControllerActivity main = Screens.start(d, phone);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        // Waits until the newest feed row carries the text, so the click below opens the right
        // post rather than an older one.
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0 && Screens.text(Screens.row(now, 0)).contains(text), 5000));
        Screens.row(now, 0).findViewById(R.id.content_item_base_live_post).performClick();
        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 5000);
        TextView content = info.findViewById(R.id.content_info_post);
        assertTrue(d.runUntil(() -> content.getText().toString().contains(text), 5000));
        return info;
    }

    /**
     * Creates a public post as 陈一鸣 in community 1 and returns the server's id for it.
     */
    private static long newPost(String text) throws Exception {
        return Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0)).getLong("id");
    }

    @Test
    public void repliesOpenFiveAtATimeAndANewReplyJoinsThem() throws Exception {
        String text = "回复 " + System.nanoTime();
        long postId = newPost(text);
        // 林小夏 writes the top-level comment; its id becomes the parentId of every reply below.
        long commentId = Screens.call(Screens.token(Accounts.LIN), "/yindi/comment/insertYdComment", new JSONObject()
                .put("postContentId", postId).put("content", "楼主说得好")).getLong("id");
        String chen = Screens.token(Accounts.CHEN);
        // Six replies, so one more than the first page of five shown below; toUserId 1 addresses
        // them to 林小夏.
        for (int i = 1; i <= 6; i++) {
            Screens.call(chen, "/yindi/comment/insertYdComment", new JSONObject().put("postContentId", postId)
                    .put("content", "回复" + i).put("parentId", commentId).put("toUserId", 1));
        }
        PostInfoActivity info = openFromFeed(Accounts.WANG, text);
        ExpandableListView comments = info.findViewById(R.id.expandableListView_info_post);
        assertTrue(d.runUntil(() -> Screens.withText(comments, "展开6条回复") != null, 5000));
        Screens.withText(comments, "展开6条回复").performClick();
        // After expanding, replies 1 to 5 appear and 回复6 must not, which shows the first page
        // holds exactly five.
        assertTrue(d.runUntil(() -> Screens.withText(comments, "回复5") != null, 5000));
        assertTrue(Screens.withText(comments, "回复6") == null);
        // findShown is used rather than findViewById because hidden load-more views can sit in the
        // tree, and only a visible one may be tapped.
        assertTrue(d.runUntil(() -> findShown(comments, R.id.loadMore_item_child) != null, 5000));
        d.run(1100);
        findShown(comments, R.id.loadMore_item_child).performClick();
        assertTrue(d.runUntil(() -> Screens.withText(comments, "回复6") != null, 5000));

        // replying to the comment: tap it, write, send
        d.run(1100);
        // Tapping a top-level comment opens the box as a reply to it rather than to the post.
        Screens.withText(comments, "楼主说得好").performClick();
        d.run(300);
        BasePopupView popup = Screens.popup(info);
        ((EditText) popup.findViewById(R.id.input_dialog_comment_post_pop)).setText("我也觉得");
        popup.findViewById(R.id.confirm_dialog_comment_post_pop).performClick();
        assertTrue(d.runUntil(() -> Screens.withText(comments, "我也觉得") != null, 5000));
        // pageSize 20 covers all seven replies, so one page is enough; the new reply is expected
        // last, at index 6.
        JSONObject replies = Screens.call(chen, "/yindi/comment/querySecondComments", new JSONObject()
                .put("id", commentId).put("page", 1).put("pageSize", 20));
        assertEquals(7, replies.getJSONArray("data").length());
        JSONObject mine = replies.getJSONArray("data").getJSONObject(6);
        assertEquals("我也觉得", mine.getString("content"));
        // The reply is addressed to the author of the comment tapped, 林小夏, without the test naming
        // a target.
        assertEquals("addressed to the comment's author", "林小夏", mine.getString("toUserName"));
    }

    @Test
    public void aCommentIsTakenBackAndARefusedDeleteShowsTheServersWord() throws Exception {
        String text = "撤回 " + System.nanoTime();
        long postId = newPost(text);
        String lin = Screens.token(Accounts.LIN);
        // Two comments by 林小夏: one deleted from the screen, and one whose id is kept so the server
        // can drop it first.
        Screens.call(lin, "/yindi/comment/insertYdComment", new JSONObject().put("postContentId", postId).put("content", "说错了"));
        long gone = Screens.call(lin, "/yindi/comment/insertYdComment", new JSONObject()
                .put("postContentId", postId).put("content", "别处删过")).getLong("id");
        PostInfoActivity info = openFromFeed(Accounts.LIN, text);
        ExpandableListView comments = info.findViewById(R.id.expandableListView_info_post);
        assertTrue(d.runUntil(() -> Screens.withText(comments, "别处删过") != null, 5000));

        // taken back elsewhere first: the server refuses, its word is shown and the row stays
        Screens.call(lin, "/yindi/comment/delete", new JSONObject().put("id", gone));
        // The row is still on screen even though the server already deleted it, so this delete
        // hits a comment the server no longer has.
        deleteOwnComment(comments, "别处删过");
        assertTrue(d.runUntil(() -> "评论不存在或已被删除".equals(Screens.lastToast()), 5000));
        // A refused delete must leave the row in place.
        assertTrue(Screens.withText(comments, "别处删过") != null);
        deleteOwnComment(comments, "说错了");
        assertTrue(d.runUntil(() -> Screens.withText(comments, "说错了") == null, 5000));
        // the feed is told of the one comment left
        info.findViewById(R.id.back_info_post).performClick();
        // The page showed two comments; one refused delete and one successful delete leave 2 − 1 =
        // 1. The count handed back counts the rows on the page, not the server, where none remain.
        assertEquals(1, org.robolectric.Shadows.shadowOf(info).getResultIntent().getIntExtra("comments", -1));
    }

    /** Long press on the user's own comment, then 删除 in the sheet. */
    private void deleteOwnComment(ExpandableListView comments, String content) {
        // Climbs from the text view to its content_item_group ancestor, so the long press lands on
        // the whole comment row.
        View said = Screens.withText(comments, content);
        while (said.getId() != R.id.content_item_group) said = (View) said.getParent();
        said.performLongClick();
        d.run(300);
        // The action sheet is a platform dialog, found as the latest one shown, and its 删除 entry
        // is located by text inside its window.
        Screens.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        d.run(300);
    }

    /** The shown view with this id under the root, or null. */
    private static View findShown(View v, int id) {
        // An invisible or gone view hides its whole subtree, so the search stops there and never
        // returns a child of a hidden parent.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        // Depth-first, children in order; the first visible match wins.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((android.view.ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theAuthorDeletesAPostFromTheirOwnPage() throws Exception {
        String text = "删除 " + System.nanoTime();
        long postId = newPost(text);
        ControllerActivity main = Screens.start(d, Accounts.CHEN);
        Screens.closePopups(main);
        Screens.tab(main, R.id.mine_controller);
        d.run(300);
        main.findViewById(R.id.pageHome_mine).performClick();
        HomePageActivity home = d.waitFor(HomePageActivity.class, 5000);
        // The first page of HomePageActivity's fragments, found by the tag "f0", holds the
        // author's post list.
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.recyclerView_post_page_home);
        assertTrue(d.runUntil(() -> list.getAdapter().getItemCount() > 0 && Screens.text(Screens.row(list, 0)).contains(text), 5000));
        // The count before deleting; after the delete the list must be exactly one row shorter.
        int before = list.getAdapter().getItemCount();
        Screens.row(list, 0).findViewById(R.id.content_item_base_live_post).performClick();
        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 5000);
        d.run(1100);
        info.findViewById(R.id.more_info_post).performClick();
        d.run(300);
        d.run(1100);
        // The delete entry is in the tool popup opened by the more button, and a second popup then
        // asks for confirmation with 确定.
        Screens.popup(info).findViewById(R.id.delete_post_info_tool_pop).performClick();
        d.run(300);
        Screens.withText(Screens.popup(info), "确定").performClick();
        // Confirming closes the detail screen, leaving HomePageActivity on top again.
        d.waitFor(HomePageActivity.class, 5000);
        assertTrue(d.runUntil(() -> list.getAdapter().getItemCount() == before - 1, 5000));
        assertFalse(Screens.text(list).contains(text));
        // Accounts.post returns the raw response, so the code field can be read; the server
        // answers 404 for the deleted post.
        JSONObject gone = Accounts.post("/yindi/postcontent/queryOne", new JSONObject().put("id", postId), Screens.token(Accounts.CHEN));
        assertEquals(404, gone.getInt("code"));
    }

    @Test
    public void shareAPostToAFollowedUserAsALetter() throws Exception {
        String text = "分享 " + System.nanoTime();
        newPost(text);
        // 王同学 follows 林小夏 (user 1) so she appears among the share targets.
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 1), Screens.token(Accounts.WANG));
        PostInfoActivity info = openFromFeed(Accounts.WANG, text);
        d.run(1100);
        info.findViewById(R.id.share_info_post).performClick();
        d.run(300);
        BasePopupView share = Screens.popup(info);
        RecyclerView friends = share.findViewById(R.id.recyclerView_post_share_pop);
        assertTrue(d.runUntil(() -> Screens.text(friends).contains("林小夏"), 5000));
        // Selects every row naming 林小夏; with one such row, one target is picked.
        for (int i = 0; i < friends.getAdapter().getItemCount(); i++) {
            if (Screens.text(Screens.row(friends, i)).contains("林小夏")) Screens.row(friends, i).performClick();
        }
        d.run(1100);
        share.findViewById(R.id.send_post_share_pop).performClick();
        // the card goes out as a letter to 林小夏 and the chat list gets its row; the popup closes
        assertTrue(d.runUntil(() -> !share.isShow(), 5000));
        // The send is confirmed by the local message database: the test waits until msgDao has a
        // user list for the key "APP1".
        assertTrue(d.runUntil(() -> com.eldenor.semiknow.db.database.AppDatabase.getInstance().msgDao().getUserListByUserId("APP1") != null, 5000));
    }
}

/*
 * Tests the rules the post screens enforce: blank comments, comments from a blocked user, and the
 * minimum length of a report description. openNewPost makes a fresh post as 陈一鸣 and opens it from
 * the live feed as 王同学. comment() types into the comment popup and sends, returning the popup so a
 * test can check whether it stayed open. Each check reads the last toast and the view state after
 * a fixed wait.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.eldenor.semiknow.core.report.ReportActivity;
import com.lxj.xpopup.core.BasePopupView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Rules the post jobs rest on: who may comment, empty comments, short reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostRulesTest {
    private final AppDriver d = new AppDriver(false);

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        d.close();
    }

    /** A post by 陈一鸣, opened by 王同学 from the live feed. */
    private PostInfoActivity openNewPost(String text) throws Exception {
        // The post id is not needed; the unique text is how the feed row and the detail screen are
        // recognised.
        Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0 && Screens.text(Screens.row(now, 0)).contains(text), 5000));
        Screens.row(now, 0).findViewById(R.id.content_item_base_live_post).performClick();
        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 5000);
        TextView content = info.findViewById(R.id.content_info_post);
        assertTrue(d.runUntil(() -> content.getText().toString().contains(text), 5000));
        // Leaves 1100 ms before the caller's first tap on the detail screen.
        d.run(1100);
        return info;
    }

    /**
     * Returns the popup still referenced after the send, so callers can assert whether it stayed
     * open.
     */
    private BasePopupView comment(PostInfoActivity info, String words) {
        info.findViewById(R.id.say_info_post).performClick();
        d.run(300);
        BasePopupView popup = Screens.popup(info);
        ((EditText) popup.findViewById(R.id.input_dialog_comment_post_pop)).setText(words);
        popup.findViewById(R.id.confirm_dialog_comment_post_pop).performClick();
        // A fixed 800 ms is allowed for the send and its reply; the callers then read the toast
        // without polling.
        d.run(800);
        return popup;
    }

    @Test
    public void anEmptyCommentIsNotSentAndABlockedUserIsRefused() throws Exception {
        String text = "规则 " + System.nanoTime();
        PostInfoActivity info = openNewPost(text);
        ExpandableListView comments = info.findViewById(R.id.expandableListView_info_post);
        // Three spaces count as empty: the box stays open and nothing is sent.
        BasePopupView popup = comment(info, "   ");
        assertTrue(popup.isShow());
        assertEquals("评论内容不能为空", Screens.lastToast());
        popup.dismiss();

        String chen = Screens.token(Accounts.CHEN);
        // User 3 is 王同学, the signed-in viewer, so 陈一鸣's block applies to the next comment.
        Screens.call(chen, "/yindi/blacklist/add", new JSONObject().put("toUserId", 3));
        // The finally lifts the block even if an assertion fails, so later tests find 王同学
        // unblocked.
        try {
            d.run(1100);
            popup = comment(info, "被拉黑了还能评论吗");
            // the server's refusal is shown and the words stay in the box
            assertEquals("对方已将你拉黑，无法评论", Screens.lastToast());
            assertTrue(popup.isShow());
            assertTrue(Screens.withText(comments, "被拉黑了还能评论吗") == null);
        } finally {
            Screens.call(chen, "/yindi/blacklist/delete", new JSONObject().put("toUserId", 3));
        }
    }

    @Test
    public void aReportNeedsTenCharactersOfDescription() throws Exception {
        String text = "举报规则 " + System.nanoTime();
        PostInfoActivity info = openNewPost(text);
        info.findViewById(R.id.more_info_post).performClick();
        d.run(300);
        Screens.popup(info).findViewById(R.id.report_post_info_tool_pop).performClick();
        com.eldenor.semiknow.core.report.ReportEnterActivity enter = d.waitFor(com.eldenor.semiknow.core.report.ReportEnterActivity.class, 5000);
        RecyclerView reasons = enter.findViewById(R.id.recyclerView_enter_report);
        assertTrue(d.runUntil(() -> Screens.text(reasons).contains("不实信息"), 5000));
        for (int i = 0; i < reasons.getAdapter().getItemCount(); i++) {
            if (Screens.text(Screens.row(reasons, i)).contains("不实信息")) Screens.row(reasons, i).performClick();
        }
        ReportActivity report = d.waitFor(ReportActivity.class, 5000);
        TextView words = report.findViewById(R.id.contentEdit_report);
        TextView confirm = report.findViewById(R.id.confirm_report);
        // 13 characters counting spaces, but only 9 without them, and the test expects the button
        // to stay off, so spaces don't count toward the ten.
        words.setText("   九个字的描述太短了 ");
        assertFalse(confirm.isClickable());
        // 11 characters with no spaces: at least ten, so the button turns on.
        words.setText("十个字的描述刚刚好够了");
        assertTrue(confirm.isClickable());
        // The counter shows the 11 characters typed against a 200 limit.
        assertEquals("11/200", ((TextView) report.findViewById(R.id.numContent_report)).getText().toString());
    }
}

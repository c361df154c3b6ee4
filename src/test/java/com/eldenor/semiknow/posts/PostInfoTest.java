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
import com.lxj.xpopup.core.BasePopupView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J7 Post detail: opened from the feed; like, collect, follow the author and comment. */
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
        Accounts.post("/yindi/follow/delete", new JSONObject().put("followUserId", 2), Screens.token(Accounts.WANG));
        d.shots = new File(System.getProperty("build.dir", "target"), "posts2");
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0, 5000));
        Screens.row(now, 0).findViewById(R.id.content_item_base_live_post).performClick();

        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 3000);
        TextView content = info.findViewById(R.id.content_info_post);
        assertTrue(d.runUntil(() -> content.getText().toString().contains(text), 3000));
        d.run(1100);
        info.findViewById(R.id.likeIcon_info_post).performClick();
        TextView likes = info.findViewById(R.id.likeNumber_info_post);
        assertTrue(d.runUntil(() -> "1".contentEquals(likes.getText()), 3000));
        d.run(600);
        info.findViewById(R.id.collectIcon_info_post).performClick();
        TextView collects = info.findViewById(R.id.collectNumber_info_post);
        assertTrue(d.runUntil(() -> "1".contentEquals(collects.getText()), 3000));
        d.run(600);
        TextView follow = info.findViewById(R.id.follow_info_post);
        follow.performClick();
        assertTrue(d.runUntil(() -> "已关注".contentEquals(follow.getText()), 3000));

        d.run(1100);
        info.findViewById(R.id.say_info_post).performClick();
        d.run(300);
        BasePopupView popup = Screens.popup(info);
        ((EditText) popup.findViewById(R.id.input_dialog_comment_post_pop)).setText("说得对");
        popup.findViewById(R.id.confirm_dialog_comment_post_pop).performClick();
        ExpandableListView comments = info.findViewById(R.id.expandableListView_info_post);
        assertTrue(d.runUntil(() -> Screens.withText(comments, "说得对") != null, 3000));
        d.shoot();

        JSONObject post = Screens.call(Screens.token(Accounts.WANG), "/yindi/postcontent/queryOne",
                new JSONObject().put("id", postId)).getJSONObject("data").getJSONObject("post");
        assertTrue(post.getBoolean("isLike"));
        assertTrue(post.getBoolean("isCollect"));
        assertTrue(post.getBoolean("isFollowed"));
        assertEquals(1, post.getInt("comments"));
    }
}

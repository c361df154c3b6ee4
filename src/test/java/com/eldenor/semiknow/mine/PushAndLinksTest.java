package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.square.CircleSquareActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsTaskActivity;
import com.eldenor.semiknow.core.post.info.PostInfoActivity;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.navigate.NavigateToPageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The push socket brings the interaction count into the message rows; a notification's link
 * (NavigateToPageActivity) opens the post; task routes (DeepLinkRouter) open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndLinksTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    /** A new registered user (name set), signed in as the login screens leave it. */
    private static String freshSignedIn(String phone) throws Exception {
        // newUser registers the phone and returns its token, which is then used to set the name
        // and sex.
        String token = MineApp.newUser(phone);
        // The name takes the phone's digits from index 7 on, so an 11-digit number gives 新同学 plus
        // its last four digits.
        Accounts.post("/yindi/updateBasic", new JSONObject().put("userName", "新同学" + phone.substring(7)).put("sex", "男"), token);
        Accounts.signIn(phone);
        return MineApp.token();
    }

    private static UserListBean interactions() {
        // Reads the interaction row from the local database by its fixed id; it is null until the
        // socket has delivered it.
        return AppDatabase.getInstance().msgDao().getUserListByUserId("MESSAGE_INTERACTION1");
    }

    @Test
    public void aLikeIsPushedAndANotificationLinkOpensThePost() throws Exception {
        // 1372 plus seven zero-padded digits from nanoTime gives an 11-digit phone, so 42 becomes
        // 13720000042.
        String phone = "1372" + String.format("%07d", System.nanoTime() % 10000000);
        String token = freshSignedIn(phone);
        // The new user creates the post in community 1, so another account's like counts as an
        // interaction for this user.
        long postId = Accounts.post("/yindi/postcontent/insertPostContent", new JSONObject().put("remark", "自习室占座规则，大家怎么看？")
                .put("type", 0).put("ydCommunityId", 1).put("privacyType", 0), token).getJSONObject("content").getLong("id");
        d = new AppDriver(false);
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 8000);
        // the push socket sends the counts when it opens
        assertTrue(d.runUntil(() -> interactions() != null, 5000));
        // A new user starts with zero unread interactions.
        assertEquals(0, interactions().getReads());
        // Another account likes the post, and the push must then raise reads to 1.
        Accounts.post("/yindi/article/like", new JSONObject().put("postContentId", postId), MineApp.tokenOf(Accounts.CHEN));
        assertTrue(d.runUntil(() -> interactions().getReads() == 1, 5000));
        // The row's avatar must be the server's interaction icon.
        assertTrue(interactions().getAvatar().startsWith(Accounts.server() + "/assets/appAssets/interaction_icon.png"));

        // the main screen is closed, then the notification of an ordinary post (type 0) is tapped:
        // the link restarts the main screen, which opens the post (openSharedPost)
        main.finish();
        d.run(300);
        // The link carries the post id and type 0 in its query.
        Intent link = new Intent(AppDriver.app(), NavigateToPageActivity.class)
                .setData(Uri.parse("semiknow://post/info?postId=" + postId + "&type=0")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppDriver.app().startActivity(link);
        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 5000);
        // The post screen receives the id as a string extra.
        assertEquals(String.valueOf(postId), info.getIntent().getStringExtra("postId"));
    }

    @Test
    public void taskRoutesOpenTheirScreens() throws Exception {
        // The 1373 prefix keeps these phones apart from the other test's 1372 numbers.
        String phone = "1373" + String.format("%07d", System.nanoTime() % 10000000);
        freshSignedIn(phone);
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-routes");
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 8000);
        d.run(300);
        ((android.widget.RadioButton) main.findViewById(R.id.mine_controller)).performClick();
        d.run(1000);
        PointsTaskActivity tasks = MineApp.tap(d, main, R.id.pointsItem_mine, PointsTaskActivity.class);
        RecyclerView daily = tasks.findViewById(R.id.recyclerviewDaily_task_points);
        assertTrue(d.runUntil(() -> PointsTest.rowWithText(daily, R.id.title_item_parent_task_points, "参与评论") != null, 5000));
        // semiknow://circle/square is in the router's table
        TextView go = PointsTest.rowWithText(daily, R.id.title_item_parent_task_points, "参与评论").findViewById(R.id.button_item_parent_task_points);
        // 去完成 is the label shown for an unfinished task.
        assertEquals("去完成", go.getText().toString());
        go.performClick();
        CircleSquareActivity square = d.waitFor(CircleSquareActivity.class, 5000);
        // The square must be told that it was opened from a points task.
        assertTrue(square.getIntent().getBooleanExtra("isPointsTask", false));
        square.finish();
        d.waitFor(PointsTaskActivity.class, 3000);
        // Waits for the task screen to settle before the next row is tapped.
        d.run(600);
        // semiknow://post/alert is kept by the task screen: its release popup
        PointsTest.rowWithText(daily, R.id.title_item_parent_task_points, "发布帖子").findViewById(R.id.button_item_parent_task_points).performClick();
        d.run(300);
        // The release popup is found on the task screen's own window, which shows that the screen
        // handled this route itself.
        View post = tasks.getWindow().getDecorView().findViewById(R.id.post_release_entry_pop);
        assertNotNull(post);
        d.shoot();
    }
}

/*
 * Exercises another user's home page and the signed-in user's own page against the test server.
 * Each test first sets up posts, follows, likes or collections through Screens.call and
 * Accounts.post, then starts the app as one account. The page is reached either through
 * openAuthorPage, which needs the wanted post to be the newest in the live feed, or through the
 * mine tab. The checks cover the screens and the server: the follow button and fans list, a remark
 * shown in place of the name, a block that hides posts and gets a follow refused with code 403,
 * the liked and collected lists, and a background upload. Server state that other tests rely on is
 * restored in finally blocks.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.controller.LivePage;
import com.eldenor.semiknow.core.home.friend.HomeFansActivity;
import com.eldenor.semiknow.core.home.page.HomePageActivity;
import com.eldenor.semiknow.core.home.post.HomePostActivity;
import com.eldenor.semiknow.core.home.setting.HomeNotesActivity;
import com.eldenor.semiknow.core.home.setting.HomeSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** User home page: opened from a post's author, follow, fans list, remark and blacklist; likes and collections. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own AppDriver.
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

    /** The signed-in user opens the author's page from the author's newest post in the live feed. */
    private HomePageActivity openAuthorPage(ControllerActivity main, String text) {
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0, 5000));
        View row = Screens.row(now, 0);
        assertTrue(Screens.text(row).contains(text));
        row.findViewById(R.id.skipUser_item_base_live_post).performClick();
        HomePageActivity home = d.waitFor(HomePageActivity.class, 5000);
        d.run(800);
        return home;
    }

    @Test
    public void followAnAuthorFromTheirPageAndShowUpAmongTheirFans() throws Exception {
        String text = "主页 " + System.nanoTime();
        String chen = Screens.token(Accounts.CHEN);
        Screens.call(chen, "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0));
        // Removing the follow of user 2 makes the page start on the plain follow label that is
        // checked below.
        Accounts.post("/yindi/follow/delete", new JSONObject().put("followUserId", 2), Screens.token(Accounts.WANG));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        HomePageActivity home = openAuthorPage(main, text);
        // The page must show the CHEN account's name.
        assertEquals("陈一鸣", ((TextView) home.findViewById(R.id.name_page_home)).getText().toString());
        // the author's posts are listed on the page
        Fragment posts = home.getSupportFragmentManager().findFragmentByTag("f0");
        RecyclerView list = posts.requireView().findViewById(R.id.recyclerView_post_page_home);
        assertTrue(d.runUntil(() -> list.getAdapter().getItemCount() > 0, 5000));
        assertTrue(Screens.text(Screens.row(list, 0)).contains(text));
        TextView follow = home.findViewById(R.id.followBtn_page_home);
        assertEquals("关注", follow.getText().toString());
        // The fan count is read before following, so afterwards the fans list must hold one more:
        // if 7 is shown here, the list must reach 8 rows.
        int fans = Integer.parseInt(((TextView) home.findViewById(R.id.fansNum_page_home)).getText().toString());
        Screens.shoot(d);
        // refused while he has blocked me: the buttons stay as they were and can be tapped again
        Screens.call(chen, "/yindi/blacklist/add", new JSONObject().put("toUserId", 3));
        // The finally block lifts the block even if these assertions fail, so the follow that
        // comes next and later tests are not refused.
        try {
            follow.performClick();
            d.run(1000);
            assertEquals("关注", follow.getText().toString());
            assertTrue(follow.isClickable());
        } finally {
            Screens.call(chen, "/yindi/blacklist/delete", new JSONObject().put("toUserId", 3));
        }
        follow.performClick();
        // contentEquals compares the CharSequence directly, so no toString is needed while
        // polling.
        assertTrue(d.runUntil(() -> "已关注".contentEquals(follow.getText()), 5000));

        home.findViewById(R.id.fansNum_page_home).performClick();
        HomeFansActivity fansPage = d.waitFor(HomeFansActivity.class, 5000);
        RecyclerView fansList = fansPage.findViewById(R.id.recyclerView_fans_home);
        assertTrue(d.runUntil(() -> fansList.getAdapter().getItemCount() == fans + 1, 5000));
        assertTrue(Screens.text(fansList).contains("王同学"));
    }

    @Test
    public void remarkAndBlacklistFromTheUserSettings() throws Exception {
        String wang = Screens.token(Accounts.WANG);
        String text = "设置 " + System.nanoTime();
        Screens.call(wang, "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0));
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        try {
            HomePageActivity home = openAuthorPage(main, text);
            home.findViewById(R.id.setting_page_home).performClick();
            HomeSettingActivity settings = d.waitFor(HomeSettingActivity.class, 5000);
            d.run(300);
            settings.findViewById(R.id.notesItem_setting_home).performClick();
            HomeNotesActivity notes = d.waitFor(HomeNotesActivity.class, 5000);
            // The remark is set directly on the text field; the 完成 button then saves it and
            // returns to the settings screen.
            d.run(300);
            ((TextView) notes.findViewById(R.id.remark_notes_home)).setText("小王");
            Screens.shoot(d);
            Screens.withText(notes.getWindow().getDecorView(), "完成").performClick();
            d.waitFor(HomeSettingActivity.class, 5000);
            settings.finish();
            d.waitFor(HomePageActivity.class, 5000);
            TextView name = home.findViewById(R.id.name_page_home);
            assertTrue(d.runUntil(() -> "小王".contentEquals(name.getText()), 5000));
            // With a remark set, the name field shows the remark, while the nickname line keeps
            // the account's own nickname.
            assertEquals("昵称：王同学", ((TextView) home.findViewById(R.id.nickname_page_home)).getText().toString());

            home.findViewById(R.id.setting_page_home).performClick();
            settings = d.waitFor(HomeSettingActivity.class, 5000);
            CompoundButton black = settings.findViewById(R.id.heiMD_setting_home);
            // Waits until the switch has a listener or shows unchecked, so it is ready before its
            // state is asserted and it is tapped.
            assertTrue(d.runUntil(() -> black.hasOnClickListeners() || !black.isChecked(), 5000));
            d.run(300);
            assertFalse(black.isChecked());
            black.performClick();
            d.run(500);
            settings.finish();
            d.waitFor(HomePageActivity.class, 5000);
            // blocked: the page shows none of his posts, and he can no longer follow 林小夏
            assertTrue(d.runUntil(() -> home.findViewById(R.id.tabItem_page_home).getVisibility() == View.GONE, 5000));
            JSONObject refused = Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 1), wang);
            assertEquals(403, refused.getInt("code"));
        } finally {
            String lin = Screens.token(Accounts.LIN);
            Accounts.post("/yindi/blacklist/delete", new JSONObject().put("toUserId", 3), lin);
            Accounts.post("/ydUser/updateRemark", new JSONObject().put("toUserId", 3), lin);
            Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 1), wang);
        }
    }

    @Test
    public void likesAndCollectionsFromTheMineTab() throws Exception {
        String text = "收藏 " + System.nanoTime();
        // The id from the create reply is used in the like and collect calls.
        long id = Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0)).getLong("id");
        String lin = Screens.token(Accounts.LIN);
        // The like and the collection are made through the API before the app starts, so both
        // lists should show the new post first.
        Screens.call(lin, "/yindi/article/like", new JSONObject().put("postContentId", id));
        Screens.call(lin, "/yindi/postCollect/collect", new JSONObject().put("postId", id));
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        Screens.closePopups(main);
        Screens.tab(main, R.id.mine_controller);
        d.run(300);
        main.findViewById(R.id.collectItem_mine).performClick();
        HomePostActivity page = d.waitFor(HomePostActivity.class, 5000);
        // f0 is the likes page; tapping the rightHave tab below shows f1, the collections page.
        RecyclerView liked = page.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.recyclerView_likes_post);
        assertTrue(d.runUntil(() -> liked.getAdapter().getItemCount() > 0, 5000));
        assertTrue(Screens.text(Screens.row(liked, 0)).contains(text));
        page.findViewById(R.id.rightHave_post_home).performClick();
        d.run(500);
        RecyclerView collected = page.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.recyclerView_collect_post);
        assertTrue(d.runUntil(() -> collected.getAdapter().getItemCount() > 0, 5000));
        assertTrue(Screens.text(Screens.row(collected, 0)).contains(text));
        Screens.shoot(d);
    }

    @Test
    public void myOwnPageListsWhomIFollowAndWhatICollected() throws Exception {
        String wang = Screens.token(Accounts.WANG);
        // Following user 1 ensures the follow count is not zero.
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 1), wang);
        String text = "我的收藏 " + System.nanoTime();
        long id = Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0)).getLong("id");
        Screens.call(wang, "/yindi/postCollect/collect", new JSONObject().put("postId", id));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.mine_controller);
        d.run(300);
        main.findViewById(R.id.pageHome_mine).performClick();
        HomePageActivity home = d.waitFor(HomePageActivity.class, 5000);
        TextView follows = home.findViewById(R.id.followNum_page_home);
        // The count must have loaded, being neither 0 nor the — placeholder, before it is tapped
        // and later compared with the size of the follow list.
        assertTrue(d.runUntil(() -> !"0".contentEquals(follows.getText()) && !"—".contentEquals(follows.getText()), 5000));
        follows.performClick();
        com.eldenor.semiknow.core.home.friend.HomeFollowActivity followPage = d.waitFor(com.eldenor.semiknow.core.home.friend.HomeFollowActivity.class, 5000);
        RecyclerView followList = followPage.findViewById(R.id.recyclerView_follow_home);
        // The item count of the list must match the number shown on the page.
        assertTrue(d.runUntil(() -> followList.getAdapter().getItemCount() == Integer.parseInt(follows.getText().toString()), 5000));
        assertTrue(Screens.text(followList).contains("林小夏"));
        Screens.shoot(d);
        followPage.finish();
        d.waitFor(HomePageActivity.class, 5000);

        home.findViewById(R.id.collectNormal_page_home).performClick();
        d.run(300);
        // After its tab is tapped, the collections part of the own page is found by its fragment
        // tag.
        RecyclerView collected = home.getSupportFragmentManager().findFragmentByTag("DEV_HomeCollect_Fm")
                .requireView().findViewById(R.id.recyclerView_collect_page_home);
        assertTrue(d.runUntil(() -> collected.getAdapter().getItemCount() > 0 && Screens.text(Screens.row(collected, 0)).contains(text), 5000));
        Screens.shoot(d);

        // a new background from the gallery is uploaded and kept on the server for the next visit
        new com.eldenor.semiknow.core.home.page.PickResultListener(home).onResult(Screens.picked(home, "/files/post/background.png"));
        // Passing a picked file directly to PickResultListener skips the gallery; the success
        // toast marks the upload as finished.
        assertTrue(d.runUntil(() -> "修改背景图成功".equals(Screens.lastToast()), 5000));
        // The server's homepage record for user 3 must hold the same URL the page kept in
        // newBackgroundUrl.
        assertEquals(home.newBackgroundUrl, Screens.call(wang, "/ydUser/queryHomepage", new JSONObject().put("ydUserId", 3))
                .getJSONObject("data").getString("backgroundPhoto"));
    }
}

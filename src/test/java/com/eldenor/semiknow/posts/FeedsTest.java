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

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J6 Feeds: the live tab's recommended and followed lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest {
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
        Accounts.post("/yindi/follow/add", new org.json.JSONObject().put("followUserId", 1), wang);
        Accounts.post("/yindi/follow/delete", new org.json.JSONObject().put("followUserId", 2), wang);
        d.shots = new File(System.getProperty("build.dir", "target"), "posts2");
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0, 5000));
        // the latest posts of everyone, 周老师's answer-time notice first
        assertTrue(Screens.text(Screens.row(now, 0)), Screens.text(Screens.row(now, 0)).contains("下周三答疑改到教三 201"));
        d.shoot();

        main.findViewById(R.id.attentionNormal_live).performClick();
        RecyclerView followed = live.fragments.get(1).requireView().findViewById(R.id.recyclerView_attention_live);
        assertTrue(d.runUntil(() -> followed.getAdapter().getItemCount() > 0, 5000));
        // 王同学 follows 林小夏 and 周老师: only their posts, not 陈一鸣's
        for (int i = 0; i < followed.getAdapter().getItemCount(); i++) {
            String row = Screens.text(Screens.row(followed, i));
            assertTrue(row, row.contains("林小夏") || row.contains("周老师"));
            assertFalse(row, row.contains("陈一鸣|"));
        }
        d.shoot();
    }
}

/*
 * Reports another user's post through the app and checks what the backend keeps. The post is
 * created directly through the backend as CHEN, then WANG signs in and long-presses it in the live
 * feed. WANG picks a reason, types a description and attaches one image. The image comes in
 * through the picker's result callback instead of the picker's own screens. A description that is
 * too short is refused, a longer one goes through, and the backend then stores the report with one
 * image and answers 400 when the same report is sent again.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.controller.LivePage;
import com.eldenor.semiknow.core.report.ReportActivity;
import com.eldenor.semiknow.core.report.ReportEnterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Report: a post reported from the feed's long-press menu, with a reason, a description and an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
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
    public void reportAPostWithReasonAndImage() throws Exception {
        String chen = Screens.token(Accounts.CHEN);
        // The nanoTime suffix makes each run's post text distinct, and the returned id is later
        // used to find the stored report.
        long postId = Screens.call(chen, "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", "加微信领奖品 " + System.nanoTime()).put("privacyType", 0)).getLong("id");
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        // The first page of the live tab holds the recommended feed that the new post should
        // appear in.
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0, 5000));
        // A long press on the first row opens a popup menu, and the menu's feedback item leads to
        // the reason list.
        Screens.row(now, 0).performLongClick();
        d.run(200);
        Screens.popup(main).findViewById(R.id.feedback6_feedback_post_pop).performClick();

        ReportEnterActivity enter = d.waitFor(ReportEnterActivity.class, 5000);
        RecyclerView reasons = enter.findViewById(R.id.recyclerView_enter_report);
        // The test waits for more than two reasons so that the reason list has been filled from
        // the backend before it is searched.
        assertTrue(d.runUntil(() -> reasons.getAdapter().getItemCount() > 2, 5000));
        Screens.shoot(d);
        // The loop does not break, so the last row whose texts contain the spam reason wins. If no
        // row matches, spam stays -1 and Screens.row finds no row at that position.
        int spam = -1;
        for (int i = 0; i < reasons.getAdapter().getItemCount(); i++) {
            if (Screens.text(Screens.row(reasons, i)).contains("垃圾广告")) spam = i;
        }
        Screens.row(reasons, spam).performClick();

        ReportActivity report = d.waitFor(ReportActivity.class, 5000);
        ((TextView) report.findViewById(R.id.contentEdit_report)).setText("广告");
        RecyclerView images = report.findViewById(R.id.recyclerview_report);
        d.run(1100);
        // Tapping the first image slot shows the permission dialog, and confirming it opens the
        // picker on top of the report screen.
        Screens.row(images, 0).findViewById(R.id.image_item_image_up_grid).performClick();
        Screens.confirmPermissionDialog(d);
        assertTrue(d.runUntil(() -> d.top() != report, 5000));
        // the picker's part: the user picks one image
        ArrayList<LocalMedia> picked = Screens.picked(report, "/files/report/evidence.png");
        Activity picker = d.top();
        // The picker's registered result listener is called with the one prepared image, as if the
        // user had picked it. The picker is then finished so that the report screen is back on
        // top.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        picker.finish();
        d.waitFor(ReportActivity.class, 5000);
        // The image counter reads 1 of a maximum of 9 after one pick.
        assertEquals("1/9", ((TextView) report.findViewById(R.id.numImage_report)).getText().toString());
        d.run(1100);
        // too short: refused, and sent again once the words are long enough, with the one image
        report.findViewById(R.id.confirm_report).performClick();
        d.run(3000);
        // After 3 s the short description "广告" has still not closed the screen, so the submit was
        // refused.
        assertFalse(report.isFinishing());
        ((TextView) report.findViewById(R.id.contentEdit_report)).setText("这是广告，引导加微信领奖品");
        d.run(1100);
        report.findViewById(R.id.confirm_report).performClick();
        assertTrue(d.runUntil(report::isFinishing, 5000));
        // The backend's report row whose targetId is the post id must carry exactly one image URL.
        assertEquals(1, backend.Backend.instance().store.table("reports").find("targetId", String.valueOf(postId))
                .getAsJsonArray("imageUrls").size());

        // the report is on record: the same report again is refused
        JSONObject again = Accounts.post("/yindi/postFeedback/insertReport", new JSONObject().put("tagetId", postId)
                .put("type", 2).put("reportType", 201).put("description", "这是广告，引导加微信领奖品"), Screens.token(Accounts.WANG));
        assertEquals(400, again.getInt("code"));
    }
}

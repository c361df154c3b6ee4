package com.eldenor.semiknow.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineActivity;
import com.eldenor.semiknow.core.circle.tools.help.CircleHelpActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineInfoActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineRefundActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineRefundUploadActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineTaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Help others for a reward: take a task from the circle's sideline hall (after reading the
 * notice), start it and finish it from "my tasks"; the asker confirms and reviews.
 * The circle tab and the circle page leave the sideline tool (10) out of their tools bar on purpose,
 * and nothing else opens CircleSidelineActivity: the test opens it the way the tool card does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SidelineTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    static JSONObject order(String token, int id) throws Exception {
        JSONArray all = Screen.post("/partTime/queryTaskOrder", token, "current", 1, "pageSize", 50).getJSONObject("content").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        return null;
    }

    /** Taps the row's action button that reads the given text. */
    static void tapAction(View row, String text) {
        View button = Screen.exactText(row, text);
        assertNotNull(text, button);
        button.performClick();
    }

    @Test
    public void takeTaskFromHallStartAndFinish() throws Exception {
        String zhou = Screen.token(CircleManageTest.ZHOU);
        String lin = Screen.token(Accounts.LIN);
        JSONArray hall = Screen.post("/partTime/pageQueryTask", lin, "communityId", 1, "current", 1, "pageSize", 15, "sortBy", 3)
                .getJSONObject("content").getJSONArray("data");
        JSONObject pick = null;
        for (int i = 0; i < hall.length() && pick == null; i++) if (hall.getJSONObject(i).getString("username").equals("周老师")) pick = hall.getJSONObject(i);
        assertNotNull("a seeded task of 周老师 waits in the hall", pick);
        String title = pick.getString("title");
        int id = pick.getInt("id");

        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        HelpTest.openToolScreen(main, CircleSidelineActivity.class);
        CircleSidelineActivity sideline = d.waitFor(CircleSidelineActivity.class, 5000);
        View content = sideline.findViewById(R.id.container_sideline_circle);
        assertTrue(d.runUntil(() -> Screen.row(content, title) != null, 5000));
        d.shoot();
        Screen.tapRow(content, title);
        CircleSidelineInfoActivity info = d.waitFor(CircleSidelineInfoActivity.class, 5000);
        d.run(800);
        info.findViewById(R.id.button1_info_sideline_circle).performClick();
        d.run(300);
        TextView agree = info.findViewById(R.id.confirm_notice_tools_circle_pop);
        assertFalse(agree.isEnabled());
        Screen.swipeToEnd(d, info.findViewById(R.id.scrollView_notice_tools_circle_pop));
        assertTrue(agree.isEnabled());
        assertEquals("同意并接单", agree.getText().toString());
        agree.performClick();
        d.waitFor(CircleSidelineActivity.class, 5000);
        assertEquals(2, order(lin, id).getInt("status"));

        // mine tab -> "已接单": start the task, then finish it
        sideline.findViewById(R.id.mine_sideline_circle).performClick();
        d.run(800);
        sideline.findViewById(R.id.toolsIcon1_mine_sideline_circle).performClick();
        CircleSidelineTaskActivity tasks = d.waitFor(CircleSidelineTaskActivity.class, 5000);
        View pager = tasks.findViewById(R.id.viewPager2_task_sideline_circle);
        assertTrue(d.runUntil(() -> Screen.row(pager, title) != null, 5000));
        d.shoot();
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        tapAction(Screen.row(pager, title), "开始任务");
        assertTrue(d.runUntil(() -> {
            try {
                return order(lin, id).getInt("status") == 3;
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        assertTrue("the answer reached the screen", d.runUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts, 3000));
        assertEquals(400, Screen.post("/partTime/completeTask", zhou, "id", id).getInt("code")); // not done yet
        tasks.finish();
        d.waitFor(CircleSidelineActivity.class, 5000);
        sideline.findViewById(R.id.toolsIcon2_mine_sideline_circle).performClick();
        CircleSidelineTaskActivity running = d.waitFor(CircleSidelineTaskActivity.class, 5000);
        View pager2 = running.findViewById(R.id.viewPager2_task_sideline_circle);
        assertTrue(d.runUntil(() -> Screen.row(pager2, title) != null, 5000));
        tapAction(Screen.row(pager2, title), "完成任务");
        d.run(800);
        assertEquals(4, order(lin, id).getInt("status"));

        // the asker confirms and reviews: the review reaches the helper's list
        assertEquals(200, Screen.post("/partTime/completeTask", zhou, "id", id).getInt("code"));
        assertEquals(200, Screen.post("/partTime/evaluatePartyA", zhou, "taskId", id, "content", "很靠谱，准时送到", "score", 5).getInt("code"));
        JSONArray reviews = Screen.post("/partTime/getEvaluateList", lin, "current", 1, "pageSize", 15).getJSONObject("content").getJSONArray("data");
        assertEquals("很靠谱，准时送到", reviews.getJSONObject(0).getString("content"));
    }

    @Test
    public void askerAsksForARefundAndTheHelperAgrees() throws Exception {
        String lin = Screen.token(Accounts.LIN);
        JSONArray hall = Screen.post("/partTime/pageQueryTask", lin, "communityId", 1, "current", 1, "pageSize", 15, "sortBy", 3)
                .getJSONObject("content").getJSONArray("data");
        assertTrue("a task waits in the hall", hall.length() > 0);
        JSONObject task = hall.getJSONObject(0);
        int id = task.getInt("id");
        String title = task.getString("title");
        Screen.post("/partTime/takeOrder", lin, "id", id);
        String asker = Screen.token(task.getString("username").equals("周老师") ? CircleManageTest.ZHOU : Accounts.CHEN);

        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        HelpTest.openToolScreen(main, CircleHelpActivity.class);
        CircleHelpActivity help = d.waitFor(CircleHelpActivity.class, 5000);
        d.run(500);
        help.findViewById(R.id.toolsIcon0_help_circle).performClick(); // 全部
        CircleSidelineTaskActivity tasks = d.waitFor(CircleSidelineTaskActivity.class, 5000);
        View pager = tasks.findViewById(R.id.viewPager2_task_sideline_circle);
        assertTrue(d.runUntil(() -> Screen.row(pager, title) != null, 5000));
        Screen.row(pager, title).findViewById(R.id.more_item_task_sideline_circle).performClick();
        d.run(300);
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screen.exactText(sheet, "申请退款").performClick();
        CircleSidelineRefundActivity refund = d.waitFor(CircleSidelineRefundActivity.class, 5000);
        d.run(300);
        refund.findViewById(R.id.button1_refund_sideline_circle).performClick();
        CircleSidelineRefundUploadActivity upload = d.waitFor(CircleSidelineRefundUploadActivity.class, 5000);
        ((EditText) upload.findViewById(R.id.contentEdit_upload_refund_sideline_circle)).setText("临时有事，不需要帮忙了");
        upload.findViewById(R.id.confirm_upload_refund_sideline_circle).performClick();
        d.waitFor(CircleSidelineRefundActivity.class, 5000);
        assertEquals(9, order(asker, id).getInt("status"));

        // the helper sees the request among cancel/refund and agrees to it
        assertEquals("同意退款", order(lin, id).getJSONArray("ops").getJSONObject(0).getString("description"));
        assertEquals(403, Screen.post("/partTime/agreeRefund", asker, "id", id).getInt("code"));
        assertEquals(200, Screen.post("/partTime/agreeRefund", lin, "id", id).getInt("code"));
        assertEquals(10, order(asker, id).getInt("status"));
    }
}

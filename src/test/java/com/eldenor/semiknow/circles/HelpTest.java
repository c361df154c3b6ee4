package com.eldenor.semiknow.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.tools.help.CircleHelpActivity;
import com.eldenor.semiknow.core.circle.tools.help.CircleHelpReleaseActivity;
import com.eldenor.semiknow.core.circle.tools.help.CircleHelpReleasePayActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineCommentReleaseActivity;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineTaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Ask for help: release a help task (type, text, reward, place, date, time, the notice) and
 * go to paying for it; WeChat Pay is a stand-in that never pays, so the task stays unpaid.
 * The circle tab and the circle page leave the help tool (9) out of their tools bar on purpose, and
 * nothing else opens CircleHelpActivity: the test opens it the way the tool card does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    /** The phone's position: on the campus of circle 1. */
    static void onCampus() {
        LocationManager lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9600);
        here.setLongitude(116.3600);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** The phone's geocoder, which asks the network and blocks; it notes the thread that asks it. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static Thread askedOn;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOn = Thread.currentThread();
            return Collections.emptyList();
        }
    }

    /** Opens a circle tool screen as its tool card does (ToolListFragment: circleId and isJoin). */
    static void openToolScreen(ControllerActivity main, Class<?> screen) {
        main.startActivity(new Intent(main, screen).putExtra("circleId", 1).putExtra("isJoin", true));
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void releaseHelpTaskThenPayStaysUnpaid() throws Exception {
        String token = Screen.token(Accounts.LIN);
        onCampus();
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        openToolScreen(main, CircleHelpActivity.class);
        CircleHelpActivity help = d.waitFor(CircleHelpActivity.class, 5000);
        d.run(500);
        help.findViewById(R.id.releaseItem_help_circle).performClick();
        Screen.allowPermission(d);
        help.findViewById(R.id.toolsErrand_entry_release_help_circle_pop).performClick();
        CircleHelpReleaseActivity release = d.waitFor(CircleHelpReleaseActivity.class, 5000);
        d.run(800);
        assertFalse(release.findViewById(R.id.confirm_release_help_circle).isEnabled()); // empty form
        assertNotNull(Geocoding.askedOn); // the geocoder asks the network and blocks: off the main thread
        assertNotSame(Looper.getMainLooper().getThread(), Geocoding.askedOn);

        String title = "帮取图书馆预约的书" + System.nanoTime() % 10000;
        ((EditText) release.findViewById(R.id.titleEdit_release_help_circle)).setText(title);
        ((EditText) release.findViewById(R.id.contentEdit_release_help_circle)).setText("三楼前台，报我手机尾号");
        ((EditText) release.findViewById(R.id.moneyEdit_release_help_circle)).setText("6.5");
        release.findViewById(R.id.locationItem_release_help_circle).performClick();
        d.run(300);
        assertTrue(Screen.tapRow(release.findViewById(R.id.recyclerView_address_release_help_circle_pop), "图书馆"));
        release.findViewById(R.id.dateItem_release_help_circle).performClick();
        d.run(300);
        release.findViewById(R.id.confirm_time_picker_pop).performClick();
        release.findViewById(R.id.timeStartItem_release_help_circle).performClick();
        d.run(300);
        release.findViewById(R.id.confirm_time_release_help_course_pop).performClick();
        d.run(300);
        d.shoot();
        assertTrue(release.findViewById(R.id.confirm_release_help_circle).isEnabled());

        // the release notice must be read to its end before it can be accepted
        release.findViewById(R.id.confirm_release_help_circle).performClick();
        d.run(300);
        TextView agree = release.findViewById(R.id.confirm_notice_tools_circle_pop);
        assertFalse(agree.isEnabled());
        Screen.swipeToEnd(d, release.findViewById(R.id.scrollView_notice_tools_circle_pop));
        assertTrue(agree.isEnabled());
        assertEquals("同意并发布", agree.getText().toString());
        // closed, the notice opens again on the next confirm, to be read again
        release.findViewById(R.id.exit_notice_tools_circle_pop).performClick();
        d.run(300);
        release.findViewById(R.id.confirm_release_help_circle).performClick();
        d.run(300);
        agree = release.findViewById(R.id.confirm_notice_tools_circle_pop);
        assertFalse(agree.isEnabled());
        Screen.swipeToEnd(d, release.findViewById(R.id.scrollView_notice_tools_circle_pop));
        agree.performClick();
        CircleHelpReleasePayActivity pay = d.waitFor(CircleHelpReleasePayActivity.class, 5000);
        d.run(800);
        d.shoot();
        JSONObject task = Screen.post("/partTime/partyBGetTasksDetail", token, "id", pay.payId).getJSONObject("content");
        assertEquals(title, task.getString("title"));
        assertEquals("图书馆", task.getString("location"));
        assertEquals(6.5, task.getDouble("reward"), 0.001);
        assertEquals(0, task.getInt("status"));

        // paying goes to WeChat Pay's stand-in, which answers nothing: the task stays unpaid
        pay.findViewById(R.id.button1_pay_release_help_circle).performClick();
        d.run(1500);
        assertTrue(d.top() instanceof CircleHelpReleasePayActivity);
        assertEquals(0, Screen.post("/partTime/partyBGetTasksDetail", token, "id", pay.payId).getJSONObject("content").getInt("status"));
        assertEquals(400, Screen.post("/help/rewardPaySuccessConfirm", token, "id", pay.payId).getInt("code"));
    }

    @Test
    public void askerConfirmsTheHelpAndReviewsTheHelper() throws Exception {
        // a helper took one of the hall's tasks and says it is done
        String lin = Screen.token(Accounts.LIN);
        JSONArray hall = Screen.post("/partTime/pageQueryTask", lin, "communityId", 1, "current", 1, "pageSize", 15, "sortBy", 3)
                .getJSONObject("content").getJSONArray("data");
        JSONObject task = hall.getJSONObject(hall.length() - 1);
        int id = task.getInt("id");
        String title = task.getString("title");
        Screen.post("/partTime/takeOrder", lin, "id", id);
        Screen.post("/partTime/confirmStartTask", lin, "id", id);
        Screen.post("/partTime/completeTask", lin, "id", id);
        String asker = Screen.token(task.getString("username").equals("周老师") ? CircleManageTest.ZHOU : Accounts.CHEN);

        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        openToolScreen(main, CircleHelpActivity.class);
        CircleHelpActivity help = d.waitFor(CircleHelpActivity.class, 5000);
        d.run(500);
        help.findViewById(R.id.toolsIcon3_help_circle).performClick(); // 待确认
        CircleSidelineTaskActivity toConfirm = d.waitFor(CircleSidelineTaskActivity.class, 5000);
        View pager = toConfirm.findViewById(R.id.viewPager2_task_sideline_circle);
        assertTrue(d.runUntil(() -> Screen.row(pager, title) != null, 5000));
        SidelineTest.tapAction(Screen.row(pager, title), "确认完成");
        d.run(800);
        assertEquals(6, SidelineTest.order(asker, id).getInt("status"));
        toConfirm.finish();

        d.waitFor(CircleHelpActivity.class, 5000);
        help.findViewById(R.id.toolsIcon4_help_circle).performClick(); // 待评价
        CircleSidelineTaskActivity toReview = d.waitFor(CircleSidelineTaskActivity.class, 5000);
        View pager2 = toReview.findViewById(R.id.viewPager2_task_sideline_circle);
        assertTrue(d.runUntil(() -> Screen.row(pager2, title) != null, 5000));
        SidelineTest.tapAction(Screen.row(pager2, title), "评价");
        CircleSidelineCommentReleaseActivity review = d.waitFor(CircleSidelineCommentReleaseActivity.class, 5000);
        d.run(500);
        ((EditText) review.findViewById(R.id.contentEdit_release_comment_sideline_circle)).setText("讲得很清楚");
        review.findViewById(R.id.confirm_release_comment_sideline_circle).performClick(); // no stars yet: refused
        d.run(500);
        assertTrue(d.top() == review);
        View stars = review.findViewById(R.id.ratingContainer_release_comment_sideline_circle);
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, stars.getHeight() / 2f, 0);
        stars.dispatchTouchEvent(touch);
        touch.recycle();
        assertEquals(5.0, review.score, 0.001);
        review.findViewById(R.id.confirm_release_comment_sideline_circle).performClick();
        d.waitFor(CircleSidelineTaskActivity.class, 5000);
        assertEquals(5, SidelineTest.order(asker, id).getInt("status"));
        JSONArray reviews = Screen.post("/partTime/getEvaluateList", lin, "current", 1, "pageSize", 15).getJSONObject("content").getJSONArray("data");
        assertEquals("讲得很清楚", reviews.getJSONObject(0).getString("content"));
    }
}

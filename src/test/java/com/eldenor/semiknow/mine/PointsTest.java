/*
 * Drives the points screens end to end under Robolectric against the shared test server: signing
 * in and claiming the daily sign-in task's reward, buying a re-sign card and a goods item in the
 * mall, and following the comment task to the circle square. Each test builds its own AppDriver in
 * field d, and the @After hook closes it, while the server is set up once per class in
 * @BeforeClass. Tests read balances and counters through MineApp.call before acting and compare
 * screen and server against those baselines, so they do not depend on the account's starting
 * balance.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.info.CircleInfoActivity;
import com.eldenor.semiknow.core.circle.square.CircleSquareActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsMallActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsTaskActivity;
import com.eldenor.semiknow.core.mine.drawer.signin.SignInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Signing in, claiming the daily task's points, and spending points in the mall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointsTest {
    /**
     * Set by each test and closed after it; it stays null when a test fails before creating its
     * driver, which is why close checks it.
     */
    private AppDriver d;

    @BeforeClass
    public static void server() {
        // Called once for the class, before any test opens the app.
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    /**
     * Scans only the rows the RecyclerView currently holds as children, so a row not yet bound is
     * not found; callers wrap it in d.runUntil to wait for the adapter to fill in. It returns the
     * first row whose view textId holds exactly the given text, or null, and it skips rows lacking
     * that view. PushAndLinksTest uses it too.
     */
    static View rowWithText(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void signInClaimTheTaskAndBuyAResignCard() throws Exception {
        d = new AppDriver(false);
        // Screenshots from d.shoot go under the build.dir system property, or under target when
        // that property is unset, in a mine subfolder.
        d.shots = new File(System.getProperty("build.dir", "target"), "mine");
        ControllerActivity main = MineApp.openMine(d, "13800000004");
        // This is the baseline balance: later checks add the task's 5 points and subtract the
        // card's 20, so a balance of 100 is expected to read 105 and then 85.
        long points = MineApp.call("/user/getIntegral", new JSONObject()).getLong("content");

        // sign in today
        SignInActivity signIn = MineApp.tap(d, main, R.id.signinItem_mine, SignInActivity.class);
        // The waits let the sign-in page load before the button is tapped, and let the request
        // finish before the server is queried.
        d.run(1000);
        signIn.findViewById(R.id.signin_signin).performClick();
        d.run(1000);
        d.shoot();
        // Today's entry is found by comparing its id with LocalDate.now() in ISO yyyy-MM-dd form,
        // and the test takes status 0 as signed; if no id matches, today stays false and the
        // assertion fails.
        JSONArray week = MineApp.call("/ydUser/getUserSignPageInfo", new JSONObject()).getJSONObject("content").getJSONArray("weekSignStatusVOS");
        boolean today = false;
        for (int i = 0; i < week.length(); i++) {
            if (week.getJSONObject(i).getString("id").equals(java.time.LocalDate.now().toString())) today = week.getJSONObject(i).getInt("status") == 0;
        }
        assertTrue("signed in today", today);
        signIn.finish();
        // Waiting for ControllerActivity brings the main screen back on top before its points item
        // is tapped.
        d.waitFor(ControllerActivity.class, 3000);

        // the daily sign-in task now gives its points
        PointsTaskActivity tasks = MineApp.tap(d, main, R.id.pointsItem_mine, PointsTaskActivity.class);
        RecyclerView daily = tasks.findViewById(R.id.recyclerviewDaily_task_points);
        // Polls for up to 5000 ms while the task list loads; runUntil returns false on timeout,
        // which fails the assertion.
        assertTrue(d.runUntil(() -> rowWithText(daily, R.id.title_item_parent_task_points, "每日签到") != null, 5000));
        TextView claim = rowWithText(daily, R.id.title_item_parent_task_points, "每日签到").findViewById(R.id.button_item_parent_task_points);
        // 可领取 is the label the row must show once the sign-in has made its reward claimable.
        assertEquals("可领取", claim.getText().toString());
        d.shoot();
        claim.performClick();
        TextView shown = tasks.findViewById(R.id.points_task_points);
        // After the claim, the header must show the baseline plus 5.
        assertTrue(d.runUntil(() -> shown.getText().toString().equals(String.valueOf(points + 5)), 5000));

        // a re-sign card from the mall costs 20 points
        long cards = MineApp.call("/ydUser/getUserSignPageInfo", new JSONObject()).getJSONObject("content")
                .getJSONObject("userSignPageInfoVO").getLong("reSignCard");
        PointsMallActivity mall = MineApp.tap(d, tasks, R.id.redeem_task_points, PointsMallActivity.class);
        RecyclerView top = mall.findViewById(R.id.recyclerviewTop_mall_points);
        assertTrue(d.runUntil(() -> rowWithText(top, R.id.content_item_top_mall_points, "补签卡") != null, 5000));
        // The buy button opens a popup; after a 300 ms wait, its confirm button is searched from
        // the window's decor view instead of through mall.findViewById.
        rowWithText(top, R.id.content_item_top_mall_points, "补签卡").findViewById(R.id.button1_item_top_mall_points).performClick();
        d.run(300);
        mall.getWindow().getDecorView().findViewById(R.id.confirm_mall_points_pop).performClick();
        TextView mallPoints = mall.findViewById(R.id.points_mall_points);
        // The mall header must read baseline + 5 - 20, so a baseline of 100 gives 85.
        assertTrue(d.runUntil(() -> mallPoints.getText().toString().equals(String.valueOf(points + 5 - 20)), 5000));
        d.shoot();
        assertEquals(cards + 1, MineApp.call("/ydUser/getUserSignPageInfo", new JSONObject()).getJSONObject("content")
                .getJSONObject("userSignPageInfoVO").getLong("reSignCard"));

        // both show in the points history, newest first
        mall.finish();
        // Finishing the mall returns to the task screen, whose points text opens the history.
        com.eldenor.semiknow.core.mine.drawer.points.PointsHistoryActivity history = MineApp.tap(d, d.waitFor(PointsTaskActivity.class, 3000),
                R.id.points_task_points, com.eldenor.semiknow.core.mine.drawer.points.PointsHistoryActivity.class);
        // MineApp.find searches the whole window for each label; the card purchase appears as 补签卡
        // x1.
        assertTrue(d.runUntil(() -> MineApp.find(history.getWindow().getDecorView(), "补签卡 x1") != null
                && MineApp.find(history.getWindow().getDecorView(), "每日签到") != null, 5000));
        d.shoot();
    }

    @Test
    public void goodsOrderGoesToTheDefaultAddress() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-order");
        ControllerActivity main = MineApp.openMine(d, "13800000004");
        // nanoTime % 1000 adds a suffix of 0 to 999, so the consignee usually differs from
        // addresses left by earlier runs; the confirm screen is then checked against this exact
        // name.
        String name = "周收货" + (System.nanoTime() % 1000);
        // Adds an address with defaultAddress 1 directly on the server, with region codes for the
        // three levels; the order screen is expected to pick it.
        MineApp.call("/ydUser/addedUserAddress", new JSONObject().put("consignee", name).put("phone", "13900000004")
                .put("detailAddress", "北辰大学东门收发室").put("zeroLevel", 110000).put("oneLevel", 110100).put("twoLevel", 110108)
                .put("defaultAddress", 1));
        long points = MineApp.call("/user/getIntegral", new JSONObject()).getLong("content");

        PointsTaskActivity tasks = MineApp.tap(d, main, R.id.pointsItem_mine, PointsTaskActivity.class);
        PointsMallActivity mall = MineApp.tap(d, tasks, R.id.redeem_task_points, PointsMallActivity.class);
        RecyclerView bottom = mall.findViewById(R.id.recyclerviewBottom_mall_points);
        assertTrue(d.runUntil(() -> rowWithText(bottom, R.id.content_item_bottom_mall_points, "校园圈定制笔记本") != null, 5000));
        d.shoot();
        rowWithText(bottom, R.id.content_item_bottom_mall_points, "校园圈定制笔记本").findViewById(R.id.button1_item_bottom_mall_points).performClick();
        d.run(300);
        mall.getWindow().getDecorView().findViewById(R.id.confirm_mall_points_pop).performClick();
        com.eldenor.semiknow.core.mine.drawer.points.PointsOrderConfirmActivity confirm =
                d.waitFor(com.eldenor.semiknow.core.mine.drawer.points.PointsOrderConfirmActivity.class, 5000);
        TextView consignee = confirm.findViewById(R.id.addressName_confirm_order_points);
        assertTrue(d.runUntil(() -> name.equals(consignee.getText().toString()), 5000));
        // The expected title joins the three region names and the detail address with no
        // separators.
        assertEquals("北京市北京市海淀区北辰大学东门收发室", ((TextView) confirm.findViewById(R.id.addressTitle_confirm_order_points)).getText().toString());
        d.shoot();
        confirm.findViewById(R.id.orderConfirm_confirm_order_points).performClick();
        d.waitFor(PointsMallActivity.class, 5000);
        // Ordering the notebook costs 60 points, so a baseline of 200 must leave 140.
        assertEquals(points - 60, MineApp.call("/user/getIntegral", new JSONObject()).getLong("content"));

        // the gift waits to be shipped
        MineApp.tap(d, mall, R.id.gift_mall_points, com.eldenor.semiknow.core.mine.drawer.points.PointsRewardActivity.class);
        // d.top() is used because the reward screen is not held in a variable; 待发货 marks the new
        // order as waiting to ship.
        assertTrue(d.runUntil(() -> MineApp.find(d.top().getWindow().getDecorView(), "待发货") != null, 5000));
        d.shoot();
    }

    @Test
    public void theCommentTaskOpensTheSquareWhereAJoinedCircleIsMarked() throws Exception {
        d = new AppDriver(false);
        ControllerActivity main = MineApp.openMine(d, "13800000004");
        // Leaves community 2 first, so its row starts unmarked whatever an earlier run did.
        MineApp.call("/yindi/communitySet/deleteCommunitySet", new JSONObject().put("communityId", 2)); // not in 北辰摄影社
        PointsTaskActivity tasks = MineApp.tap(d, main, R.id.pointsItem_mine, PointsTaskActivity.class);
        RecyclerView daily = tasks.findViewById(R.id.recyclerviewDaily_task_points);
        assertTrue(d.runUntil(() -> rowWithText(daily, R.id.title_item_parent_task_points, "参与评论") != null, 5000));
        // Tapping the task's button must land on the circle square.
        rowWithText(daily, R.id.title_item_parent_task_points, "参与评论").findViewById(R.id.button_item_parent_task_points).performClick();
        CircleSquareActivity square = d.waitFor(CircleSquareActivity.class, 5000);
        RecyclerView circles = square.findViewById(R.id.recyclerView_square_circle);
        assertTrue(d.runUntil(() -> MineApp.find(circles, "北辰摄影社") != null, 5000));
        // MineApp.find returns the label; climbing parents to the list's direct child yields the
        // row, which holds the state marker.
        View label = MineApp.find(circles, "北辰摄影社");
        while (label.getParent() != circles) label = (View) label.getParent();
        View row = label;
        // Before joining, the marker must not be visible, and either GONE or INVISIBLE passes.
        assertTrue(row.findViewById(R.id.state_circle_square).getVisibility() != View.VISIBLE);

        // the circle's page joins it; back on the square its row is marked joined
        row.performClick();
        CircleInfoActivity info = d.waitFor(CircleInfoActivity.class, 5000);
        assertTrue(d.runUntil(() -> info.findViewById(R.id.join_info_circle).isShown(), 5000));
        info.findViewById(R.id.join_info_circle).performClick();
        // isJoined is read straight from the activity to wait until the join request completes.
        assertTrue(d.runUntil(() -> info.isJoined, 5000));
        info.finish();
        d.waitFor(CircleSquareActivity.class, 5000);
        // The circle is searched again after returning, and its row's marker must now be visible.
        assertTrue(d.runUntil(() -> MineApp.find(circles, "北辰摄影社") != null, 3000));
        View joined = MineApp.find(circles, "北辰摄影社");
        while (joined.getParent() != circles) joined = (View) joined.getParent();
        assertEquals(View.VISIBLE, joined.findViewById(R.id.state_circle_square).getVisibility());
    }
}

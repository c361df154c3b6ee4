/*
 * Follows a points reward from purchase to cash payout. The path runs from points tasks into the
 * mall, buys the 1元现金红包 through a confirmation popup, and opens the gift list. There the pending
 * item's button opens the withdrawal screen with amount 1.00, where Alipay is picked and the
 * payout confirmed until the result screen shows. Finally the user's type 2 order list, fetched
 * from the backend, must contain a type 2 order with status 3 and money "1.00".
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
import com.eldenor.semiknow.core.mine.drawer.income.DrawMoneyActivity;
import com.eldenor.semiknow.core.mine.drawer.income.DrawResultActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsMallActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsRewardActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsTaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A cash reward bought with points is paid out to the user's authorized Alipay account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomeTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    @Test
    public void cashRewardIsPaidOut() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-income");
        ControllerActivity main = MineApp.openMine(d, Accounts.LIN);
        PointsTaskActivity tasks = MineApp.tap(d, main, R.id.pointsItem_mine, PointsTaskActivity.class);
        PointsMallActivity mall = MineApp.tap(d, tasks, R.id.redeem_task_points, PointsMallActivity.class);
        RecyclerView top = mall.findViewById(R.id.recyclerviewTop_mall_points);
        // PointsTest.rowWithText finds the row of the top list whose content view shows this text;
        // the wait covers the list loading.
        assertTrue(d.runUntil(() -> PointsTest.rowWithText(top, R.id.content_item_top_mall_points, "1元现金红包") != null, 5000));
        // The row is looked up again because the wait only reports whether it exists.
        PointsTest.rowWithText(top, R.id.content_item_top_mall_points, "1元现金红包").findViewById(R.id.button1_item_top_mall_points).performClick();
        d.run(300);
        // The confirm button belongs to the popup, which is reached through the activity's decor
        // view.
        mall.getWindow().getDecorView().findViewById(R.id.confirm_mall_points_pop).performClick();
        assertTrue(d.runUntil(() -> "兑换成功".equals(MineApp.toast()), 5000));

        // the reward waits in "我的礼品"; its button leads to the withdrawal
        PointsRewardActivity rewards = MineApp.tap(d, mall, R.id.gift_mall_points, PointsRewardActivity.class);
        assertTrue(d.runUntil(() -> MineApp.find(rewards.getWindow().getDecorView(), "待兑换") != null, 5000));
        d.shoot();
        View row = MineApp.find(rewards.getWindow().getDecorView(), "待兑换");
        while (row.findViewById(R.id.confirm_item_reward_points) == null) row = (View) row.getParent();
        row.findViewById(R.id.confirm_item_reward_points).performClick();
        DrawMoneyActivity draw = d.waitFor(DrawMoneyActivity.class, 5000);
        TextView amount = draw.findViewById(R.id.number_money_draw);
        // The amount is filled in asynchronously; "1.00" matches the 1-yuan reward just bought.
        assertTrue(d.runUntil(() -> "1.00".equals(amount.getText().toString()), 5000));
        draw.findViewById(R.id.zfbItem_money_draw).performClick();
        d.shoot();
        draw.findViewById(R.id.confirm_money_draw).performClick();
        d.waitFor(DrawResultActivity.class, 5000);
        d.shoot();

        // Every returned order is checked, since the list can hold other orders besides this one.
        JSONArray done = MineApp.call("/user/getIntegralOrderList", new JSONObject().put("type", 2)).getJSONArray("content");
        boolean paid = false;
        for (int i = 0; i < done.length(); i++) {
            JSONObject o = done.getJSONObject(i);
            if (o.getInt("type") == 2 && o.getInt("status") == 3 && "1.00".equals(o.getString("money"))) paid = true;
        }
        assertTrue("the cash order is done", paid);
    }
}

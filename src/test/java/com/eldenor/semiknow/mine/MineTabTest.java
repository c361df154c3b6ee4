/*
 * Checks that the Mine tab shows the signed-in user's profile from the backend and refreshes it
 * when the tab is shown again. Another account first removes its follow of user 4, so that
 * following again raises the fan count by exactly one. Switching to the circle tab and back makes
 * the Mine tab reload. The circle item then opens either the manage screen for the single managed
 * circle or the list screen, depending on the backend's managedCommunityIds.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.manage.entry.CircleManageEntry1Activity;
import com.eldenor.semiknow.core.circle.manage.entry.CircleManageEntry2Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The Mine tab shows the signed-in user's profile from the backend and keeps it current. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest {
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
    public void mineTabShowsTheProfileAndANewFan() throws Exception {
        // someone who does not follow her yet
        String other = MineApp.tokenOf(Accounts.WANG);
        // Removing the follow first makes the add below a new follow, whatever earlier runs left
        // behind.
        Accounts.post("/yindi/follow/delete", new JSONObject().put("followUserId", 4), other);
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine");
        ControllerActivity main = MineApp.openMine(d, "13800000004");
        assertEquals("周老师", ((TextView) main.findViewById(R.id.name_mine)).getText().toString());
        assertEquals("IP 归属地：北京", ((TextView) main.findViewById(R.id.location_mine)).getText().toString());
        // the points entry follows the module switch (on in the seed); she manages one circle
        assertEquals(View.VISIBLE, main.findViewById(R.id.pointsItem_mine).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.circleItem_mine).getVisibility());
        TextView fans = main.findViewById(R.id.fansNum_mine);
        // The baseline is read before the follow, so the expected value is before + 1.
        int before = Integer.parseInt(fans.getText().toString());

        // he follows her; coming back to the tab shows the new count
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 4), other);
        ((RadioButton) main.findViewById(R.id.circle_controller)).performClick();
        // Lets the circle tab be shown, so returning to Mine counts as a new showing.
        d.run(300);
        ((RadioButton) main.findViewById(R.id.mine_controller)).performClick();
        // The result of runUntil is ignored; the assertEquals below reports the expected and
        // actual counts when they differ.
        d.runUntil(() -> fans.getText().toString().equals(String.valueOf(before + 1)), 3000);
        assertEquals(String.valueOf(before + 1), fans.getText().toString());
        d.shoot();

        // "我的圈子" opens the circle she manages (the list when she manages several)
        org.json.JSONArray managed = MineApp.call("/ydUser/query", new JSONObject())
                .getJSONObject("content").getJSONObject("data").getJSONArray("managedCommunityIds");
        // Exactly one managed circle goes straight to its manage screen; any other count goes to
        // the list screen.
        if (managed.length() == 1) {
            CircleManageEntry2Activity manage = MineApp.tap(d, main, R.id.circleItem_mine, CircleManageEntry2Activity.class);
            // The circleId extra must equal the managed id, with 0 as the fallback when the extra
            // is missing.
            assertEquals(managed.getInt(0), manage.getIntent().getIntExtra("circleId", 0));
        } else {
            MineApp.tap(d, main, R.id.circleItem_mine, CircleManageEntry1Activity.class);
        }
    }
}

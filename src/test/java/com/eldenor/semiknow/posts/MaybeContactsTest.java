/*
 * Tests the "people you may know" screen against the backend. It builds a follow graph through the
 * server API, then opens MaybeContactsActivity on top of the main screen as 林小夏. It checks that
 * 王同学 is suggested with one mutual friend, taps follow, and confirms the result both on screen and
 * on the server. Each test gets its own AppDriver, closed after the test, while the server is
 * started once for the class.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.contacts.MaybeContactsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * People you may know. Nothing in this version of the app opens MaybeContactsActivity (it
 * comes from another version), so the test starts it from the main screen as an in-app intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaybeContactsTest {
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
    public void aFriendOfAFriendIsSuggestedAndFollowed() throws Exception {
        // 陈一鸣 is friends (both follow) with 林小夏 and with 王同学; 林小夏 does not follow 王同学
        String lin = Screens.token(Accounts.LIN);
        String chen = Screens.token(Accounts.CHEN);
        String wang = Screens.token(Accounts.WANG);
        // From the ids these calls use, 林小夏 is user 1, 陈一鸣 user 2 and 王同学 user 3. After all six
        // calls, 1 and 3 each follow 2 and are followed by 2, and 3 follows 1.
        Screens.call(lin, "/yindi/follow/add", new JSONObject().put("followUserId", 2));
        Screens.call(chen, "/yindi/follow/add", new JSONObject().put("followUserId", 1));
        Screens.call(chen, "/yindi/follow/add", new JSONObject().put("followUserId", 3));
        Screens.call(wang, "/yindi/follow/add", new JSONObject().put("followUserId", 2));
        Screens.call(wang, "/yindi/follow/add", new JSONObject().put("followUserId", 1));
        // The delete leaves 1 not following 3 whatever the server held before, so the 1–3 pair is
        // one-sided and a single follow from 1 completes it.
        Screens.call(lin, "/yindi/follow/delete", new JSONObject().put("followUserId", 3));

        ControllerActivity main = Screens.start(d, Accounts.LIN);
        main.startActivity(new Intent(main, MaybeContactsActivity.class));
        MaybeContactsActivity page = d.waitFor(MaybeContactsActivity.class, 5000);
        RecyclerView list = page.findViewById(R.id.recyclerView_maybe_contacts);
        // The one mutual friend expected below is 陈一鸣, who both 1 and 3 follow and who follows
        // both back.
        assertTrue(d.runUntil(() -> Screens.text(list).contains("王同学"), 5000));
        View row = null;
        // Keeps the last matching row; if no row names 王同学, row stays null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (Screens.text(Screens.row(list, i)).contains("王同学")) row = Screens.row(list, i);
        }
        assertTrue(Screens.text(row), Screens.text(row).contains("1位共同好友"));
        Screens.shoot(d);
        d.run(1100);
        row.findViewById(R.id.follow_item_maybe_contacts).performClick();
        // following back makes them friends: he leaves the suggestions
        assertTrue(d.runUntil(() -> !Screens.text(list).contains("王同学"), 5000));
        // Reads user 3's homepage as seen by 1; after the follow-back the test expects
        // followStatus to be 3.
        JSONObject home = Screens.call(lin, "/ydUser/queryHomepage", new JSONObject().put("ydUserId", 3)).getJSONObject("data");
        assertEquals(3, home.getInt("followStatus"));
    }
}

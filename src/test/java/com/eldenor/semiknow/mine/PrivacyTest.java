/*
 * Checks that each privacy option chosen on its sub-screen is stored on the server and then shown
 * on the privacy overview, and that a blacklisted user can be removed from the blocked list. The
 * single test walks from the main screen through settings into privacy, opens each sub-screen from
 * there and returns through back(), which waits for PrivacyActivity before the next tap. The
 * @After hook puts the server values back before closing the driver.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.privacy.PrivacyActivity;
import com.eldenor.semiknow.core.mine.setting.privacy.PrivacyBlackActivity;
import com.eldenor.semiknow.core.mine.setting.privacy.PrivacyCommentActivity;
import com.eldenor.semiknow.core.mine.setting.privacy.PrivacyHomeActivity;
import com.eldenor.semiknow.core.mine.setting.privacy.PrivacyTimeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The privacy settings are saved and shown back, and a blocked user can be let back in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() throws Exception {
        // back to the seed's settings: other tests read and comment on his posts
        MineApp.call("/yindi/updatePrivacy", new JSONObject().put("postTime", 0).put("commentSet", 0));
        // fansDisplay is switched back on here, because the test turns it off.
        MineApp.call("/ydUser/updateMyHomePrivacy", new JSONObject().put("fansDisplay", 1));
        // The driver is closed after the resets, so the resets run even when the test created no
        // driver.
        if (d != null) d.close();
    }

    /**
     * Reads the stored privacy settings as the data object inside pushPrivacy's content.
     */
    private static JSONObject privacy() {
        return MineApp.content("/yindi/pushPrivacy").optJSONObject("data");
    }

    /**
     * Leaves a sub-screen through its top-bar back button and waits up to 3000 ms for the
     * overview, whose TextViews the test keeps reading.
     */
    private void back(Activity screen) {
        screen.findViewById(R.id.back_topbar).performClick();
        d.waitFor(PrivacyActivity.class, 3000);
    }

    @Test
    public void settingsAreSavedAndShownAndABlockIsLifted() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-privacy");
        ControllerActivity main = MineApp.openMine(d, Accounts.WANG);
        // Blocks user 2 first, so the blocked list has an entry to lift.
        MineApp.call("/yindi/blacklist/add", new JSONObject().put("toUserId", 2));
        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        PrivacyActivity privacy = MineApp.tap(d, settings, R.id.privacyItem_setting, PrivacyActivity.class);
        TextView postTime = privacy.findViewById(R.id.postTimeContent_privacy);
        TextView comment = privacy.findViewById(R.id.commentContent_privacy);
        // Waits until the overview shows its current values before anything is changed.
        assertTrue(d.runUntil(() -> postTime.getText().length() > 0, 3000));

        PrivacyTimeActivity time = MineApp.tap(d, privacy, R.id.postTimeItem_privacy, PrivacyTimeActivity.class);
        // Picks the first option; its check icon appearing means the tap took effect, and the
        // server must then store postTime 1.
        time.findViewById(R.id.stateItem1_time_privacy).performClick();
        assertTrue(d.runUntil(() -> time.findViewById(R.id.stateIcon1_time_privacy).getVisibility() == android.view.View.VISIBLE, 3000));
        assertEquals(1, privacy().optInt("postTime"));
        back(time);
        // The runUntil result is ignored here; the assertEquals that follows reports the text if
        // it never changed.
        d.runUntil(() -> "最近三天".equals(postTime.getText().toString()), 2000);
        assertEquals("最近三天", postTime.getText().toString());

        PrivacyCommentActivity comments = MineApp.tap(d, privacy, R.id.commentItem_privacy, PrivacyCommentActivity.class);
        comments.findViewById(R.id.stateItem1_comment_privacy).performClick();
        assertTrue(d.runUntil(() -> comments.findViewById(R.id.stateIcon1_comment_privacy).getVisibility() == android.view.View.VISIBLE, 3000));
        // commentSet 1 must show on the overview as 互相关注.
        assertEquals(1, privacy().optInt("commentSet"));
        back(comments);
        d.runUntil(() -> "互相关注".equals(comment.getText().toString()), 2000);
        assertEquals("互相关注", comment.getText().toString());
        d.shoot();

        PrivacyHomeActivity home = MineApp.tap(d, privacy, R.id.homeItem_privacy, PrivacyHomeActivity.class);
        CompoundButton fans = home.findViewById(R.id.fans_home_privacy);
        // The switch starts checked, matching the fansDisplay 1 that each teardown restores.
        assertTrue(d.runUntil(fans::isChecked, 3000));
        fans.performClick();
        // Toggling the switch must make the server report fansDisplay false.
        assertTrue(d.runUntil(() -> !MineApp.content("/ydUser/pushMyHomePrivacy").optJSONObject("data").optBoolean("fansDisplay"), 3000));
        d.run(300);
        d.shoot();
        back(home);

        PrivacyBlackActivity black = MineApp.tap(d, privacy, R.id.blackItem_privacy, PrivacyBlackActivity.class);
        RecyclerView list = black.findViewById(R.id.recyclerView_black_privacy);
        // The blocked list must show user 2 by display name.
        assertTrue(d.runUntil(() -> MineApp.find(list, "陈一鸣") != null, 3000));
        d.shoot();
        // The found view is the name; its parents are climbed up to the list's direct child so the
        // row's cancel button can be found.
        android.view.View row = MineApp.find(list, "陈一鸣");
        while (row.getParent() != list) row = (android.view.View) row.getParent();
        row.findViewById(R.id.cancel_item_blackPrivacy).performClick();
        assertTrue(d.runUntil(() -> MineApp.find(list, "陈一鸣") == null, 3000));
        // The server must no longer report user 2 as blocked.
        assertFalse(MineApp.call("/yindi/blacklist/queryIsBlack", new JSONObject().put("toUserId", 2))
                .getJSONObject("content").getJSONObject("data").getBoolean("is_Black"));
    }
}

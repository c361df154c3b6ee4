/*
 * Walks from settings into help, opens one help article and sends an appeal. Help articles are
 * posts: tapping one opens PostInfoActivity with postId "90". The appeal screen shows one of two
 * confirm buttons, depending on whether the content field has text. Sending the appeal returns to
 * help with a success toast.
 */
package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.mine.setting.SettingActivity;
import com.eldenor.semiknow.core.mine.setting.help.AppealActivity;
import com.eldenor.semiknow.core.mine.setting.help.HelpActivity;
import com.eldenor.semiknow.core.post.info.PostInfoActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Help lists the help articles and leads to the appeal form, which is sent. */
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

    @Test
    public void readAHelpArticleAndSendAnAppeal() throws Exception {
        d = new AppDriver(false);
        d.shots = new File(System.getProperty("build.dir", "target"), "mine-help");
        ControllerActivity main = MineApp.openMine(d, Accounts.WANG);
        SettingActivity settings = MineApp.tap(d, main, R.id.settingItem_mine, SettingActivity.class);
        HelpActivity help = MineApp.tap(d, settings, R.id.helpItem_setting, HelpActivity.class);
        // The article list comes from the backend, so this waits up to 5 s for the entry to
        // appear.
        assertTrue(d.runUntil(() -> MineApp.find(help.getWindow().getDecorView(), "新手帮助：如何加入校园圈") != null, 5000));
        d.shoot();
        MineApp.tapText(d, help, "新手帮助：如何加入校园圈");
        assertEquals("90", d.waitFor(PostInfoActivity.class, 5000).getIntent().getStringExtra("postId"));
        // top() is the post screen just opened, and finishing it uncovers help again.
        d.top().finish();
        d.waitFor(HelpActivity.class, 3000);

        MineApp.tapText(d, help, "申诉（举报/封禁/无权限）");
        AppealActivity appeal = d.waitFor(AppealActivity.class, 3000);
        // While the content field is empty, the inactive confirm button is the visible one.
        assertEquals(View.VISIBLE, appeal.findViewById(R.id.confirmNone_appeal).getVisibility());
        ((EditText) appeal.findViewById(R.id.content_appeal)).setText("我的帖子被误判为广告，请帮忙复核");
        // setText alone makes the active button visible, with no other input needed.
        assertEquals(View.VISIBLE, appeal.findViewById(R.id.confirmHave_appeal).getVisibility());
        d.run(300);
        d.shoot();
        appeal.findViewById(R.id.confirmHave_appeal).performClick();
        // The toast is read only once help is back on top, after the request has finished.
        d.waitFor(HelpActivity.class, 5000);
        assertEquals("申诉成功", MineApp.toast());
    }
}

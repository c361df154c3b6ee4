/*
 * Exercises group administration through the app's settings screens, then checks the results on
 * the server and, in the first test, through a ChatPeer socket for another member. Each test
 * creates the group over HTTP and opens it from the letter tab. It then walks settings into a
 * sub-screen, acts and confirms, and waits for the parent screen to come back before the next
 * step. This order matters because later steps reuse the parent activity objects already held.
 * Results are read from those screens' fields and views, from frames the peer receives, and
 * finally from /chat/group/get.
 */
package com.eldenor.semiknow.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.core.letter.chat.setting.GroupSettingActivity;
import com.eldenor.semiknow.core.letter.chat.setting.info.GroupInfoActivity;
import com.eldenor.semiknow.core.letter.chat.setting.manage.GroupManageActivity;
import com.eldenor.semiknow.core.letter.chat.setting.notice.GroupNoticeEditActivity;
import com.eldenor.semiknow.core.letter.chat.setting.notice.GroupNoticeInfoActivity;
import com.eldenor.semiknow.core.letter.chat.setting.user.GroupUserBaseActivity;
import com.eldenor.semiknow.core.letter.chat.setting.user.GroupUserChangeActivity;

import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The owner of a group opens it from the letter tab and, in its settings, renames it, posts
 * a notice and makes a member an admin; the members see the results. The owner invites a mutual
 * follow and removes a member from the members screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupSettingTest {
    /**
     * Null until set in its test, which is why end() checks before closing.
     */
    private AppDriver driver;
    private ChatPeer wang;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.close();
        }
        if (wang != null) {
            wang.close();
        }
    }

    @Test
    public void ownerRenamesPostsANoticeAndAddsAnAdmin() throws Exception {
        wang = ChatPeer.connect(Accounts.WANG);
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        String token = lin.getString("accessToken");
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", wang.userId), token);
        // The group is made over HTTP with APP2 and the peer's imId, and is left unnamed here,
        // unlike in the second test.
        String gid = Accounts.post("/chat/group/create", new JSONObject().put("ids", new JSONArray().put("APP2").put(wang.imId)), token)
                .getJSONObject("content").getJSONObject("data").getString("gid");
        // The gid suffix keeps the new name unique, so later checks cannot match a name left by
        // another group.
        String name = "读书会" + gid;

        driver = new AppDriver(true);
        driver.shots = new File(System.getProperty("build.dir", "target"), "letters");
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        // An unnamed group is listed under its members' names joined with "、", so the row is
        // looked up by that full string; the list fills asynchronously, hence the 8 s poll.
        assertTrue("the new group shows on the letter tab", driver.runUntil(() -> groupRow(home, "林小夏、陈一鸣、王同学") != null, 8000));
        groupRow(home, "林小夏、陈一鸣、王同学").performClick();
        ChatActivity chat = driver.waitFor(ChatActivity.class, 5000);
        driver.run(500);
        chat.findViewById(R.id.setGroup_chatInfo).performClick();
        GroupSettingActivity settings = driver.waitFor(GroupSettingActivity.class, 5000);
        driver.run(500);
        driver.shoot();

        // rename
        settings.findViewById(R.id.info_group_setting).performClick();
        GroupInfoActivity info = driver.waitFor(GroupInfoActivity.class, 3000);
        ((TextView) info.findViewById(R.id.name_group_info)).setText(name);
        info.findViewById(R.id.yes_group_info).performClick();
        // Waiting for settings shows the info screen closed after saving; groupName is then read
        // from the same settings object held from before.
        driver.waitFor(GroupSettingActivity.class, 3000);
        assertEquals(name, settings.groupName);
        // Other members learn the new name from a type 108 frame whose msg.userName holds it.
        assertNotNull("members are told the new name", Letters.await(driver, wang,
                f -> f.optInt("type") == 108 && name.equals(f.optJSONObject("msg").optString("userName")), 3000));

        // a notice
        settings.findViewById(R.id.notice_group_setting).performClick();
        GroupNoticeInfoActivity notice = driver.waitFor(GroupNoticeInfoActivity.class, 3000);
        driver.run(500);
        notice.findViewById(R.id.create_group_noticeInfo).performClick();
        GroupNoticeEditActivity edit = driver.waitFor(GroupNoticeEditActivity.class, 3000);
        driver.run(300);
        // blank words with two photos are refused; the words then go out with the photos
        ((TextView) edit.findViewById(R.id.contentEdit_group_noticeEdit)).setText("   ");
        // Two temporary files are handed over as picked photos, each marked compressed with its
        // compress path set to its own path.
        ArrayList<LocalMedia> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = File.createTempFile("notice", ".png");
            Files.write(photo.toPath(), ("notice photo " + i).getBytes());
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getPath());
            media.setCompressed(true);
            media.setCompressPath(photo.getPath());
            photos.add(media);
        }
        // Calls the edit screen's result listener directly, as the picker would on completion, so
        // the photos are attached without opening the picker.
        new GroupNoticeEditActivity.ImageResultListener(edit).onResult(photos);
        // The count is taken before the tap, so the poll detects only a toast raised by this
        // submit.
        int toasts = ShadowToast.shownToastCount();
        edit.findViewById(R.id.upDataHave_group_noticeEdit).performClick();
        assertTrue("the refusal is shown", driver.runUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        // After 1.1 s the edit screen must still be on top, showing that the refused submit did
        // not close it.
        driver.run(1100);
        assertTrue(driver.top() == edit);
        ((TextView) edit.findViewById(R.id.contentEdit_group_noticeEdit)).setText("周六下午三点图书馆见");
        // With real words set, the second submit goes out with the same photos and the screen
        // returns to the notice info screen.
        edit.findViewById(R.id.upDataHave_group_noticeEdit).performClick();
        driver.waitFor(GroupNoticeInfoActivity.class, 3000);
        assertTrue("the notice shows", driver.runUntil(() -> "周六下午三点图书馆见".equals(
                ((TextView) notice.findViewById(R.id.title_group_noticeInfo)).getText().toString()), 3000));
        driver.shoot();
        // Finishing the notice screen by hand returns to settings, whose manage entry is used
        // next.
        notice.finish();
        driver.waitFor(GroupSettingActivity.class, 3000);

        // an admin
        settings.findViewById(R.id.manage_group_setting).performClick();
        GroupManageActivity manage = driver.waitFor(GroupManageActivity.class, 3000);
        driver.run(500);
        manage.findViewById(R.id.manageAdd_group_manage).performClick();
        GroupUserChangeActivity change = driver.waitFor(GroupUserChangeActivity.class, 3000);
        RecyclerView members = change.findViewById(R.id.recycler_group_change_user);
        assertTrue(driver.runUntil(() -> row(members, "王同学") != null, 3000));
        row(members, "王同学").performClick();
        change.findViewById(R.id.btnHave_group_change_user).performClick();
        driver.run(300);
        // The confirm button raises a dialog, and its confirm text must be tapped before the
        // change is sent.
        Letters.tapText(driver, change, "确定");
        driver.waitFor(GroupManageActivity.class, 3000);
        // Once the manage screen is back, its nameOneBottom view must show the promoted member's
        // name.
        assertTrue("the admin shows", driver.runUntil(() -> "王同学".equals(
                ((TextView) manage.findViewById(R.id.nameOneBottom_group_manage)).getText().toString()), 3000));
        driver.shoot();

        // Reads the group as the peer's user, so the last asserts check what the server reports to
        // that member: the new name, the notice text and identity 1 after the admin change.
        JSONObject group = wang.post("/chat/group/get", new JSONObject().put("groupId", gid))
                .getJSONObject("content").getJSONArray("data").getJSONObject(0);
        assertEquals(name, group.getString("name"));
        assertEquals("周六下午三点图书馆见", group.getString("text"));
        assertEquals(1, group.getInt("identity"));
    }

    @Test
    public void ownerInvitesAndRemovesMembers() throws Exception {
        // No ChatPeer is used here; all setup and the final check go through the app user's token.
        JSONObject lin = Accounts.signIn(Accounts.LIN);
        String token = lin.getString("accessToken");
        // The follow is posted before launch, so the invite list is built with it in place.
        Accounts.post("/yindi/follow/add", new JSONObject().put("followUserId", 3), token);
        String gid = Accounts.post("/chat/group/create", new JSONObject().put("ids", new JSONArray().put("APP2")), token)
                .getJSONObject("content").getJSONObject("data").getString("gid");
        String name = "成员" + gid;
        // Renaming gives the group's row a unique label to find on the letter tab.
        Accounts.post("/chat/group/update", new JSONObject().put("groupId", gid).put("name", name), token);

        // This driver gets no shots directory and takes no screenshots.
        driver = new AppDriver(false);
        driver.launch();
        ControllerActivity home = driver.waitFor(ControllerActivity.class, 10000);
        home.findViewById(R.id.letter_controller).performClick();
        assertTrue(driver.runUntil(() -> groupRow(home, name) != null, 8000));
        groupRow(home, name).performClick();
        ChatActivity chat = driver.waitFor(ChatActivity.class, 5000);
        driver.run(500);
        chat.findViewById(R.id.setGroup_chatInfo).performClick();
        GroupSettingActivity settings = driver.waitFor(GroupSettingActivity.class, 5000);
        driver.run(500);
        settings.findViewById(R.id.user_group_setting).performClick();
        GroupUserBaseActivity members = driver.waitFor(GroupUserBaseActivity.class, 3000);
        driver.run(500);

        // invite 王同学 (a mutual follow not in the group yet)
        members.findViewById(R.id.add_group_base_user).performClick();
        GroupUserChangeActivity invite = driver.waitFor(GroupUserChangeActivity.class, 3000);
        RecyclerView candidates = invite.findViewById(R.id.recycler_group_change_user);
        assertTrue(driver.runUntil(() -> row(candidates, "王同学") != null, 3000));
        // Checked right after the wanted row shows, so a member already in the group must be
        // absent from that same list.
        assertTrue("members already in are not offered", row(candidates, "陈一鸣") == null);
        row(candidates, "王同学").performClick();
        invite.findViewById(R.id.btnHave_group_change_user).performClick();
        driver.run(300);
        Letters.tapText(driver, invite, "确定");
        driver.waitFor(GroupUserBaseActivity.class, 3000);

        // remove 陈一鸣
        members.findViewById(R.id.remove_group_base_user).performClick();
        GroupUserChangeActivity remove = driver.waitFor(GroupUserChangeActivity.class, 3000);
        RecyclerView removable = remove.findViewById(R.id.recycler_group_change_user);
        assertTrue(driver.runUntil(() -> row(removable, "陈一鸣") != null, 3000));
        row(removable, "陈一鸣").performClick();
        remove.findViewById(R.id.btnHave_group_change_user).performClick();
        driver.run(300);
        // Removal is likewise sent only after the dialog's confirm text is tapped.
        Letters.tapText(driver, remove, "确定");
        driver.waitFor(GroupUserBaseActivity.class, 3000);

        JSONArray now = Accounts.post("/chat/group/get", new JSONObject().put("groupId", gid), token)
                .getJSONObject("content").getJSONArray("data").getJSONObject(0).getJSONArray("members");
        // Appends each member's imId followed by a space, so the expected string fixes both
        // membership and order: ids APP1 and APP3 give "APP1 APP3 ", and any extra, absent or
        // reordered member changes it.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < now.length(); i++) {
            ids.append(now.getJSONObject(i).getString("imId")).append(' ');
        }
        assertEquals("APP1 APP3 ", ids.toString());
    }

    /**
     * Null while the letter list is not yet inflated, which keeps runUntil polling; otherwise it
     * matches the chat-list name view.
     */
    private static View groupRow(ControllerActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.recyclerView_letter_message);
        return list == null ? null : row(list, name, R.id.name_item_chatList);
    }

    /**
     * Shorthand for rows in the member lists of the change screens.
     */
    private static View row(RecyclerView list, String name) {
        return row(list, name, R.id.name_item_user_group);
    }

    /**
     * Scans only rows currently attached to the RecyclerView and compares text exactly, returning
     * the row itself for clicking, or null; here the text argument comes before the view id.
     */
    private static View row(RecyclerView list, String name, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

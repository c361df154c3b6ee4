/*
 * Acting as the manager account ZHOU, drives the circle-management screens for the circle
 * CircleJoinTest.KAOYAN: accepting and rejecting join applications, switching a way of joining off
 * and on, adding and deleting a channel, creating an invite code, writing a quiz question and
 * rewriting the description. The management page is reached through the mine tab, inline in the
 * first test and through manage in the rest, both built on CircleJoinTest.start. After each screen
 * step, the server's state is checked directly with Screen.post, through the helpers ways, has and
 * tab. Tests that use CHEN as applicant first remove that account's membership, and names carry a
 * System.nanoTime() suffix from 0 to 999 so that rows left by earlier runs are unlikely to match.
 */
package com.eldenor.semiknow.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.manage.apply.CircleManageApplyActivity;
import com.eldenor.semiknow.core.circle.manage.apply.CircleManageApplyDisagreeActivity;
import com.eldenor.semiknow.core.circle.manage.apply.CircleManageApplyInfoActivity;
import com.eldenor.semiknow.core.circle.manage.channel.CircleManageChannelEditActivity;
import com.eldenor.semiknow.core.circle.manage.channel.CircleManageChannelListActivity;
import com.eldenor.semiknow.core.circle.manage.edit.CircleManageInfoEditActivity;
import com.eldenor.semiknow.core.circle.manage.entry.CircleManageEntry1Activity;
import com.eldenor.semiknow.core.circle.manage.entry.CircleManageEntry2Activity;
import com.eldenor.semiknow.core.circle.manage.join.CircleManageJoinActivity;
import com.eldenor.semiknow.core.circle.manage.join.CircleManageJoinInviteEditActivity;
import com.eldenor.semiknow.core.circle.manage.join.CircleManageJoinInviteListActivity;
import com.eldenor.semiknow.core.circle.manage.join.CircleManageJoinQuestionEditActivity;
import com.eldenor.semiknow.core.circle.manage.join.CircleManageJoinQuestionListActivity;
import com.eldenor.semiknow.core.controller.MineFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A circle's manager opens their circles from the mine tab, accepts a join application and changes the ways in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleManageTest {
    /**
     * Used like the Accounts constants as the argument to Screen.token.
     */
    static final String ZHOU = "13800000004"; // seeded manager of circles 1 and 3
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) d.close();
    }

    /**
     * Returns the content array of the manager's channel list for the given circle.
     */
    static JSONArray ways(String token, int circleId) throws Exception {
        return Screen.post("/community/manager/channel", token, "id", circleId).getJSONArray("content");
    }

    /**
     * Linear scan by the "id" field; an empty array yields false.
     */
    static boolean has(JSONArray a, int id) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("id") == id) return true;
        return false;
    }

    @Test
    public void managerAcceptsApplicationAndTurnsAWayOff() throws Exception {
        String chen = Screen.token(Accounts.CHEN);
        if (CircleJoinTest.member(chen, CircleJoinTest.KAOYAN)) {
            Screen.post("/yindi/communitySet/deleteCommunitySet", chen, "communityId", CircleJoinTest.KAOYAN);
        }
        // Files a manual-review application for CHEN, so a pending row under that name exists for
        // the manager to accept.
        Screen.post("/community/auth/manualReview", chen, "communityId", CircleJoinTest.KAOYAN, "auditInfo", "我是计算机学院的陈一鸣");
        // This token is used later to read the ways list as the manager.
        String zhou = Screen.token(ZHOU);

        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        ((RadioButton) main.findViewById(R.id.mine_controller)).performClick();
        // Gives the mine tab time to load before its fragment is looked up by
        // MineFragment.LOG_TAG.
        d.run(1500);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.LOG_TAG);
        mine.rootView.findViewById(R.id.circleItem_mine).performClick();
        CircleManageEntry1Activity circles = d.waitFor(CircleManageEntry1Activity.class, 5000);
        // The manager's circle list is searched by row text within the whole window.
        assertTrue(d.runUntil(() -> Screen.row(circles.getWindow().getDecorView(), "考研互助社") != null, 5000));
        d.shoot();
        Screen.tapRow(circles.getWindow().getDecorView(), "考研互助社");
        CircleManageEntry2Activity circle = d.waitFor(CircleManageEntry2Activity.class, 5000);
        d.run(500);
        d.shoot();

        circle.findViewById(R.id.applyItem_entry2_manage_circle).performClick();
        CircleManageApplyActivity applies = d.waitFor(CircleManageApplyActivity.class, 5000);
        assertTrue(d.runUntil(() -> Screen.row(applies.viewPager, "陈一鸣") != null, 5000));
        d.shoot();
        // state1 is the row's agree button; it must be visible before the click and hidden after
        // it.
        View agree = Screen.row(applies.viewPager, "陈一鸣").findViewById(R.id.state1_item_apply_manage_circle);
        assertTrue(agree.isShown());
        agree.performClick();
        assertTrue(d.runUntil(() -> !agree.isShown(), 5000));
        // Acceptance shows on the server as CHEN's membership.
        assertTrue(CircleJoinTest.member(chen, CircleJoinTest.KAOYAN));
        // Finishing the list returns to the management page, which is waited for before the next
        // item is tapped.
        applies.finish();

        d.waitFor(CircleManageEntry2Activity.class, 5000);
        circle.findViewById(R.id.methodItem_entry2_manage_circle).performClick();
        CircleManageJoinActivity join = d.waitFor(CircleManageJoinActivity.class, 5000);
        // The quiz switch starts checked; turning it off must drop the way with id 3 from the
        // server's list.
        assertTrue(d.runUntil(() -> join.questionSwitch.isChecked(), 5000));
        d.shoot();
        ((CompoundButton) join.questionSwitch).setChecked(false);
        d.run(800);
        assertFalse(has(ways(zhou, CircleJoinTest.KAOYAN), 3));
        assertNotNull(join);
        ((CompoundButton) join.questionSwitch).setChecked(true);
        d.run(800);
        // Turning it back on restores id 3, so the circle's ways end as they were found.
        assertTrue(has(ways(zhou, CircleJoinTest.KAOYAN), 3));
    }

    /** The manager's way to a circle's management page: mine tab, "my circles", the circle. */
    static CircleManageEntry2Activity manage(AppDriver d, String circleName) {
        // Same path as the first test: start, mine tab, "my circles", then the row with the given
        // name.
        ControllerActivity main = CircleJoinTest.start(d);
        ((RadioButton) main.findViewById(R.id.mine_controller)).performClick();
        d.run(1500);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.LOG_TAG);
        mine.rootView.findViewById(R.id.circleItem_mine).performClick();
        CircleManageEntry1Activity circles = d.waitFor(CircleManageEntry1Activity.class, 5000);
        assertTrue(d.runUntil(() -> Screen.row(circles.getWindow().getDecorView(), circleName) != null, 5000));
        Screen.tapRow(circles.getWindow().getDecorView(), circleName);
        return d.waitFor(CircleManageEntry2Activity.class, 5000);
    }

    @Test
    public void managerRejectsApplicationOnlyWithAReason() throws Exception {
        String chen = Screen.token(Accounts.CHEN);
        if (CircleJoinTest.member(chen, CircleJoinTest.KAOYAN)) {
            Screen.post("/yindi/communitySet/deleteCommunitySet", chen, "communityId", CircleJoinTest.KAOYAN);
        }
        // The suffix makes the application text likely unique to this run, so the row found is the
        // one just filed.
        String summary = "计算机学院2023级" + System.nanoTime() % 1000;
        // Files a student-info application whose grade field carries the summary the manager later
        // sees.
        Screen.post("/community/auth/studentInfo", chen, "communityId", CircleJoinTest.KAOYAN, "grade", summary);
        Screen.token(ZHOU);

        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        CircleManageEntry2Activity circle = manage(d, "考研互助社");
        circle.findViewById(R.id.applyItem_entry2_manage_circle).performClick();
        CircleManageApplyActivity applies = d.waitFor(CircleManageApplyActivity.class, 5000);
        assertTrue(d.runUntil(() -> Screen.row(applies.viewPager, summary) != null, 5000));
        Screen.tapRow(applies.viewPager, summary);
        CircleManageApplyInfoActivity info = d.waitFor(CircleManageApplyInfoActivity.class, 5000);
        // The application's detail screen must show the same summary text.
        assertTrue(d.runUntil(() -> Screen.text(info, summary) != null, 5000));
        d.shoot();
        info.findViewById(R.id.disagree_info_apply_manage_circle).performClick();
        CircleManageApplyDisagreeActivity disagree = d.waitFor(CircleManageApplyDisagreeActivity.class, 5000);
        disagree.findViewById(R.id.confirm_disagree_apply_manage_circle).performClick(); // no reason: refused
        d.run(500);
        // Without a reason the rejection screen stays on top.
        assertTrue(d.top() == disagree);
        ((EditText) disagree.findViewById(R.id.editText_disagree_apply_manage_circle)).setText("请填写真实的年级信息");
        disagree.findViewById(R.id.confirm_disagree_apply_manage_circle).performClick();
        d.waitFor(CircleManageApplyInfoActivity.class, 5000);
        // After the rejection the detail screen hides its button row, and CHEN stays a non-member.
        assertTrue(d.runUntil(() -> !info.findViewById(R.id.buttonItem_info_apply_manage_circle).isShown(), 3000));
        assertFalse(CircleJoinTest.member(chen, CircleJoinTest.KAOYAN));
        // the rejected applicant may apply again
        assertTrue(Screen.post("/community/auth/manualReview", chen, "communityId", CircleJoinTest.KAOYAN, "auditInfo", "补充：2023级").getInt("code") == 200);
    }

    /**
     * Lists the topics of the circle KAOYAN with type 0 and reports whether any has exactly this
     * name; the circle is fixed and is not a parameter.
     */
    static boolean tab(String token, String name) throws Exception {
        JSONArray tabs = Screen.post("/topic/getByCommunity", token, "communityId", CircleJoinTest.KAOYAN, "type", 0).getJSONArray("content");
        for (int i = 0; i < tabs.length(); i++) if (tabs.getJSONObject(i).getString("name").equals(name)) return true;
        return false;
    }

    @Test
    public void managerAddsAChannelThenDeletesIt() throws Exception {
        String zhou = Screen.token(ZHOU);
        // A suffix from 0 to 999 keeps the new channel's name from likely matching one left by an
        // earlier run.
        String name = "真题" + System.nanoTime() % 1000;
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        CircleManageEntry2Activity circle = manage(d, "考研互助社");
        assertTrue(d.runUntil(() -> circle.channelItem.hasOnClickListeners(), 5000)); // details loaded
        circle.channelItem.performClick();
        CircleManageChannelListActivity channels = d.waitFor(CircleManageChannelListActivity.class, 5000);
        RecyclerView bottom = channels.findViewById(R.id.recyclerViewBottom_list_channel_manage_circle);
        // Waits until the seeded channel "备考经验" appears, so the bottom list is filled.
        assertTrue(d.runUntil(() -> Screen.row(bottom, "备考经验") != null, 5000));
        // Uses the last laid-out child of the bottom list as the add item.
        bottom.getChildAt(bottom.getChildCount() - 1).findViewById(R.id.icon_item_move_channel_manage_circle).performClick(); // the add item
        CircleManageChannelEditActivity edit = d.waitFor(CircleManageChannelEditActivity.class, 5000);
        d.run(300);
        edit.findViewById(R.id.confirm_edit_channel_manage_circle).performClick(); // no name: refused
        d.run(300);
        assertTrue(d.top() == edit);
        ((EditText) edit.findViewById(R.id.editText_edit_channel_manage_circle)).setText(name);
        edit.findViewById(R.id.confirm_edit_channel_manage_circle).performClick();
        d.waitFor(CircleManageChannelListActivity.class, 5000);
        assertTrue(d.runUntil(() -> Screen.row(bottom, name) != null, 5000));
        // The new channel must also exist on the server as a topic of the circle.
        assertTrue(tab(zhou, name));

        Screen.row(bottom, name).findViewById(R.id.delete_item_move_channel_manage_circle).performClick();
        d.run(200);
        // The delete asks for confirmation through the centre popup in the channel list's window.
        channels.findViewById(R.id.start_center_confirm_pop_view).performClick();
        // The row must vanish from the list and, next, from the server's topics.
        assertTrue(d.runUntil(() -> Screen.row(bottom, name) == null, 5000));
        assertFalse(tab(zhou, name));
    }

    @Test
    public void managerAddsAnInviteCodeThatJoinsUntilUsedUp() throws Exception {
        String chen = Screen.token(Accounts.CHEN);
        if (CircleJoinTest.member(chen, CircleJoinTest.KAOYAN)) {
            Screen.post("/yindi/communitySet/deleteCommunitySet", chen, "communityId", CircleJoinTest.KAOYAN);
        }
        String zhou = Screen.token(ZHOU);
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        CircleManageEntry2Activity circle = manage(d, "考研互助社");
        circle.findViewById(R.id.methodItem_entry2_manage_circle).performClick();
        CircleManageJoinActivity join = d.waitFor(CircleManageJoinActivity.class, 5000);
        assertTrue(d.runUntil(() -> join.inviteItem.isShown(), 5000));
        join.inviteItem.performClick();
        CircleManageJoinInviteListActivity codes = d.waitFor(CircleManageJoinInviteListActivity.class, 5000);
        d.run(500);
        codes.findViewById(R.id.add_list_invite_join_manage_circle).performClick();
        CircleManageJoinInviteEditActivity edit = d.waitFor(CircleManageJoinInviteEditActivity.class, 5000);
        // The dice item fills the code field, which is read back as the code to use below.
        edit.findViewById(R.id.diceItem_edit_invite_join_manage_circle).performClick(); // a random code
        String code = ((EditText) edit.findViewById(R.id.inviteEdit_edit_invite_join_manage_circle)).getText().toString();
        assertTrue(code.length() > 0);
        edit.findViewById(R.id.calendarItem_edit_invite_join_manage_circle).performClick();
        d.run(300);
        edit.findViewById(R.id.confirm_time_picker_pop).performClick(); // valid until today
        ((EditText) edit.findViewById(R.id.countEdit_edit_invite_join_manage_circle)).setText("1");
        // A use count of 1 lets exactly one applicant in with this code.
        edit.findViewById(R.id.confirm_edit_invite_join_manage_circle).performClick();
        d.waitFor(CircleManageJoinInviteListActivity.class, 5000);
        View list = codes.findViewById(R.id.recyclerView_list_invite_join_manage_circle);
        // The new code must appear as a row in the code list.
        assertTrue(d.runUntil(() -> Screen.row(list, code) != null, 5000));
        d.shoot();

        // one use: the first applicant joins with it, the next one is refused
        assertEquals(200, Screen.post("/community/auth/inviteCode", chen, "communityId", CircleJoinTest.KAOYAN, "inviteCode", code).getInt("code"));
        // CHEN joins with the code through the API, without the app.
        assertTrue(CircleJoinTest.member(chen, CircleJoinTest.KAOYAN));
        String wang = Screen.token(Accounts.WANG);
        if (CircleJoinTest.member(wang, CircleJoinTest.KAOYAN)) {
            Screen.post("/yindi/communitySet/deleteCommunitySet", wang, "communityId", CircleJoinTest.KAOYAN);
        }
        // WANG, reset to a non-member, is refused with code 400 because the single use is spent.
        assertEquals(400, Screen.post("/community/auth/inviteCode", wang, "communityId", CircleJoinTest.KAOYAN, "inviteCode", code).getInt("code"));
        // CHEN leaves again, so later tests that check membership start from a non-member.
        Screen.post("/yindi/communitySet/deleteCommunitySet", chen, "communityId", CircleJoinTest.KAOYAN);
        assertNotNull(zhou);
    }

    @Test
    public void managerWritesAQuizQuestion() throws Exception {
        String zhou = Screen.token(ZHOU);
        // The suffix makes the question's title likely unique to this run.
        String problem = "复试一般考察哪些内容？" + System.nanoTime() % 1000;
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        CircleManageEntry2Activity circle = manage(d, "考研互助社");
        circle.findViewById(R.id.methodItem_entry2_manage_circle).performClick();
        CircleManageJoinActivity join = d.waitFor(CircleManageJoinActivity.class, 5000);
        assertTrue(d.runUntil(() -> join.questionItem.isShown(), 5000));
        join.questionItem.performClick();
        CircleManageJoinQuestionListActivity questions = d.waitFor(CircleManageJoinQuestionListActivity.class, 5000);
        View list = questions.findViewById(R.id.recyclerView_list_question_join_manage_circle);
        // Waits for the seeded question, so the list has loaded before a new one is added.
        assertTrue(d.runUntil(() -> Screen.row(list, "考研初试一般在每年几月") != null, 5000));
        questions.findViewById(R.id.add_list_question_join_manage_circle).performClick();
        CircleManageJoinQuestionEditActivity edit = d.waitFor(CircleManageJoinQuestionEditActivity.class, 5000);
        d.run(300);
        ((EditText) edit.findViewById(R.id.problemEdit_edit_question_join_manage_circle)).setText(problem);
        int[] answers = {R.id.answerEdit1_edit_question_join_manage_circle, R.id.answerEdit2_edit_question_join_manage_circle,
                R.id.answerEdit3_edit_question_join_manage_circle, R.id.answerEdit4_edit_question_join_manage_circle};
        String[] texts = {"专业课笔试", "英语口语", "体能测试", "综合面试"};
        // Fills all four answer fields in order.
        for (int i = 0; i < 4; i++) ((EditText) edit.findViewById(answers[i])).setText(texts[i]);
        edit.findViewById(R.id.confirm_edit_question_join_manage_circle).performClick(); // no right answer yet: refused
        d.run(300);
        assertTrue(d.top() == edit);
        // Marks answers 1 and 4 as right; the stored question is checked for exactly that.
        edit.findViewById(R.id.answerState1_edit_question_join_manage_circle).performClick();
        edit.findViewById(R.id.answerState4_edit_question_join_manage_circle).performClick();
        d.shoot();
        edit.findViewById(R.id.confirm_edit_question_join_manage_circle).performClick();
        d.waitFor(CircleManageJoinQuestionListActivity.class, 5000);
        assertTrue(d.runUntil(() -> Screen.row(list, problem) != null, 5000));

        JSONArray stored = Screen.post("/community/manager/channel/question", zhou, "communityId", CircleJoinTest.KAOYAN).getJSONArray("content");
        // The newest question is taken as the last entry of the stored list.
        org.json.JSONObject mine = stored.getJSONObject(stored.length() - 1);
        assertEquals(problem, mine.getString("title"));
        assertTrue(mine.getJSONArray("answers").getJSONObject(0).getBoolean("right"));
        assertFalse(mine.getJSONArray("answers").getJSONObject(1).getBoolean("right"));
        assertTrue(mine.getJSONArray("answers").getJSONObject(3).getBoolean("right"));
        // Deletes the question by id, so the circle's quiz keeps only its earlier questions.
        Screen.post("/community/manager/channel/question/del", zhou, "communityId", CircleJoinTest.KAOYAN, "id", mine.getInt("id"));
    }

    @Test
    public void managerRewritesTheCircleDescription() throws Exception {
        String zhou = Screen.token(ZHOU);
        String description = "一起备考，互相监督" + System.nanoTime() % 1000;
        d = new AppDriver(true);
        CircleManageEntry2Activity circle = manage(d, "考研互助社");
        circle.findViewById(R.id.describeItem_entry2_manage_circle).performClick();
        CircleManageInfoEditActivity edit = d.waitFor(CircleManageInfoEditActivity.class, 5000);
        d.run(300);
        ((EditText) edit.findViewById(R.id.editText_edit_info_manage_circle)).setText("   ");
        // Text made only of spaces counts as blank.
        edit.findViewById(R.id.confirm_edit_info_manage_circle).performClick();
        d.run(500);
        assertTrue(d.top() == edit); // blank text is refused on the screen
        ((EditText) edit.findViewById(R.id.editText_edit_info_manage_circle)).setText(description);
        edit.findViewById(R.id.confirm_edit_info_manage_circle).performClick();
        d.waitFor(CircleManageEntry2Activity.class, 5000);
        // The management page's description text must update to the new text.
        assertTrue(d.runUntil(() -> description.equals(circle.describeText.getText().toString()), 5000));
        // The server's base info for the circle must hold the same description.
        assertEquals(description, Screen.post("/community/manager/get/baseInfo", zhou, "communityId", CircleJoinTest.KAOYAN)
                .getJSONObject("content").getString("description"));
    }
}

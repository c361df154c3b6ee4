/*
 * Drives the circle's anonymous-note tool under Robolectric against a live backend, and checks
 * each UI action against the server's JSON. Each test builds an AppDriver, reaches the circle tab
 * through CircleJoinTest.start and opens the tool with openTool. It then taps views by id and
 * waits with runUntil for the expected row or text. Screen.post, using a token from Screen.token,
 * seeds notes and comments before the UI opens and confirms afterwards what the UI changed. The
 * driver field is shared with close, which releases it after every test, failed ones included.
 */
package com.eldenor.semiknow.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.tools.talk.CircleTalkActivity;
import com.eldenor.semiknow.core.circle.tools.talk.CircleTalkInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The circle's talk tool: write an anonymous note, open it, comment on it, like it and take the comment back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkTest {
    /**
     * Set by each test and released by close; one test closes its first instance itself and then
     * replaces it.
     */
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        // Null when a test failed before it created a driver.
        if (d != null) d.close();
    }

    /** Opens a tool of the circle tab by its card, paging the tools bar as a user swipes it. */
    static void openTool(AppDriver d, ControllerActivity main, String title) {
        ViewPager2 tools = CircleJoinTest.circlePage(main).toolsPager;
        // The title is checked before each page switch, so a card already on screen is tapped
        // without paging. Otherwise pages 0 to 3 are shown in turn. For a card on page 2, the loop
        // shows pages 0, 1 and 2, finds the card and stops with page at 3.
        for (int page = 0; page < 4 && Screen.row(tools, title) == null; page++) {
            // false jumps without the smooth scroll; the 300 ms run lets the new page lay out
            // before the next lookup.
            tools.setCurrentItem(page, false);
            d.run(300);
        }
        // Fails with the title as its message when four pages did not show the card.
        assertTrue(title, Screen.tapRow(tools, title));
    }

    @Test
    public void writeNoteThenCommentAndLike() throws Exception {
        String token = Screen.token(Accounts.LIN);
        d = new AppDriver(true);
        // Screenshots from shoot go under the build directory, or under target when the property
        // is unset.
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        openTool(d, main, "小纸条");
        CircleTalkActivity talk = d.waitFor(CircleTalkActivity.class, 5000);
        d.run(800);

        // The nanoTime suffix, from 0 to 9999, makes the text differ between runs, so lookups by
        // text find this run's note and not an older row.
        String note = "图书馆三楼今天好安静" + System.nanoTime() % 10000;
        talk.findViewById(R.id.inputItem_generic_talk_circle).performClick();
        d.run(200);
        ((EditText) talk.findViewById(R.id.input_dialog_comment_circle_talk_pop)).setText(note);
        talk.findViewById(R.id.send_dialog_comment_circle_talk_pop).performClick();
        View pager = talk.findViewById(R.id.viewPager2_talk_circle);
        assertTrue(d.runUntil(() -> Screen.row(pager, note) != null, 5000));
        d.shoot();
        // The note just written is expected first in the sortType 2 list; its id drives the detail
        // and comment calls below.
        JSONObject mine = Screen.post("/slip/get", token, "communityId", 1, "sortType", 2).getJSONObject("content")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(note, mine.getString("remark"));

        Screen.row(pager, note).findViewById(R.id.content_item_talk_circle).performClick();
        CircleTalkInfoActivity info = d.waitFor(CircleTalkInfoActivity.class, 5000);
        d.run(800);
        info.findViewById(R.id.sayTip_info_talk_circle).performClick();
        d.run(200);
        ((EditText) info.findViewById(R.id.input_dialog_comment_circle_talk_pop)).setText("同感，适合自习");
        info.findViewById(R.id.send_dialog_comment_circle_talk_pop).performClick();
        assertTrue(d.runUntil(() -> Screen.text(info, "同感，适合自习") != null, 5000));
        info.findViewById(R.id.likes_info_talk).performClick();
        d.run(800);
        d.shoot();
        JSONObject detail = Screen.post("/slip/get/detail", token, "id", mine.getInt("id")).getJSONObject("content").getJSONObject("data");
        // One tap on the like button must give 1 both for likes and for like on the server.
        assertEquals(1, detail.getInt("likes"));
        assertEquals(1, detail.getInt("like"));
        JSONArray comments = Screen.post("/slip/comment/get", token, "id", mine.getInt("id")).getJSONObject("content").getJSONArray("data");
        assertEquals("同感，适合自习", comments.getJSONObject(0).getString("content"));

        // the writer takes the comment back from the note's page: long press, 删除
        info.finish();
        d.waitFor(CircleTalkActivity.class, 5000);
        Screen.row(pager, note).findViewById(R.id.content_item_talk_circle).performClick();
        CircleTalkInfoActivity again = d.waitFor(CircleTalkInfoActivity.class, 5000);
        assertTrue(d.runUntil(() -> Screen.text(again, "同感，适合自习") != null, 5000));
        View said = Screen.text(again, "同感，适合自习");
        while (said.getId() != R.id.content_item_group) said = (View) said.getParent();
        said.performLongClick();
        d.run(300);
        // The long press opens a dialog, and its delete entry is found by exact text in the newest
        // dialog's window.
        Screen.exactText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        assertTrue(d.runUntil(() -> Screen.text(again, "同感，适合自习") == null, 5000));
        assertEquals(0, Screen.post("/slip/comment/get", token, "id", mine.getInt("id")).getJSONObject("content").getJSONArray("data").length());
    }

    @Test
    public void aCommentsRepliesOpenOnceEach() throws Exception {
        String chen = Screen.token(Accounts.CHEN);
        String note = "周末有人一起爬山吗" + System.nanoTime() % 10000;
        // CHEN writes the note and a top-level comment over the backend. LIN then replies by
        // passing that comment's id as commentId, so the note has one comment with one reply
        // before the app opens.
        int slipId = Screen.post("/slip/add", chen, "communityId", 1, "remark", note).getJSONObject("content").getJSONObject("data").getInt("id");
        String commentId = Screen.post("/slip/comment/add", chen, "slipId", slipId, "content", "我先报名")
                .getJSONObject("content").getJSONObject("data").getString("id");
        String lin = Screen.token(Accounts.LIN);
        Screen.post("/slip/comment/add", lin, "slipId", slipId, "content", "算我一个", "commentId", commentId);

        d = new AppDriver(true);
        ControllerActivity main = CircleJoinTest.start(d);
        openTool(d, main, "小纸条");
        CircleTalkActivity talk = d.waitFor(CircleTalkActivity.class, 5000);
        View pager = talk.findViewById(R.id.viewPager2_talk_circle);
        assertTrue(d.runUntil(() -> Screen.row(pager, note) != null, 5000));
        Screen.row(pager, note).findViewById(R.id.content_item_talk_circle).performClick();
        CircleTalkInfoActivity info = d.waitFor(CircleTalkInfoActivity.class, 5000);
        // Replies start folded: the comment shows an expand prompt for its one reply, and the
        // reply text is not yet in the view.
        assertTrue(d.runUntil(() -> Screen.text(info, "展开1条回复") != null, 5000));
        assertNull(Screen.text(info, "算我一个"));
        Screen.text(info, "展开1条回复").performClick();
        assertTrue(d.runUntil(() -> Screen.text(info, "算我一个") != null, 5000));
        d.run(500);
        // After expanding, the first comment must hold exactly one reply, so the reply was not
        // loaded twice.
        assertEquals(1, info.commentList.get(0).getReplyList().size());
        assertNull(Screen.text(info, "展开更多回复")); // one reply is all there is: nothing more to load
    }

    /**
     * True when a note with this exact remark is among the first 50 entries of the sortType 0
     * list; a note further down reads as absent.
     */
    static boolean listed(String token, String text) throws Exception {
        JSONArray all = Screen.post("/slip/get", token, "communityId", 1, "sortType", 0, "pageSize", 50).getJSONObject("content").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("remark").equals(text)) return true;
        return false;
    }

    @Test
    public void onlyTheWriterDeletesANote() throws Exception {
        String chen = Screen.token(Accounts.CHEN);
        String theirs = "陈的纸条" + System.nanoTime() % 10000;
        Screen.post("/slip/add", chen, "communityId", 1, "remark", theirs);
        String lin = Screen.token(Accounts.LIN);
        String mine = "林的纸条" + System.nanoTime() % 10000;
        Screen.post("/slip/add", lin, "communityId", 1, "remark", mine);

        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        openTool(d, main, "小纸条");
        CircleTalkActivity talk = d.waitFor(CircleTalkActivity.class, 5000);
        View pager = talk.findViewById(R.id.viewPager2_talk_circle);
        // Both notes are expected on the pager's first page, kept in newest for the checks below.
        assertTrue(d.runUntil(() -> Screen.page(pager, 0) != null, 5000));
        View newest = Screen.page(pager, 0);
        assertTrue(d.runUntil(() -> Screen.row(newest, mine) != null && Screen.row(newest, theirs) != null, 5000));
        // Delete on the other account's note leaves it on the server and leaves its row on screen
        // after 800 ms.
        Screen.row(newest, theirs).findViewById(R.id.delete_item_talk_circle).performClick();
        d.run(800);
        assertTrue(listed(lin, theirs));
        assertNotNull(Screen.row(newest, theirs));
        // Delete on the own note removes its row within three seconds and removes it from the
        // server's list.
        Screen.row(newest, mine).findViewById(R.id.delete_item_talk_circle).performClick();
        assertTrue(d.runUntil(() -> Screen.row(newest, mine) == null, 3000));
        assertTrue(!listed(lin, mine));
    }

    @Test
    public void newNotesOfOthersAreAnnouncedOnTheNextVisit() throws Exception {
        String chen = Screen.token(Accounts.CHEN);
        // Called only for its effect; the returned token is not kept.
        Screen.token(Accounts.LIN);
        d = new AppDriver(true);
        ControllerActivity main = CircleJoinTest.start(d);
        openTool(d, main, "小纸条");
        d.waitFor(CircleTalkActivity.class, 5000);
        // Staying 1.5 seconds on the list lets the first visit record the current newest notes
        // before the driver closes.
        d.run(1500); // the newest notes are seen now
        d.close();

        Screen.post("/slip/add", chen, "communityId", 1, "remark", "明早八点操场见" + System.nanoTime() % 1000);
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        main = CircleJoinTest.start(d);
        openTool(d, main, "小纸条");
        CircleTalkActivity talk = d.waitFor(CircleTalkActivity.class, 5000);
        assertTrue(d.runUntil(() -> talk.remindText.isShown(), 3000));
        // Any count from 1 up is accepted, because other notes may have been added since the first
        // visit: 1 or 12 match, but 0 or 05 do not.
        assertTrue(talk.remindText.getText().toString(), talk.remindText.getText().toString().matches("[1-9][0-9]*张新纸条儿待查看"));
        d.shoot();
    }
}

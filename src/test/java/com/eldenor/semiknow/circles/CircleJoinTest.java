/*
 * Drives the app under Robolectric through three ways into the circle with id KAOYAN: picking it
 * in the circle square and typing an invite code, reaching it from a feed post and passing its
 * quiz on the second try, and applying with a certificate photo. Server state is read and reset
 * with Screen.post calls, and two of the tests first remove their account's membership so the join
 * can be observed. start clears UserSession.circleId before launching and then waits for the
 * circle page to load. The static helpers member, start, circlePage and answer are also called
 * from CircleManageTest, and each test assigns its AppDriver to the field so the @After method
 * closes it even when an assertion fails.
 */
package com.eldenor.semiknow.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.square.CircleSquareActivity;
import com.eldenor.semiknow.core.circle.info.CircleInfoActivity;
import com.eldenor.semiknow.core.circle.verify.CircleVerifyActivity;
import com.eldenor.semiknow.core.circle.verify.CircleVerifyQuestionActivity;
import com.eldenor.semiknow.core.circle.verify.CircleVerifyQuestionResultActivity;
import com.eldenor.semiknow.core.post.info.PostInfoActivity;
import com.eldenor.semiknow.core.controller.CirclePage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.endpoints.UserSession;

/** From the circle tab to the circle square, into a circle that asks for verification, and out again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleJoinTest {
    /**
     * Also read by CircleManageTest, so both classes work on the same circle.
     */
    static final int KAOYAN = 3; // seeded circle: invite code, questions, review ...
    private AppDriver d;

    /**
     * Runs once before any test here; its return value is ignored here, but the certificate test
     * uses it as the prefix that photo URLs must carry.
     */
    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    /**
     * The null check covers a test that fails before assigning the field.
     */
    @After
    public void close() {
        if (d != null) d.close();
    }

    /**
     * Reads content.data.isJoin from the getTypesClear answer for the given circle id; if any of
     * those keys is missing, getJSONObject or getBoolean throws and the test fails instead of
     * reading false.
     */
    static boolean member(String token, int circleId) throws Exception {
        return Screen.post("/yindi/community/getTypesClear", token, "id", circleId)
                .getJSONObject("content").getJSONObject("data").getBoolean("isJoin");
    }

    /** A fresh start of the app (a new process has no circle chosen yet). */
    static ControllerActivity start(AppDriver d) {
        // Cleared first so the wait below can only succeed once the newly launched app has picked
        // a circle; otherwise a value left by an earlier test would satisfy it at once.
        UserSession.circleId = 0;
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 8000);
        // The wait's result is not asserted, so a timeout here surfaces only in the caller's later
        // checks.
        d.runUntil(() -> UserSession.circleId != 0 && circlePage(main).imageUrl != null, 5000);
        return main;
    }

    static CirclePage circlePage(ControllerActivity main) {
        // Found by the tag CirclePage.LOG_TAG; if no fragment carries that tag, the cast of null
        // yields null.
        return (CirclePage) main.getSupportFragmentManager().findFragmentByTag(CirclePage.LOG_TAG);
    }

    @Test
    public void squareVerifyWithInviteCodeThenLeave() throws Exception {
        String token = Screen.token(Accounts.CHEN);
        // Leaving the circle first makes the test repeatable, because assertFalse(page.joined)
        // below needs a non-member.
        if (member(token, KAOYAN)) Screen.post("/yindi/communitySet/deleteCommunitySet", token, "communityId", KAOYAN);

        d = new AppDriver(true);
        // Screenshots go under the build.dir system property, or "target" when it is unset.
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = start(d);
        CirclePage page = circlePage(main);
        page.rootView.findViewById(R.id.change_circle).performClick();
        CircleSquareActivity square = d.waitFor(CircleSquareActivity.class, 5000);
        // Waits for at least three circles in the square's list; the short run that follows lets
        // the rows lay out before one is tapped by its text.
        assertTrue(d.runUntil(() -> square.circleList.size() >= 3, 5000));
        d.run(300);
        assertTrue(Screen.tapRow(square.recyclerView, "考研互助社"));
        d.waitFor(ControllerActivity.class, 5000);
        // The CirclePage from the first start is updated in place when the square returns, so the
        // same page object shows the new circle's name.
        assertTrue(d.runUntil(() -> UserSession.circleId == KAOYAN && "考研互助社".equals(page.circleName), 5000));
        assertFalse(page.joined);

        // the circle's card (title) offers joining; the circle asks for verification
        page.rootView.findViewById(R.id.title_circle).performClick();
        d.run(200);
        // The popup opened by the title click is looked up from the activity's window, not from
        // the page's root view.
        main.findViewById(R.id.join_exit_circle_pop).performClick();
        CircleVerifyActivity verify = d.waitFor(CircleVerifyActivity.class, 5000);
        // The verify screen offers five verification types once loaded.
        assertTrue(d.runUntil(() -> verify.typeList.size() == 5, 5000));
        d.run(300);
        ((EditText) verify.findViewById(R.id.codeInvite_verify_circle)).setText("WRONG1");
        verify.confirmButton.performClick();
        // A wrong code must leave the verify screen open and the server must still report no
        // membership.
        d.run(1500);
        assertFalse(verify.isFinishing());
        assertFalse(member(token, KAOYAN));
        ((EditText) verify.findViewById(R.id.codeInvite_verify_circle)).setText("KAOYAN2025");
        verify.confirmButton.performClick();
        d.waitFor(ControllerActivity.class, 5000);
        // The right code closes the verify screen back to the main activity, and the server
        // confirms the join.
        assertTrue(member(token, KAOYAN));

        // next start: the tab shows the joined circle; its card leaves it
        d.close();
        // A second AppDriver stands for a new process; start resets circleId to 0, so equality
        // with KAOYAN afterwards shows the app restored the joined circle by itself.
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        main = start(d);
        CirclePage again = circlePage(main);
        assertEquals(KAOYAN, UserSession.circleId);
        assertTrue(again.joined);
        again.rootView.findViewById(R.id.title_circle).performClick();
        d.run(200);
        main.findViewById(R.id.exit_exit_circle_pop).performClick();
        d.run(200);
        // Confirms the leave in the centre confirmation popup.
        main.findViewById(R.id.start_center_confirm_pop_view).performClick();
        assertTrue(d.runUntil(() -> !again.joined, 5000));
        assertFalse(member(token, KAOYAN));
        Screen.post("/user/sync/locationCommunity", token, "id", 1); // others' tests find the seeded circle on the tab
    }

    /** Answers the quiz: for each question the answers (1-based) to tick, then hands it in; returns the result screen. */
    static CircleVerifyQuestionResultActivity answer(AppDriver d, CircleVerifyQuestionActivity quiz, int[][] picks) {
        // Maps a 1-based answer number to its row view: answer 2 uses ids[1], the second answer
        // row.
        int[] ids = {R.id.answerContent1_item_question_verify_circle, R.id.answerContent2_item_question_verify_circle,
                R.id.answerContent3_item_question_verify_circle, R.id.answerContent4_item_question_verify_circle};
        // The ViewPager's first child is taken as the RecyclerView that holds one question per
        // adapter position.
        RecyclerView pages = (RecyclerView) quiz.viewPager.getChildAt(0);
        for (int q = 0; q < picks.length; q++) {
            // A copy of q is needed because the lambda can only capture an effectively final
            // variable.
            int page = q;
            // The wait's result is unchecked; if the page's holder is still absent, the next line
            // throws a NullPointerException.
            d.runUntil(() -> pages.findViewHolderForAdapterPosition(page) != null, 2000);
            View item = pages.findViewHolderForAdapterPosition(q).itemView;
            // Ticks every listed answer, e.g. {1, 2} clicks the first and second rows.
            for (int a : picks[q]) item.findViewById(ids[a - 1]).performClick();
            // Moves on to the next question after each one; only after the loop does the hand-in
            // button submit the quiz.
            quiz.findViewById(R.id.end_question_verify_circle).performClick();
            d.run(300);
        }
        quiz.findViewById(R.id.up_question_verify_circle).performClick();
        return d.waitFor(CircleVerifyQuestionResultActivity.class, 5000);
    }

    /** From the live tab's feed: the post "自习室开放时间", then its circle's own page. */
    private CircleInfoActivity circleOfAFeedPost(ControllerActivity main) {
        ((android.widget.RadioButton) main.findViewById(R.id.live_controller)).performClick();
        d.run(500);
        View feed = main.findViewById(R.id.container_controller);
        assertTrue(d.runUntil(() -> Screen.row(feed, "自习室开放时间") != null, 5000));
        Screen.row(feed, "自习室开放时间").findViewById(R.id.content_item_base_live_post).performClick();
        PostInfoActivity post = d.waitFor(PostInfoActivity.class, 5000);
        // Gives the post detail time to load before its circle item is tapped.
        d.run(800);
        post.findViewById(R.id.circleItem_info_post).performClick();
        CircleInfoActivity info = d.waitFor(CircleInfoActivity.class, 5000);
        return info;
    }

    @Test
    public void circleOfAPostThenQuizFailsThenPasses() throws Exception {
        String token = Screen.token(Accounts.WANG);
        if (member(token, KAOYAN)) Screen.post("/yindi/communitySet/deleteCommunitySet", token, "communityId", KAOYAN);
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = start(d);
        // a post of the circle in the live tab's feed leads to the circle's own page, which offers joining
        CircleInfoActivity info = circleOfAFeedPost(main);
        // The join button is expected to be shown only once the circle's name has loaded.
        assertTrue(d.runUntil(() -> "考研互助社".equals(info.circleName) && info.joinButton.isShown(), 5000));
        d.shoot();
        info.joinButton.performClick();
        CircleVerifyActivity verify = d.waitFor(CircleVerifyActivity.class, 5000);
        assertTrue(d.runUntil(() -> verify.typeList.size() == 5, 5000));
        // Selects the quiz type by its index in typeList; if questionType were not in the list,
        // indexOf would return -1 and the array access would throw.
        verify.typeButtons[verify.typeList.indexOf(verify.questionType)].performClick();
        verify.confirmButton.performClick();

        // wrong answers: not joined, one try used
        CircleVerifyQuestionActivity quiz = d.waitFor(CircleVerifyQuestionActivity.class, 5000);
        assertTrue(d.runUntil(() -> quiz.questions.size() == 2, 5000));
        d.shoot();
        // Ticks answer 2 for the first question and answer 1 for the second, which the result
        // screen reports as failed.
        CircleVerifyQuestionResultActivity failed = answer(d, quiz, new int[][]{{2}, {1}});
        assertFalse(failed.success);
        d.shoot();
        failed.findViewById(R.id.confirm_result_question_verify_circle).performClick();
        d.waitFor(CircleVerifyActivity.class, 5000);
        // After the failed result, the same verify screen counts one used try.
        assertTrue(d.runUntil(() -> verify.questionAnswered == 1, 5000));
        assertFalse(member(token, KAOYAN));

        // right answers: joined; the circle page shows its tools
        verify.confirmButton.performClick();
        CircleVerifyQuestionActivity again = d.waitFor(CircleVerifyQuestionActivity.class, 5000);
        assertTrue(d.runUntil(() -> again.questions.size() == 2, 5000));
        // Answer 1 for the first question and answers 1 and 2 for the second pass the quiz.
        CircleVerifyQuestionResultActivity passed = answer(d, again, new int[][]{{1}, {1, 2}});
        assertTrue(passed.success);
        passed.findViewById(R.id.confirm_result_question_verify_circle).performClick();
        // The pass leads back to the same CircleInfoActivity that started the join, whose tools
        // item then appears.
        d.waitFor(CircleInfoActivity.class, 5000);
        assertTrue(member(token, KAOYAN));
        assertTrue(d.runUntil(() -> info.toolsItem.isShown(), 5000));
    }

    @Test
    public void certificatePhotosGoWithTheApplication() throws Exception {
        // LIN's membership is not reset here; the join button check below relies on that account
        // not being a member.
        String token = Screen.token(Accounts.LIN);
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = start(d);
        CircleInfoActivity info = circleOfAFeedPost(main);
        assertTrue(d.runUntil(() -> info.joinButton.isShown(), 5000));
        info.joinButton.performClick();
        CircleVerifyActivity verify = d.waitFor(CircleVerifyActivity.class, 5000);
        assertTrue(d.runUntil(() -> verify.typeList.size() == 5, 5000));
        // Picks the identity type, which needs a photo before it can be sent.
        verify.typeButtons[verify.typeList.indexOf(verify.identityType)].performClick();
        verify.confirmButton.performClick(); // no photo yet: refused
        d.run(300);
        // Without a photo the confirm click leaves the verify screen on top.
        assertTrue(d.top() == verify);

        // the gallery hands back a photo of the student card; it is uploaded with the application
        File png = File.createTempFile("card", ".png");
        // Writes a real 8×8 PNG to a temp file so the upload carries bytes whose count is compared
        // at the end.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF2E7D32);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Builds the picker result by hand, with both path and compress path on the PNG, and hands
        // it straight to the activity's PickResultListener instead of opening the gallery.
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(png.getPath());
        media.setCompressed(true);
        media.setCompressPath(png.getPath());
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(media);
        new CircleVerifyActivity.PickResultListener(verify).onResult(picked);
        verify.confirmButton.performClick();
        d.waitFor(CircleInfoActivity.class, 8000);
        // Sending the application returns to the circle page but does not make LIN a member.
        assertFalse(member(token, KAOYAN));

        String zhou = Screen.token(CircleManageTest.ZHOU);
        // As the manager ZHOU, lists the circle's join applications of type 1.
        org.json.JSONArray list = Screen.post("/community/manager/get/joinApplyList", zhou, "communityId", KAOYAN, "type", 1)
                .getJSONObject("content").getJSONArray("data");
        org.json.JSONObject mine = null;
        // Keeps the first entry whose username matches; if none matches, mine stays null and the
        // next line throws.
        for (int i = 0; i < list.length() && mine == null; i++) if (list.getJSONObject(i).getString("username").equals("林小夏")) mine = list.getJSONObject(i);
        // The stored application must have the type value 5.
        assertEquals(5, mine.getInt("type"));
        String photo = mine.getJSONArray("pictures").getString(0);
        // The photo's URL must start with the server base plus "/media-0/"; the URL itself is the
        // failure message.
        assertTrue(photo, photo.startsWith(Accounts.server() + "/media-0/"));
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(photo).openConnection();
        // Downloads the photo and compares its byte count with the PNG written above.
        assertEquals(png.length(), get.getInputStream().readAllBytes().length);
    }
}

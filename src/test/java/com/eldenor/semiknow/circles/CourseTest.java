/*
 * Runs the circle timetable tool end to end under Robolectric against the backend replacement.
 * Each test takes a token for the seeded user LIN through Screen.token, launches the app with an
 * AppDriver, and opens the timetable from the circle tab's tools pager through openTimetable. It
 * then taps through the course screens and checks three things: what the screens show, what the
 * backend returns when queried directly, and what the local Room database holds. The tests share
 * no state except the driver field, which close() ends after each test.
 */
package com.eldenor.semiknow.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseCreateActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCoursePasswordActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseSectionActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseTitleActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCoursePreviewActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseShareActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseSquareActivity;
import com.eldenor.semiknow.db.database.AppDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The circle's course schedule tool: add a course to the timetable, share the timetable to the square, import it from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseTest {
    /**
     * The current test's driver, kept in a field so that close() can end its activities and
     * services even when an assertion fails halfway through.
     */
    private AppDriver d;

    /**
     * Starts the backend replacement through Accounts.server before any test of the class runs.
     */
    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        // The driver is still null when a test fails before openTimetable creates it, for example
        // inside Screen.token.
        if (d != null) d.close();
    }

    /** Taps the upper or lower row of a section picker, as a finger does. */
    private static void tapRow(View picker, boolean lower) {
        // x is the horizontal middle of the picker; y is the first pixel row for the upper row and
        // the last for the lower row, so a 300 px high picker is tapped at y 1 or y 299.
        float x = picker.getWidth() / 2f, y = lower ? picker.getHeight() - 1 : 1;
        long down = SystemClock.uptimeMillis();
        // Both events share one down time and the up event comes 50 ms later, so the picker sees a
        // single short tap rather than a drag or long press.
        picker.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The "add" icon of the first empty timetable cell (Monday, first section, while it is empty). */
    static ImageView firstEmptyCell(View root) {
        // A match is an invisible ImageView that has its own click listener and sits inside a
        // parent that also has one. The search is depth first, so the first match in child order
        // wins.
        if (root instanceof ImageView && root.getVisibility() == View.INVISIBLE && root.hasOnClickListeners()
                && root.getParent() instanceof View && ((View) root.getParent()).hasOnClickListeners()) {
            return (ImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView found = firstEmptyCell(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        // Returns null while no cell matches, for example before the timetable has laid out its
        // cells; callers poll with runUntil until it is non-null.
        return null;
    }

    /** The app started as the signed-in user; the circle tab's timetable tool opens the timetable. */
    private CircleCourseActivity openTimetable() {
        // Printing is on, so each activity that comes to the front is logged. Shots are saved only
        // when saveShots is true, which here comes from the app.shots property, so shoot() returns
        // null in an ordinary run.
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "circles");
        ControllerActivity main = CircleJoinTest.start(d);
        View tools = CircleJoinTest.circlePage(main).toolsPager;
        // The tools pager may fill in after the main screen appears, so the test waits up to 5 s
        // for the timetable row before tapping it.
        assertTrue(d.runUntil(() -> Screen.row(tools, "课程表") != null, 5000));
        Screen.tapRow(tools, "课程表");
        CircleCourseActivity course = d.waitFor(CircleCourseActivity.class, 5000);
        return course;
    }

    @Test
    public void addCourseShareToSquareAndImport() throws Exception {
        // The token is kept for the direct backend queries further down, which bypass the app's
        // screens.
        String token = Screen.token(Accounts.LIN);
        CircleCourseActivity course = openTimetable();
        assertTrue(d.runUntil(() -> firstEmptyCell(course.getWindow().getDecorView()) != null, 5000));
        d.run(300);
        d.shoot();

        // tap an empty cell, then its add icon: a course there
        ImageView add = firstEmptyCell(course.getWindow().getDecorView());
        ((View) add.getParent()).performClick();
        add.performClick();
        CircleCourseCreateActivity create = d.waitFor(CircleCourseCreateActivity.class, 5000);
        d.run(300);
        ((EditText) create.findViewById(R.id.nameEdit_create_course_circle)).setText("高等数学");
        ((EditText) create.findViewById(R.id.roomEdit_create_course_circle)).setText("教一201");
        // the time: the start moved past the end pulls the end along, and the time follows
        create.findViewById(R.id.timeContent_create_course_circle).performClick();
        d.run(300);
        View start = create.findViewById(R.id.numberPicker1_create_course_circle);
        View end = create.findViewById(R.id.numberPicker2_create_course_circle);
        TextView time = create.findViewById(R.id.timeContent_create_course_circle);
        // startSection is read before the pickers move so the expected texts can be derived from
        // it. For example, with section 1, tapping the lower row of the start picker gives "第2节"
        // and a duration of 1.
        int section = create.startSection;
        tapRow(start, true);
        d.run(300);
        assertEquals("第" + (section + 1) + "节", time.getText().toString());
        // A duration of 1 shows that the end picker followed the start instead of being left
        // before it.
        assertEquals(1, create.duration);
        tapRow(start, false);
        tapRow(end, false);
        d.run(300);
        // After both pickers are moved back to their upper rows, the time shows the original
        // single section again.
        assertEquals("第" + section + "节", time.getText().toString());
        create.findViewById(R.id.confirm_create_course_circle).performClick();
        d.waitFor(CircleCourseActivity.class, 5000);
        // Back on the timetable, the new course must appear within 5 s, after the screen has
        // reloaded its data.
        assertTrue(d.runUntil(() -> Screen.text(course, "高等数学") != null, 5000));
        d.shoot();

        // settings tab: share the timetable to the circle's square
        course.findViewById(R.id.setting_course_circle).performClick();
        d.run(500);
        course.findViewById(R.id.shareItem_setting_course_circle).performClick();
        d.run(200);
        course.findViewById(R.id.squareIcon_share_course_pop).performClick();
        CircleCourseShareActivity share = d.waitFor(CircleCourseShareActivity.class, 5000);
        d.run(1000);
        // The suffix, nanoTime modulo 10000, makes it unlikely that repeated runs against the same
        // backend share a name, so a search by name can expect one record. A nanoTime ending in
        // 1234 gives "周一高数课表1234".
        String name = "周一高数课表" + System.nanoTime() % 10000;
        ((EditText) share.findViewById(R.id.nameEdit_share_course_circle)).setText(name);
        ((EditText) share.findViewById(R.id.contentEdit_share_course_circle)).setText("大一上学期");
        share.findViewById(R.id.tagAddItem_share_course_circle).performClick();
        d.run(300);
        ((EditText) share.findViewById(R.id.edit_tag_course_pop)).setText("数学");
        share.findViewById(R.id.confirm_tag_course_pop).performClick();
        d.run(300);
        assertNotNull("the tag shows", Screen.exactText(share.findViewById(R.id.recyclerView_share_course_circle), "数学"));
        share.findViewById(R.id.upData_share_course_circle).performClick();
        d.waitFor(CircleCourseActivity.class, 5000);
        // Queries community 1 on the backend with LIN's token, searching by the share's name:
        // exactly one record must match, and its courseInfo must carry the course added above.
        JSONArray records = Screen.post("/course/schedule/getList", token, "communityId", 1, "search", name)
                .getJSONObject("content").getJSONArray("records");
        assertEquals(1, records.length());
        assertTrue(records.getJSONObject(0).getString("courseInfo").contains("高等数学"));

        // the square lists it; importing it adds a timetable and counts a download
        int tables = AppDatabase.getInstance().courseDao().getAllCourses().size();
        course.findViewById(R.id.squareItem_setting_course_circle).performClick();
        CircleCourseSquareActivity square = d.waitFor(CircleCourseSquareActivity.class, 5000);
        // The square loads its list from the backend, so the test waits until a row carrying the
        // share's name is present in the pager.
        assertTrue(d.runUntil(() -> Screen.row(square.findViewById(R.id.viewpager2_square_course_circle), name) != null, 5000));
        assertNotNull("its tag shows", Screen.exactText(Screen.row(square.findViewById(R.id.viewpager2_square_course_circle), name), "数学"));
        d.shoot();
        Screen.tapRow(square.findViewById(R.id.viewpager2_square_course_circle), name);
        CircleCoursePreviewActivity preview = d.waitFor(CircleCoursePreviewActivity.class, 5000);
        d.run(800);
        d.shoot();
        preview.findViewById(R.id.confirm_preview_course_circle).performClick();
        d.waitFor(CircleCourseActivity.class, 5000); // the import closes the square too
        JSONObject shared = Screen.post("/course/schedule/getList", token, "communityId", 1, "search", name)
                .getJSONObject("content").getJSONArray("records").getJSONObject(0);
        // The name is fresh to this run, so one import leaves the record with exactly one
        // download.
        assertEquals(1, shared.getInt("downloads"));
        assertTrue(d.runUntil(() -> AppDatabase.getInstance().courseDao().getAllCourses().size() == tables + 1, 3000));
        assertNotNull(square);
    }

    @Test
    public void shareCodeImportsTheTimetableAndAWrongCodeIsRefused() throws Exception {
        Screen.token(Accounts.LIN);
        CircleCourseActivity course = openTimetable();
        d.run(800);
        course.findViewById(R.id.setting_course_circle).performClick();
        d.run(500);

        // share by code: the code lands on the clipboard
        course.findViewById(R.id.shareItem_setting_course_circle).performClick();
        d.run(200);
        course.findViewById(R.id.passwordIcon_share_course_pop).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) course.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The code is written to the clipboard after a backend call, so the test polls until the
        // first clip item contains "KB" and then takes the whole text as the code.
        assertTrue(d.runUntil(() -> clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("KB"), 5000));
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

        // import: a wrong code is refused, the shared one opens the timetable's preview and imports it
        int tables = AppDatabase.getInstance().courseDao().getAllCourses().size();
        course.findViewById(R.id.importItem_setting_course_circle).performClick();
        CircleCoursePasswordActivity password = d.waitFor(CircleCoursePasswordActivity.class, 5000);
        ((EditText) password.findViewById(R.id.contentEdit_password_course_circle)).setText("KB000000");
        password.findViewById(R.id.confirm_password_course_circle).performClick();
        d.run(1000);
        assertTrue(d.top() == password);
        ((EditText) password.findViewById(R.id.contentEdit_password_course_circle)).setText(code);
        password.findViewById(R.id.confirm_password_course_circle).performClick();
        CircleCoursePreviewActivity preview = d.waitFor(CircleCoursePreviewActivity.class, 5000);
        d.run(800);
        preview.findViewById(R.id.confirm_preview_course_circle).performClick();
        d.waitFor(CircleCourseActivity.class, 5000);
        // A successful import shows up as one more timetable in the local database.
        assertTrue(d.runUntil(() -> AppDatabase.getInstance().courseDao().getAllCourses().size() == tables + 1, 3000));
    }

    @Test
    public void renameTheTimetableAndChangeItsSections() throws Exception {
        Screen.token(Accounts.LIN);
        CircleCourseActivity course = openTimetable();
        d.run(800);
        course.findViewById(R.id.setting_course_circle).performClick();
        d.run(500);
        // The id of the timetable the settings act on, used below to read its name and section
        // times back from the database.
        String id = AppDatabase.getInstance().courseDao().getCourseConfig().getCourseId();

        // the name: an empty one is refused, a new one is kept
        course.findViewById(R.id.nameItem_setting_course_circle).performClick();
        CircleCourseTitleActivity title = d.waitFor(CircleCourseTitleActivity.class, 5000);
        d.run(300);
        ((EditText) title.findViewById(R.id.editText_title_course_circle)).setText(" ");
        Screen.exactText(title.getWindow().getDecorView(), "确定").performClick();
        d.run(300);
        assertTrue(d.top() == title);
        ((EditText) title.findViewById(R.id.editText_title_course_circle)).setText("大三上课表");
        Screen.exactText(title.getWindow().getDecorView(), "确定").performClick();
        d.waitFor(CircleCourseActivity.class, 5000);
        // The new name is checked in the database first and then on the timetable screen, since
        // the screen refreshes after the database write.
        assertTrue(d.runUntil(() -> "大三上课表".equals(AppDatabase.getInstance().courseDao().getCourse(id).getName()), 3000));
        assertTrue(d.runUntil(() -> Screen.text(course, "大三上课表") != null, 3000));

        // the sections: three in the morning, two in the afternoon, none at night
        course.findViewById(R.id.sectionItem_setting_course_circle).performClick();
        CircleCourseSectionActivity sections = d.waitFor(CircleCourseSectionActivity.class, 5000);
        d.run(500);
        sections.findViewById(R.id.sectionItem_section_course_circle).performClick();
        d.run(300);
        ((cn.carbswang.android.numberpickerview.library.NumberPickerView) sections.findViewById(R.id.numberPicker1_section_course_pop)).setValue(2);
        ((cn.carbswang.android.numberpickerview.library.NumberPickerView) sections.findViewById(R.id.numberPicker2_section_course_pop)).setValue(1);
        ((cn.carbswang.android.numberpickerview.library.NumberPickerView) sections.findViewById(R.id.numberPicker3_section_course_pop)).setValue(0);
        sections.findViewById(R.id.confirm_section_course_pop).performClick();
        d.run(300);
        d.shoot();
        // The popup's confirm only closes the popup; this confirm on the section screen saves the
        // sections and returns to the timetable.
        sections.findViewById(R.id.confirm_section_course_circle).performClick();
        d.waitFor(CircleCourseActivity.class, 5000);
        assertTrue(d.runUntil(() -> AppDatabase.getInstance().courseDao().getCourseTimes(id).size() == 5, 3000));
    }
}

/*
 * Shows a read-only, week-by-week preview of a course schedule received as a JSON string, and
 * saves it to the local database when the user confirms. A background thread reads the stored
 * course config and parses the JSON into a course, its section times and its course entries. It
 * then builds one page bean per term week and hands the list to the main pager through the
 * handler; message 0 redraws and message 1 finishes with a result. Confirming with squareId -1
 * saves at once; any other id first posts a download-count request and saves in
 * SaveCallback.onFinish. course and the two lists are written by the parsing thread and read by
 * the save threads.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CoursePreviewBean;
import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CustomLineSpacingSpan;
import com.eldenor.semiknow.view.TopBar;

import app.adapter.CoursePreviewAdapter;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.ui.ClickEventTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleCoursePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Written by the parsing thread and read by onClick and the save threads; volatile so those
     * threads see the assignment. It stays null until parsing succeeds, which keeps the confirm
     * button inert.
     */
    public volatile CourseBean course;
    /**
     * The same list instance is given to the adapter in initPager, so it is refilled in place,
     * only by the runnable posted at the end of parsing.
     */
    public final List<CoursePreviewBean> pageBeans = new ArrayList<>();
    /**
     * Never cleared, so each parse appends; loadCourseFromInfo runs once, from onCreate.
     */
    public final List<CourseTimeBean> courseTimes = new ArrayList<>();
    public final List<CourseDetailsBean> courseDetails = new ArrayList<>();
    /**
     * -1, the intent default, means the schedule is saved straight to the database; any other
     * value first reports a download for that id to the server.
     */
    public int squareId = -1;
    public CoursePreviewAdapter adapter;
    public TopBar topBar;
    public ViewPager2 viewPager;
    /**
     * 1-based week to open on, set by computeWeekCount while parsing and used as page index
     * currentWeek - 1.
     */
    public int currentWeek;
    public AppCompatImageView backgroundView;
    /**
     * Copied from the stored course config on the parsing thread; an empty string hides the
     * background image.
     */
    public String background = "";
    public boolean backgroundIsUrl = false;
    public int dividerStyle = 0;
    public String courseInfo;
    /**
     * Cell width for a five-column grid, used when weekends are hidden; weekColumnWidth is the
     * seven-column width used when they are shown.
     */
    public int weekendColumnWidth;
    public int weekColumnWidth;
    /**
     * Pixel sizes read in initViews and used by measureCellHeight, so they are set before parsing
     * starts.
     */
    public int lineSpacingSmall;
    public int lineSpacingLarge;
    public int cellPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_preview);

        // Runs before initPager because it assigns topBar, which the page-change callback writes
        // titles to.
        edgeToEdge();

        squareId = getIntent().getIntExtra("squareId", -1);
        courseInfo = getIntent().getStringExtra("courseInfo");

        // initViews must precede loadCourseFromInfo because the parsing thread reads the widths
        // and spacing it sets, and initPager must create viewPager and adapter before message 0
        // can arrive.
        initViews();
        initPager();
        loadCourseFromInfo();
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_preview_course_circle);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_preview_course_circle, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 follows the posted page-list swap at the end of parsing; message 1 is sent
        // after the course has been written to the database.
        switch (msg.what) {
            case 0:
                if (TextUtils.isEmpty(background)) {
                    backgroundView.setVisibility(View.INVISIBLE);
                } else {
                    backgroundView.setVisibility(View.VISIBLE);
                    // A URL background is loaded as a Uri; otherwise the raw string is passed to
                    // Glide.
                    Glide.with(getApplicationContext())
                            .load(backgroundIsUrl ? (Object) Uri.parse(background) : (Object) background)
                            .centerCrop()
                            .into(backgroundView);
                }

                adapter.refresh();
                // Jumps without animation to the page for today's week; currentWeek is 1-based.
                viewPager.setCurrentItem(currentWeek - 1, false);

                break;
            case 1:
                ToastUtils.shortMessage(this, "导入课表成功", true);
                returnRefreshResult();
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until parsing has set course, so an early tap or a failed parse saves
        // nothing.
        if (v.getId() == R.id.confirm_preview_course_circle) {
            if (course != null) {
                if (squareId == -1) {
                    // Database writes run on a new thread; message 1 is sent only after both DAO
                    // calls return.
                    new Thread(() -> {
                        AppDatabase.getInstance().courseDao().insertFullCourse(course, courseTimes, courseDetails);
                        AppDatabase.getInstance().courseDao().updateCourseConfigCourseId(course.getId());
                        handler.sendEmptyMessage(1);
                    }).start();
                } else {
                    RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", squareId);
                    // This request only reports a download for squareId; the local save happens in
                    // SaveCallback.onFinish, and the response body is not used.
                    RequestHelper.post(this, holder, map, ServerUrls.courseScheduleDownloadsCountUrl, "CXC_CircleCoursePreview");
                    holder.callback = new SaveCallback(this);
                }
            }
        }
    }

    // Saves the course locally once the server request has finished, whatever its result.
    public static class SaveCallback extends BaseCallback {

        /**
         * Gives onFinish access to the parsed course, its lists and the handler of the activity
         * that issued the request.
         */
        private final CircleCoursePreviewActivity activity;

        public SaveCallback(CircleCoursePreviewActivity activity) {
            this.activity = activity;
        }

        /**
         * The response body is ignored; saving is driven only by onFinish.
         */
        @Override
        public void onSuccess(String body) {
        }

        @Override
        public void onFinish() {
            // Reads course and both lists from the activity, relying on onClick having checked
            // that course was non-null before the request.
            new Thread(() -> {
                AppDatabase.getInstance().courseDao().insertFullCourse(activity.course, activity.courseTimes, activity.courseDetails);
                AppDatabase.getInstance().courseDao().updateCourseConfigCourseId(activity.course.getId());
                activity.handler.sendEmptyMessage(1);
            }).start();
        }
    }

    private void returnRefreshResult() {
        Intent intent = new Intent();
        intent.putExtra("isRefresh", true);
        setResult(1, intent);
        finish();
    }

    private void loadCourseFromInfo() {
        // Without a courseInfo extra nothing is parsed and the pager stays empty.
        if (TextUtils.isEmpty(courseInfo)) {
            return;
        }

        new Thread(() -> {
            // Parsing only happens when a course config row exists; with none, course stays null
            // and no pages appear.
            CourseConfigBean config = AppDatabase.getInstance().courseDao().getCourseConfig();
            if (config != null) {
                background = config.getBackground();
                backgroundIsUrl = config.isBackground_isUrl();
                dividerStyle = config.getDivider_style();

                try {
                    // Missing keys fall back to the opt defaults: 0 for dates and numbers, an
                    // empty string for text, false for weekend visibility.
                    JSONObject jsonObject = new JSONObject(courseInfo);
                    String name = jsonObject.optString("name");
                    long startDate = jsonObject.optLong("startDate");
                    long endDate = jsonObject.optLong("endDate");
                    boolean isWeekendVisibility = jsonObject.optBoolean("weekendVisibility", false);
                    CourseBean parsed = new CourseBean(startDate, endDate, name, isWeekendVisibility);

                    JSONArray timesArray = jsonObject.optJSONArray("courseTimes");
                    if (timesArray != null && timesArray.length() > 0) {
                        for (int i = 0; i < timesArray.length(); i++) {
                            JSONObject timeObj = timesArray.optJSONObject(i);
                            int startTime = timeObj.optInt("startTime");
                            int endTime = timeObj.optInt("endTime");
                            String timeOfDay = timeObj.optString("timeOfDay");
                            courseTimes.add(new CourseTimeBean(startTime, endTime, timeOfDay));
                        }
                    }

                    JSONArray coursesArray = jsonObject.optJSONArray("courses");
                    if (coursesArray != null && coursesArray.length() > 0) {
                        for (int i = 0; i < coursesArray.length(); i++) {
                            JSONObject courseObj = coursesArray.optJSONObject(i);
                            // Each entry keeps its weekday, start section, duration in sections
                            // and a week-list string that isWeekInSchedule checks per page.
                            CourseDetailsBean detail = new CourseDetailsBean(
                                    courseObj.optInt("weekday"),
                                    courseObj.optString("name"),
                                    courseObj.optString("teacher"),
                                    courseObj.optString("room"),
                                    courseObj.optInt("startSection"),
                                    courseObj.optInt("duration"),
                                    courseObj.optString("weekdays"),
                                    courseObj.optString("background")
                            );
                            courseDetails.add(detail);
                        }
                    }

                    // Groups section times by their timeOfDay label in first-seen order; this one
                    // map is shared by every page, since times do not vary by week.
                    Map<String, List<CourseTimeBean>> dataCourseTime = new LinkedHashMap<>();
                    if (courseTimes != null && !courseTimes.isEmpty()) {
                        for (CourseTimeBean timeBean : courseTimes) {
                            dataCourseTime
                                    .computeIfAbsent(timeBean.getTimeOfDay(), k -> new ArrayList<>())
                                    .add(timeBean);
                        }
                    }

                    // Also sets currentWeek as a side effect.
                    int week = computeWeekCount(startDate, endDate);
                    final List<CoursePreviewBean> newPages = new ArrayList<>();
                    for (int i = 0; i < week; i++) {
                        int gridHeight = 0;
                        Map<Integer, List<CourseDetailsBean>> dataCourseDetails = new HashMap<>();

                        if (courseDetails != null && !courseDetails.isEmpty()) {
                            for (CourseDetailsBean details : courseDetails) {
                                // Only courses whose week list contains this 1-based week are
                                // placed on the page, grouped by weekday.
                                if (isWeekInSchedule(details.getWeekdays(), i + 1)) {
                                    dataCourseDetails
                                            .computeIfAbsent(details.getWeekday(), k -> new ArrayList<>())
                                            .add(details);
                                    // Visible weekends mean seven columns, so the narrower
                                    // weekColumnWidth applies; otherwise the five-column
                                    // weekendColumnWidth.
                                    int cellHeight = measureCellHeight(
                                            details.getName(),
                                            details.getRoom(),
                                            details.getTeacher(),
                                            parsed.isWeekendVisibility() ? weekColumnWidth : weekendColumnWidth
                                    );
                                    // Per-section row height is the cell height divided by its
                                    // span, using integer division: a 250 px cell lasting 3
                                    // sections asks for 83 px, and the page keeps the largest
                                    // value.
                                    int heightPerSection = cellHeight / details.getDuration();
                                    if (heightPerSection > gridHeight) {
                                        gridHeight = heightPerSection;
                                    }
                                }
                            }
                        }

                        CoursePreviewBean bean = new CoursePreviewBean();
                        bean.setCurrentWeek(i + 1);
                        bean.setCourseId(parsed.getId());
                        fillWeekDates(bean, startDate, i + 1);
                        bean.setDataCourseTime(dataCourseTime);
                        bean.setDataCourseDetails(dataCourseDetails);
                        bean.setWeekEnd(parsed.isWeekendVisibility());
                        bean.setDividerStyle(dividerStyle);
                        bean.setGirdItem(gridHeight);

                        newPages.add(bean);
                    }

                    // Assigned only after every page is built, so a confirm tap cannot save a
                    // half-parsed course.
                    course = parsed;
                    // The list swap is posted before message 0 is sent, and the handler runs them
                    // in that order, so adapter.refresh sees the new pages.
                    handler.post(() -> {
                        pageBeans.clear();
                        pageBeans.addAll(newPages);
                    });
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    // Malformed JSON is only logged; course stays null and no pages are shown.
                    LogUtils.e("CXC_CircleCoursePreview", "JSONException: " + e.getMessage());
                }
            }
        }).start();
    }

    private void initViews() {
        backgroundView = findViewById(R.id.background_preview_course_circle);
        AppCompatButton export = findViewById(R.id.confirm_preview_course_circle);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.big_margin) * 2;
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.line);
        lineSpacingSmall = getResources().getDimensionPixelSize(R.dimen.view_course_lineSpacing1);
        lineSpacingLarge = getResources().getDimensionPixelSize(R.dimen.view_course_lineSpacing2);
        cellPadding = getResources().getDimensionPixelSize(R.dimen.small_margin);

        // Column widths for a five-day and a seven-day grid
        int availableWidth = screenWidth - horizontalPadding;
        // With 1000 px available and 2 px borders: (1000 - 10) / 5 - 4 = 194 px for five columns,
        // and (1000 - 14) / 7 - 4 = 136 px for seven.
        weekendColumnWidth = (availableWidth - borderWidth * 5) / 5 - 2 * borderWidth;
        weekColumnWidth = (availableWidth - borderWidth * 7) / 7 - 2 * borderWidth;

        // Clicks go through a ClickEventTracker built with this activity; onClick then checks for
        // this button's id.
        export.setOnClickListener(new ClickEventTracker(this));
    }

    // Returns the number of weeks in the term and sets currentWeek to today's week within it.
    private int computeWeekCount(long startDate, long endDate) {
        // The start is moved back to its Monday, the end forward to its Sunday and today back to
        // its Monday, so weeks are counted between whole Monday-to-Sunday weeks.
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();

        startCal.setTimeInMillis(startDate);
        endCal.setTimeInMillis(endDate);
        nowCal.setTimeInMillis(System.currentTimeMillis());

        startCal.setFirstDayOfWeek(Calendar.MONDAY);
        endCal.setFirstDayOfWeek(Calendar.MONDAY);
        nowCal.setFirstDayOfWeek(Calendar.MONDAY);

        moveToWeekStart(startCal);
        moveToWeekEnd(endCal);
        moveToWeekStart(nowCal);

        // From a Monday to a later Sunday totalDays is 7n - 1, so (totalDays + 7) / 7 gives n;
        // e.g. 13 days gives 2 weeks and 6 days gives 1.
        long totalDays = (endCal.getTimeInMillis() - startCal.getTimeInMillis()) / (24 * 60 * 60 * 1000);
        int totalWeeks = (int) ((totalDays + 7) / 7);

        // Before the term the preview opens on week 1; after it, on the last week.
        if (nowCal.before(startCal)) {
            currentWeek = 1;
        } else if (nowCal.after(endCal)) {
            currentWeek = totalWeeks;
        } else {
            // Rounding to whole weeks absorbs time-of-day and daylight-saving drift between the
            // two Mondays; e.g. Mondays 14 days apart give week 3.
            long diffTodayDays = Math.round((nowCal.getTimeInMillis() - startCal.getTimeInMillis()) / (7.0 * 24 * 60 * 60 * 1000)) * 7;
            currentWeek = (int) (diffTodayDays / 7) + 1;
        }

        return totalWeeks;
    }

    public final void initPager() {
        viewPager = findViewById(R.id.viewPager2_preview_course_circle);
        // Keeps two pages on each side of the current one built, so neighbouring weeks are ready
        // when swiping.
        viewPager.setOffscreenPageLimit(2);
        // The adapter holds pageBeans itself, so the list is changed in place and followed by
        // adapter.refresh.
        adapter = new CoursePreviewAdapter(pageBeans, true);
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The title shows the 1-based week number of the selected page.
                topBar.setTitleContent(String.format("第%s周", position + 1));
            }
        });
    }

    private void moveToWeekStart(Calendar cal) {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 2 - day moves Monday to Saturday
        // back to Monday (Wednesday = 4 moves -2) and Sunday moves back 6 days; the
        // first-day-of-week setting plays no part.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? -6 : 2 - day);
    }

    private void moveToWeekEnd(Calendar cal) {
        // 8 - day moves Monday to Saturday forward to Sunday (Monday = 2 moves +6), and a Sunday
        // stays put.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? 0 : 8 - day);
    }

    public final void fillWeekDates(CoursePreviewBean bean, long startDate, int weekNumber) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startDate);
        startCal.setFirstDayOfWeek(Calendar.MONDAY);

        moveToWeekStart(startCal);

        Calendar targetWeekCal = (Calendar) startCal.clone();
        // Week n starts (n - 1) * 7 days after the Monday of the term's first week.
        targetWeekCal.add(Calendar.DAY_OF_MONTH, (weekNumber - 1) * 7);

        // The month label is the Monday's month, even when the week runs into the next month.
        int month = targetWeekCal.get(Calendar.MONTH) + 1;
        List<String> dayList = new ArrayList<>();

        // Lists day-of-month numbers Monday to Sunday; a week whose Monday is the 29th of a 31-day
        // month yields 29, 30, 31, 1, 2, 3, 4.
        for (int i = 0; i < 7; i++) {
            Calendar dayCal = (Calendar) targetWeekCal.clone();
            dayCal.add(Calendar.DAY_OF_MONTH, i);
            int day = dayCal.get(Calendar.DAY_OF_MONTH);
            dayList.add(String.valueOf(day));
        }

        bean.setMonth(String.valueOf(month));
        bean.setDay(dayList);
    }

    public final boolean isWeekInSchedule(String weekdays, int week) {
        // A null or empty week list places the course in no week.
        if (weekdays == null || weekdays.isEmpty()) {
            return false;
        }

        // Entries are plain integers separated by commas, with spaces allowed: "1, 3,5" matches
        // week 3, while an entry such as "1-8" fails to parse, is logged and is skipped.
        String[] weekArray = weekdays.split(",");
        for (String w : weekArray) {
            try {
                if (Integer.parseInt(w.trim()) == week) {
                    return true;
                }
            } catch (NumberFormatException e) {
                LogUtils.e("CXC_CircleCoursePreview", "NumberFormatException: " + e.getMessage());
            }
        }
        return false;
    }

    // Measures the height a course cell needs to show its name, room and teacher at the given width.
    public final int measureCellHeight(String name, String classroom, String teacher, int width) {
        // Builds the cell's styled text and measures it in a TextView that is never attached to
        // the layout.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        TextView textView = new TextView(this);
        int start, end;

        start = spannable.length();
        spannable.append(name).append("\n");
        end = spannable.length();
        spannable.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.fixedSize_least)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A spacer newline after the name carries CustomLineSpacingSpan with lineSpacingLarge,
        // separating the name from the detail lines.
        start = spannable.length();
        spannable.append("\n");
        end = spannable.length();
        spannable.setSpan(
                new CustomLineSpacingSpan(lineSpacingLarge),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Room and teacher lines are left out when empty, so a name-only cell measures shorter.
        if (!TextUtils.isEmpty(classroom)) {
            start = spannable.length();
            spannable.append(classroom).append("\n");
            end = spannable.length();
            spannable.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = spannable.length();
            spannable.append("\n");
            end = spannable.length();
            spannable.setSpan(
                    new CustomLineSpacingSpan(lineSpacingLarge),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(teacher)) {
            start = spannable.length();
            // The teacher is the last line and gets no trailing newline, so no blank line is
            // measured after it.
            spannable.append(teacher);
            end = spannable.length();
            spannable.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannable);
        textView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        textView.setLineSpacing(lineSpacingSmall, 1f);
        textView.setWidth(width);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // Exact width with unspecified height lets the text wrap to the column and report its full
        // wrapped height, padding included.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);

        return textView.getMeasuredHeight();
    }
}

/*
 * Adds or edits one class entry of a course timetable. The entry's fields come from the launching
 * intent, and the whole course (its details and its per-section time table) is loaded from the
 * database on a worker thread. Message 0 then reaches handleMessage, which fills the form. The
 * user picks a section range with two pickers, teaching weeks from a grid kept in step with odd,
 * even and all check boxes, and one of ten preset backgrounds. On confirm the input is validated
 * and checked for overlap with other entries, then saved on a worker thread, after which message 1
 * closes the screen.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.TabSelectBean;
import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.db.livedata.CourseWithDetailsAndTimes;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import app.adapter.CourseColorAdapter;
import app.adapter.TabAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Serves as its own listener for week tabs, color swatches, clicks and the three week check boxes,
 * so every callback shares the fields below.
 */
public class CircleCourseCreateActivity extends BaseActivity
        implements TabAdapter.OnTabSelectListener, CourseColorAdapter.ColorClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public TopBar topBar;
    public FixedLineHeightEditText nameEdit, roomEdit, teacherEdit;
    public AppCompatTextView nameWarn, timeContent;
    public View timeIcon, dividerLine;
    public ConstraintLayout timeItem;
    public NumberPickerView sectionStartPicker, sectionEndPicker;
    public AppCompatCheckBox oddWeeksBox, evenWeeksBox, allWeeksBox;
    public AppCompatButton confirmButton;

    public TabAdapter weekAdapter;
    public CourseColorAdapter colorAdapter;
    /**
     * One item per teaching week; each id and content is the week number counted from 1, so id
     * parity decides odd or even weeks.
     */
    public final List<TabSelectBean> weekItems = new ArrayList<>();
    /**
     * Ten preset backgrounds; each item's content is the value stored as the entry's background.
     */
    public final List<TabSelectBean> colorItems = new ArrayList<>();

    /**
     * weekdays holds a comma-joined list of week numbers such as "1,3,5", not days of the week; it
     * is rebuilt from weekItems on confirm.
     */
    public String courseId, courseName, room, teacher, background, weekdays;
    /**
     * startSection is 1-based and duration counts sections, so the entry covers startSection to
     * startSection + duration - 1; courseDbId is the row of the detail being edited and drives
     * both update and delete.
     */
    public int weekday, startSection, duration, courseDbId;
    public CourseBean courseBean;
    /**
     * Every detail already in the course, used only by hasTimeConflict; courseTimes has one entry
     * per section and its size bounds the pickers.
     */
    public List<CourseDetailsBean> courseDetails;
    public List<CourseTimeBean> courseTimes;

    public boolean isAddMode;
    /**
     * Set while code changes check boxes itself, so onCheckedChanged ignores those changes instead
     * of rewriting the week selection.
     */
    public boolean suppressCheckEvents = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_create);
        // edgeToEdge assigns topBar, which updateTitleAndButton needs later.
        edgeToEdge();

        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        weekday = intent.getIntExtra("weekday", 1);
        courseName = intent.getStringExtra("name");
        room = intent.getStringExtra("room");
        teacher = intent.getStringExtra("teacher");
        startSection = intent.getIntExtra("startSection", 1);
        duration = intent.getIntExtra("duration", 1);
        weekdays = intent.getStringExtra("weekdays");
        background = intent.getStringExtra("background");
        courseDbId = intent.getIntExtra("id", 0);
        // An empty or missing name selects add mode; this flag later decides titles, random color
        // choice, conflict self-skip and whether the old row is deleted before saving.
        isAddMode = TextUtils.isEmpty(courseName);

        initViews();
        // Runs after initViews because the message it ends with makes handleMessage fill the views
        // just looked up.
        loadCourseFromDb();
    }

    private void initViews() {
        View scrollView = findViewById(R.id.nestedScrollView_create_course_circle);
        nameEdit = findViewById(R.id.nameEdit_create_course_circle);
        roomEdit = findViewById(R.id.roomEdit_create_course_circle);
        teacherEdit = findViewById(R.id.teacherEdit_create_course_circle);
        nameWarn = findViewById(R.id.nameWarn_create_course_circle);
        timeContent = findViewById(R.id.timeContent_create_course_circle);
        timeIcon = findViewById(R.id.timeIcon_create_course_circle);
        timeItem = findViewById(R.id.timeItem_create_course_circle);
        sectionStartPicker = findViewById(R.id.numberPicker1_create_course_circle);
        sectionEndPicker = findViewById(R.id.numberPicker2_create_course_circle);
        oddWeeksBox = findViewById(R.id.weeksOne_create_course_circle);
        evenWeeksBox = findViewById(R.id.weeksTwo_create_course_circle);
        allWeeksBox = findViewById(R.id.weeksAll_create_course_circle);
        dividerLine = findViewById(R.id.line_create_course_circle);
        confirmButton = findViewById(R.id.confirm_create_course_circle);

        RecyclerView recycler1 = findViewById(R.id.recyclerViewWeeks_create_course_circle);
        recycler1.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false));
        weekAdapter = new TabAdapter(weekItems);
        recycler1.setItemAnimator(new NoItemAnimator());
        recycler1.setAdapter(weekAdapter);
        weekAdapter.setOnItemClickListener(this);

        RecyclerView recycler2 = findViewById(R.id.recyclerViewColors_create_course_circle);
        recycler2.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false));
        colorAdapter = new CourseColorAdapter(this, colorItems);
        recycler2.setItemAnimator(new NoItemAnimator());
        recycler2.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(this);

        EditTextUtils.setEditTextInputSpace(nameEdit, 15);
        EditTextUtils.setEditTextInputSpace(roomEdit, 12);
        EditTextUtils.setEditTextInputSpace(teacherEdit, 8);

        timeContent.setOnClickListener(this);
        timeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        oddWeeksBox.setOnCheckedChangeListener(this);
        evenWeeksBox.setOnCheckedChangeListener(this);
        allWeeksBox.setOnCheckedChangeListener(this);

        // Hide the divider once the content is scrolled to the bottom
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (!v.canScrollVertically(1)) {
                dividerLine.setVisibility(View.INVISIBLE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void loadCourseFromDb() {
        new Thread(() -> {
            // Runs off the UI thread; the three parts of the result are kept in fields and read by
            // the UI-side steps that message 0 triggers.
            CourseWithDetailsAndTimes fullCourse = AppDatabase.getInstance().courseDao().getDataFullCourse(courseId);
            courseBean = fullCourse.courseBean;
            courseDetails = fullCourse.courseDetailsBeans;
            courseTimes = fullCourse.courseTimeBeans;
            handler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The steps need courseTimes, courseBean and the lists filled by loadCourseFromDb, so
            // they run only after that load.
            case 0:
                updateTitleAndButton();
                setupSectionPickers();
                buildWeekList();
                initColorItems();
                return false;
            case 1:
                exitActivity();
                break;
        }
        return false;
    }

    public final void updateTitleAndButton() {
        if (isAddMode) {
            // Add mode leaves the form empty and offers no delete action.
            topBar.setTitleContent("添加课程");
            confirmButton.setText("添加课程");
        } else {
            nameEdit.setText(courseName);
            if (!TextUtils.isEmpty(room)) roomEdit.setText(room);
            if (!TextUtils.isEmpty(teacher)) teacherEdit.setText(teacher);
            // Edit mode shows a delete action in the top bar that removes this entry's row.
            topBar.setRightCustomListener("删除", R.dimen.fixedSize_title, R.color.warn, v -> deleteCourse());
            topBar.setTitleContent("编辑课程");
            confirmButton.setText("保存编辑");
        }
    }

    public final void buildWeekList() {
        // One tab per Monday-based week in the course's date range.
        int count = countWeeks(courseBean.getStartDate(), courseBean.getEndDate());
        List<String> weekdayList = new ArrayList<>();
        if (!TextUtils.isEmpty(weekdays)) weekdayList.addAll(Arrays.asList(weekdays.split(",")));
        for (int i = 1; i <= count; i++) {
            TabSelectBean item = new TabSelectBean();
            item.setId(i);
            item.setContent(String.valueOf(i));
            // With no stored weeks, as for a new entry, every week starts selected; otherwise only
            // listed numbers, e.g. "1,3" selects weeks 1 and 3.
            if (TextUtils.isEmpty(weekdays)) item.setSelect(true);
            else item.setSelect(weekdayList.contains(String.valueOf(i)));
            weekItems.add(item);
        }
        weekAdapter.refresh();
        // Brings the three check boxes in line with the selection just built.
        syncWeekCheckBoxes();
    }

    /**
     * Moves back to Monday: DAY_OF_WEEK runs Sunday=1 to Saturday=7, so a Wednesday (4) moves by 2
     * - 4 = -2 and a Sunday by -6.
     */
    public final void moveToWeekStart(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DATE, day == Calendar.SUNDAY ? -6 : 2 - day);
    }

    /**
     * Moves forward to Sunday: a Wednesday (4) moves by 8 - 4 = 4 days, a Sunday stays put.
     */
    public final void moveToWeekEnd(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.DATE, day == Calendar.SUNDAY ? 0 : 8 - day);
    }

    // Number of Monday-based weeks covered by the date range
    public final int countWeeks(long startMillis, long endMillis) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTimeInMillis(startMillis);
        end.setTimeInMillis(endMillis);
        start.setFirstDayOfWeek(Calendar.MONDAY);
        end.setFirstDayOfWeek(Calendar.MONDAY);
        moveToWeekStart(start);
        moveToWeekEnd(end);
        // After widening to whole weeks the day span is 7n - 1, so (span + 7) / 7 gives n; Monday
        // to the Sunday of the next week is 13 days, and (13 + 7) / 7 = 2.
        return (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / (24L * 60 * 60 * 1000) + 7) / 7;
    }

    /**
     * Derives the one check box that describes the current week selection: odd means every odd
     * week on and every even week off, even the reverse, all every week on.
     */
    public final void syncWeekCheckBoxes() {
        // All flags start true, so an empty week list counts as all selected.
        boolean allSelected = true, oddSelected = true, evenSelected = true;
        for (TabSelectBean item : weekItems) {
            int id = item.getId();
            boolean selected = item.isSelect();
            if (!selected) allSelected = false;
            if (id % 2 == 1 && !selected) oddSelected = false;
            if (id % 2 == 0 && selected) oddSelected = false;
            if (id % 2 == 0 && !selected) evenSelected = false;
            if (id % 2 == 1 && selected) evenSelected = false;
        }
        // Without the flag each setChecked would reach onCheckedChanged and rewrite the week
        // selection.
        suppressCheckEvents = true;
        // All is tested first because with a single week that week is odd and selected, which
        // would also satisfy the odd test.
        if (allSelected) {
            allWeeksBox.setChecked(true);
            oddWeeksBox.setChecked(false);
            evenWeeksBox.setChecked(false);
        } else if (oddSelected) {
            allWeeksBox.setChecked(false);
            oddWeeksBox.setChecked(true);
            evenWeeksBox.setChecked(false);
        } else if (evenSelected) {
            allWeeksBox.setChecked(false);
            oddWeeksBox.setChecked(false);
            evenWeeksBox.setChecked(true);
        } else {
            allWeeksBox.setChecked(false);
            oddWeeksBox.setChecked(false);
            evenWeeksBox.setChecked(false);
        }
        suppressCheckEvents = false;
    }

    /**
     * Picker values are 0-based indexes into courseTimes, shown as 1-based section labels.
     */
    public final void setupSectionPickers() {
        if (courseTimes == null) return;
        int total = courseTimes.size();
        String[] starts = new String[total];
        for (int i = 0; i < total; i++) starts[i] = "第" + (i + 1) + "节";
        String[] ends = new String[total];
        for (int i = 0; i < total; i++) ends[i] = "第" + (i + 1) + "节";
        sectionStartPicker.setDisplayedValues(starts);
        sectionStartPicker.setMinValue(0);
        sectionStartPicker.setMaxValue(total - 1);
        // Clamps the stored start to the table: startSection 3 gives index 2, and a value beyond
        // the table lands on the last index.
        sectionStartPicker.setValue(Math.max(0, Math.min(startSection - 1, total - 1)));
        sectionEndPicker.setDisplayedValues(ends);
        sectionEndPicker.setMinValue(0);
        sectionEndPicker.setMaxValue(total - 1);
        // End index is startSection + duration - 2; startSection 3 with duration 2 gives index 3,
        // i.e. section 4.
        sectionEndPicker.setValue(Math.max(0, Math.min(startSection + duration - 2, total - 1)));
        sectionStartPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
            // If the start moves past the end, the end is pulled up to it after 200 ms and the
            // label and fields are worked out again, so the range never stays reversed.
            if (newValue > sectionEndPicker.getValue())
                handler.postDelayed(() -> { sectionEndPicker.setValue(newValue); updateTimeLabel(); }, 200);
            // Labels the pair as it stands now; the delayed call relabels once the end picker has
            // caught up.
            updateTimeLabel();
        });
        sectionEndPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
            // Mirror of the start picker: an end chosen below the start pulls the start down to it
            // after 200 ms.
            if (newValue < sectionStartPicker.getValue())
                handler.postDelayed(() -> { sectionStartPicker.setValue(newValue); updateTimeLabel(); }, 200);
            updateTimeLabel();
        });
        String timeText;
        // The first label is built from the stored values, not from the clamped picker positions.
        if (duration == 1)
            timeText = String.format("第%s节", startSection);
        else
            timeText = String.format("第%s-%s节", startSection, startSection + duration - 1);
        timeContent.setText(timeText);
    }

    /**
     * The only place that writes picker choices back to startSection and duration, which confirm
     * and hasTimeConflict read.
     */
    public final void updateTimeLabel() {
        int start = sectionStartPicker.getValue() + 1;
        int end = sectionEndPicker.getValue() + 1;
        String label;
        if (start == end) label = String.format("第%s节", start);
        else label = String.format("第%s-%s节", start, end);
        timeContent.setText(label);
        startSection = start;
        // Picker indexes 2 and 4 give sections 3 to 5, so duration becomes 5 - 3 + 1 = 3.
        duration = end - start + 1;
    }

    public final void initColorItems() {
        colorItems.add(new TabSelectBean(0, "#FCF5E9", false));
        colorItems.add(new TabSelectBean(1, "#ECF7FF", false));
        colorItems.add(new TabSelectBean(2, "#F0F2FF", false));
        colorItems.add(new TabSelectBean(3, "#E9F7F5", false));
        colorItems.add(new TabSelectBean(4, "#FBEFFF", false));
        colorItems.add(new TabSelectBean(5, "#FDF1E9", false));
        colorItems.add(new TabSelectBean(6, "#EBF7E6", false));
        colorItems.add(new TabSelectBean(7, "#F9F7DE", false));
        colorItems.add(new TabSelectBean(8, "#F0F6E5", false));
        colorItems.add(new TabSelectBean(9, "#E3F5FA", false));
        // Add mode selects a random preset and takes it as the background.
        int random = new Random().nextInt(colorItems.size());
        for (int i = 0; i < colorItems.size(); i++) {
            TabSelectBean item = colorItems.get(i);
            if (isAddMode) {
                item.setSelect(i == random);
                if (i == random) background = item.getContent();
            } else {
                // Edit mode selects the preset equal to the stored background; if none matches, no
                // swatch is selected.
                item.setSelect(TextUtils.equals(item.getContent(), background));
            }
        }
        colorAdapter.refresh();
    }

    @Override
    public void onTabSelected(View v, int position, int itemId, String content, boolean select) {
        if (BaseUtils.isNotifyItem(weekItems, position)) {
            // Flips the week using the state the adapter reported, then recomputes which check box
            // applies.
            weekItems.get(position).setSelect(!select);
            weekAdapter.refreshTab(position);
            syncWeekCheckBoxes();
        }
    }

    @Override
    public void onColorSelected(View v, int position, int itemId, String content, boolean isSelect) {
        if (BaseUtils.isNotifyItem(colorItems, position)) {
            background = content;
            // Keeps exactly one swatch selected, matched by id rather than by position.
            for (TabSelectBean item : colorItems) item.setSelect(item.getId() == itemId);
            colorAdapter.refresh();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCheckEvents) return;
        int id = buttonView.getId();
        // Blocks the nested events caused by unchecking the other two boxes, which would otherwise
        // clear every week.
        suppressCheckEvents = true;
        if (id == R.id.weeksOne_create_course_circle) {
            if (isChecked) {
                evenWeeksBox.setChecked(false);
                allWeeksBox.setChecked(false);
                selectWeeksByParity(1);
            } else selectWeeksByParity(-1);
        } else if (id == R.id.weeksTwo_create_course_circle) {
            if (isChecked) {
                oddWeeksBox.setChecked(false);
                allWeeksBox.setChecked(false);
                selectWeeksByParity(2);
            } else selectWeeksByParity(-1);
        } else if (id == R.id.weeksAll_create_course_circle) {
            if (isChecked) {
                oddWeeksBox.setChecked(false);
                evenWeeksBox.setChecked(false);
                selectWeeksByParity(3);
            } else selectWeeksByParity(-1);
        }
        suppressCheckEvents = false;
    }

    // mode: -1 none, 1 odd weeks, 2 even weeks, 3 all weeks
    public final void selectWeeksByParity(int mode) {
        for (TabSelectBean item : weekItems) {
            int id = item.getId();
            switch (mode) {
                case -1:
                    item.setSelect(false);
                    break;
                case 1:
                    item.setSelect(id % 2 == 1);
                    break;
                case 2:
                    item.setSelect(id % 2 == 0);
                    break;
                case 3:
                    item.setSelect(true);
                    break;
            }
        }
        weekAdapter.refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the time text or its icon toggles the picker panel and swaps the icon between
        // open and close images.
        if (id == R.id.timeContent_create_course_circle || id == R.id.timeIcon_create_course_circle) {
            int vis = timeItem.getVisibility();
            if (vis == View.VISIBLE) {
                timeItem.setVisibility(View.GONE);
                timeIcon.setBackgroundResource(R.drawable.png_circle_course_create_open);
            } else if (vis == View.GONE) {
                timeItem.setVisibility(View.VISIBLE);
                timeIcon.setBackgroundResource(R.drawable.png_circle_course_create_close);
            }
        } else if (id == R.id.confirm_create_course_circle) {
            // Validation stops at the first failure: empty name, no weeks, then overlap with
            // another entry.
            if (EditTextUtils.isEditEmpty(nameEdit)) {
                nameWarn.setVisibility(View.VISIBLE);
                return;
            }
            // Computed before hasTimeConflict, which splits this string to get the chosen weeks.
            weekdays = weekItems.stream().filter(TabSelectBean::isSelect).map(TabSelectBean::getContent).collect(Collectors.joining(","));
            if (TextUtils.isEmpty(weekdays)) {
                ToastUtils.shortMessage(this, "上课周数未勾选", false);
                return;
            }
            if (hasTimeConflict()) {
                ToastUtils.shortMessage(this, "课程有冲突", false);
                return;
            }
            new Thread(() -> {
                List<CourseDetailsBean> detailsBeans = buildCourseDetails(startSection, duration, weekday,
                        EditTextUtils.getEditString(nameEdit), EditTextUtils.getEditString(teacherEdit),
                        EditTextUtils.getEditString(roomEdit), weekdays, background);
                // A range outside the time table builds nothing; the stored course is kept.
                if (detailsBeans.isEmpty()) {
                    runOnUiThread(() -> ToastUtils.shortMessage(this, "课程节次超出课时表范围", false));
                    return;
                }
                if (isAddMode) {
                    AppDatabase.getInstance().courseDao().insertFullCourse(courseId, null, detailsBeans);
                } else {
                    // Edit mode removes the old row first and inserts the rebuilt details, since
                    // one range may now produce several rows.
                    AppDatabase.getInstance().courseDao().deleteCourseDetailsById(courseDbId);
                    AppDatabase.getInstance().courseDao().insertFullCourse(courseId, null, detailsBeans);
                }
                // Sent only after the writes finish, so the screen closes once the data is stored.
                handler.sendEmptyMessage(1);
            }).start();
        }
    }

    // Splits the section range into one entry per continuous time of day
    public final List<CourseDetailsBean> buildCourseDetails(int startSec, int dur, int week, String name,
                                                            String teacher, String room, String weeks, String bg) {
        // With startSec 3 and dur 4 the range is indexes 2 to 5; if index 4 starts a new time of
        // day the result is sections 3 to 4 and sections 5 to 6.
        List<CourseDetailsBean> result = new ArrayList<>();
        int startIdx = startSec - 1;
        int endIdx = startIdx + dur - 1;
        // An empty result tells the caller the range does not fit the time table.
        if (courseTimes == null || startIdx < 0 || endIdx >= courseTimes.size()) {
            LogUtils.e("CXC_CircleCourseCreateActivity", "课程节次超出课时表范围: startSection=" + startSec + ", duration=" + dur);
            return result;
        }
        String timeOfDay = courseTimes.get(startIdx).getTimeOfDay();
        int start = startIdx;
        // Starts at startSec, the index just after startIdx, since the first section sets the time
        // of day to compare against.
        for (int i = startSec; i <= endIdx; i++) {
            String current = courseTimes.get(i).getTimeOfDay();
            if (!TextUtils.equals(current, timeOfDay)) {
                // Closes the run from start up to i - 1; its length is i - start sections.
                result.add(new CourseDetailsBean(week, name, teacher, room, start + 1, i - start, weeks, bg));
                start = i;
                timeOfDay = current;
            }
        }
        // The last run always ends at endIdx, so a range within one time of day yields one detail.
        result.add(new CourseDetailsBean(week, name, teacher, room, start + 1, endIdx - start + 1, weeks, bg));
        return result;
    }

    /**
     * Reports a clash only when another detail shares the weekday, at least one week number and at
     * least one section.
     */
    public final boolean hasTimeConflict() {
        if (courseDetails == null || courseDetails.isEmpty()) return false;
        int endSection = startSection + duration - 1;
        List<String> selectedWeeks = Arrays.asList(weekdays.split(","));
        for (CourseDetailsBean d : courseDetails) {
            // In edit mode the entry being edited is skipped so it cannot clash with itself.
            if (!isAddMode && d.getId() == courseDbId) continue;
            if (d.getWeekday() != weekday) continue;
            String weeksStr = d.getWeekdays();
            if (TextUtils.isEmpty(weeksStr)) continue;
            String[] weekArr = weeksStr.split(",");
            boolean weekOverlap = false;
            for (String w : weekArr) {
                // Stored week numbers are trimmed before comparing with the chosen ones, which
                // come from the joined tab contents.
                if (selectedWeeks.contains(w.trim())) {
                    weekOverlap = true;
                    break;
                }
            }
            if (!weekOverlap) continue;
            int existStart = d.getStartSection();
            int existEnd = existStart + d.getDuration() - 1;
            // Closed-interval overlap: new sections 3 to 4 against an existing start 4 with
            // duration 2 (4 to 5) give 3 <= 5 and 4 >= 4, so a clash.
            if (startSection <= existEnd && endSection >= existStart) return true;
        }
        return false;
    }

    public final void deleteCourse() {
        new Thread(() -> {
            // Deletes only this entry's row by courseDbId, off the UI thread, and closes the
            // screen once it is gone.
            AppDatabase.getInstance().courseDao().deleteCourseDetailsById(courseDbId);
            handler.sendEmptyMessage(1);
        }).start();
    }

    private void exitActivity() {
        finish();
    }

    public void edgeToEdge() {
        // Must run before updateTitleAndButton, which sets the title and delete action on this
        // bar.
        topBar = findViewById(R.id.topBar_create_course_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_create_course_circle, topBar, false);
    }
}

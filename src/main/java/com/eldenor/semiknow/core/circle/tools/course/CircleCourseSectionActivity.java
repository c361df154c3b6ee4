/*
 * Lets the user set how many sections a course has in the morning, afternoon and night, and the
 * start and end minute of each section, then saves these times. loadCourseConfig reads the timing
 * config and the stored slots on a worker thread and posts them to the adapter. Picking section
 * counts, or returning from the time-settings page, runs buildTimeSlots; editing one row goes
 * through showTimePicker. Both paths end in refreshSpecialSlots, which marks conflicts and sets
 * hasConflict, and the confirm button only saves while that flag is false. Saving re-splits the
 * existing course details against the current slots, writes both lists, then finishes through
 * handleMessage.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CourseSectionAdapter;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.lxj.xpopup.XPopup;

/**
 * 圈子课程表设置节次时间页面
 */
public class CircleCourseSectionActivity extends BaseActivity implements View.OnClickListener,
        CourseSectionAdapter.OnSectionClickListener {
    /**
     * Built over timeSlots itself, so changing that list and calling refresh() is how the rows are
     * updated.
     */
    private CourseSectionAdapter adapter;
    /**
     * Shared by the adapter, buildTimeSlots, the time picker and the save thread; slots are
     * ordered morning, afternoon, night, and a slot's position plus one is its section number in
     * course details.
     */
    private final List<CourseTimeBean> timeSlots = new ArrayList<>();
    private String courseId;
    /**
     * The three counts are set from the stored slots' timeOfDay values at load and from the
     * section picker; buildTimeSlots reads them.
     */
    private int amCount = 0; // 上午节次数
    private int pmCount = 0; // 下午节次数
    private int nightCount = 0; // 晚上节次数
    /**
     * Times are minutes since midnight, as showTimePicker's division by 60 shows; these defaults
     * stay in force when no config row exists.
     */
    private int sectionDuration = 50;
    private int sectionGap = 10;
    /**
     * 480 / 60 = 8, so the morning defaults to 8:00; likewise 840 is 14:00 and 1140 is 19:00.
     */
    private int morningStart = 480;
    private int afternoonStart = 840;
    private int nightStart = 1140;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Set only by refreshSpecialSlots and checked by the confirm button before saving.
     */
    private boolean hasConflict = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before edgeToEdge and initViews look up views, and initViews must
        // create the adapter before loadCourseConfig's posted refresh runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_section);
        edgeToEdge();
        // 获取从上一页面传递过来的课程id
        courseId = getIntent().getStringExtra("courseId");
        // 初始化视图
        initViews();
        // 加载配置
        loadCourseConfig();
    }

    /**
     * 设置沉浸式
     */
    public void edgeToEdge() {
        // The Space view and container id are handed to the BaseActivity inset helper.
        Space space = findViewById(R.id.space_section_course_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_section_course_circle, space, false);
    }

    /**
     * 加载课程配置
     */
    private void loadCourseConfig() {
        // Database reads run off the UI thread; the fields they set are used later by
        // buildTimeSlots.
        new Thread(() -> {
            // 获取课程配置
            CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
            // Fields are overwritten only when a config row exists; otherwise the initializer
            // defaults stay.
            if (configBean != null) {
                sectionDuration = configBean.getSection_duration();
                sectionGap = configBean.getSection_gap();
                morningStart = configBean.getSection_morning();
                afternoonStart = configBean.getSection_afternoon();
                nightStart = configBean.getSection_night();
            }
            // 获取课程时间
            List<CourseTimeBean> loadedSlots = AppDatabase.getInstance().courseDao()
                    .getCourseTimes(courseId);
            // 计算各时段节次数
            for (CourseTimeBean slot : loadedSlots) {
                // Slots whose timeOfDay is not one of the three values are not counted. The counts
                // are incremented, not assigned, starting from the initial zeros.
                switch (slot.getTimeOfDay()) {
                    case "am":
                        amCount++;
                        break;

                    case "pm":
                        pmCount++;
                        break;

                    case "night":
                        nightCount++;
                        break;
                }
            }
            // The list and adapter are changed through handler, not on the worker thread. Loaded
            // slots are shown as stored rather than rebuilt from the config values.
            handler.post(() -> {
                timeSlots.addAll(loadedSlots);
                adapter.refresh();
            });
        }).start();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 获取视图
        AppCompatImageView backBtn = findViewById(R.id.back_section_course_circle);
        AppCompatButton confirmBtn = findViewById(R.id.confirm_section_course_circle);
        LinearLayout timeLayout = findViewById(R.id.timeItem_section_course_circle);
        LinearLayout sectiontItem = findViewById(R.id.sectionItem_section_course_circle);
        // Rows are shown in a vertical list with item animation replaced by NoItemAnimator.
        RecyclerView recyclerView = findViewById(R.id.recyclerview_section_course_circle);
        // 设置适配器
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        adapter = new CourseSectionAdapter(this, timeSlots);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        // Row taps come back through onSectionClick, which opens the time picker for that
        // position.
        adapter.setOnItemClickListener(this);
        // 设置监听事件
        backBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        sectiontItem.setOnClickListener(this);
        // 设置页面启动器，接收回调
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            // Only a result code of 1 with an isRefresh extra set to true triggers a reload of the
            // timing config.
            if (resultCode == 1 && data != null) {
                if (data.getBooleanExtra("isRefresh", false)) {
                    new Thread(() -> {
                        // 获取课程配置
                        CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
                        // With no config row nothing is rebuilt; otherwise buildTimeSlots
                        // regenerates every slot from the new duration, gap and start values,
                        // replacing any per-row time edits.
                        if (configBean != null) {
                            sectionDuration = configBean.getSection_duration();
                            sectionGap = configBean.getSection_gap();
                            morningStart = configBean.getSection_morning();
                            afternoonStart = configBean.getSection_afternoon();
                            nightStart = configBean.getSection_night();
                            // The slots are rebuilt on the main thread, where the adapter can be
                            // refreshed directly.
                            handler.post(() -> buildTimeSlots(true));
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 弹出选择某个时间段节次数的框
     */
    private void showSectionPicker() {
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(new PopupBottomPaddingView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_tools_course_section;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatImageView exitBtn = findViewById(R.id.exit_section_course_pop);
                        AppCompatTextView confirmBtn = findViewById(R.id.confirm_section_course_pop);
                        NumberPickerView am = findViewById(R.id.numberPicker1_section_course_pop);
                        NumberPickerView pm = findViewById(R.id.numberPicker2_section_course_pop);
                        NumberPickerView night = findViewById(R.id.numberPicker3_section_course_pop);
                        // 设置最大值和最小值
                        String[] sectionCounts = new String[12];
                        for (int i = 0; i < 12; i++) {
                            sectionCounts[i] = String.valueOf(i + 1);
                        }
                        String[] nightSectionCounts = new String[13];
                        for (int i = 0; i < 13; i++) {
                            nightSectionCounts[i] = String.valueOf(i);
                        }
                        am.setDisplayedValues(sectionCounts);
                        am.setMinValue(0);
                        am.setMaxValue(11);
                        // A count of 4 selects index 3, which shows "4"; a count of 0 clamps to
                        // index 0, which shows "1".
                        am.setValue(Math.max(0, Math.min(amCount - 1, 11)));
                        pm.setDisplayedValues(sectionCounts);
                        pm.setMinValue(0);
                        pm.setMaxValue(11);
                        pm.setValue(Math.max(0, Math.min(pmCount - 1, 11)));
                        night.setDisplayedValues(nightSectionCounts);
                        night.setMinValue(0);
                        night.setMaxValue(12);
                        night.setValue(Math.max(0, Math.min(nightCount, 12)));
                        // 设置监听事件
                        confirmBtn.setOnClickListener(v -> {
                            // Counts are parsed back from the displayed text, so a morning or
                            // afternoon choice is always at least 1 and buildTimeSlots's early
                            // return does not apply.
                            amCount = Integer.parseInt(am.getContentByCurrValue());
                            pmCount = Integer.parseInt(pm.getContentByCurrValue());
                            nightCount = Integer.parseInt(night.getContentByCurrValue());
                            // All slots are regenerated from config, discarding any per-row time
                            // edits made before.
                            buildTimeSlots(true);
                            dismiss();
                        });
                        exitBtn.setOnClickListener(v -> dismiss());
                    }
                })
                .show();
    }

    /**
     * 弹出选择某个时间段节次时间的框
     * @param beginTime: 起始时间
     * @param endTime: 结束时间
     * @param index: 要重新设置的时间在list中的下标
     */
    private void showTimePicker(int beginTime, int endTime, int index) {
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(new PopupBottomPaddingView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_tools_course_time2;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatImageView exitBtn = findViewById(R.id.exit_time2_course_pop);
                        AppCompatTextView confirmBtn = findViewById(R.id.confirm_time2_course_pop);
                        NumberPickerView hourPicker1 = findViewById(R.id.numberPickerStart1_time2_course_pop);
                        NumberPickerView minutePicker1 = findViewById(R.id.numberPickerEnd1_time2_course_pop);
                        NumberPickerView hourPicker2 = findViewById(R.id.numberPickerStart2_time2_course_pop);
                        NumberPickerView minutePicker2 = findViewById(R.id.numberPickerEnd2_time2_course_pop);
                        // 设置最大值和最小值
                        String[] hours = new String[24];
                        for (int i = 0; i < 24; i++) {
                            hours[i] = String.valueOf(i);
                        }
                        String[] minutes = new String[60];
                        for (int i = 0; i < 60; i++) {
                            minutes[i] = String.format(Locale.getDefault(), "%02d", i);
                        }
                        // 获取当前起始小时和分钟
                        int startHour = beginTime / 60;
                        int startMinute = beginTime % 60;
                        int endHour = endTime / 60;
                        int endMinute = endTime % 60;
                        // Hours are clamped to the picker range; minutes only need a floor since a
                        // non-negative value modulo 60 is below 60. A time of 1450 gives hour 24,
                        // clamped to 23, so the picker shows 23:10.
                        startHour = Math.max(0, Math.min(startHour, 23));
                        endHour = Math.max(0, Math.min(endHour, 23));
                        startMinute = Math.max(0, startMinute);
                        endMinute = Math.max(0, endMinute);
                        // 设置联动和初始值
                        hourPicker1.setDisplayedValues(hours);
                        hourPicker1.setMinValue(0);
                        hourPicker1.setMaxValue(23);
                        hourPicker1.setValue(startHour);
                        minutePicker1.setDisplayedValues(minutes);
                        minutePicker1.setMinValue(0);
                        minutePicker1.setMaxValue(59);
                        minutePicker1.setValue(startMinute);
                        hourPicker2.setDisplayedValues(hours);
                        hourPicker2.setMinValue(0);
                        hourPicker2.setMaxValue(23);
                        hourPicker2.setValue(endHour);
                        minutePicker2.setDisplayedValues(minutes);
                        minutePicker2.setMinValue(0);
                        minutePicker2.setMaxValue(59);
                        minutePicker2.setValue(endMinute);
                        // 设置监听事件
                        // 用数组包装以供后续对变量改变
                        int[] beginTimeHolder = new int[] { beginTime };
                        int[] endTimeHolder = new int[] { endTime };
                        // Each listener rebuilds one total from the changed picker and its
                        // partner, then applyPickerValues pulls the end back up to the start if it
                        // fell below.
                        hourPicker1.setOnValueChangedListener((picker, oldVal, newVal) -> {
                            beginTimeHolder[0] = newVal * 60 + minutePicker1.getValue();
                            applyPickerValues(beginTimeHolder, endTimeHolder, hourPicker2, minutePicker2);
                        });
                        minutePicker1.setOnValueChangedListener((picker, oldVal, newVal) -> {
                            beginTimeHolder[0] = hourPicker1.getValue() * 60 + newVal;
                            applyPickerValues(beginTimeHolder, endTimeHolder, hourPicker2, minutePicker2);
                        });
                        hourPicker2.setOnValueChangedListener((picker, oldVal, newVal) -> {
                            endTimeHolder[0] = newVal * 60 + minutePicker2.getValue();
                            applyPickerValues(beginTimeHolder, endTimeHolder, hourPicker2, minutePicker2);
                        });
                        minutePicker2.setOnValueChangedListener((picker, oldVal, newVal) -> {
                            endTimeHolder[0] = hourPicker2.getValue() * 60 + newVal;
                            applyPickerValues(beginTimeHolder, endTimeHolder, hourPicker2, minutePicker2);
                        });
                        // The saved values are read straight from the pickers, not from the holder
                        // arrays.
                        confirmBtn.setOnClickListener(v -> {
                            int selectedBeginHour = hourPicker1.getValue();
                            int selectedBeginMinute = minutePicker1.getValue();
                            int selectedEndHour = hourPicker2.getValue();
                            int selectedEndMinute = minutePicker2.getValue();
                            int newBeginTime = selectedBeginHour * 60 + selectedBeginMinute;
                            int newEndTime = selectedEndHour * 60 + selectedEndMinute;
                            // The slot is only updated when BaseUtils.isNotifyItem accepts the
                            // list and index.
                            if (BaseUtils.isNotifyItem(timeSlots, index)) {
                                timeSlots.get(index).setStartTime(newBeginTime);
                                timeSlots.get(index).setEndTime(newEndTime);
                                // 处理课程冲突
                                refreshSpecialSlots(true);
                            }
                            dismiss();
                        });
                        exitBtn.setOnClickListener(v -> dismiss());
                    }
                })
                .show();
    }

    /**
     * 构建课程时间list
     * @param isRefresh 是否刷新
     */
    private void buildTimeSlots(boolean isRefresh) {
        // Returns with the list unchanged when the morning or afternoon count is zero; the night
        // count may be zero.
        if (pmCount == 0 || amCount == 0) return;
        timeSlots.clear();
        // 上午
        int startTime = morningStart;
        for (int i = 0; i < amCount; i++) {
            int endTime = startTime + sectionDuration;
            timeSlots.add(new CourseTimeBean(startTime, endTime, "am"));
            startTime = endTime + sectionGap; // 下一节开始时间
        }
        // 下午
        startTime = afternoonStart;
        // Periods do not push each other later: seven morning sections end at 480 + 7×50 + 6×10 =
        // 890, past the 840 afternoon start, and refreshSpecialSlots then marks the overlap.
        for (int i = 0; i < pmCount; i++) {
            int endTime = startTime + sectionDuration;
            timeSlots.add(new CourseTimeBean(startTime, endTime, "pm"));
            startTime = endTime + sectionGap;
        }
        // 晚上
        startTime = nightStart;
        for (int i = 0; i < nightCount; i++) {
            int endTime = startTime + sectionDuration;
            timeSlots.add(new CourseTimeBean(startTime, endTime, "night"));
            startTime = endTime + sectionGap;
        }
        // 处理课程冲突
        refreshSpecialSlots(isRefresh);
    }

    /**
     * 处理课程时间冲突
     * @param isRefresh 是否刷新
     */
    private void refreshSpecialSlots(boolean isRefresh) {
        hasConflict = false;
        // 清除之前的标记
        for (CourseTimeBean slot : timeSlots) {
            slot.setSpecial(false);
        }
        // 重新检测重叠并标记
        for (int i = 0; i < timeSlots.size(); i++) {
            CourseTimeBean slot1 = timeSlots.get(i);
            // Only an end strictly after 1440 is marked; ending exactly at 24:00 is allowed.
            if (slot1.getEndTime() > 24 * 60) { // 超过 24:00
                slot1.setSpecial(true);
                hasConflict = true;
            }
            // Every pair is compared once, O(n²) over the list.
            for (int j = i + 1; j < timeSlots.size(); j++) {
                CourseTimeBean slot2 = timeSlots.get(j);
                // Intervals are treated as half-open, so 480–530 and 530–580 touch without
                // conflict, while 480–530 and 520–570 overlap and both are marked.
                if (slot1.getStartTime() < slot2.getEndTime() &&
                        slot2.getStartTime() < slot1.getEndTime()) {
                    slot1.setSpecial(true);
                    slot2.setSpecial(true);
                    hasConflict = true;
                }
            }
        }
        // 刷新适配器
        if (isRefresh) {
            adapter.refresh();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 调整时间选择的范围
     * @param beginTimeHolder 起始时间
     * @param endTimeHolder 结束时间
     * @param hourPicker2 小时选择器
     * @param minutePicker2 分钟选择器
     */
    private void applyPickerValues(int[] beginTimeHolder, int[] endTimeHolder, NumberPickerView hourPicker2, NumberPickerView minutePicker2) {
        // 检验起始时间和结束时间：
        // 结束时间不能早于起始时间，否则改为起始时间
        if (endTimeHolder[0] < beginTimeHolder[0]) {
            endTimeHolder[0] = beginTimeHolder[0];
            int hour = beginTimeHolder[0] / 60;
            int minute = beginTimeHolder[0] % 60;
            // 延时执行
            handler.postDelayed(() ->  {
                // 更新结束时间选择器
                hourPicker2.setValue(hour);
                minutePicker2.setValue(minute);
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Leaves without saving any changes.
        if (id == R.id.back_section_course_circle) {
            finish();
        } else if (id == R.id.timeItem_section_course_circle) {
            // The result comes back through resultLauncher, which can reload the timing config.
            Intent intent = new Intent(this, CircleCourseSectionTimeActivity.class);
            resultLauncher.launch(intent);
        } else if (id == R.id.sectionItem_section_course_circle) {
            showSectionPicker();
        } else if (id == R.id.confirm_section_course_circle) {
            // 课程时间有冲突时不能保存
            if (hasConflict) {
                ToastUtils.shortMessage(this, "课程时间有冲突", false);
                return;
            }
            // Each stored course detail is re-split against the current slots so no detail spans
            // two periods.
            new Thread(() -> {
                List<CourseDetailsBean> details = new ArrayList<>();
                List<CourseDetailsBean> originDetails = AppDatabase.getInstance()
                        .courseDao().getCourseDetails(courseId);
                if (timeSlots != null && originDetails != null && !originDetails.isEmpty()) {
                    // 构建新的课程详情
                    for (CourseDetailsBean detailsBean : originDetails) {
                        addCourseDetails(detailsBean.getStartSection(), detailsBean.getDuration()
                                , detailsBean.getWeekday(), detailsBean.getName(), detailsBean.getTeacher()
                                , detailsBean.getRoom(), detailsBean.getWeekdays(), detailsBean.getBackground()
                                , details);
                    }
                }
                // 更新课程时间和课程详情
                AppDatabase.getInstance().courseDao().replaceFullCourse(courseId, timeSlots, details);
                // Message 1 makes handleMessage finish the page once the write has returned.
                handler.sendEmptyMessage(1);
            }).start();
        }
    }

    /**
     * 当某节课拆分成两段时间课程时；拆分这节课程的详情
     * @param startSection 起始节次
     * @param duration 课程节数
     * @param weekday 星期几
     * @param name 课程名称
     * @param teacher 上课老师
     * @param room 上课教室
     * @param weekdays 上课周
     * @param background 背景颜色
     * @param details 存放拆分后课程详情的列表
     */
    private void addCourseDetails(int startSection, int duration
            , int weekday, String name, String teacher, String room, String weekdays
            , String background, List<CourseDetailsBean> details) {
        // startSection is 1-based; a start outside the current slot list is logged and that course
        // is left out of the saved details.
        int beginIndex = startSection - 1;
        if (beginIndex < 0 || beginIndex >= timeSlots.size()) {
            LogUtils.e("CXC_CircleCourseSection", "起始节次非法，超出课时表范围: startSection=" + startSection);
            return;
        }
        // The end is clipped to the last slot, so a course running past the list is shortened.
        int endIndex = Math.min(beginIndex + duration - 1, timeSlots.size() - 1);
        String beginTimeOfDay = timeSlots.get(beginIndex).getTimeOfDay();
        // The loop starts at startSection, which is beginIndex + 1, i.e. the course's second slot,
        // and cuts a segment wherever timeOfDay changes.
        for (int i = startSection; i <= endIndex; i++) {
            String currentTimeOfDay = timeSlots.get(i).getTimeOfDay();
            if (!TextUtils.equals(currentTimeOfDay, beginTimeOfDay)) {
                // 分割点，前段
                int segmentDuration = (i - beginIndex);
                details.add(new CourseDetailsBean(weekday, name, teacher, room, beginIndex + 1, segmentDuration, weekdays, background));
                // 开始新段
                beginIndex = i;
                beginTimeOfDay = currentTimeOfDay;
            }
        }
        // 最后一段
        int lastSegmentDuration = (endIndex - beginIndex + 1);
        details.add(new CourseDetailsBean(weekday, name, teacher, room, beginIndex + 1, lastSegmentDuration, weekdays, background));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0 refreshes the adapter after a conflict check; 1 closes the page after saving.
        switch (msg.what) {
            case 0:
                adapter.refresh();
                break;

            case 1:
                finish();
                break;
        }
        return false;
    }

    /**
     * position is passed on as the list index the time picker writes its result back to.
     */
    @Override
    public void onSectionClick(View view, int position, int section, int beginTime, int endTime) {
        showTimePicker(beginTime, endTime, position);
    }
}

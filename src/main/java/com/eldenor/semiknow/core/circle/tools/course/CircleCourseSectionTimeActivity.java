/*
 * Lets the user edit course section timing: section length, gap between sections, and the start
 * times of the morning, afternoon and night blocks, all held as minutes (start times as minutes
 * since midnight). onCreate wires the item rows and confirm button, then loads the saved config on
 * a worker thread and posts message 0 to handler, whose handleMessage case 0 fills the labels.
 * Tapping a row opens a bottom popup that writes the chosen value into the matching field and its
 * label. Confirm saves all five fields on a worker thread and posts message 1, which finishes with
 * a refresh result.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.InputFilterMinMax;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.eldenor.semiknow.view.TopBar;

import java.util.Locale;

import com.lxj.xpopup.XPopup;

public class CircleCourseSectionTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Minutes per section; this default of 50 stays in effect when no config row exists.
     */
    public int sectionDuration = 50;

    /**
     * Minutes between sections, with the same default rule as sectionDuration.
     */
    public int sectionGap = 10;

    /**
     * Morning start in minutes since midnight, so 480 is shown as 8:00.
     */
    public int morningTime = 480;

    /**
     * Afternoon start in minutes since midnight: 840 / 60 = 14 and 840 % 60 = 0, shown as 14:00.
     */
    public int afternoonTime = 840;

    /**
     * Night start in minutes since midnight, so 1140 is shown as 19:00.
     */
    public int nightTime = 1140;

    /**
     * The five labels are assigned in initViews and later written by handleMessage and by the
     * popups' confirm handlers.
     */
    public AppCompatTextView durationText;

    public AppCompatTextView gapText;

    public AppCompatTextView morningText;

    public AppCompatTextView afternoonText;

    public AppCompatTextView nightText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_section_time);
        edgeToEdge();
        // initViews must run before loadCourseConfig, because message 0 writes to the label fields
        // that initViews assigns.
        initViews();
        loadCourseConfig();
    }

    /**
     * Makes this activity the top bar's left-arrow listener, so arrow taps are routed through
     * onClick.
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_time_section_course_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_time_section_course_circle, topBar, false);
    }

    /**
     * Reads the config off the main thread. If no row is returned, the default field values stay
     * and no message is posted, so the labels keep their layout text.
     */
    private void loadCourseConfig() {
        new Thread(() -> {
            CourseConfigBean courseConfigBean = AppDatabase.getInstance().courseDao().getCourseConfig();
            if (courseConfigBean != null) {
                sectionDuration = courseConfigBean.getSection_duration();
                sectionGap = courseConfigBean.getSection_gap();
                morningTime = courseConfigBean.getSection_morning();
                afternoonTime = courseConfigBean.getSection_afternoon();
                nightTime = courseConfigBean.getSection_night();
                // Fields are set on the worker thread, but the labels are updated only through the
                // handler message.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * All five item rows and the confirm button share onClick, which tells them apart by view id.
     */
    private void initViews() {
        LinearLayout durationItem = findViewById(R.id.durationItem_time_section_course_circle);
        LinearLayout gapItem = findViewById(R.id.gapItem_time_section_course_circle);
        LinearLayout morningItem = findViewById(R.id.morningItem_time_section_course_circle);
        LinearLayout afternoonItem = findViewById(R.id.afternoonItem_time_section_course_circle);
        LinearLayout nightItem = findViewById(R.id.nightItem_time_section_course_circle);

        durationText = findViewById(R.id.duration_time_section_course_circle);
        gapText = findViewById(R.id.gap_time_section_course_circle);
        morningText = findViewById(R.id.morning_time_section_course_circle);
        afternoonText = findViewById(R.id.afternoon_time_section_course_circle);
        nightText = findViewById(R.id.night_time_section_course_circle);

        AppCompatButton confirmBtn = findViewById(R.id.confirm_time_section_course_circle);

        durationItem.setOnClickListener(this);
        gapItem.setOnClickListener(this);
        morningItem.setOnClickListener(this);
        afternoonItem.setOnClickListener(this);
        nightItem.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * kind 1 edits sectionDuration and kind 2 edits sectionGap. Any other kind shows no hint and
     * its confirm changes nothing.
     */
    public final void showDurationDialog(int kind) {
        new XPopup.Builder(this).isDestroyOnDismiss(true).autoOpenSoftInput(Boolean.TRUE)
                .asCustom(
                        new PopupBottomPaddingView(this) {
                            /**
                             * 获取弹窗布局id
                             */
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_circle_tools_course_duration;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatImageView exitPop = findViewById(R.id.exit_duration_course_pop);
                                AppCompatTextView confirmPop = findViewById(R.id.confirm_duration_course_pop);
                                FixedLineHeightEditText durationPop = findViewById(R.id.edit_duration_course_pop);
                                // The hint shows the current value, so leaving the field empty
                                // visibly means "keep this value".
                                if (kind == 1) {
                                    durationPop.setHint(String.valueOf(sectionDuration));
                                } else if (kind == 2) {
                                    durationPop.setHint(String.valueOf(sectionGap));
                                }
                                // Input is passed through an InputFilterMinMax built with bounds 1
                                // and 480.
                                InputFilter inputFilter = new InputFilterMinMax(1, 480);
                                durationPop.setFilters(new InputFilter[]{inputFilter});
                                confirmPop.setOnClickListener(v -> {
                                    // The popup is dismissed before the value is applied. Empty
                                    // input leaves the field and label unchanged.
                                    dismiss();
                                    if (!EditTextUtils.isEditEmpty(durationPop)) {
                                        if (kind == 1) {
                                            // For example, typing 45 with kind 1 sets
                                            // sectionDuration to 45 and the label to "45 min".
                                            sectionDuration = Integer.parseInt(EditTextUtils.getEditString(durationPop));
                                            durationText.setText(String.format("%s min", sectionDuration));
                                        } else if (kind == 2) {
                                            sectionGap = Integer.parseInt(EditTextUtils.getEditString(durationPop));
                                            gapText.setText(String.format("%s min", sectionGap));
                                        }
                                    }
                                });
                                exitPop.setOnClickListener(v -> dismiss());
                            }
                        }
                )
                .show();

    }

    /**
     * kind 1, 2 and 3 edit morningTime, afternoonTime and nightTime respectively. Any other kind
     * opens at 0:00 and its confirm changes nothing.
     */
    public final void showTimeDialog(int kind) {
        new XPopup.Builder(this).enableDrag(false)
                .asCustom(
                        new PopupBottomPaddingView(this) {
                            /**
                             * 获取弹窗布局id
                             */
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_circle_tools_course_time1;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatImageView exitPop = findViewById(R.id.exit_time1_course_pop);
                                AppCompatTextView confirmPop = findViewById(R.id.confirm_time1_course_pop);
                                NumberPickerView hourPicker = findViewById(R.id.numberPicker1_time1_course_pop);
                                NumberPickerView minPicker = findViewById(R.id.numberPicker2_time1_course_pop);
                                int curHour = 0, curMin = 0;
                                // The stored minutes are split for the pickers, so afternoonTime
                                // 870 gives hour 14 and minute 30.
                                if (kind == 1) {
                                    curHour = morningTime / 60;
                                    curMin = morningTime % 60;
                                } else if (kind == 2) {
                                    curHour = afternoonTime / 60;
                                    curMin = afternoonTime % 60;
                                } else if (kind == 3) {
                                    curHour = nightTime / 60;
                                    curMin = nightTime % 60;
                                }
                                // Hours are shown unpadded ("7"), while minutes are zero-padded to
                                // two digits ("05").
                                String[] displayHour = new String[24];
                                String[] displayMin = new String[60];
                                for (int i = 0 ; i < 24 ; ++i) displayHour[i] = String.valueOf(i);
                                for (int i = 0; i < 60; ++i)
                                    displayMin[i] = String.format(java.util.Locale.getDefault(), "%02d", i);

                                // The hour is clamped to 0..23 and the minute to at least 0 to fit
                                // the picker ranges. A stored value of 1500 opens at hour 23.
                                int curHourShow = Math.max(0, Math.min(curHour, 23));
                                int curMinShow = Math.max(0, curMin);

                                hourPicker.setDisplayedValues(displayHour);
                                hourPicker.setMinValue(0);
                                hourPicker.setMaxValue(23);
                                hourPicker.setValue(curHourShow);
                                minPicker.setDisplayedValues(displayMin);
                                minPicker.setMinValue(0);
                                minPicker.setMaxValue(59);
                                minPicker.setValue(curMinShow);

                                // The picked values are recombined into minutes since midnight.
                                // Hour 19 and minute 5 give 1145, shown as "19:05".
                                confirmPop.setOnClickListener(v -> {
                                    int hour = hourPicker.getValue();
                                    int min = minPicker.getValue();
                                    if (kind == 1) {
                                        morningTime = hour * 60 + min;
                                        morningText.setText(String.format(Locale.getDefault(), "%d:%02d", hour, min));
                                    } else if (kind == 2) {
                                        afternoonTime = hour * 60 + min;
                                        afternoonText.setText(String.format(Locale.getDefault(), "%d:%02d", hour, min));
                                    } else if (kind == 3) {
                                        nightTime = hour * 60 + min;
                                        nightText.setText(String.format(Locale.getDefault(), "%d:%02d", hour, min));
                                    }
                                    // Unlike the duration popup, this one is dismissed only after
                                    // the field and label are updated.
                                    dismiss();
                                });
                                exitPop.setOnClickListener(v -> dismiss());
                            }
                        }
                )
                .show();

    }

    /**
     * The caller receives result code 1 with isRefresh set to true.
     */
    private void finishWithRefresh() {
        Intent intent = new Intent();
        intent.putExtra("isRefresh", true);
        setResult(1, intent);
        finish();
    }

    /**
     * what 0 copies all five fields into the labels and what 1 finishes the activity. Other values
     * are ignored, and false is always returned.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                durationText.setText(String.format("%s min", sectionDuration));
                gapText.setText(String.format("%s min", sectionGap));
                // Start times are formatted as hour:minute with a two-digit minute, so 480 becomes
                // "8:00".
                morningText.setText(String.format(Locale.getDefault(), "%d:%02d", morningTime / 60, morningTime % 60));
                afternoonText.setText(String.format(Locale.getDefault(), "%d:%02d", afternoonTime / 60, afternoonTime % 60));
                nightText.setText(String.format(Locale.getDefault(), "%d:%02d", nightTime / 60, nightTime % 60));
                break;
            case 1:
                finishWithRefresh();
                break;
        }
        return false;
    }

    /**
     * Rows map to a dialog and kind: duration 1 and gap 2 use showDurationDialog, while morning 1,
     * afternoon 2 and night 3 use showTimeDialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.durationItem_time_section_course_circle) {
            showDurationDialog(1);
        } else if (id == R.id.gapItem_time_section_course_circle) {
            showDurationDialog(2);
        } else if (id == R.id.morningItem_time_section_course_circle) {
            showTimeDialog(1);
        } else if (id == R.id.afternoonItem_time_section_course_circle) {
            showTimeDialog(2);
        } else if (id == R.id.nightItem_time_section_course_circle) {
            showTimeDialog(3);
        } else if (id == R.id.confirm_time_section_course_circle) {
            // finishes with the refresh result only after the config has been saved
            new Thread(() -> {
                // All five current field values are written, including ones the user never
                // changed.
                AppDatabase.getInstance().courseDao().updateCourseConfigSection(sectionDuration, sectionGap, morningTime, afternoonTime, nightTime);
                handler.sendEmptyMessage(1);
            }).start();
        }
    }

}

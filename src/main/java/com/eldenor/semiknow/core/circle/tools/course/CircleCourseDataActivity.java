/*
 * Lets the user pick start and end dates for the course whose id arrives in the intent, and saves
 * them. onCreate reads courseId and the two millisecond bounds, binds the views, then sends
 * message 0 so handleMessage fills both calendars, the year/month/day fields and both labels. The
 * two pickers write back into those same calendars and millisecond fields, so each picker's range
 * argument follows the other's latest choice. Confirm writes the millis on a background thread,
 * then message 1 finishes the activity.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.view.TimePickerPopup;

import com.lxj.xpopup.XPopup;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CircleCourseDataActivity extends BaseActivity implements View.OnClickListener {
    
    public String courseId;
    
    /**
     * Both default to 0 when the extras are absent; handleMessage treats both being 0 as having no
     * saved range and builds a default one.
     */
    public long startMillis = 0, endMillis = 0;
    /**
     * Shared by handleMessage and both pickers; endCalendar stays null until message 0 has been
     * handled, since only handleMessage assigns it.
     */
    public Calendar startCalendar, endCalendar;
    public int startYear, startMonth, startDay;
    public int endYear, endMonth, endDay;
    public AppCompatTextView startDateView, endDateView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_data);
        edgeToEdge();
        
        courseId = getIntent().getStringExtra("courseId");
        startMillis = getIntent().getLongExtra("startMillis", 0);
        endMillis = getIntent().getLongExtra("endMillis", 0);
        
        bindViews();
        initCalendar();
    }
    
    public void edgeToEdge() {
        Space spaceView = findViewById(R.id.space_data_course_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_data_course_circle, spaceView, false);
    }
    
    /**
     * Only startCalendar is created here; the range itself is worked out in handleMessage case 0,
     * reached by the empty message sent below.
     */
    private void initCalendar() {
        startCalendar = Calendar.getInstance();
        handler.sendEmptyMessage(0);
    }
    
    private void bindViews() {
        AppCompatImageView backView = findViewById(R.id.back_data_course_circle);
        AppCompatButton confirmView = findViewById(R.id.confirm_data_course_circle);
        
        LinearLayout startItem = findViewById(R.id.startDataItem_data_course_circle);
        LinearLayout endItem = findViewById(R.id.endDataItem_data_course_circle);
        startDateView = findViewById(R.id.startData_data_course_circle);
        endDateView = findViewById(R.id.endData_data_course_circle);
        
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        startItem.setOnClickListener(this);
        endItem.setOnClickListener(this);
    }
    
    /**
     * Opens on startCalendar with endCalendar as the range's second argument; on confirm it
     * overwrites startCalendar in place, so a later end picker gets the new start as its first
     * range argument.
     */
    public final void showStartDatePicker() {
        new XPopup.Builder(this)
            .asCustom(new TimePickerPopup(this)
            .setDefaultDate(startCalendar)
            .setDefaultDateRange(null, endCalendar)
            .setCyclic(true)
            .setTimePickerListener(new TimePickerPopup.TimePickerListener() {
                @Override
                public void onTimeConfirm(Date date, View v) {
                    startCalendar.setTime(date);
                    startYear = startCalendar.get(Calendar.YEAR);
                    startMonth = startCalendar.get(Calendar.MONTH);
                    startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                    
                    // Calendar months run 0 to 11, hence the +1: month index 2 and day 5 print as
                    // 03 and 05, zero-padded to two digits.
                    String formatStartDate = String.format(Locale.getDefault(), "%d-%02d-%02d", startYear, startMonth + 1, startDay);
                    startDateView.setText(formatStartDate);
                    // startMillis is derived from the formatted text rather than from the picked
                    // Date, so the saved value comes from the same text the label shows.
                    startMillis = TimeFormatUtils.getInstance().timeStamp2(formatStartDate);
                }
                
                @Override
                public void onTimeChanged(Date date) {}
                
                @Override
                public void onCancel() {}
            })).show();
    }
    
    /**
     * Mirror of the start picker: opens on endCalendar, passes startCalendar as the first range
     * argument, and on confirm rewrites endCalendar, the end fields, the label and endMillis.
     */
    public final void showEndDatePicker() {
        new XPopup.Builder(this)
            .asCustom(new TimePickerPopup(this)
            .setDefaultDate(endCalendar)
            .setDefaultDateRange(startCalendar, null)
            .setCyclic(true)
            .setTimePickerListener(new TimePickerPopup.TimePickerListener() {
                @Override
                public void onTimeConfirm(Date date, View v) {
                    endCalendar.setTime(date);
                    endYear = endCalendar.get(Calendar.YEAR);
                    endMonth = endCalendar.get(Calendar.MONTH);
                    endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                    
                    String formatEndDate = String.format(Locale.getDefault(), "%d-%02d-%02d", endYear, endMonth + 1, endDay);
                    endDateView.setText(formatEndDate);
                    endMillis = TimeFormatUtils.getInstance().timeStamp2(formatEndDate);
                }
                
                @Override
                public void onTimeChanged(Date date) {}
                
                @Override
                public void onCancel() {}
            })).show();
    }
    
    /**
     * Message 0 fills the date state and labels; message 1, sent after the database writes on the
     * worker thread, closes the screen. Returns false for both.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0 -> {
                // A default range is built only when both incoming bounds are 0; a single non-zero
                // bound takes the else branch, where a 0 becomes the epoch instant.
                if (startMillis == 0 && endMillis == 0) {
                    startCalendar.setTimeInMillis(System.currentTimeMillis());
                    // Moves the date to the Monday of the current week as the calendar's locale
                    // defines the week, so the default start can fall a few days before or after
                    // today.
                    startCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    startYear = startCalendar.get(Calendar.YEAR);
                    startMonth = startCalendar.get(Calendar.MONTH);
                    startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                    
                    endCalendar = (Calendar) startCalendar.clone();
                    // 19 weeks plus 6 days is 139 days after the start Monday, so the default
                    // range covers 140 days, twenty full weeks ending on a Sunday.
                    endCalendar.add(Calendar.WEEK_OF_YEAR, 19);
                    endCalendar.add(Calendar.DAY_OF_MONTH, 6);
                } else {
                    startCalendar.setTimeInMillis(startMillis);
                    startYear = startCalendar.get(Calendar.YEAR);
                    startMonth = startCalendar.get(Calendar.MONTH);
                    startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                    
                    endCalendar = Calendar.getInstance();
                    endCalendar.setTimeInMillis(endMillis);
                }
                
                endYear = endCalendar.get(Calendar.YEAR);
                endMonth = endCalendar.get(Calendar.MONTH);
                endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                
                // Re-applies the extracted year, month and day; Calendar.set(int,int,int) leaves
                // the time-of-day fields untouched.
                startCalendar.set(startYear, startMonth, startDay);
                endCalendar.set(endYear, endMonth, endDay);
                String formatStartDate = String.format(Locale.getDefault(),
                    "%d-%02d-%02d", startYear, startMonth + 1, startDay);
                startDateView.setText(formatStartDate);
                
                String formatEndDate = String.format(Locale.getDefault(),
                    "%d-%02d-%02d", endYear, endMonth + 1, endDay);
                endDateView.setText(formatEndDate);
            }
            case 1 -> {
                finish();
            }
        }
        return false;
    }
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_data_course_circle) {
            finish();
        } else if (view.getId() == R.id.startDataItem_data_course_circle) {
            showStartDatePicker();
        } else if (view.getId() == R.id.endDataItem_data_course_circle) {
            showEndDatePicker();
        } else if (view.getId() == R.id.confirm_data_course_circle) {
            // The DAO calls run on a new thread, off the UI thread; the finish is posted back as
            // message 1 only after both updates return.
            new Thread(() -> {
                // 更新课程时间
                AppDatabase.getInstance().courseDao().updateCourseBeanTimeDataByCourseId(courseId, startMillis, endMillis);
                AppDatabase.getInstance().courseDao().updateCourseConfigTimestamp(System.currentTimeMillis());
                // finish
                handler.sendEmptyMessage(1);
            }).start();
        }
    }
}

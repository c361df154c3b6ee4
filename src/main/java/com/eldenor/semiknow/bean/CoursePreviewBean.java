package com.eldenor.semiknow.bean;

import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import java.util.List;
import java.util.Map;

/**
 * One week page of the course schedule: the course's time rows by time of day, that week's courses
 * by weekday, the month and day labels of its header, the week number, whether the weekend shows,
 * the divider style and the tallest cell height (girdItem).
 */
public class CoursePreviewBean {
    private String courseId;
    private Map<String, List<CourseTimeBean>> dataCourseTime;
    private Map<Integer, List<CourseDetailsBean>> dataCourseDetails;
    private String month;
    private List<String> day;
    private int currentWeek;
    private boolean weekEnd;
    private int dividerStyle;
    private int girdItem;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public Map<String, List<CourseTimeBean>> getDataCourseTime() {
        return dataCourseTime;
    }

    public void setDataCourseTime(Map<String, List<CourseTimeBean>> dataCourseTime) {
        this.dataCourseTime = dataCourseTime;
    }

    public Map<Integer, List<CourseDetailsBean>> getDataCourseDetails() {
        return dataCourseDetails;
    }

    public void setDataCourseDetails(Map<Integer, List<CourseDetailsBean>> dataCourseDetails) {
        this.dataCourseDetails = dataCourseDetails;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<String> getDay() {
        return day;
    }

    public void setDay(List<String> day) {
        this.day = day;
    }

    public int getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(int currentWeek) {
        this.currentWeek = currentWeek;
    }

    public boolean isWeekEnd() {
        return weekEnd;
    }

    public void setWeekEnd(boolean weekEnd) {
        this.weekEnd = weekEnd;
    }

    public int getDividerStyle() {
        return dividerStyle;
    }

    public void setDividerStyle(int dividerStyle) {
        this.dividerStyle = dividerStyle;
    }

    public int getGirdItem() {
        return girdItem;
    }

    public void setGirdItem(int girdItem) {
        this.girdItem = girdItem;
    }
}

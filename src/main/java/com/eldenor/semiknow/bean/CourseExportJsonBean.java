package com.eldenor.semiknow.bean;

import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import java.util.List;

/**
 * A whole course schedule as shared through a password or the course square. Gson writes it with
 * these field names, which CircleCoursePreviewActivity reads back.
 */
public class CourseExportJsonBean {
    private String name;
    private long startDate;
    private long endDate;
    private boolean weekendVisibility;
    private List<CourseDetailsBean> courses;
    private List<CourseTimeBean> courseTimes;

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setWeekendVisibility(boolean weekendVisibility) {
        this.weekendVisibility = weekendVisibility;
    }

    public void setCourses(List<CourseDetailsBean> courses) {
        this.courses = courses;
    }

    public void setCourseTimes(List<CourseTimeBean> courseTimes) {
        this.courseTimes = courseTimes;
    }
}

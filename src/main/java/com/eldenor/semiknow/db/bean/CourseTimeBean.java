/*
 * Mutable holder for one time slot. It holds start and end values as ints and a timeOfDay label,
 * and id, courseId and a special flag are set afterwards.
 */
package com.eldenor.semiknow.db.bean;

public class CourseTimeBean {

    private int id;
    private String courseId;
    private int startTime;
    private int endTime;
    private String timeOfDay;
    private boolean isSpecial;

    /**
     * The constructor does not check that endTime follows startTime. isSpecial starts false, id
     * starts at 0 and courseId starts null.
     */
    public CourseTimeBean(int startTime, int endTime, String timeOfDay) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeOfDay = timeOfDay;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The field is named isSpecial, so the getter reuses that name and the setter drops the
     * prefix. The assignment needs no "this." because the parameter is named special.
     */
    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }
}

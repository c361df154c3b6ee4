/*
 * Mutable holder for one course entry: weekday, name, teacher, room, starting section, duration,
 * background and a weekdays string. The only constructor takes those eight values. id and courseId
 * stay at 0 and null until their setters are called.
 */
package com.eldenor.semiknow.db.bean;

public class CourseDetailsBean {

    private int id;
    private String courseId;
    private int weekday;
    private String name;
    private String teacher;
    private String room;
    /**
     * startSection and duration are stored as given, with no check that either is positive or that
     * together they fit any day.
     */
    private int startSection;
    private int duration;
    private String background;
    /**
     * weekdays is a String kept apart from the int weekday, and its format is not checked here.
     */
    private String weekdays;

    /**
     * The parameter order differs from the field order: weekdays comes before background. Swapping
     * the last two String arguments still compiles but stores each value in the other's field.
     */
    public CourseDetailsBean(int weekday, String name, String teacher, String room,
                             int startSection, int duration, String weekdays, String background) {
        this.weekday = weekday;
        this.name = name;
        this.teacher = teacher;
        this.room = room;
        this.startSection = startSection;
        this.duration = duration;
        this.weekdays = weekdays;
        this.background = background;
    }

    public String getBackground() {
        return background;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoom() {
        return room;
    }

    public int getStartSection() {
        return startSection;
    }

    public String getTeacher() {
        return teacher;
    }

    public int getWeekday() {
        return weekday;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setStartSection(int startSection) {
        this.startSection = startSection;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }
}

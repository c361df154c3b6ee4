/*
 * Plain mutable holder for one course layout configuration. It holds a course id, five section_*
 * integers, a background string with a flag saying how to read it, an alpha value, a divider style
 * and a last-updated long. Every field has a getter and a setter and none is checked. Until they
 * are set, fields keep Java's defaults of zero, false and null.
 */
package com.eldenor.semiknow.db.bean;

public class CourseConfigBean {

    private int id;
    private String courseId;
    private int section_duration;
    private int section_morning;
    private int section_afternoon;
    private int section_night;
    private int section_gap;
    private String background;
    /**
     * This flag tells readers how to interpret background. Nothing here keeps the two fields in
     * step, so a caller who changes one must set the other as well.
     */
    private boolean background_isUrl;
    /**
     * Alpha is stored exactly as given. It is not clamped to any range.
     */
    private float alpha;
    private int divider_style;
    /**
     * Nothing updates this automatically; it changes only through setLastUpdated.
     */
    private long lastUpdated;

    public float getAlpha() {
        return alpha;
    }

    public String getBackground() {
        return background;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getDivider_style() {
        return divider_style;
    }

    public int getId() {
        return id;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public int getSection_afternoon() {
        return section_afternoon;
    }

    public int getSection_duration() {
        return section_duration;
    }

    public int getSection_gap() {
        return section_gap;
    }

    public int getSection_morning() {
        return section_morning;
    }

    public int getSection_night() {
        return section_night;
    }

    /**
     * The boolean getter keeps the field's underscore name after the "is" prefix, which gives
     * isBackground_isUrl rather than a standard bean name.
     */
    public boolean isBackground_isUrl() {
        return background_isUrl;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setBackground_isUrl(boolean background_isUrl) {
        this.background_isUrl = background_isUrl;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setDivider_style(int divider_style) {
        this.divider_style = divider_style;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setSection_afternoon(int section_afternoon) {
        this.section_afternoon = section_afternoon;
    }

    public void setSection_duration(int section_duration) {
        this.section_duration = section_duration;
    }

    public void setSection_gap(int section_gap) {
        this.section_gap = section_gap;
    }

    public void setSection_morning(int section_morning) {
        this.section_morning = section_morning;
    }

    public void setSection_night(int section_night) {
        this.section_night = section_night;
    }
}

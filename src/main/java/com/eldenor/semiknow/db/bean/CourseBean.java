package com.eldenor.semiknow.db.bean;

import com.eldenor.semiknow.utils.RandomUUID;

/**
 * A course schedule (the CourseBean table): its term from startDate to endDate (milliseconds), its
 * name and whether Saturday and Sunday show. The id is a random UUID given when the bean is made,
 * so the time and detail rows can be stamped with it before the course is inserted.
 */
public class CourseBean {

    private String id;
    private long startDate;
    private long endDate;
    private String name;
    private boolean weekendVisibility;

    public CourseBean(long startDate, long endDate, String name, boolean weekendVisibility) {
        this.id = RandomUUID.randomUUID();
        this.startDate = startDate;
        this.endDate = endDate;
        this.name = name;
        this.weekendVisibility = weekendVisibility;
    }

    public String getId() {
        return id;
    }

    /**
     * Used when a row is read back from the database.
     */
    public void setId(String id) {
        this.id = id;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getName() {
        return name;
    }

    public boolean isWeekendVisibility() {
        return weekendVisibility;
    }
}

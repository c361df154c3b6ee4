/*
 * Holds one shared schedule as plain fields with getters and setters; the schedule itself stays
 * one string, and the expanded flag lives only on the object, tied to no other field.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

/**
 * A schedule shared in the course square. courseInfo is the exported schedule JSON; expanded tells
 * whether the introduction shows in full.
 */
public class CourseSquareBean {
    private int id;
    private String title;
    private String content;
    private String name;
    private int count;
    /**
     * Kept as raw text; setCourseInfo does no parsing and no check that the text is valid JSON.
     */
    private String courseInfo;
    /**
     * Null when never set.
     */
    private List<String> tags;
    /**
     * Defaults to false, so a new or freshly read item starts with the introduction not shown in
     * full.
     */
    private boolean expanded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(String courseInfo) {
        this.courseInfo = courseInfo;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

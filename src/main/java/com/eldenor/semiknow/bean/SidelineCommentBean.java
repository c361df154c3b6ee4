/*
 * Carries one review as plain mutable fields with getters and setters and no checks; time and
 * location are kept as the strings given and are not parsed here.
 */
package com.eldenor.semiknow.bean;

/**
 * A review of a sideline task: who wrote it, when and where, the text, its score (assess 1 to 5) and
 * state.
 */
public class SidelineCommentBean {
    private int id;
    private String name;
    private String head;
    private String time;
    private String content;
    private String location;
    /**
     * A plain int; nothing here keeps it within 1 to 5, so any value passed to setAssess is stored
     * unchanged.
     */
    private int assess;
    /**
     * A bare int that no code here interprets.
     */
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getAssess() {
        return assess;
    }

    public void setAssess(int assess) {
        this.assess = assess;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

package com.eldenor.semiknow.bean;

/**
 * One application to join a circle, as listed to the circle's managers. state 0 is waiting, 1 agreed,
 * 2 refused; time holds the group label ("最近一周", "更早") shown above the first row of a group.
 */
public class CircleApplyBean {
    private int applyId;
    private String userId;
    private String name;
    private String head;
    private String content;
    private String time;
    private int state;

    public int getApplyId() {
        return applyId;
    }

    public void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

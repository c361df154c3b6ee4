/*
 * Carries one refund negotiation entry as plain mutable fields; identity is a bare int not
 * interpreted here, and the images arrive as a list of URL strings.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

/**
 * One entry of a refund negotiation: who wrote it (identity), when, the text and its images.
 */
public class SidelineRefundBean {
    private int id;
    private int identity;
    private String name;
    private String head;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String time;
    private String content;
    /**
     * Stored and returned as the same list object, so an edit made through getImageUrls changes
     * this bean; null until set.
     */
    private List<String> imageUrls;

    public void setId(int id) {
        this.id = id;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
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

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}

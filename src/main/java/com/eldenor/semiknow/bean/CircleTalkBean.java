/*
 * Holds one discussion post: the poster's head value and name, the text, a time string, and like
 * data. The like data is a like count, a separate noLikes count and an int likeState. Nothing ties
 * these three together, so changing one leaves the others unchanged.
 */
package com.eldenor.semiknow.bean;

public class CircleTalkBean {
    private int id;
    private String head;
    private String name;
    private String content;
    private int likes;
    /**
     * A boolean field whose accessors are isSelf and setSelf.
     */
    private boolean isSelf;
    /**
     * An int state; this class does not define which values it takes.
     */
    private int likeState;
    private String time;
    private int noLikes;

    public String getContent() {
        return content;
    }

    public String getHead() {
        return head;
    }

    public int getId() {
        return id;
    }

    public int getLikeState() {
        return likeState;
    }

    public int getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public int getNoLikes() {
        return noLikes;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoLikes(int noLikes) {
        this.noLikes = noLikes;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

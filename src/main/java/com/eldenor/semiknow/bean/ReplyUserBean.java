/*
 * Plain holder of a string id and a string name, each read and written through its own getter and
 * setter.
 */
package com.eldenor.semiknow.bean;

/**
 * 评论中 @ 的用户
 */
public class ReplyUserBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

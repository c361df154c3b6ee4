/*
 * Holds one manager's IM id, name and avatar as plain fields, each with a getter and an unchecked
 * setter, so nulls pass through as given.
 */
package com.eldenor.semiknow.bean;

/**
 * A group manager shown on the group management screen.
 */
public class GroupManageBean {

    private String imId;
    private String username;
    private String avatar;

    public String getImId() {
        return imId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}

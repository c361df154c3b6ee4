package com.eldenor.semiknow.db.bean;

/**
 * Cached profile of a chat user (group member or contact), one row of the UserGroupBean table.
 * Rows are keyed by the user's IM id in userId; id is the table's own autoincrement key.
 */

public class UserGroupBean {

    private int id;
    // IM id of the user
    private String userId;
    private String name;
    private String avatar;
    private String remark;
    private String otherRemark;
    private String identity;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRemark() {
        return remark;
    }

    public String getOtherRemark() {
        return otherRemark;
    }

    public String getIdentity() {
        return identity;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOtherRemark(String otherRemark) {
        this.otherRemark = otherRemark;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}

package com.eldenor.semiknow.bean;

/**
 * A contact offered when creating a group or inviting to a voice call (mutual follows); check marks it selected.
 */
public class GroupCreateBean {

    private String imId;
    private String username;
    private String avatar;
    private boolean check;

    public String getImId() {
        return imId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isCheck() {
        return check;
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

    public void setCheck(boolean check) {
        this.check = check;
    }
}

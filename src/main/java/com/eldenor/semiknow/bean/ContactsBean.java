/*
 * Holds one suggested contact as plain fields with a getter and setter each; no setter checks its
 * input, so null names or avatars and any int in number or type are kept as given.
 */
package com.eldenor.semiknow.bean;

/**
 * A person the user may know; number is the count of friends in common.
 */
public class ContactsBean {

    private String imId;
    private String name;
    private String avatar;
    /**
     * An unset number reads as 0, meaning no friends in common.
     */
    private int number;
    private int type;
    private boolean follow;

    public String getImId() {
        return imId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}

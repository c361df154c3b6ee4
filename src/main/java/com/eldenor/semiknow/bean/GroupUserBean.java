/*
 * Holds one member row as plain fields; the check flag carries selection state for lists that pick
 * members.
 */
package com.eldenor.semiknow.bean;

/**
 * A group member in the member, mention and member-change lists; card is the member identity (0 owner, 1 admin).
 */
public class GroupUserBean {

    private String imId;
    private String username;
    private String avatar;
    /**
     * An unset card reads as 0, which by the class note means owner, so a reader that skips this
     * field marks the member as owner.
     */
    private int card;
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

    public int getCard() {
        return card;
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

    public void setCard(int card) {
        this.card = card;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

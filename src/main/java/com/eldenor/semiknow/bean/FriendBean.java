/*
 * Holds one user row as plain fields with getters and setters; the two follow fields and the
 * selection flag sit side by side with no link between them.
 */
package com.eldenor.semiknow.bean;

/**
 * One user in a friend, fan or follow list. followState: 0 neither follows, 1 I follow them, 2 they
 * follow me, 3 mutual. isSelect marks the row picked in a share or remind list.
 */
public class FriendBean {
    private String id;
    private String name;
    private String head;
    private String sign;
    private int level;
    private int identity;
    /**
     * isFollowed is separate from followState; setFollowed never changes followState, so the two
     * can disagree unless both are set.
     */
    private boolean isFollowed;
    /**
     * Defaults to 0, meaning neither follows, until set.
     */
    private int followState;
    private boolean isSelect;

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

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Changes only this row's flag; nothing here limits how many rows are selected.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }
}

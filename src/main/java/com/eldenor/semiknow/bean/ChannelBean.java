/*
 * A plain holder for a channel entry: an id, display text, a resource id, a lock flag, a canDelete
 * int and a circle id. It has no serialization hooks and no logic.
 */
package com.eldenor.semiknow.bean;

public class ChannelBean {
    private int channelId;
    private String content;
    private int resId;
    private boolean locked;
    /**
     * Kept as an int rather than a boolean, and this class does not interpret its values.
     */
    private int canDelete;
    private int circleId;

    public int getCanDelete() {
        return canDelete;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getContent() {
        return content;
    }

    public int getResId() {
        return resId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Sets only the text and channel id; resId, locked, canDelete and circleId keep their defaults
     * of 0 or false.
     */
    public ChannelBean(String content, int channelId) {
        this.content = content;
        this.channelId = channelId;
    }

    /**
     * Sets the text, resource id and lock flag. channelId, canDelete and circleId stay 0.
     */
    public ChannelBean(String content, int resId, boolean locked){
        this.content = content;
        this.resId = resId;
        this.locked = locked;
    }
    public ChannelBean() {
    }
}

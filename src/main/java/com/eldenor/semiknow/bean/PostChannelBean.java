/*
 * Holds one channel option: an id, a resource id, a classify code, display text, and locked and
 * checked flags. Every field is read and written through plain getters and setters with no
 * validation.
 */
package com.eldenor.semiknow.bean;

public class PostChannelBean {
    /**
     * Starts false, as does checked, and changes only through setLocked.
     */
    private boolean isLocked;
    private int channelId;
    private int resId;
    private int classify;
    private String content;
    private boolean checked;

    public int getChannelId() {
        return channelId;
    }

    public int getClassify() {
        return classify;
    }

    public String getContent() {
        return content;
    }

    public int getResId() {
        return resId;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setChannelId(int id) {
        this.channelId = id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}

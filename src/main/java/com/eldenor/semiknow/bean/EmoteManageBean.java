package com.eldenor.semiknow.bean;

/**
 * One saved emote on the emote management screen; select marks it for deletion.
 */
public class EmoteManageBean {

    private String url;
    private boolean select;

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

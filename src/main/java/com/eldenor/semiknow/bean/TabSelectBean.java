package com.eldenor.semiknow.bean;

/**
 * A selectable chip (a week number or a colour) with its id, text and selected state.
 */
public class TabSelectBean {
    private int id;
    private String content;
    private boolean select;

    public TabSelectBean() {
    }

    public TabSelectBean(int id, String content, boolean select) {
        this.id = id;
        this.content = content;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

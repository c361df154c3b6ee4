package com.eldenor.semiknow.bean;

/**
 * One action button of a task card or task detail screen: its label, the action code it runs
 * (function) and its look (style).
 */
public class ButtonBean {
    private int id;
    private String content;
    private int function;
    private int style;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}

/*
 * Holds one entry of a selectable list: display text plus either an integer itemId or a string
 * uuid, a type code and a selected flag. The two-argument constructors leave type at 1 and select
 * false. The three-argument constructors set type to 2 and take the initial select value.
 */
package com.eldenor.semiknow.bean;

public class PopBottomBean {
    /**
     * Starts at 1 and changes only through the three-argument constructors, which store 2, or
     * through setType.
     */
    private int type = 1;
    private String content;
    private boolean select;
    private int itemId;
    private String uuid;

    public PopBottomBean(String content, int itemId) {
        super();
        this.content = content;
        this.itemId = itemId;
    }

    public String getContent() {
        return content;
    }

    public int getItemId() {
        return itemId;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public PopBottomBean(String content, String uuid) {
        super();
        this.content = content;
        this.uuid = uuid;
    }

    /**
     * Example: new PopBottomBean("A", "x", true) gives type 2, uuid "x", itemId 0 and select true.
     */
    public PopBottomBean(String content, String uuid, boolean select) {
        super();
        this.type = 2;
        this.content = content;
        this.uuid = uuid;
        this.select = select;
    }

    public PopBottomBean(String content, int itemId, boolean select) {
        super();
        this.type = 2;
        this.content = content;
        this.itemId = itemId;
        this.select = select;
    }
}

/*
 * Immutable event holding an int type code, set once at construction.
 */
package com.eldenor.semiknow.event;

/**
 * 单聊页通知：0-打开新的聊天前关闭已打开的聊天页
 */
public class SingleEvent {
    private final int type;

    public SingleEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

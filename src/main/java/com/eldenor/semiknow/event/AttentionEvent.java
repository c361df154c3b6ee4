/*
 * Immutable event holding one int type code, set at construction and returned unchanged by its
 * getter.
 */
package com.eldenor.semiknow.event;

/**
 * 关注变化：1-刷新关注页的新动态提醒 2-关注关系变了，关注页重新加载
 */
public class AttentionEvent {
    private final int type;

    public AttentionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

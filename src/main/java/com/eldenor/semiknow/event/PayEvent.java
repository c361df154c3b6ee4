/*
 * Immutable event holding an int type code, set once at construction.
 */
package com.eldenor.semiknow.event;

/**
 * 支付结果页关闭时通知支付发起页：0-支付流程结束
 */
public class PayEvent {
    private final int type;

    public PayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

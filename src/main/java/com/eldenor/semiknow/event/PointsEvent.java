/*
 * Immutable event whose int type is set once at construction.
 */
package com.eldenor.semiknow.event;

/**
 * 积分变化：PointsMall-积分商城的积分或商品需要刷新
 */
public class PointsEvent {
    /**
     * The named type value; the constructor still accepts any int.
     */
    public static final int PointsMall = 1;

    private final int type;

    public PointsEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

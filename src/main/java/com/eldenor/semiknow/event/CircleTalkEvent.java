package com.eldenor.semiknow.event;

/**
 * Posted between the talk screen and its lists: a positive type is the count of new talks, -1 asks
 * the lists to refresh.
 */
public class CircleTalkEvent {
    private int type;

    public CircleTalkEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

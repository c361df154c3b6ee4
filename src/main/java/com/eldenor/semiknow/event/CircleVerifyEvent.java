package com.eldenor.semiknow.event;

/**
 * Posted when the join quiz ends; isFinish tells whether it was passed.
 */
public class CircleVerifyEvent {
    private boolean isFinish;

    public CircleVerifyEvent(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public boolean isFinish() {
        return isFinish;
    }
}

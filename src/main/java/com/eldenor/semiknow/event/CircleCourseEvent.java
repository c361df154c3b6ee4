package com.eldenor.semiknow.event;

/**
 * Posted by the course square when its search changes: type 0 searches for content, 1 clears it.
 */
public class CircleCourseEvent {
    private int type;
    private String content;

    public CircleCourseEvent(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

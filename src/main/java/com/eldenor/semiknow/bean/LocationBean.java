package com.eldenor.semiknow.bean;

/**
 * A place the help task can be set at: its id, name (title) and address (content).
 */
public class LocationBean {
    private int locationId;
    private String title;
    private String content;

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

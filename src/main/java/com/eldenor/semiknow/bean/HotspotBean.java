package com.eldenor.semiknow.bean;

/**
 * One hot topic. rank is 1-based, state is the topic's mark type (1 to 3 show an icon), number is
 * the formatted heat count.
 */
public class HotspotBean {
    private int rank;
    private String title;
    private int state;
    private String number;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

package com.eldenor.semiknow.bean;

/**
 * One student-information field of a circle's join check: its id, the label shown, and whether the
 * circle asks for it.
 */
public class StudentBean {
    private int id;
    private String name;
    private boolean open;

    public StudentBean(int id, String name, boolean open) {
        this.id = id;
        this.name = name;
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public boolean isOpen() {
        return open;
    }
}

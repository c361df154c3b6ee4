package com.eldenor.semiknow.bean;

/**
 * A question number on the answer sheet and whether that question has an answer.
 */
public class NumBean {
    private int num;
    private boolean complete;

    public NumBean(int num, boolean complete) {
        this.num = num;
        this.complete = complete;
    }

    public int getNum() {
        return num;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}

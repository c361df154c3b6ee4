package com.eldenor.semiknow.bean;

import java.util.List;

/**
 * A sideline or help task as shown in the hall, the task lists and the help screen: type 1 to 5,
 * reward (money), state and its text, the publisher's name and avatar, and the action buttons
 * (common ones on the card, the rest under "more"). num counts further tasks of the same state.
 */
public class SidelineBean {
    private int id;
    private int type;
    private String title;
    private String content;
    private String name;
    private String head;
    private String time;
    private double money;
    private int state;
    private String statusDesc;
    private int num;
    private List<ButtonBean> buttonCommons;
    private List<ButtonBean> buttonMores;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<ButtonBean> getButtonCommons() {
        return buttonCommons;
    }

    public void setButtonCommons(List<ButtonBean> buttonCommons) {
        this.buttonCommons = buttonCommons;
    }

    public List<ButtonBean> getButtonMores() {
        return buttonMores;
    }

    public void setButtonMores(List<ButtonBean> buttonMores) {
        this.buttonMores = buttonMores;
    }
}

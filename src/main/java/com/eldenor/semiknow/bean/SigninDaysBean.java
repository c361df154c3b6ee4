/*
 * Holds one sign-in day: a string dayId, a number, display text and an integer state, each with a
 * plain getter and setter and no value checks. Numbers start at 0 and strings at null until set.
 */
package com.eldenor.semiknow.bean;

public class SigninDaysBean {
	private String dayId;
	private int number;
	private String content;
	private int state; 
	public String getContent() {
		return content;
	}
	public String getDayId() {
		return dayId;
	}
	public int getNumber() {
		return number;
	}
	
	public int getState() {
		return state;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDayId(String dayId) {
		this.dayId = dayId;
	}
	public void setNumber(int number) {
		this.number = number;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	
}

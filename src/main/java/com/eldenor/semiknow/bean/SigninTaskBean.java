/*
 * Holds one sign-in task: an integer taskId, a title, content text, an exp amount, an integer
 * state and an image string. All fields are plain values behind getters and setters that check
 * nothing. Numbers start at 0 and strings at null until set.
 */
package com.eldenor.semiknow.bean;

public class SigninTaskBean {
	private int taskId;
	private String title;
	private String content;
	private int exp;
	private int state; 
	private String image;
	public String getContent() {
		return content;
	}
	public int getExp() {
		return exp;
	}
	public String getImage() {
		return image;
	}
	public int getState() {
		return state;
	}
	public int getTaskId() {
		return taskId;
	}
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setExp(int exp) {
		this.exp = exp;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}

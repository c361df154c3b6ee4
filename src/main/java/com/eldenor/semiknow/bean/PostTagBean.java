/*
 * Holds one tag's text and an isCreate flag, which stays false until setCreate(true) is called.
 */
package com.eldenor.semiknow.bean;

public class PostTagBean {
	private boolean isCreate;
	private String content;
	public String getContent() {
		return content;
	}
	public boolean isCreate() {
		return isCreate;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

}

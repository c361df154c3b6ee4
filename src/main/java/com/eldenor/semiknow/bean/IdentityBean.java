package com.eldenor.semiknow.bean;

/**
 * One identity badge. state is 0 (not obtained), 1 (can be worn) or 2 (worn); the two drawables
 * show the badge obtained and not obtained.
 */
public class IdentityBean {
	private int id;
	private int state;
	private final String title;
	private final String content;
	private final int haveResId;
	private final int noneResId;

	public IdentityBean(int id, int state, String title, String content, int haveResId, int noneResId) {
		this.id = id;
		this.state = state;
		this.title = title;
		this.content = content;
		this.haveResId = haveResId;
		this.noneResId = noneResId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getHaveResId() {
		return haveResId;
	}

	public int getNoneResId() {
		return noneResId;
	}
}

package com.eldenor.semiknow.bean;

/**
 * One row of the help list: a section title (negative id, with an icon) or a question.
 */
public class HelpBean {
	private int id;
	private String title;
	private String icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}

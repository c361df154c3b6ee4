/*
 * Holds one points record as plain fields with unchecked getters and setters.
 */
package com.eldenor.semiknow.bean;

/**
 * One points change: positive values were earned, negative ones spent.
 */
public class PointsHistoryBean {
	private int historyId;
	private String title;
	private String content;
	private String time;
	/**
	 * Signed: for example 20 is an earned record and -50 a spent one; zero is also accepted, since
	 * the setter does no check.
	 */
	private int points;

	public int getHistoryId() {
		return historyId;
	}

	public void setHistoryId(int historyId) {
		this.historyId = historyId;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
}

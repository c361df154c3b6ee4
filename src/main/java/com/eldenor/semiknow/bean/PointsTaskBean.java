/*
 * Holds one row of the points task list as plain mutable fields, each read and written through its
 * own getter and setter with no checks. The type nests itself: signinList is a list of
 * PointsTaskBean, so the same class describes a row and each entry inside it, and which fields
 * matter depends on the entry.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

/**
 * One row of the points task list. View type 0 is the sign-in week (signinList holds its days,
 * each with points and signed), 1 a task.
 */
public class PointsTaskBean {
	/**
	 * An unset value reads as 0, the same as the sign-in week type.
	 */
	private int itemViewType;
	private int taskId;
	private String title;
	private String content;
	private String image;
	private int points;
	private int state;
	private String routeDescription;
	private boolean more;
	private boolean signed;
	/**
	 * Null until setSigninList is called; the getter returns the stored list itself, so changes
	 * made through it reach this bean.
	 */
	private List<PointsTaskBean> signinList;

	public int getItemViewType() {
		return itemViewType;
	}

	public void setItemViewType(int itemViewType) {
		this.itemViewType = itemViewType;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public List<PointsTaskBean> getSigninList() {
		return signinList;
	}

	public void setSigninList(List<PointsTaskBean> signinList) {
		this.signinList = signinList;
	}
}

/*
 * Holds one redeemed-reward record as plain fields with a getter and an unchecked setter each;
 * nothing is computed from the stored values.
 */
package com.eldenor.semiknow.bean;

/**
 * One redeemed reward (an order of the points mall).
 */
public class PointsRewardBean {
	private int rewardId;
	private int type;
	/**
	 * An unset state reads as 0.
	 */
	private int state;
	/**
	 * Text, while points and payment are ints, so it is stored and returned as given with no
	 * arithmetic on it.
	 */
	private String balance;
	private String title;
	private String content;
	private String image;
	/**
	 * num, points and payment are independent fields; this class does not multiply num by points
	 * or compare them with payment.
	 */
	private int num;
	private int points;
	private int payment;
	private String time;

	public int getRewardId() {
		return rewardId;
	}

	public void setRewardId(int rewardId) {
		this.rewardId = rewardId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * Holds one mall item as plain fields with a getter and an unchecked setter each, so stock, price
 * and limits are stored exactly as received.
 */
package com.eldenor.semiknow.bean;

/**
 * One reward of the points mall. purchaseQuantityLimit -1 means no cap per purchase.
 */
public class PointsMallBean {
	private int mallId;
	private int type;
	private String content;
	private String image;
	private int points;
	private int stock;
	/**
	 * The setter does not check the value, so any int is stored; only -1 carries the no-cap
	 * meaning, and an unset field reads as 0, not -1.
	 */
	private int purchaseQuantityLimit;

	public int getMallId() {
		return mallId;
	}

	public void setMallId(int mallId) {
		this.mallId = mallId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getPurchaseQuantityLimit() {
		return purchaseQuantityLimit;
	}

	public void setPurchaseQuantityLimit(int purchaseQuantityLimit) {
		this.purchaseQuantityLimit = purchaseQuantityLimit;
	}
}

/*
 * Plain holder for one blacklist entry: three strings with getters and setters. Each string is
 * null until set, and no value is checked.
 */
package com.eldenor.semiknow.bean;

/**
 * One blocked user in the privacy blacklist.
 */
public class BlackPrivacyBean {
	private String userId;
	private String name;
	private String headUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}

/*
 * Holds one history row as plain fields with a getter and setter each; no setter checks or copies
 * its argument.
 */
package com.eldenor.semiknow.bean;

import java.util.Map;

/**
 * One viewed post in the browsing history.
 */
public class HistoryBean {
	private String postId;
	private String playId;
	private int postCard;
	private String name;
	private String headUrl;
	private String content;
	/**
	 * Kept as text with no parsing, so this class neither sorts nor compares entries by time.
	 */
	private String time;
	/**
	 * Null until set; setAtUserMap keeps the given map itself, so later changes to that map show
	 * in this entry.
	 */
	private Map<String, String> atUserMap;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPlayId() {
		return playId;
	}

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	public int getPostCard() {
		return postCard;
	}

	public void setPostCard(int postCard) {
		this.postCard = postCard;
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

	public Map<String, String> getAtUserMap() {
		return atUserMap;
	}

	public void setAtUserMap(Map<String, String> atUserMap) {
		this.atUserMap = atUserMap;
	}
}

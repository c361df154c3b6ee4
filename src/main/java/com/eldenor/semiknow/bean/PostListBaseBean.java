/*
 * Carries the data for one post in a list: author fields, counters, text, tags, images, flags and
 * a map of mentioned users, all stored and read through accessors. Only setChannelUrl does more
 * than store its argument. It turns a channel type number into a drawable resource id from the
 * app's R class, so getChannelUrl returns a resource id or -1, never the number passed in.
 * ImageParams describes one image either by its size or by its URL.
 */
package com.eldenor.semiknow.bean;

import com.eldenor.semiknow.R;

import java.util.List;
import java.util.Map;

public class PostListBaseBean {
	/**
	 * Each constructor fills only part of the object. The size constructor leaves url null, and
	 * the URL constructor leaves width and height at 0.0. The setters can fill in the rest later.
	 */
	public static class ImageParams{
		private String url;
		private double width;
		private double height;

		public ImageParams(double width, double height) {
			super();
			this.width = width;
			this.height = height;
		}
		
		public ImageParams(String url) {
			super();
			this.url = url;
		}

		public double getHeight() {
			return height;
		}


		public String getUrl() {
			return url;
		}

		public double getWidth() {
			return width;
		}

		public void setHeight(double height) {
			this.height = height;
		}


		public void setUrl(String url) {
			this.url = url;
		}

		public void setWidth(double width) {
			this.width = width;
		}

		
		
	}
	
	private String userId;
	private String name;
	private String time;
	private String head;
	private String title;
	private int identity;
	private int level;
	private String postId;
	private int postCard;
	private int browse;
	private int comment;
	private String content;
	/**
	 * The array is stored as given, so getTags returns that same array, and writing into it
	 * changes this bean.
	 */
	private String [] tags;
	private String serial;
	
	private int likes;
	/**
	 * Holds the drawable resource id chosen by setChannelUrl, or -1 for an unmapped type. It is 0
	 * until the setter is first called.
	 */
	private int channelUrl;
	private String circleName;
	private int status;
	private int originStyle;
	private int imageMore;
	/**
	 * Stored by reference through setImageParams, so later changes to the caller's list show up
	 * here. It is null until set.
	 */
	private List<ImageParams> imageParams;
	private boolean isLike;
	private boolean isFollow;
	private boolean isVideo;
	/**
	 * Stored by reference like imageParams, and null until setAtUserMap is called.
	 */
	private Map<String, String> atUserMap;
	
	private int itemViewType;
	private int privacyType;
	private String channelName;
	private String circleUrl;
	
	
	public Map<String, String> getAtUserMap() {
		return atUserMap;
	}
	public int getBrowse() {
		return browse;
	}
	
	public String getChannelName() {
		return channelName;
	}
	/**
	 * Returns the stored drawable id, not the channel type given to the setter. -1 means the type
	 * had no mapping, and 0 means setChannelUrl was never called.
	 */
	public int getChannelUrl() {
		return channelUrl;
	}
	public String getCircleName() {
		return circleName;
	}
	public String getCircleUrl() {
		return circleUrl;
	}
	public int  getComment() {
		return comment;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getHead() {
		return head;
	}
	
	public int getIdentity() {
		return identity;
	}
	
	public int getImageMore() {
		return imageMore;
	}
	
	public List<ImageParams> getImageParams() {
		return imageParams;
	}
	
	public int getItemViewType() {
		return itemViewType;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getLikes() {
		return likes;
	}
	
	public String getName() {
		return name;
	}
	
	public int getOriginStyle() {
		return originStyle;
	}
	
	public int getPostCard() {
		return postCard;
	}
	
	public String getPostId() {
		return postId;
	}
	
	public int getPrivacyType() {
		return privacyType;
	}
	
	
	public String getSerial() {
		return serial;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String[] getTags() {
		return tags;
	}
	
	public String getTime() {
		return time;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public boolean isFollow() {
		return isFollow;
	}
	
	public boolean isLike() {
		return isLike;
	}
	
	public boolean isVideo() {
		return isVideo;
	}
	
	public void setAtUserMap(Map<String, String> atUserMap) {
		this.atUserMap = atUserMap;
	}
	
	public void setBrowse(int browse) {
		this.browse = browse;
	}
	
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	/**
	 * Types 1 to 5 and 101 to 115 each select the png_post_tab_channel_ drawable with the same
	 * number. Any other value, such as 0, 6 or 116, stores -1. Example: setChannelUrl(103) stores
	 * R.drawable.png_post_tab_channel_103, and a later setChannelUrl(7) overwrites it with -1.
	 */
	public void setChannelUrl(int channelType) {
		switch (channelType) {
		case 1:
			this.channelUrl = R.drawable.png_post_tab_channel_1;
			break;
		case 2:
			this.channelUrl = R.drawable.png_post_tab_channel_2;
			break;
		case 3:
			this.channelUrl = R.drawable.png_post_tab_channel_3;
			break;
		case 4:
			this.channelUrl = R.drawable.png_post_tab_channel_4;
			break;
		case 5:
			this.channelUrl = R.drawable.png_post_tab_channel_5;
			break;
		case 101:
			this.channelUrl = R.drawable.png_post_tab_channel_101;
			break;
		case 102:
			this.channelUrl = R.drawable.png_post_tab_channel_102;
			break;
		case 103:
			this.channelUrl = R.drawable.png_post_tab_channel_103;
			break;
		case 104:
			this.channelUrl = R.drawable.png_post_tab_channel_104;
			break;
		case 105:
			this.channelUrl = R.drawable.png_post_tab_channel_105;
			break;
		case 106:
			this.channelUrl = R.drawable.png_post_tab_channel_106;
			break;
		case 107:
			this.channelUrl = R.drawable.png_post_tab_channel_107;
			break;
		case 108:
			this.channelUrl = R.drawable.png_post_tab_channel_108;
			break;
		case 109:
			this.channelUrl = R.drawable.png_post_tab_channel_109;
			break;
		case 110:
			this.channelUrl = R.drawable.png_post_tab_channel_110;
			break;
		case 111:
			this.channelUrl = R.drawable.png_post_tab_channel_111;
			break;
		case 112:
			this.channelUrl = R.drawable.png_post_tab_channel_112;
			break;
		case 113:
			this.channelUrl = R.drawable.png_post_tab_channel_113;
			break;
		case 114:
			this.channelUrl = R.drawable.png_post_tab_channel_114;
			break;
		case 115:
			this.channelUrl = R.drawable.png_post_tab_channel_115;
			break;
		// Every branch assigns the field, so an unlisted type replaces any earlier drawable with
		// -1 rather than keeping it.
		default:
			this.channelUrl = -1;	
			break;
		}
		
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public void setCircleUrl(String circleUrl) {
		this.circleUrl = circleUrl;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public void setImageMore(int imageMore) {
		this.imageMore = imageMore;
	}

	/**
	 * The parameter name differs from the field, but the list is stored unchanged, and passing
	 * null clears it.
	 */
	public void setImageParams(List<ImageParams> imageParamsList) {
		this.imageParams = imageParamsList;
	}

	public void setItemViewType(int itemViewType) {
		this.itemViewType = itemViewType;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginStyle(int originStyle) {
		this.originStyle = originStyle;
	}

	public void setPostCard(int postCard) {
		this.postCard = postCard;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	
	

}

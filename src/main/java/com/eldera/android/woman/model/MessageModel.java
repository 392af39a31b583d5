/*
 * Holds one message-list row, built only through setters after the no-arg constructor; the class
 * has no logic.
 */
package com.eldera.android.woman.model;

/**
 * 消息列表的一项 (评论/喜欢/标签消息): who, on which feed, when.
 */
public class MessageModel {
	/**
	 * id has a setter but no getter, so it cannot be read back through this class.
	 */
	private String id;
	/**
	 * feed_id is the link from a message to its feed; it is stored as given and not checked here.
	 */
	private String feed_id;
	private String user_id;
	private String nickname;
	private String avatar;
	private String image;
	private String content;
	/**
	 * time is kept as the text received; nothing here parses or formats it, so displays show it as
	 * stored.
	 */
	private String time;
	
	public void setId(String id) {
		this.id = id;
	}
	public String getFeed_id() {
		return feed_id;
	}
	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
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
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public MessageModel() {
		super();
	}
	
}

/*
 * Mutable holder for one feed: 27 string fields plus a tag list, a user list and an author User.
 * It is built either through the positional constructor or through setters after the no-arg
 * constructor. Every value is a String, so readers parse counts and compare flags as text, and any
 * field the source never set stays null. No serialVersionUID is declared, so Java derives one from
 * the fields, and adding or removing a field changes it.
 */
package com.eldera.android.woman.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条动态。Serializable (with its Tag and User lists) so it can travel in an Intent.
 * tag_id is the tag the feed is cached under (FeedDAO); tagId/tagName/property come from
 * the feed's own tags. Counts and flags are kept as strings, as the server sends them.
 * The long constructor takes the FeedDAO column order.
 */
public class Feed implements Serializable {
	private String tag_id;
	private String id;
	private String user_id;
	private String content;
	private String images;
	private String created_at;
	private String updated_at;
	private String nickname;
	private String avatar;
	/**
	 * Counts are text. To add one like, parse, add and store the text back: "12" becomes 13 and
	 * then "13".
	 */
	private String commentNum;
	private String likeNum;
	private String shareNum;
	private String relationship;
	private String type;
	/**
	 * imageNum is stored on its own, and nothing here keeps it in step with the images string.
	 */
	private String imageNum;
	private String is_activity;
	private String votes_times;
	private String voted;
	/**
	 * isLikes and the other flags are Strings, so compare them with equals; == compares
	 * references, not text.
	 */
	private String isLikes;
	private String is_anonymous;
	private String title;
	private String ischecked;
	private String tagName;
	private String tagId;
	private String property;
	private String bonus;
	private String shared;
	/**
	 * Serializing a feed also writes every Tag in tags, every User in users and user. Each of
	 * those types must therefore be Serializable, or writing throws NotSerializableException.
	 */
	private ArrayList<Tag> tags;
	private ArrayList<User> users;
	/**
	 * The positional constructor never sets tags, users or user, so they stay null until their
	 * setters run.
	 */
	private User user;
	
	public String getTag_id() {
		return tag_id;
	}
	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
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
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}
	public String getShareNum() {
		return shareNum;
	}
	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}
	public String getRelationship() {
		return relationship;
	}
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getImageNum() {
		return imageNum;
	}
	public void setImageNum(String imageNum) {
		this.imageNum = imageNum;
	}
	public String getIs_activity() {
		return is_activity;
	}
	public void setIs_activity(String is_activity) {
		this.is_activity = is_activity;
	}
	public String getVotes_times() {
		return votes_times;
	}
	public void setVotes_times(String votes_times) {
		this.votes_times = votes_times;
	}
	public String getVoted() {
		return voted;
	}
	public void setVoted(String voted) {
		this.voted = voted;
	}
	public String getIsLikes() {
		return isLikes;
	}
	public void setIsLikes(String isLikes) {
		this.isLikes = isLikes;
	}
	public String getIs_anonymous() {
		return is_anonymous;
	}
	public void setIs_anonymous(String is_anonymous) {
		this.is_anonymous = is_anonymous;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIschecked() {
		return ischecked;
	}
	public void setIschecked(String ischecked) {
		this.ischecked = ischecked;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getTagId() {
		return tagId;
	}
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getBonus() {
		return bonus;
	}
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
	public String getShared() {
		return shared;
	}
	public void setShared(String shared) {
		this.shared = shared;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this feed.
	 */
	public ArrayList<Tag> getTags() {
		return tags;
	}
	public void setTags(ArrayList<Tag> tags) {
		this.tags = tags;
	}
	/**
	 * users can be set here but has no getter in this class.
	 */
	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	/**
	 * Takes 27 Strings by position, so two swapped arguments still compile and silently land in
	 * the wrong fields. The order must match FeedDAO's columns exactly. Note tag_id comes first
	 * and tagId second from last, so the two are easy to mix up.
	 */
	public Feed(String tag_id, String id, String user_id, String content,
			String images, String created_at, String updated_at, String nickname,
			String avatar, String commentNum, String likeNum, String shareNum,
			String relationship, String type, String imageNum, String is_activity,
			String votes_times, String voted, String isLikes, String is_anonymous,
			String title, String ischecked, String tagName, String tagId,
			String property, String bonus, String shared) {
		super();
		this.tag_id = tag_id;
		this.id = id;
		this.user_id = user_id;
		this.content = content;
		this.images = images;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.nickname = nickname;
		this.avatar = avatar;
		this.commentNum = commentNum;
		this.likeNum = likeNum;
		this.shareNum = shareNum;
		this.relationship = relationship;
		this.type = type;
		this.imageNum = imageNum;
		this.is_activity = is_activity;
		this.votes_times = votes_times;
		this.voted = voted;
		this.isLikes = isLikes;
		this.is_anonymous = is_anonymous;
		this.title = title;
		this.ischecked = ischecked;
		this.tagName = tagName;
		this.tagId = tagId;
		this.property = property;
		this.bonus = bonus;
		this.shared = shared;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public Feed() {
		super();
	}
	
}

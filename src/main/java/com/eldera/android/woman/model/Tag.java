/*
 * Serializable data holder for one tag that stores every scalar value as a String, including
 * counts, flags and timestamps, and holds related users and tags as nested lists. Objects are
 * filled either through the twenty-argument constructor or through the empty constructor followed
 * by setters. Nothing validates or converts values, so callers parse counts and flags themselves.
 * Getters return the stored references, so changing a returned list changes the tag itself.
 */
package com.eldera.android.woman.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No equals or hashCode is defined, so two tags with the same id compare unequal and act as
 * distinct keys in sets and maps.
 */
public class Tag implements Serializable {
	private String id ;
	private String name;
	private String gbb_bg;
	private String type;
	/**
	 * Count held as text; callers parse it and handle null or non-numeric values before doing
	 * arithmetic.
	 */
	private String active_users_total;
	/**
	 * Kept separate from activeUsers; nothing here keeps the two lists in step.
	 */
	private ArrayList<User> users ;
	/**
	 * Follow state is held as text, not a boolean, so callers compare the string themselves.
	 */
	private String is_follow;
	private String feed_id;
	/**
	 * Start and stop times are plain strings; no format, and no ordering between the two, is
	 * checked.
	 */
	private String activity_start_at;
	private String activity_stop_at;
	private String content;
	/**
	 * Tags can nest other tags here, so serializing one tag also writes every tag and user
	 * reachable from it.
	 */
	private ArrayList<Tag> relationTags;
	private ArrayList<User> activeUsers;
	/**
	 * Writing a tag relies on User implementing Serializable; without that, serializing any tag
	 * that holds a user throws.
	 */
	private User creatorUser;
	private String total;
	private String recommends_total;
	private String icon;
	private String cover;
	private String property;
	private String unread_total;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGbb_bg() {
		return gbb_bg;
	}
	public void setGbb_bg(String gbb_bg) {
		this.gbb_bg = gbb_bg;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getActive_users_total() {
		return active_users_total;
	}
	public void setActive_users_total(String active_users_total) {
		this.active_users_total = active_users_total;
	}
	public ArrayList<User> getUsers() {
		return users;
	}
	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}
	public String getIs_follow() {
		return is_follow;
	}
	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}
	public String getFeed_id() {
		return feed_id;
	}
	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}
	public String getActivity_start_at() {
		return activity_start_at;
	}
	public void setActivity_start_at(String activity_start_at) {
		this.activity_start_at = activity_start_at;
	}
	public String getActivity_stop_at() {
		return activity_stop_at;
	}
	public void setActivity_stop_at(String activity_stop_at) {
		this.activity_stop_at = activity_stop_at;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public ArrayList<Tag> getRelationTags() {
		return relationTags;
	}
	public void setRelationTags(ArrayList<Tag> relationTags) {
		this.relationTags = relationTags;
	}
	public ArrayList<User> getActiveUsers() {
		return activeUsers;
	}
	public void setActiveUsers(ArrayList<User> activeUsers) {
		this.activeUsers = activeUsers;
	}
	public User getCreatorUser() {
		return creatorUser;
	}
	public void setCreatorUser(User creatorUser) {
		this.creatorUser = creatorUser;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getRecommends_total() {
		return recommends_total;
	}
	public void setRecommends_total(String recommends_total) {
		this.recommends_total = recommends_total;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getUnread_total() {
		return unread_total;
	}
	public void setUnread_total(String unread_total) {
		this.unread_total = unread_total;
	}
	/**
	 * Arguments follow field declaration order; with so many neighbouring String parameters, a
	 * swapped pair still compiles and silently fills the wrong fields.
	 */
	public Tag(String id, String name, String gbb_bg, String type,
			String active_users_total, ArrayList<User> users,
			String is_follow, String feed_id, String activity_start_at,
			String activity_stop_at, String content,
			ArrayList<Tag> relationTags, ArrayList<User> activeUsers,
			User creatorUser, String total, String recommends_total,
			String icon, String cover, String property, String unread_total) {
		super();
		this.id = id;
		this.name = name;
		this.gbb_bg = gbb_bg;
		this.type = type;
		this.active_users_total = active_users_total;
		this.users = users;
		this.is_follow = is_follow;
		this.feed_id = feed_id;
		this.activity_start_at = activity_start_at;
		this.activity_stop_at = activity_stop_at;
		this.content = content;
		this.relationTags = relationTags;
		this.activeUsers = activeUsers;
		this.creatorUser = creatorUser;
		this.total = total;
		this.recommends_total = recommends_total;
		this.icon = icon;
		this.cover = cover;
		this.property = property;
		this.unread_total = unread_total;
	}
	/**
	 * Leaves every field null, including the lists, so a list must be set before anything is added
	 * to it.
	 */
	public Tag() {
		super();
	}
	
}

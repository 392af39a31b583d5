/*
 * Serializable profile record that combines account counts and location with baby details and a
 * feed image value, all held as Strings. Instances come either from the twenty-two-argument
 * constructor, which takes values in field declaration order, or from the empty constructor plus
 * setters; no value is parsed or checked. It shares many field names with User but is a separate
 * class with no conversion between the two, so a change to one does not carry over to the other.
 */
package com.eldera.android.woman.model;

import java.io.Serializable;

/**
 * Without equals or hashCode, instances compare by identity; without a serialVersionUID, changing
 * the field set stops previously serialized objects from reading back.
 */
public class UserToFindModel implements Serializable {
	private String id;
	private String avatar;
	private String email;
	private String username;
	private String nickname;
	private String created_at;
	/**
	 * Follower, following and feed totals are text, so parse them and handle null before
	 * arithmetic or sorting, because string order puts "10" before "9".
	 */
	private String followers_total;
	private String following_total;
	private String feed_total;
	private String baby_name;
	/**
	 * Birthday is an unchecked string, so whatever date format the caller supplies is kept as is.
	 */
	private String baby_brithday;
	/**
	 * Sex and relation values are free text; no allowed set is enforced here.
	 */
	private String baby_sex;
	private String baby_relation;
	private String city;
	private String relationship;
	private String point;
	private String checkin;
	private String gbb_bg;
	private String like_feeds_total;
	private String feed_likers_total;
	private String baby_sign;
	/**
	 * Held as a single String, not a list; how several images would be packed into it is left to
	 * callers.
	 */
	private String feed_images;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getFollowers_total() {
		return followers_total;
	}
	public void setFollowers_total(String followers_total) {
		this.followers_total = followers_total;
	}
	public String getFollowing_total() {
		return following_total;
	}
	public void setFollowing_total(String following_total) {
		this.following_total = following_total;
	}
	public String getFeed_total() {
		return feed_total;
	}
	public void setFeed_total(String feed_total) {
		this.feed_total = feed_total;
	}
	public String getBaby_name() {
		return baby_name;
	}
	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
	}
	public String getBaby_brithday() {
		return baby_brithday;
	}
	public void setBaby_brithday(String baby_brithday) {
		this.baby_brithday = baby_brithday;
	}
	public String getBaby_sex() {
		return baby_sex;
	}
	public void setBaby_sex(String baby_sex) {
		this.baby_sex = baby_sex;
	}
	public String getBaby_relation() {
		return baby_relation;
	}
	public void setBaby_relation(String baby_relation) {
		this.baby_relation = baby_relation;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRelationship() {
		return relationship;
	}
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getCheckin() {
		return checkin;
	}
	public void setCheckin(String checkin) {
		this.checkin = checkin;
	}
	public String getGbb_bg() {
		return gbb_bg;
	}
	public void setGbb_bg(String gbb_bg) {
		this.gbb_bg = gbb_bg;
	}
	public String getLike_feeds_total() {
		return like_feeds_total;
	}
	public void setLike_feeds_total(String like_feeds_total) {
		this.like_feeds_total = like_feeds_total;
	}
	public String getFeed_likers_total() {
		return feed_likers_total;
	}
	public void setFeed_likers_total(String feed_likers_total) {
		this.feed_likers_total = feed_likers_total;
	}
	public String getBaby_sign() {
		return baby_sign;
	}
	public void setBaby_sign(String baby_sign) {
		this.baby_sign = baby_sign;
	}
	public String getFeed_images() {
		return feed_images;
	}
	public void setFeed_images(String feed_images) {
		this.feed_images = feed_images;
	}
	/**
	 * With twenty-two String parameters in a row, a swapped pair compiles unnoticed; for example,
	 * exchanging city and relationship stores the city in relationship.
	 */
	public UserToFindModel(String id, String avatar, String email,
			String username, String nickname, String created_at,
			String followers_total, String following_total, String feed_total,
			String baby_name, String baby_brithday, String baby_sex,
			String baby_relation, String city, String relationship,
			String point, String checkin, String gbb_bg,
			String like_feeds_total, String feed_likers_total,
			String baby_sign, String feed_images) {
		super();
		this.id = id;
		this.avatar = avatar;
		this.email = email;
		this.username = username;
		this.nickname = nickname;
		this.created_at = created_at;
		this.followers_total = followers_total;
		this.following_total = following_total;
		this.feed_total = feed_total;
		this.baby_name = baby_name;
		this.baby_brithday = baby_brithday;
		this.baby_sex = baby_sex;
		this.baby_relation = baby_relation;
		this.city = city;
		this.relationship = relationship;
		this.point = point;
		this.checkin = checkin;
		this.gbb_bg = gbb_bg;
		this.like_feeds_total = like_feeds_total;
		this.feed_likers_total = feed_likers_total;
		this.baby_sign = baby_sign;
		this.feed_images = feed_images;
	}
	
	/**
	 * Every field starts null, so callers reading counts must allow for that before parsing.
	 */
	public UserToFindModel() {
		super();
	}
	
}

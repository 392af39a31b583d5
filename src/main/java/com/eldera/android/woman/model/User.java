/*
 * Serializable profile record for one user that stores all values as Strings, including counts,
 * points, dates and yes/no flags, with no parsing or checks. An instance is built either by the
 * twenty-seven-argument constructor, which sets every field, or by the empty constructor plus
 * setters, and getters return fields exactly as stored. Because no equals or hashCode is defined,
 * two objects for the same id compare by identity.
 */
package com.eldera.android.woman.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it, and instances serialized before the change no longer
 * read back.
 */
public class User implements Serializable{
	/**
	 * Declared first but taken last by the constructor, and in a different order there:
	 * has_payment_password, invite_code, inviter_id, then today_point.
	 */
	private String today_point;

	private String invite_code;
	private String inviter_id;
	/**
	 * Records only whether a payment password exists, as text; the password itself is not held in
	 * this class.
	 */
	private String has_payment_password;

	private String id;
	private String avatar;
	private String email;
	private String username;
	private String nickname;
	private String created_at;
	private String followers_total;
	private String following_total;
	private String feed_total;
	private String city;
	private String relationship;
	/**
	 * Points and check-in state are strings, so parse them before comparing or adding, and expect
	 * null on objects built by the empty constructor.
	 */
	private String point;
	private String checkin;
	private String gbb_bg;
	private String like_feeds_total;
	private String feed_likers_total;
	/**
	 * tagsString and interest_tags_name are both free text; nothing here derives one from the
	 * other.
	 */
	private String tagsString;
	private String birthday;
	private String interest_tags_name;
	private String checked;
	private String comment_feeds_total;
	/**
	 * phone and bonus are set near the end of the constructor, right after comment_feeds_total.
	 */
	private String phone;
	private String bonus;

	public String getToday_point() {
		return today_point;
	}

	public void setToday_point(String today_point) {
		this.today_point = today_point;
	}

	public String getInviter_id() {
		return inviter_id;
	}

	public void setInviter_id(String inviter_id) {
		this.inviter_id = inviter_id;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getHas_payment_password() {
		return has_payment_password;
	}

	public void setHas_payment_password(String has_payment_password) {
		this.has_payment_password = has_payment_password;
	}

	public String getBonus() {
		return bonus;
	}
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * Parameters run from id through comment_feeds_total as declared, then phone, bonus,
	 * has_payment_password, invite_code, inviter_id and today_point. With twenty-seven adjacent
	 * String parameters, a misplaced argument compiles unnoticed; for example, swapping the last
	 * two arguments stores the point value in inviter_id.
	 */
	public User(String id, String avatar, String email, String username,
				String nickname, String created_at, String followers_total,
				String following_total, String feed_total, String city,
				String relationship, String point, String checkin, String gbb_bg,
				String like_feeds_total, String feed_likers_total,
				String tagsString, String birthday, String interest_tags_name,
				String checked, String comment_feeds_total, String phone, String bonus, String has_payment_password, String invite_code, String inviter_id,String today_point) {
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
		this.city = city;
		this.relationship = relationship;
		this.point = point;
		this.checkin = checkin;
		this.gbb_bg = gbb_bg;
		this.like_feeds_total = like_feeds_total;
		this.feed_likers_total = feed_likers_total;
		this.tagsString = tagsString;
		this.birthday = birthday;
		this.interest_tags_name = interest_tags_name;
		this.checked = checked;
		this.comment_feeds_total = comment_feeds_total;
		this.phone = phone;
		this.bonus = bonus;
		this.has_payment_password = has_payment_password;
		this.invite_code = invite_code;
		this.inviter_id = inviter_id;
		this.today_point = today_point;
	}
	
	/**
	 * All twenty-seven fields stay null until their setters run.
	 */
	public User() {
		super();
	}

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
	public String getTagsString() {
		return tagsString;
	}
	public void setTagsString(String tagsString) {
		this.tagsString = tagsString;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getInterest_tags_name() {
		return interest_tags_name;
	}
	public void setInterest_tags_name(String interest_tags_name) {
		this.interest_tags_name = interest_tags_name;
	}
	public String getChecked() {
		return checked;
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
	public String getComment_feeds_total() {
		return comment_feeds_total;
	}
	public void setComment_feeds_total(String comment_feeds_total) {
		this.comment_feeds_total = comment_feeds_total;
	}
}

/*
 * Mutable bean for one comment, filled through setters, with its replies as a list of Comments.
 * Serializing it also writes the comments list and every reply in it. No serialVersionUID is
 * declared, so Java derives one from the class's fields, and adding or removing a field changes
 * it.
 */
package com.eldera.android.woman.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条评论; comments holds its replies (one level). Serializable so it can travel in an Intent.
 */
public class Comment implements Serializable {
	private String id;
	private String user_id;
	/**
	 * parent_id, friend_id and friend_Name have setters but no getters here. They are still
	 * stored, and serialized with the comment.
	 */
	private String parent_id;
	private String friend_id;
	private String friend_Name;
	private String nickname;
	private String content;
	private String created_at;
	private String avatar;
	/**
	 * images is one string, not a list; any splitting into several images happens outside this
	 * class.
	 */
	private String images;
	/**
	 * Replies are Comments themselves, and nothing here stops a reply from holding replies of its
	 * own. The field is null until set, so check it before iterating.
	 */
	private ArrayList<Comment> comments;
	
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
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}
	public void setFriend_Name(String friend_Name) {
		this.friend_Name = friend_Name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this comment.
	 */
	public ArrayList<Comment> getComments() {
		return comments;
	}
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public Comment() {
		super();
	}
	
}

/*
 * Stores the user profile in the user table. deconstruct flattens a User into its columns, and
 * setModel rebuilds one from a row. findByAll reads every row but returns only the last, and
 * updateUser writes the same values into every row. Each method opens its own DBService on the
 * stored Context.
 */
package com.eldera.android.woman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.woman.model.User;

public class UserDAO {
	
	/**
	 * 字段
	 */
	String[] columns = {"id", "avatar", "email", "username", "nickname", "created_at", "followers_total", "following_total", 
			"feed_total", "city", "relationship", "point", "checkin", "gbb_bg", "like_feeds_total",
			"feed_likers_total", "tagsString", "birthday", "interest_tags_name", "checked", "comment_feeds_total",
			"phone", "bonus", "has_payment_password", "invite_code", "inviter_id","today_point"};
	
	Context context;
	
	public UserDAO(Context c){
		context = c;
	}
	
	public ContentValues deconstruct(User user){
		ContentValues values = new ContentValues();
		// A null id, email, nickname or created_at leaves a NOT NULL column empty, so the insert
		// in addModel is rejected and returns false.
		values.put("id", user.getId());
		values.put("avatar", user.getAvatar());
		values.put("email", user.getEmail());
		values.put("username", user.getUsername());
		values.put("nickname", user.getNickname());
		values.put("created_at", user.getCreated_at());
		values.put("followers_total", user.getFollowers_total());
		values.put("following_total", user.getFollowing_total());
		values.put("feed_total", user.getFeed_total());
		values.put("city", user.getCity());
		values.put("relationship", user.getRelationship());
		values.put("point", user.getPoint());
		values.put("checkin", user.getCheckin());
		values.put("gbb_bg", user.getGbb_bg());
		values.put("like_feeds_total", user.getLike_feeds_total());
		values.put("feed_likers_total", user.getFeed_likers_total());
		values.put("tagsString", user.getTagsString());
		values.put("birthday", user.getBirthday());
		values.put("interest_tags_name", user.getInterest_tags_name());
		values.put("checked", user.getChecked());
		values.put("comment_feeds_total", user.getComment_feeds_total());
		values.put("phone", user.getPhone());
		values.put("bonus", user.getBonus());
		values.put("has_payment_password", user.getHas_payment_password());
		values.put("invite_code", user.getInvite_code());
		values.put("inviter_id", user.getInviter_id());
		// today_point is in createUserTable and is added by onUpgrade on databases from a lower
		// version, so this column exists on both paths.
		values.put("today_point", user.getToday_point());
		return values;
	}
	
	/**
	 * 新增数据到表
	 */
	public boolean addModel(User user){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(user);
		
		// Each call adds another row, even when a user with this id is already stored. findByAll
		// then returns whichever row the cursor yields last.
		result = db.insert(DBService.USER, null, values);
		
		return result;
	}
	
	/**
	 * 查询用户数据，返回最后一行
	 */
	public User findByAll(){
		
		User model = null;
		
		DBService db = new DBService(context);
		
		// An empty selection gives no WHERE clause, so every row in the user table is read.
		Cursor c = db.query(DBService.USER, columns, "", null, null, null, null);
		
		// The loop overwrites model on every row, so with two stored users the second one the
		// cursor yields is returned. An empty table returns null.
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				model = setModel(c);
				c.moveToNext();
			}
		}
		c.close();
		db.close();
		
		return model;
	}
	
	/**
	 * 从游标当前行读取数据
	 * @param c
	 */
	User setModel(Cursor c){
		// 用户ID
		String id = c.getString(c.getColumnIndex("id"));
		// 头像
		String avatar = c.getString(c.getColumnIndex("avatar"));
		// 邮箱
		String email = c.getString(c.getColumnIndex("email"));
		// 用户名
		String username = c.getString(c.getColumnIndex("username"));
		// 昵称
		String nickname = c.getString(c.getColumnIndex("nickname"));
		// 注册时间
		String create_at = c.getString(c.getColumnIndex("created_at"));
		// Each lookup is by name and needs that name in columns, or getColumnIndex returns -1.
		String followers_total = c.getString(c.getColumnIndex("followers_total"));
		String following_total = c.getString(c.getColumnIndex("following_total"));
		String feed_total = c.getString(c.getColumnIndex("feed_total"));
		String city = c.getString(c.getColumnIndex("city"));
		String relationship = c.getString(c.getColumnIndex("relationship"));
		String point = c.getString(c.getColumnIndex("point"));
		String checkin = c.getString(c.getColumnIndex("checkin"));
		String gbb_bg = c.getString(c.getColumnIndex("gbb_bg"));
		String like_feeds_total = c.getString(c.getColumnIndex("like_feeds_total"));
		String feed_likers_total = c.getString(c.getColumnIndex("feed_likers_total"));
		String tagsString = c.getString(c.getColumnIndex("tagsString"));
		String birthday = c.getString(c.getColumnIndex("birthday"));
		String interest_tags_name = c.getString(c.getColumnIndex("interest_tags_name"));
		String checked = c.getString(c.getColumnIndex("checked"));
		String comment_feeds_total = c.getString(c.getColumnIndex("comment_feeds_total"));
		String phone = c.getString(c.getColumnIndex("phone"));
		String bonus = c.getString(c.getColumnIndex("bonus"));
		String has_payment_password = c.getString(c.getColumnIndex("has_payment_password"));
		String invite_code = c.getString(c.getColumnIndex("invite_code"));
		String inviter_id = c.getString(c.getColumnIndex("inviter_id"));
		String today_point = c.getString(c.getColumnIndex("today_point"));
		
		// The arguments are positional, so their order must match the User constructor's
		// parameters.
		return new User(id, avatar, email, username, nickname, create_at, followers_total, following_total, feed_total, 
				city, relationship, point, checkin, gbb_bg, like_feeds_total, feed_likers_total, tagsString, birthday, interest_tags_name, 
				checked, comment_feeds_total, phone, bonus, has_payment_password, invite_code, inviter_id, today_point);
	}
	
	/**
	 * 删除表数据
	 */
	public boolean deleteModel(String id){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		// Deletes only rows with this id, and other stored users stay.
		String whereClause = "id=?";
		
		String[] whereArgs = {id};
		
		result = db.delete(DBService.USER, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 删除表所有数据
	 */
	public boolean deleteModel(){
		// Empties the user table. The result is false if it was already empty.
		return new DBService(context).delete(DBService.USER, null, null);
	}
	
	/**
	 * 修改表数据（更新所有行）
	 */
	public boolean updateUser(User user){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(user);
		
		// With no WHERE clause every row takes these values, so several stored users all become
		// copies of this one. An empty table gives false, and nothing is inserted.
		String whereClause = null;
		
		String[] whereArgs = null;
		
		result = db.update(DBService.USER, values, whereClause, whereArgs);
		
		return result;
	}
}

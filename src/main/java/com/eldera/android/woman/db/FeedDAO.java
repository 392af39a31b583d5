/*
 * Caches feed items in the feed table, one row per item under a tag, and maps between Feed objects
 * and rows. deconstruct turns a Feed into ContentValues for addModel and updateModel, and setModel
 * rebuilds a Feed from the current cursor row for findByAll. Each method builds its own DBService
 * on the stored Context. Rows are picked out by tag_id alone, or by tag_id and id together.
 */
package com.eldera.android.woman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.woman.model.Feed;

import java.util.ArrayList;

public class FeedDAO {
	
	/**
	 * 字段
	 */
	String[] columns = {"tag_id", "id", "user_id", "content", "images", "created_at", "updated_at", "nickname", 
			"avatar", "commentNum", "likeNum", "shareNum", "relationship", "type", "imageNum",
			"is_activity", "votes_times", "voted", "isLikes", "is_anonymous", "title", "ischecked", "tagName", "tagId", "property", "bonus","shared"};
	
	/**
	 * Used only to build a new DBService for each call.
	 */
	Context context;
	
	public FeedDAO(Context c){
		context = c;
	}
	
	/**
	 * The keys match the feed table's column names one for one. A getter returning null stores
	 * NULL, which the NOT NULL tag_id and id columns reject, so addModel then returns false.
	 */
	public ContentValues deconstruct(Feed feed){
		ContentValues values = new ContentValues();
		values.put("tag_id", feed.getTag_id());
		values.put("id", feed.getId());
		values.put("user_id", feed.getUser_id());
		values.put("content", feed.getContent());
		values.put("images", feed.getImages());
		values.put("created_at", feed.getCreated_at());
		values.put("updated_at", feed.getUpdated_at());
		values.put("nickname", feed.getNickname());
		values.put("avatar", feed.getAvatar());
		values.put("commentNum", feed.getCommentNum());
		values.put("likeNum", feed.getLikeNum());
		values.put("shareNum", feed.getShareNum());
		values.put("relationship", feed.getRelationship());
		values.put("type", feed.getType());
		values.put("imageNum", feed.getImageNum());
		values.put("is_activity", feed.getIs_activity());
		values.put("votes_times", feed.getVotes_times());
		values.put("voted", feed.getVoted());
		values.put("isLikes", feed.getIsLikes());
		values.put("is_anonymous", feed.getIs_anonymous());
		values.put("title", feed.getTitle());
		values.put("ischecked", feed.getIschecked());
		values.put("tagName", feed.getTagName());
		values.put("tagId", feed.getTagId());
		values.put("property", feed.getProperty());
		values.put("bonus", feed.getBonus());
		values.put("shared", feed.getShared());
		return values;
	}
	
	/**
	 * 新增数据到表
	 */
	public boolean addModel(Feed feed){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(feed);
		
		// Adding a feed that is already cached stores a duplicate row. updateModel replaces an
		// existing one.
		result = db.insert(DBService.FEED, null, values);
		
		return result;
	}
	
	/**
	 * 查询某标签下的所有数据
	 * @param id 标签ID
	 */
	public ArrayList<Feed> findByAll(String id){
		
		ArrayList<Feed> arr = new ArrayList<Feed>();
		
		DBService db = new DBService(context);
		
		// Only rows for this tag are returned. With no match the list is empty, not null.
		String selection = "tag_id=?";
		
		String[] selectionArgs = {id};
		
		Cursor c = db.query(DBService.FEED, columns, selection, selectionArgs, null, null, null);
		
		Feed model = null;
		
		// getCount lets an empty result skip the walk. Each row becomes one Feed, in the order the
		// cursor gives, since no orderBy is passed.
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				model = setModel(c);
				arr.add(model);
				c.moveToNext();
			}
		}
		// The cursor is closed before the helper, because it reads from the database that query
		// left open.
		c.close();
		db.close();
		
		return arr;
	}
	
	/**
	 * 从游标当前行读取数据
	 * @param c
	 */
	Feed setModel(Cursor c){
		// 标签ID
		String tag_id = c.getString(c.getColumnIndex("tag_id"));
		// Each value is looked up by column name, so every name read here must also be in columns,
		// or getColumnIndex returns -1.
		String id = c.getString(c.getColumnIndex("id"));
		// 用户ID
		String user_id = c.getString(c.getColumnIndex("user_id"));
		String content = c.getString(c.getColumnIndex("content"));
		String images = c.getString(c.getColumnIndex("images"));
		// 创建时间
		String created_at = c.getString(c.getColumnIndex("created_at"));
		String updated_at = c.getString(c.getColumnIndex("updated_at"));
		// 昵称
		String nickname = c.getString(c.getColumnIndex("nickname"));
		// 头像
		String avatar = c.getString(c.getColumnIndex("avatar"));
		String commentNum = c.getString(c.getColumnIndex("commentNum"));
		String likeNum = c.getString(c.getColumnIndex("likeNum"));
		String shareNum = c.getString(c.getColumnIndex("shareNum"));
		String relationship = c.getString(c.getColumnIndex("relationship"));
		String type = c.getString(c.getColumnIndex("type"));
		String imageNum = c.getString(c.getColumnIndex("imageNum"));
		String is_activity = c.getString(c.getColumnIndex("is_activity"));
		String votes_times = c.getString(c.getColumnIndex("votes_times"));
		String voted = c.getString(c.getColumnIndex("voted"));
		String isLikes = c.getString(c.getColumnIndex("isLikes"));
		String is_anonymous = c.getString(c.getColumnIndex("is_anonymous"));
		String title = c.getString(c.getColumnIndex("title"));
		String ischecked = c.getString(c.getColumnIndex("ischecked"));
		String tagName = c.getString(c.getColumnIndex("tagName"));
		String tagId = c.getString(c.getColumnIndex("tagId"));
		String property = c.getString(c.getColumnIndex("property"));
		String bonus = c.getString(c.getColumnIndex("bonus"));
		String shared = c.getString(c.getColumnIndex("shared"));
		
		// The arguments are positional, so their order must follow the Feed constructor's
		// parameters, not the table's column order.
		return new Feed(tag_id,id,user_id,content,images,created_at,updated_at,nickname,avatar,commentNum,likeNum,shareNum,
				relationship,type,imageNum,is_activity,votes_times,voted,isLikes,is_anonymous,title,ischecked,tagName,tagId,property,
				bonus,shared);
	}
	
	/**
	 * 删除表数据
	 */
	public boolean deleteModel(String tag_id, String id){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		// Removes one item from one tag. Duplicate rows left by repeated addModel calls are all
		// removed together.
		String whereClause = "tag_id=? and id=?";
		
		String[] whereArgs = {tag_id, id};
		
		result = db.delete(DBService.FEED, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 删除表数据
	 */
	public boolean deleteModel(String tagId){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		// Clears every cached item of one tag. The result is false when the tag had none.
		String whereClause = "tag_id=?";
		
		String[] whereArgs = {tagId};
		
		result = db.delete(DBService.FEED, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 删除表所有数据
	 */
	public boolean deleteModel(){
		// Empties the feed table for all tags. The result is false when it was already empty.
		return new DBService(context).delete(DBService.FEED, null, null);
	}
	
	/**
	 * 修改表数据
	 */
	public boolean updateModel(Feed feed){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(feed);
		
		// The row is found by the feed's own tag_id and id, so these two cannot be changed here. A
		// feed not yet stored gives false, and nothing is inserted.
		String whereClause = "tag_id=? and id=?";
		
		String[] whereArgs = {feed.getTag_id(), feed.getId()};
		
		result = db.update(DBService.FEED, values, whereClause, whereArgs);
		
		return result;
	}
}

/*
 * Caches tag list entries in the tag table, grouped by tag_id, converting IndexListTagModel to and
 * from rows through deconstruct and setModel. Each public method opens its own DBService.
 * findByAll and deleteModel(String) act on a whole tag_id group, while updateModel targets one
 * entry.
 */
package com.eldera.android.woman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.woman.model.IndexListTagModel;

import java.util.ArrayList;

public class TagDAO {
	
	/**
	 * 字段
	 */
	String[] columns = {"tag_id", "id", "name", "image", "type"};
	
	Context context;
	
	public TagDAO(Context c){
		context = c;
	}
	
	public ContentValues deconstruct(IndexListTagModel itm){
		ContentValues values = new ContentValues();
		// A null id or name stores NULL, which the NOT NULL columns reject, so addModel then
		// returns false.
		values.put("tag_id", itm.getTag_id());
		values.put("id", itm.getId());
		values.put("name", itm.getName());
		values.put("image", itm.getImage());
		values.put("type", itm.getType());
		return values;
	}
	
	/**
	 * 新增数据到表
	 */
	public boolean addModel(IndexListTagModel itm){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(itm);
		
		result = db.insert(DBService.TAG, null, values);
		
		return result;
	}
	
	/**
	 * 查询某标签下的所有数据
	 * @param id 标签ID
	 */
	public ArrayList<IndexListTagModel> findByAll(String id){
		
		ArrayList<IndexListTagModel> arr = new ArrayList<IndexListTagModel>();
		
		DBService db = new DBService(context);
		
		String selection = "tag_id=?";
		
		String[] selectionArgs = {id};
		
		Cursor c = db.query(DBService.TAG, columns, selection, selectionArgs, null, null, null);
		
		IndexListTagModel model = null;
		
		// Rows come in the cursor's order, since no orderBy is passed. An unknown tag gives an
		// empty list.
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				model = setModel(c);
				arr.add(model);
				c.moveToNext();
			}
		}
		c.close();
		db.close();
		
		return arr;
	}
	
	/**
	 * 从游标当前行读取数据
	 * @param c
	 */
	IndexListTagModel setModel(Cursor c){
		// 标签ID
		String tag_id = c.getString(c.getColumnIndex("tag_id"));
		// Each value is read by name, so each name must also appear in columns.
		String id = c.getString(c.getColumnIndex("id"));
		String name = c.getString(c.getColumnIndex("name"));
		String image = c.getString(c.getColumnIndex("image"));
		String type = c.getString(c.getColumnIndex("type"));
		
		return new IndexListTagModel(tag_id, id, name, image, type);
	}
	
	/**
	 * 删除表数据
	 */
	public boolean deleteModel(String tagId){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		// Removes every entry of the tag at once. The result is false if it had none.
		String whereClause = "tag_id=?";
		
		String[] whereArgs = {tagId};
		
		result = db.delete(DBService.TAG, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 删除表所有数据
	 */
	public boolean deleteModel(){
		// Empties the tag table for all tags.
		return new DBService(context).delete(DBService.TAG, null, null);
	}
	
	/**
	 * 修改表数据
	 */
	public boolean updateModel(IndexListTagModel itm){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(itm);
		
		// Only the entry with this tag_id and id is replaced; the tag's other entries stay.
		String whereClause = "tag_id=? and id=?";
		
		String[] whereArgs = {itm.getTag_id(), itm.getId()};
		
		// Returns false when no entry matches, and the entry is not inserted then.
		result = db.update(DBService.TAG, values, whereClause, whereArgs);
		
		return result;
	}
}

/*
 * Reads and writes point records in the point table, each tied to a user by uid and told apart by
 * bs. deconstruct and setModel map PointModel to and from a row. Every public method opens its own
 * DBService on the stored Context.
 */
package com.eldera.android.woman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.woman.model.PointModel;

import java.util.ArrayList;

public class PointDAO {
	/**
	 * 字段
	 */
	String[] columns = {"bs", "time", "num", "uid", "one_day_time"};
	
	Context context;
	
	public PointDAO(Context c){
		context = c;
	}
	
	/**
	 * A null bs or time stores NULL in a NOT NULL column, so addModel's insert is rejected and
	 * returns false.
	 */
	public ContentValues deconstruct(PointModel pm){
		ContentValues values = new ContentValues();
		values.put("bs", pm.getBs());
		values.put("time", pm.getTime());
		values.put("num", pm.getNum());
		values.put("uid", pm.getUid());
		values.put("one_day_time", pm.getOne_day_time());
		return values;
	}
	
	/**
	 * 新增数据到表
	 */
	public boolean addModel(PointModel pm){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(pm);
		
		result = db.insert(DBService.POINT, null, values);
		
		return result;
	}
	
	/**
	 * 根据 bs 和 uid 查询数据
	 * @param classId bs 值
	 * @param uid 用户ID
	 */
	public PointModel findByClassId(String classId, String uid){
		
		DBService db = new DBService(context);
		
		String selection = "bs=? and uid=?";
		
		String[] selectionArgs = {classId, uid};
		
		Cursor c = db.query(DBService.POINT, columns, selection, selectionArgs, null, null, null);
		
		PointModel model = null;
		
		// When several rows share this bs and uid, the loop keeps overwriting model, so the last
		// row the cursor yields is returned. No match returns null.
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
	 * 查询某用户的所有数据
	 * @param userId
	 */
	public ArrayList<PointModel> findByAll(String userId){
		
		ArrayList<PointModel> arr = new ArrayList<PointModel>();
		
		DBService db = new DBService(context);
		
		// Returns every record of the user in cursor order, or an empty list when there are none.
		String selection = "uid=?";
		
		String[] selectionArgs = {userId};
		
		Cursor c = db.query(DBService.POINT, columns, selection, selectionArgs, null, null, null);
		
		PointModel model = null;
		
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
	PointModel setModel(Cursor c){
		// Each value is read by column name, so each name must be in columns, or getColumnIndex
		// returns -1.
		String bs = c.getString(c.getColumnIndex("bs"));
		String time = c.getString(c.getColumnIndex("time"));
		String num = c.getString(c.getColumnIndex("num"));
		// 用户ID
		String uid = c.getString(c.getColumnIndex("uid"));
		String one_day_time = c.getString(c.getColumnIndex("one_day_time"));
		
		return new PointModel(bs, time, num, uid, one_day_time);
	}
	
	/**
	 * 删除表数据
	 */
	public boolean deleteModel(String bs, String uid){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		// Deletes every row with this bs for this user, duplicates included.
		String whereClause = "bs=? and uid=?";
		
		String[] whereArgs = {bs, uid};
		
		result = db.delete(DBService.POINT, whereClause, whereArgs);
		
		return result;
	}
	
	/**
	 * 删除表所有数据
	 */
	public boolean deleteModel(){
		// Clears the records of all users, not only one uid.
		return new DBService(context).delete(DBService.POINT, null, null);
	}
	
	/**
	 * 修改表数据
	 */
	public boolean updateModel(PointModel pm){
		
		boolean result = false;
		
		DBService db = new DBService(context);
		
		ContentValues values = deconstruct(pm);
		
		// The match is on bs and uid, so other users' rows with this bs stay.
		String whereClause = "bs=? and uid=?";
		
		// A record not yet stored gives false, and nothing is inserted.
		String[] whereArgs = {pm.getBs().toString(), pm.getUid()};
		
		result = db.update(DBService.POINT, values, whereClause, whereArgs);
		
		return result;
	}
}

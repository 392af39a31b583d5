/*
 * Owns the app's local SQLite database of four tables (user, point, tag, feed) and wraps the
 * platform insert, query, update and delete calls, so each DAO passes only a table name and
 * arguments. Each write method opens a writable database, runs one statement, closes it, and turns
 * the row id or row count into a boolean. query instead returns a live Cursor and leaves the
 * database open. Its caller closes the cursor and then this helper.
 */
package com.eldera.android.woman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户表，标签内容列表，首页数据缓存
 */
public class DBService extends SQLiteOpenHelper{
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 7;
	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "woman_android_db_2.5.2";
	/**
	 * 表名
	 */
	public static final String USER = "user"; 
	public static final String POINT = "point"; 
	public static final String TAG = "tag"; 
	public static final String FEED = "feed"; 
	
	/**
	 * 表里的结构，如果修改请在public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) 做操作
	 */
	String createUserTable = "create table " + USER + "("		+ 
				  "id varchar(20) NOT NULL,"			+
				  "avatar varchar(100), "				+
				  "email varchar(100) NOT NULL,"		+
				  "username varchar(100),"				+		
				  "nickname varchar(100) NOT NULL,"		+
				  "created_at varchar(100) NOT NULL,"	+
				  "followers_total varchar(10),"		+	
				  "following_total varchar(10) ,"		+
				  "feed_total varchar(10),"				+
				  "city varchar(20),"					+
				  "relationship varchar(20),"			+
				  "point varchar(20),"					+
				  "checkin varchar(20),"				+
				  "gbb_bg varchar(100),"				+
				  "like_feeds_total varchar(20),"		+
				  "feed_likers_total varchar(20),"		+
				  "tagsString varchar(100),"			+
				  "birthday varchar(20),"				+
				  "interest_tags_name varchar(200),"	+
				  "checked varchar(20),"				+		
				  "comment_feeds_total varchar(20),"	+	
				  "phone varchar(20),"					+
				  "bonus varchar(20),"					+
				  "has_payment_password varchar(20),"	+
				  "invite_code varchar(20),"			+
				  "inviter_id varch(10),"				+
					  
				  "today_point varchar(10)"				+ 
				  ")";
	
	/**
	 * Every column, num and the times included, is declared varchar, so SQLite stores the values
	 * as text and compares them as strings.
	 */
	String createPointTable = "create table " + POINT + "("
				+ "bs varchar(100) NOT NULL, "
				+ "time varchar(100) NOT NULL,"
				+ "num varchar(100),"
				+ "uid varchar(20),"
				+ "one_day_time varchar(20)"
				+ ")";
	
	/**
	 * No column is declared a key, so FeedDAO picks out a row by tag_id together with id. Both
	 * must be non-null or the insert is rejected.
	 */
	String createFeedTable = "create table " + FEED + "("
			+ "tag_id varchar(20) NOT NULL,"
			+ "id varchar(20) NOT NULL,"
			+ "user_id varchar(20),"
			+ "content varchar(500),"
			+ "images varchar(1000),"
			+ "created_at varchar(20),"
			+ "updated_at varchar(20),"
			+ "nickname varchar(50),"
			+ "avatar varchar(50),"
			+ "commentNum varchar(50),"
			+ "likeNum varchar(20),"
			+ "shareNum varchar(20),"
			+ "relationship varchar(20),"
			+ "type varchar(20),"
			+ "imageNum varchar(20),"
			+ "is_activity varchar(20),"
			+ "votes_times varchar(20),"
			+ "voted varchar(20),"
			+ "isLikes varchar(20),"
			+ "is_anonymous varchar(20),"
			+ "title varchar(100),"
			+ "ischecked varchar(20),"
			+ "tagName varchar(100),"
			+ "tagId varchar(20),"
			+ "property varchar(20),"
			+ "bonus varchar(20),"
			+ "shared varchar(20)"
			+ ")";
	
	
	/**
	 * TagDAO matches updates on tag_id and id; nothing here makes either unique.
	 */
	String createTagTable = "create table " + TAG + "("
			+ "tag_id varchar(20),"
			+ "id varchar(20) NOT NULL,"
			+ " name varchar(100) NOT NULL,"
			+ "image varchar(100),"
			+ "type varchar(20)"
			+ ")";
	
	
	public DBService(Context context){
		// Passing DATABASE_VERSION makes SQLiteOpenHelper run onCreate for a new file, or
		// onUpgrade when the stored version is lower. Either runs on the first getReadableDatabase
		// or getWritableDatabase call.
		super(context, DB_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs only when the database file is new, so edits to the create strings reach existing
	 * installs only through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		 db.execSQL(createUserTable);
		 db.execSQL(createPointTable);
		 db.execSQL(createFeedTable);
		 db.execSQL(createTagTable);
	}
	
	/**
	 * 插入数据
	 * 
	 * @param tableName 	 数据库表名
	 * @param nullColumnHack 值为空时可插入 NULL 的列名
	 * @param contentValues  数据集合
	 * @return true 成功  false 失败
	 */
	public boolean insert(String tableName, String nullColumnHack, ContentValues contentValues){
		SQLiteDatabase db = this.getWritableDatabase();
		// insert returns -1 when the row is rejected, for example for a null in a NOT NULL column,
		// so only a positive row id counts as success.
		long rowId = db.insert(tableName, nullColumnHack, contentValues);
		db.close();
		return rowId > 0;
	}
	
	/**
	 * 数据查询
	 * 
	 * @param table   数据库表名
	 * @param columns 列
	 * @param selection where 条件子句
	 * @param selectionArgs 参数
	 * @param groupBy 分组
	 * @param having 子句
	 * @param orderBy 排序
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		// The database stays open because the returned Cursor reads from it. The caller closes the
		// cursor first and then calls close on this helper.
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * 数据修改
	 * 
	 * @param table 数据库表名
	 * @param contentValues 值
	 * @param whereClause where 条件子句
	 * @param whereArgs 参数
	 */
	public boolean update(String table, ContentValues contentValues, String whereClause, String[] whereArgs){
		SQLiteDatabase db = this.getWritableDatabase();
		// rows counts the rows changed, so no match gives false. A null whereClause changes every
		// row.
		int rows = db.update(table, contentValues, whereClause, whereArgs);
		db.close();
		return rows > 0;
	}
	
	/**
	 * 删除数据
	 * 
	 * @param table 数据库表名
	 * @param whereClause where 条件子句
	 * @param whereArgs 参数
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs){
		SQLiteDatabase db = this.getWritableDatabase();
		// A null whereClause deletes every row. On an empty table, or when nothing matches, rows
		// is 0 and the result is false.
		int rows = db.delete(table, whereClause, whereArgs);
		db.close();
		return rows > 0;
	}



	/**
	 * SQLiteOpenHelper calls this only when DATABASE_VERSION exceeds the stored version, so the
	 * check below holds on every upgrade. today_point is then added whatever the old version was,
	 * and the other tables are left unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		if(currentVersion > oldVersion){
			db.execSQL("alter table "+USER+" add today_point varchar(10)");
		}
	}
}

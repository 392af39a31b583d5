/*
 * Holds one task-count row, built by the five-argument constructor in PointDAO column order or
 * through setters. ms1 and ms2 have setters only and are never set by that constructor.
 */
package com.eldera.android.woman.model;

/**
 * 积分任务计数: bs names the task, num how often it was done on day time (yyyy-MM-dd), for user uid.
 * ms1/ms2 are display texts set by the task screen; they are not stored by PointDAO.
 * The constructor takes the PointDAO column order.
 */
public class PointModel {
	private String bs;
	private String time;
	/**
	 * num is text. Counting one more completion means parse, add and store: "2" becomes 3 and then
	 * "3".
	 */
	private String num;
	private String uid;
	private String one_day_time;
	/**
	 * ms1 and ms2 stay null until setMs1 and setMs2 run; the positional constructor leaves them
	 * unset.
	 */
	private String ms1;
	private String ms2;
	
	public String getBs() {
		return bs;
	}
	public void setBs(String bs) {
		this.bs = bs;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getOne_day_time() {
		return one_day_time;
	}
	public void setOne_day_time(String one_day_time) {
		this.one_day_time = one_day_time;
	}
	public void setMs1(String ms1) {
		this.ms1 = ms1;
	}
	public void setMs2(String ms2) {
		this.ms2 = ms2;
	}
	/**
	 * Five Strings taken by position, so the caller must pass bs, time, num, uid and one_day_time
	 * in exactly this order.
	 */
	public PointModel(String bs, String time, String num, String uid,
			String one_day_time) {
		super();
		this.bs = bs;
		this.time = time;
		this.num = num;
		this.uid = uid;
		this.one_day_time = one_day_time;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public PointModel() {
		super();
	}
	
}

/*
 * Holds one wallet record, filled through setters after the no-arg constructor. id, user_id,
 * explain, balance, status and obj_type can be set but have no getters here. Readers get type,
 * value, created_at, month, obj_id and obj_title.
 */
package com.eldera.android.woman.model;

/**
 * 钱包收支记录; month groups records into sections, obj_title names what the record is for.
 */
public class Record {
	private String id;
	private String user_id;
	private String type;
	private String explain;
	/**
	 * value is text. A monthly total must parse each record's value before adding, since string
	 * concatenation would join the texts instead.
	 */
	private String value;
	private String balance;
	private String status;
	private String created_at;
	/**
	 * Grouping by month works by exact string equality, so two month texts written differently
	 * form separate groups.
	 */
	private String month;
	/**
	 * obj_id and obj_title can be read back; obj_type can only be set here.
	 */
	private String obj_id;
	private String obj_type;
	private String obj_title;
	
	public void setId(String id) {
		this.id = id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getObj_id() {
		return obj_id;
	}
	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}
	public void setObj_type(String obj_type) {
		this.obj_type = obj_type;
	}
	public String getObj_title() {
		return obj_title;
	}
	public void setObj_title(String obj_title) {
		this.obj_title = obj_title;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public Record() {
		super();
	}
	
}

/*
 * Holds one shop item, filled through setters after the no-arg constructor. status, created_at and
 * updated_at can be set but have no getters here.
 */
package com.eldera.android.woman.model;

/**
 * 积分商城的商品; point is its price in points, price its money price (text).
 */
public class Product {
	private String id;
	private String status;
	private String name;
	private String cover;
	/**
	 * point and price are text. Comparing them as strings puts "100" before "99", so parse them
	 * before comparing or adding up.
	 */
	private String point;
	private String price;
	private String content;
	private String created_at;
	private String updated_at;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public Product() {
		super();
	}
	
}

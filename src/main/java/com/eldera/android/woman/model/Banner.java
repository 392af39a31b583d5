/*
 * Holds one banner's four text fields, filled through the setters; it has no behavior of its own.
 */
package com.eldera.android.woman.model;

/**
 * 发现页横幅: title, link url, image and its order (as text).
 */
public class Banner {
	private String title;
	private String url;
	private String image;
	/**
	 * order is text, so sorting on it as a string puts "10" before "9"; parse it first to get
	 * numeric order.
	 */
	private String order;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public Banner() {
		super();
	}
	
}

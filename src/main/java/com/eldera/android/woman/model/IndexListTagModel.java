/*
 * Holds one tag row, built either by the five-argument constructor in TagDAO column order or
 * through setters after the no-arg constructor.
 */
package com.eldera.android.woman.model;

/**
 * A tag shown in a tag list, cached by TagDAO under tag_id (the list it belongs to).
 * The constructor takes the TagDAO column order.
 */
public class IndexListTagModel {
	private String tag_id;
	private String id;
	private String name;
	private String image;
	/**
	 * type is kept as the text given; nothing in this class interprets it.
	 */
	private String type;
	
	public String getTag_id() {
		return tag_id;
	}
	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * All five parameters are Strings taken by position (tag_id, id, name, image, type), so a
	 * swapped pair compiles without warning.
	 */
	public IndexListTagModel(String tag_id, String id, String name, String image,
			String type) {
		super();
		this.tag_id = tag_id;
		this.id = id;
		this.name = name;
		this.image = image;
		this.type = type;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public IndexListTagModel() {
		super();
	}
	
}

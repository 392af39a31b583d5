/*
 * Holds update information, filled through setters after the no-arg constructor; it has no logic.
 */
package com.eldera.android.woman.model;

/**
 * 版本更新信息: version name, what changed, and where to download it.
 */
public class VersionInfo {
	/**
	 * version is text, so comparing it with another version needs numeric parts: as strings "1.10"
	 * sorts before "1.9".
	 */
	private String version;
	private String description;
	private String url;
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Leaves every field null; fill it through the setters.
	 */
	public VersionInfo() {
		super();
	}
	
}

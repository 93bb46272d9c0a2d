package com.km.emojifacemaker;

/**
 * One saved picture: its path and the time it was last modified.
 */
public class FileItem {

	private String url;

	private long modifiedDate;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}

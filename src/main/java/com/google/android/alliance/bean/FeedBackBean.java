/*
 * Gson fills one element of FeedBackResponse's list from the reply JSON, matching each key to a
 * field of the same name, so renaming a field breaks the mapping. Every value stays a String:
 * callers compare isuseroradmin as text and parse create_time themselves.
 */
package com.google.android.alliance.bean;

/**
 * One question or message; isuseroradmin "1" is the member's, create_time epoch seconds.
 */
public class FeedBackBean {
	private String id;
	private String content;
	private String statusinfo;
	private String create_time;
	private String isuseroradmin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatusinfo() {
		return statusinfo;
	}

	public void setStatusinfo(String statusinfo) {
		this.statusinfo = statusinfo;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getIsuseroradmin() {
		return isuseroradmin;
	}

	public void setIsuseroradmin(String isuseroradmin) {
		this.isuseroradmin = isuseroradmin;
	}
}

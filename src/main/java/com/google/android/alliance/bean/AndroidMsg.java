package com.google.android.alliance.bean;

/**
 * Notification title and text of a push payload (NoticeBean's android_msg).
 */
public class AndroidMsg {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

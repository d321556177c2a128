/*
 * Holds one push notice that AllianceNoticeReceiver decodes from JSON, branches on by notice_type
 * and displays using android_msg's title and content.
 */
package com.google.android.alliance.bean;

public class NoticeBean {
	/**
	 * ad_id and msg_id are kept as strings but must hold decimal integers, because the receiver
	 * passes them to Integer.valueOf.
	 */
	private String ad_id;
	private String ad_num;
	private String notice_type;
	private String msg_id;
	private AndroidMsg android_msg;

	public AndroidMsg getAndroid_msg() {
		return android_msg;
	}

	public void setAndroid_msg(AndroidMsg android_msg) {
		this.android_msg = android_msg;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAd_num() {
		return ad_num;
	}

	public void setAd_num(String ad_num) {
		this.ad_num = ad_num;
	}

	public String getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(String notice_type) {
		this.notice_type = notice_type;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

}

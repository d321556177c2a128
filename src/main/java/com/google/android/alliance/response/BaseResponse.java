package com.google.android.alliance.response;

/**
 * Status 0 is success; otherwise msg tells why.
 */
public class BaseResponse {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

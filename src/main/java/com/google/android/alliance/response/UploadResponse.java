package com.google.android.alliance.response;

/**
 * Result of an image upload: statusCode stays -1 until an HTTP reply came, serverContent is its
 * body, errorMsg the failure's stack trace.
 */
public class UploadResponse {
	private int statusCode = -1;
	private String serverContent;
	private String errorMsg;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getServerContent() {
		return serverContent;
	}

	public void setServerContent(String serverContent) {
		this.serverContent = serverContent;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}

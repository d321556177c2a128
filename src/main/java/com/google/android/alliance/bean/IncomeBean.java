package com.google.android.alliance.bean;

/**
 * Income from the first (y), second (e) and third (s) level downlines, in yuan.
 */
public class IncomeBean {
	private String y;
	private String e;
	private String s;

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getE() {
		return e;
	}

	public void setE(String e) {
		this.e = e;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}
}

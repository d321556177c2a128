/*
 * One row of TixianLogResponse's list, filled by Gson by field name. money and create_time stay
 * strings for display, and pay_status holds the codes above as text.
 */
package com.google.android.alliance.bean;

/**
 * One withdrawal; pay_status "0" pending, "1" paid, "2" failed.
 */
public class TiXianBean {
	private String money;
	private String pay_status;
	private String create_time;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}

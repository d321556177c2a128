/*
 * Plain getter-and-setter holder of one record keyed by id and member_id, carrying a weixinname, a
 * member_num, a money amount and day and month commission values.
 */
package com.google.android.alliance.bean;

public class PaiHangBean {
	private String id;
	private String member_id;
	private String weixinname;
	private String member_num;
	/**
	 * All values, the money and commission ones included, stay as unparsed Strings, so a null or
	 * non-numeric value reaches callers unchanged.
	 */
	private String money;
	private String commission_day;
	private String commission_month;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getWeixinname() {
		return weixinname;
	}

	public void setWeixinname(String weixinname) {
		this.weixinname = weixinname;
	}

	public String getMember_num() {
		return member_num;
	}

	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCommission_day() {
		return commission_day;
	}

	public void setCommission_day(String commission_day) {
		this.commission_day = commission_day;
	}

	public String getCommission_month() {
		return commission_month;
	}

	public void setCommission_month(String commission_month) {
		this.commission_month = commission_month;
	}
}

/*
 * Plain getter-and-setter holder of one record with an id, a weixinname, an ad_num, a price and a
 * commission; every field, the amounts included, is a String, so callers must parse them before
 * any arithmetic.
 */
package com.google.android.alliance.bean;

public class OffLineBean {
	private String id;
	private String weixinname;
	private String price;
	private String ad_num;
	private String commission;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeixinname() {
		return weixinname;
	}

	public void setWeixinname(String weixinname) {
		this.weixinname = weixinname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAd_num() {
		return ad_num;
	}

	public void setAd_num(String ad_num) {
		this.ad_num = ad_num;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

}

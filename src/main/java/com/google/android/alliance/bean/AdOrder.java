/*
 * Data holder for one ad order, with one getter and one setter per field and no logic or defaults.
 * Every field is a String, so prices, flags and times must be parsed wherever they are used.
 */
package com.google.android.alliance.bean;

/**
 * One order of the lists; flags and epoch-second times kept as strings.
 */
public class AdOrder {
	private String id;
	private String name;
	private String ad_type;
	private String price;
	/**
	 * Like end_time, this holds epoch seconds as text, so parse it with Long.parseLong and
	 * multiply by 1000 before building a Date.
	 */
	private String start_time;
	private String end_time;
	/**
	 * The three status fields are kept as raw server codes; nothing here checks or maps their
	 * values.
	 */
	private String status;
	private String take_status;
	private String pay_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTake_status() {
		return take_status;
	}

	public void setTake_status(String take_status) {
		this.take_status = take_status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
}

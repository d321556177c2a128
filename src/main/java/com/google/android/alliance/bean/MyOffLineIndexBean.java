package com.google.android.alliance.bean;

/**
 * One downline level: head count, commission percent and bonus per person.
 */
public class MyOffLineIndexBean {
	private String number;
	private String commission;
	private String bonus;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
}

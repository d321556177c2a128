/*
 * Holds the finance query reply: BaseResponse supplies status and msg, and Gson fills the money
 * fields from keys of the same names. Amounts stay strings, so comparing an entered amount with
 * the balance needs parsing first. A key missing from the JSON leaves its field null.
 */
package com.google.android.alliance.bean;

import com.google.android.alliance.response.BaseResponse;

/**
 * The member's money as strings, with the reply's status and msg.
 */
public class FinanceBean extends BaseResponse {
	private String balance;
	private String money;
	private String cashing;
	private String examine;
	private String alipay_email;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCashing() {
		return cashing;
	}

	public void setCashing(String cashing) {
		this.cashing = cashing;
	}

	public String getExamine() {
		return examine;
	}

	public void setExamine(String examine) {
		this.examine = examine;
	}

	public String getAlipay_email() {
		return alipay_email;
	}

	public void setAlipay_email(String alipay_email) {
		this.alipay_email = alipay_email;
	}
}

/*
 * Reply behind the downline screen: the invitation link, the MyOffLineIndexBean levels and a
 * nested Money object, all mapped by Gson from keys named like the fields. Counts and amounts stay
 * strings.
 */
package com.google.android.alliance.response;

import com.google.android.alliance.bean.MyOffLineIndexBean;

import java.util.List;

/**
 * Invitation link, the three downline levels and the income so far.
 */
public class MyIndexResponse extends BaseResponse {
	private String invitation_url;
	/**
	 * Levels keep the JSON's order; nothing here checks the count, so a caller that indexes by
	 * level should check the size first.
	 */
	private List<MyOffLineIndexBean> lower;
	private Money money;

	public String getInvitation_url() {
		return invitation_url;
	}

	public void setInvitation_url(String invitation_url) {
		this.invitation_url = invitation_url;
	}

	public List<MyOffLineIndexBean> getLower() {
		return lower;
	}

	public void setLower(List<MyOffLineIndexBean> lower) {
		this.lower = lower;
	}

	public Money getMoney() {
		return money;
	}

	public void setMoney(Money money) {
		this.money = money;
	}

	/**
	 * Static, because Gson cannot build a non-static inner class that lacks an outer instance. It
	 * holds today's, this month's and the total income as strings.
	 */
	public static class Money {
		private String day;
		private String month;
		private String total;

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}
	}
}

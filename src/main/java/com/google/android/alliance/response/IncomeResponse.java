/*
 * Income reply. day, month and total are each an IncomeBean that splits the amount across the
 * three downline levels, so this month's second-level income is month.getE().
 */
package com.google.android.alliance.response;

import com.google.android.alliance.bean.IncomeBean;

/**
 * Downline income of today, this month and in total.
 */
public class IncomeResponse extends BaseResponse {
	private IncomeBean day;
	private IncomeBean month;
	private IncomeBean total;

	public IncomeBean getDay() {
		return day;
	}

	public void setDay(IncomeBean day) {
		this.day = day;
	}

	public IncomeBean getMonth() {
		return month;
	}

	public void setMonth(IncomeBean month) {
		this.month = month;
	}

	public IncomeBean getTotal() {
		return total;
	}

	public void setTotal(IncomeBean total) {
		this.total = total;
	}
}

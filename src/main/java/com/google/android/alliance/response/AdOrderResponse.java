/*
 * Order list reply: BaseResponse's status and msg plus AdOrder rows; list is null when the JSON
 * lacks it.
 */
package com.google.android.alliance.response;

import com.google.android.alliance.bean.AdOrder;

import java.util.List;

/**
 * Current or past orders.
 */
public class AdOrderResponse extends BaseResponse {
	private List<AdOrder> list;

	public List<AdOrder> getList() {
		return list;
	}

	public void setList(List<AdOrder> list) {
		this.list = list;
	}
}

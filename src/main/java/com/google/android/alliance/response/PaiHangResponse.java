/*
 * Ranking reply: status and msg plus PaiHangBean rows, kept in the server's order because nothing
 * here re-sorts them.
 */
package com.google.android.alliance.response;

import com.google.android.alliance.bean.PaiHangBean;

import java.util.List;

/**
 * The ranking, already sorted.
 */
public class PaiHangResponse extends BaseResponse {
	private List<PaiHangBean> list;

	public List<PaiHangBean> getList() {
		return list;
	}

	public void setList(List<PaiHangBean> list) {
		this.list = list;
	}
}

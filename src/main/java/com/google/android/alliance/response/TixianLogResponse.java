package com.google.android.alliance.response;

import com.google.android.alliance.bean.TiXianBean;

import java.util.List;

/**
 * The withdrawal records.
 */
public class TixianLogResponse extends BaseResponse {
	private List<TiXianBean> list;

	public List<TiXianBean> getList() {
		return list;
	}

	public void setList(List<TiXianBean> list) {
		this.list = list;
	}
}

/*
 * Feedback reply: status and msg plus FeedBackBean rows in the JSON's order; list is null when the
 * key is absent.
 */
package com.google.android.alliance.response;

import com.google.android.alliance.bean.FeedBackBean;

import java.util.List;

/**
 * Questions, or one question's messages.
 */
public class FeedBackResponse extends BaseResponse {
	private List<FeedBackBean> list;

	public List<FeedBackBean> getList() {
		return list;
	}

	public void setList(List<FeedBackBean> list) {
		this.list = list;
	}
}

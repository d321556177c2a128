/*
 * Reply for one downline level: BaseResponse's status and msg, the invitation link and the
 * OffLineBean rows. list is null when the JSON has no list key, so check it before iterating.
 */
package com.google.android.alliance.bean;

import com.google.android.alliance.response.BaseResponse;

import java.util.List;

/**
 * One level's downlines with the member's invitation link.
 */
public class MyOffLineBean extends BaseResponse {
	private String invitation_url;
	private List<OffLineBean> list;

	public String getInvitation_url() {
		return invitation_url;
	}

	public void setInvitation_url(String invitation_url) {
		this.invitation_url = invitation_url;
	}

	public List<OffLineBean> getList() {
		return list;
	}

	public void setList(List<OffLineBean> list) {
		this.list = list;
	}
}

/*
 * Sign-in reply filled by Gson: status and msg from BaseResponse, the session token and member_id,
 * and the profile fields as strings under the same keys PersonBean uses.
 */
package com.google.android.alliance.response;

/**
 * Sign-in reply.
 */
public class RegisterResponse extends BaseResponse {
	/**
	 * The sign-in test expects the token saved after a successful sign-in to be lowercase hex
	 * text.
	 */
	private String token;
	private String member_id;
	private String profile;
	private String sex;
	private String age;
	private String weixinname;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getWeixinname() {
		return weixinname;
	}

	public void setWeixinname(String weixinname) {
		this.weixinname = weixinname;
	}
}

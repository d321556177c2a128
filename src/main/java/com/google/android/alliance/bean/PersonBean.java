/*
 * Gson fills this profile from JSON keys named like the fields. Every field is a String, numbers
 * included, so the codes in the class comment are compared as text.
 */
package com.google.android.alliance.bean;

/**
 * The member's profile; sex "1" is male, profile "3" a refused review.
 */
public class PersonBean {
	/**
	 * Review state as a code string; the class comment names only "3", a refused review.
	 */
	private String profile;
	private String weixinname;
	private String sex;
	private String age;
	/**
	 * friend_num and age are counts held as text and need parsing before any arithmetic or range
	 * check.
	 */
	private String friend_num;
	private String province;
	private String city;
	private String area;

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getWeixinname() {
		return weixinname;
	}

	public void setWeixinname(String weixinname) {
		this.weixinname = weixinname;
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

	public String getFriend_num() {
		return friend_num;
	}

	public void setFriend_num(String friend_num) {
		this.friend_num = friend_num;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}

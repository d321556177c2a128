/*
 * Reply for a single order, mapped by Gson from nested JSON objects. ad describes the
 * advertisement and has its own nested Content, member holds the signed-in member's part (price,
 * states, uploaded images), and step is a StepBean. The nested classes are static, so Gson can
 * create them without an outer instance. Each JSON key must match a field name exactly,
 * underscores included. Lists and nested objects stay null when their key is absent.
 */
package com.google.android.alliance.response;

import com.google.android.alliance.bean.StepBean;

import java.util.List;

/**
 * One order: the ad, the member's part of it and the step.
 */
public class OrderInfoResponse extends BaseResponse {
	private Ad ad;
	private Member member;
	private StepBean step;

	public Ad getAd() {
		return ad;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public StepBean getStep() {
		return step;
	}

	public void setStep(StepBean step) {
		this.step = step;
	}

	/**
	 * start_time and end_time keep the server's text, and ad_type is a code compared as text;
	 * parsing any of them is the caller's job.
	 */
	public static class Ad {
		private String name;
		private String ad_type;
		private String start_time;
		private String end_time;
		private String attention;
		/**
		 * content must be a JSON object in the reply. A plain string under this key makes Gson
		 * throw, since it expects an object here.
		 */
		private Content content;
		private List<String> share;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAd_type() {
			return ad_type;
		}

		public void setAd_type(String ad_type) {
			this.ad_type = ad_type;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public String getAttention() {
			return attention;
		}

		public void setAttention(String attention) {
			this.attention = attention;
		}

		public Content getContent() {
			return content;
		}

		public void setContent(Content content) {
			this.content = content;
		}

		public List<String> getShare() {
			return share;
		}

		public void setShare(List<String> share) {
			this.share = share;
		}
	}

	/**
	 * The ad's link and its image addresses. Either one is null when its key is missing, so
	 * callers check both before showing the ad.
	 */
	public static class Content {
		private String url;
		private List<String> image;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public List<String> getImage() {
			return image;
		}

		public void setImage(List<String> image) {
			this.image = image;
		}
	}

	/**
	 * status and take_status are separate code strings. feedback_image and verify_image each hold
	 * image addresses as strings and are null when absent.
	 */
	public static class Member {
		private String price;
		private String status;
		private String take_status;
		private List<String> feedback_image;
		private List<String> verify_image;

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getTake_status() {
			return take_status;
		}

		public void setTake_status(String take_status) {
			this.take_status = take_status;
		}

		public List<String> getFeedback_image() {
			return feedback_image;
		}

		public void setFeedback_image(List<String> feedback_image) {
			this.feedback_image = feedback_image;
		}

		public List<String> getVerify_image() {
			return verify_image;
		}

		public void setVerify_image(List<String> verify_image) {
			this.verify_image = verify_image;
		}
	}
}

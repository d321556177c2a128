/*
 * Gathers the preference keys that hold the user session and the full endpoint URLs, each built by
 * appending a path to SERVICE. All are compile-time constants, so the joining happens at compile
 * time, and changing SERVICE moves every endpoint at once.
 */
package com.google.android.alliance;

/**
 * 约定一些常量
 *
 */
public class AllianceConstant {

	/**
	 * No trailing slash here, and every path below starts with one, so joining yields SERVICE
	 * followed by a path such as /Api/Login/login.html.
	 */
	public static final String SERVICE="https://api.example";

	/**
	 * Keys into the default SharedPreferences. AllianceActivity reads USER_ID, USER_PHONE and
	 * USER_TOKEN with a null default, so the session must be saved under exactly these strings.
	 */
	public static final String USER_ID = "USER_ID";

	public static final String USER_PHONE = "USER_PHONE";

	public static final String USER_TOKEN = "USER_TOKEN";

    public static final String ORDER_ID = "ORDER_ID";

	/*接口的地址*/
	public static final String API_FIRST_UPLOAD = SERVICE + "/Api/AdMember/feedback.html";

	public static final String API_IMAGE_UPLOAD = SERVICE + "/Api/Public/upload.html";

	public static final String API_SECOND_UPLOAD = SERVICE + "/Api/AdMember/verify.html";

	public static final String API_DOWN_PIC = SERVICE + "/Api/Public/down_image.html";

	public static final String API_TAKE_REFUSE_ORDER = SERVICE + "/Api/AdMember/take.html";

	public static final String API_REGISTER = SERVICE + "/Api/Login/register.html";

	public static final String API_LOGIN = SERVICE + "/Api/Login/login.html";

	public static final String API_LOGOUT = SERVICE + "/Api/Login/logout.html";

	public static final String API_GET_CITY_ID = SERVICE + "/Api/Public/get_city_id.html";

	public static final String API_GET_REGION_ID = SERVICE + "/Api/Public/get_area_id.html";

	public static final String API_PROFILE = SERVICE + "/Api/Member/profile.html";

	public static final String API_INFO_ORDER = SERVICE + "/Api/Ad/info.html";

	public static final String API_IN_ORDER = SERVICE + "/Api/AdMember/in.html";

	public static final String API_NEW_ORDER = SERVICE + "/Api/AdMember/news.html";

	public static final String API_HISTORY_ORDER = SERVICE + "/Api/AdMember/history.html";

	public static final String API_RANKINGS = SERVICE + "/Api/Rankings/index.html";

	public static final String API_FINANCE = SERVICE + "/Api/MemberFinance/finance.html";

	public static final String API_CASH = SERVICE + "/Api/MemberFinance/cash.html";

	/**
	 * BindAliPayActivity sends a form POST here with alipay_email, code, imei, token and
	 * member_id.
	 */
	public static final String API_BIND_ALIPAY = SERVICE + "/Api/MemberFinance/binding.html";

	public static final String API_CASH_LOG = SERVICE + "/Api/MemberRecord/cash.html";

	public static final String API_GET_PERSONINFO = SERVICE + "/Api/Member/info.html";

	/**
	 * BindAliPayActivity calls this with a GET and appends a phone query parameter to the URL.
	 */
	public static final String API_SEND_SMS = SERVICE + "/Api/Login/send_sms.html";


	public static final String API_FEEDBACK = SERVICE + "/Api/Feedback/addfeedback.html";

	public static final String API_GET_FEEDBACK_LIST = SERVICE + "/Api/Feedback/feedbacklist.html";

	public static final String API_FEEDBACK_INFO = SERVICE + "/Api/Feedback/info.html";

	public static final String API_MY_OFFLINE_INDEX = SERVICE + "/Api/Lower/index.html";

	public static final String API_INCOME_INFO = SERVICE + "/Api/Lower/income.html";

	public static final String API_MY_OFFLINE = SERVICE + "/Api/Lower/member.html";

	/**
	 * Target of AllianceActivity.writetLog, which posts the imei, device, device_info and data
	 * fields.
	 */
	public static final String API_WRITE_LOG = SERVICE + "/Api/AppLog/add.html";

	public static final String API_MESSAGE_LIST=SERVICE+"/Api/Message/index.html";

	public static final String API_MESSAGE_INFO=SERVICE+"/Api/Message/info.html";

	public static final String API_MESSAGE_UNREAD=SERVICE+"/Api/Message/unread.html";


}

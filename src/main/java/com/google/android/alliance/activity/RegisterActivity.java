/*
 * Profile form that collects a nickname, sex, age, friend count and three address fields. It
 * checks each field is non-empty in a fixed order, then posts them with the token, member_id and
 * imei fields this class inherits. On status 0 it opens HtmlRegisterActivity with sex, age and
 * nickname and closes itself; otherwise it shows the server message. When started with
 * NEW_OR_UPDATE true, the form is prefilled from the JSON stored under PERSON_INFO.
 */
package com.google.android.alliance.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.AllianceConstant;
import com.google.android.alliance.R;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础资料
 */
public class RegisterActivity extends AllianceActivity {

	private EditText etWxname;
	private RadioButton rbtnBoy;
	private RadioButton rbtnGirl;
	private EditText etAge;
	private EditText etFriendsCount;
	private EditText tvProvince;
	private EditText tvCity;
	private EditText tvCounty;
	/**
	 * Trimmed values captured when commit is tapped. commitProfile's getParams and its success
	 * handler read these fields later, so they must be set before the request is queued.
	 */
	private String wxname, sex, age, friendNum, province, city, area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// NEW_OR_WEB is written true each time this screen is created, before any input, with a
		// synchronous commit.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("NEW_OR_WEB", true);
		editor.commit();
		etWxname = (EditText) findViewById(R.id.et_wxnamen);
		rbtnBoy = (RadioButton) findViewById(R.id.rbtn_boy);
		rbtnGirl = (RadioButton) findViewById(R.id.rbtn_girl);
		etAge = (EditText) findViewById(R.id.et_age);
		etFriendsCount = (EditText) findViewById(R.id.et_friends_count);
		tvProvince = (EditText) findViewById(R.id.tv_province);
		tvCity = (EditText) findViewById(R.id.tv_city);
		tvCounty = (EditText) findViewById(R.id.tv_county);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		if (getIntent().getBooleanExtra("NEW_OR_UPDATE", false)) {
			try {
				// When PERSON_INFO is absent, the empty default is not valid JSON and throws
				// JSONException, so the form stays blank.
				JSONObject info = new JSONObject(sp.getString("PERSON_INFO", ""));
				etWxname.setText(info.optString("weixinname"));
				// Any stored sex other than the male text, including a missing one, checks the
				// girl button, so a prefilled form always has a sex selected.
				if ("男".equals(info.optString("sex"))) {
					rbtnBoy.setChecked(true);
				} else {
					rbtnGirl.setChecked(true);
				}
				etAge.setText(info.optString("age"));
				etFriendsCount.setText(info.optString("friend_num"));
				tvProvince.setText(info.optString("province"));
				tvCity.setText(info.optString("city"));
				tvCounty.setText(info.optString("area"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_commit:
			wxname = etWxname.getText().toString().trim();
			// Sex is sent as "1" or "2" and stays empty only when neither button is checked; the
			// stored profile compares the text form instead.
			sex = rbtnBoy.isChecked() ? "1" : rbtnGirl.isChecked() ? "2" : "";
			age = etAge.getText().toString().trim();
			friendNum = etFriendsCount.getText().toString().trim();
			province = tvProvince.getText().toString().trim();
			city = tvCity.getText().toString().trim();
			area = tvCounty.getText().toString().trim();
			// Checks run in form order and only the first empty field is reported. The network
			// check comes last, so no request is built for an incomplete form.
			if ("".equals(wxname)) {
				Toast.makeText(this, "微信昵称不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(sex)) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			} else if ("".equals(age)) {
				Toast.makeText(this, "年龄不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(friendNum)) {
				Toast.makeText(this, "好友数量不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(province)) {
				Toast.makeText(this, "省份不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(city)) {
				Toast.makeText(this, "城市不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(area)) {
				Toast.makeText(this, "区县不能为空", Toast.LENGTH_SHORT).show();
			} else if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
				commitProfile();
			} else {
				Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void commitProfile() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, AllianceConstant.API_PROFILE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response=" + response);
						BaseResponse baseResponse = AllianceTools.getJsonDataToBean(response, BaseResponse.class);
						if (baseResponse.getStatus() == 0) {
							Intent htmlIntent = new Intent(RegisterActivity.this, HtmlRegisterActivity.class);
							// Sex is turned back into its text form for the next screen, and age
							// and nickname are forwarded exactly as sent.
							htmlIntent.putExtra("SEX", "1".equals(sex) ? "男" : "女");
							htmlIntent.putExtra("AGE", age);
							htmlIntent.putExtra("WX_NAME", wxname);
							startActivity(htmlIntent);
							// finish() drops the form from the back stack, so back from the next
							// screen does not return here.
							finish();
						} else {
							Toast.makeText(RegisterActivity.this, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegisterActivity.this, "连接服务器超时", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("member_id", member_id);
				params.put("imei", imei);
				params.put("weixinname", wxname);
				params.put("sex", sex);
				params.put("age", age);
				params.put("friend_num", friendNum);
				params.put("province", province);
				params.put("city", city);
				params.put("area", area);
				return params;
			}
		};
		// Caching is off so each submit reaches the server.
		stringRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(stringRequest);
	}

	/**
	 * Session reporting to MobclickAgent, kept paired between onResume and onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

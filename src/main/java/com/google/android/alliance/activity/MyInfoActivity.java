/*
 * Shows the signed-in member's profile. onCreate binds the five profile text views and the loading
 * overlay. If the network state is not NONE, it then sends one uncached Volley GET built from the
 * member id, token and IMEI held by the base activity. A successful response is mapped to a
 * PersonBean and shown. The same JSON gets display-ready sex and area values written back and is
 * cached under PERSON_INFO. A profile value of "3" instead sends the user to RegisterActivity in
 * update mode. Failures reveal the overlay, and only the network-error text lets a tap retry.
 */
package com.google.android.alliance.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.bean.PersonBean;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页
 */
public class MyInfoActivity extends AllianceActivity {

	private TextView tvWxname;
	private TextView tvSex;
	private TextView tvAge;
	private TextView tvFriendCount;
	private TextView tvAddress;
	private LinearLayout layoutLoading;
	private TextView tvLoading;
	private TextView tvBack;
	private PersonBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// Views must be bound before initData, because the response callbacks write straight into
		// these fields.
		initView();
		initLoading();
		initData();
	}

	private void initView() {
		tvWxname = (TextView) findViewById(R.id.tv_wxname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvFriendCount = (TextView) findViewById(R.id.tv_friends_count);
		tvAddress = (TextView) findViewById(R.id.tv_address);
	}

	private void initLoading() {
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		// Taps go to onClick below, which retries only when the text starts with the
		// network-failure prefix.
		tvLoading.setOnClickListener(this);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
	}

	private void initData() {
		// With no connection only a toast appears and no request is sent, so the overlay keeps its
		// layout state until the user taps back.
		if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getPersonInfo();
		} else {
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}

	private void getPersonInfo() {
		String JSONDateUrl = "https://api.example/Api/Member/info.html?member_id="+member_id+"&token="+token+"&imei="+imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						try {
							// Status 0 is the only success path; any other status shows the
							// server's msg and a failure text.
							if (response.getInt("status") == 0) {
								JSONObject jObject = response.getJSONObject("member");
								PersonBean bean = AllianceTools.getJsonObjectToBean(jObject, PersonBean.class);
								// A profile of "3" opens RegisterActivity with NEW_OR_UPDATE true
								// and finishes this activity; the lines below still run on the
								// same callback.
								if (bean.getProfile() != null
										&& bean.getProfile().equals("3")) {
									Toast.makeText(MyInfoActivity.this, "您之前提交的资料审核未通过，请重新完善!", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(MyInfoActivity.this, RegisterActivity.class);
									intent.putExtra("NEW_OR_UPDATE", true);
									startActivity(intent);
									finish();
								}
								// Shown values are written back into the response, so the cached
								// JSON holds what the screen displays rather than raw codes.
								response.put("weixinname", bean.getWeixinname());
								tvWxname.setText(bean.getWeixinname());
								tvAge.setText(bean.getAge());
								tvFriendCount.setText(bean.getFriend_num());
								response.put("friend_num", bean.getFriend_num());
								response.put("age", bean.getAge());
								// Only "1" maps to 男; "2", null or any other value maps to 女.
								if("1".equals(bean.getSex())){
									response.put("sex", "男");
									tvSex.setText("男");
								}else{
									response.put("sex", "女");
									tvSex.setText("女");
								}
								response.put("province", bean.getProvince());
								response.put("city", bean.getCity());
								// Province "A" and city "B" give "A,B"; with area "C" the text
								// becomes "A,B,C", and a null area is cached as an empty string.
								StringBuffer sb = new StringBuffer();
								sb.append(bean.getProvince() + "," + bean.getCity());
								if (bean.getArea() != null) {
									response.put("area", bean.getArea());
									sb.append("," + bean.getArea());
								}else{
									response.put("area", "");
								}
								tvAddress.setText(sb.toString());

								// commit writes synchronously and replaces any earlier PERSON_INFO
								// value.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("PERSON_INFO", response.toString());
								editor.commit();
							}else{
								// This text does not start with 加载失败, so tapping it does not
								// trigger a retry.
								layoutLoading.setVisibility(View.VISIBLE);
								tvLoading.setText("获取个人资料失败");
								Toast.makeText(MyInfoActivity.this,response.getString("msg"), Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// Malformed JSON is only logged; the views keep whatever they showed
							// before.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// This exact prefix is what onClick checks before calling initData again.
						tvLoading.setText("加载失败");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		// Caching is off, so each load goes to the server.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				initData();
			}
			break;
		default:
			break;
		}
	}

}

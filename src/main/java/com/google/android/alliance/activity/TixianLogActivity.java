/*
 * Lists the member's cash records in a ListView, fetched once in onCreate as the first page of ten
 * entries. One loading layout serves three states: hidden when records arrive, showing an
 * empty-list message, or showing the failure text that onClick turns into a retry. onResume and
 * onPause only report to the analytics agent, so the list is not refreshed when the screen comes
 * back.
 */
package com.google.android.alliance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.adapter.TixianLogListAdapter;
import com.google.android.alliance.response.TixianLogResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TixianLogActivity extends AllianceActivity {

	private ListView list_tixian_log;
	private TextView tvBack;
	private LinearLayout layoutLoading;
	private TextView tvLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian_log);
		list_tixian_log = (ListView) findViewById(R.id.list_tixian_log);
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		tvBack =(TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		// The fetch happens only here. When there is no connection at start, this branch does not
		// set the failure text, so tapping tv_loading will not retry.
		if(AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE){
			getTiXianLog();
		}else{
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			// Tapping the empty-list message does nothing, because that text lacks this prefix.
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				getTiXianLog();
			}
			break;
		}
	}


	private void getTiXianLog() {
		// Page size and page number are fixed, so only the first ten records are requested.
		String JSONDateUrl = "https://api.example"
				+ "/Api/MemberRecord/cash.html?" 
				+ "member_id=" + member_id
				+"&numPerPage=10&pageNum=1&"
				+ "token=" + token
				+ "&imei=" + imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				JSONDateUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						TixianLogResponse tixianLog = AllianceTools.getJsonObjectToBean(response,
								TixianLogResponse.class);
						if(tixianLog.getStatus() == 0){
							// An empty list reuses the loading layout as a message instead of
							// setting an empty adapter.
							if(tixianLog.getList().size() > 0){
								TixianLogListAdapter adapter = new TixianLogListAdapter(
										TixianLogActivity.this,
										tixianLog.getList());
								list_tixian_log.setAdapter(adapter);
								layoutLoading.setVisibility(View.GONE);
							}else{
								layoutLoading.setVisibility(View.VISIBLE);
								tvLoading.setText("当前无记录");
							}
						}else{
							// A nonzero status shows only the server message and leaves the
							// loading layout unchanged.
							Toast.makeText(TixianLogActivity.this,
									tixianLog.getMsg(),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Writes the text that the retry check in onClick looks for.
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		// Caching is off so a retry always goes to the server.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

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

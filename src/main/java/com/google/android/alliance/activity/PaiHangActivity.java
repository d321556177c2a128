/*
 * Shows a ranking list loaded once when the screen is created, through a Volley GET request parsed
 * into PaiHangResponse. A response with status 0 and at least one entry fills the list and hides
 * the loading layout. A status-0 response with no entries shows a no-messages text, and any other
 * status shows the server's message. A network error switches the loading text to a retry prompt
 * that onClick acts on, and the back text closes the screen.
 */
package com.google.android.alliance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.adapter.PaiHangListAdapter;
import com.google.android.alliance.response.PaiHangResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PaiHangActivity extends AllianceActivity{

	private ListView listPaihang;
	private LinearLayout layoutLoading;
	private TextView tvLoading;
	private TextView tvBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_paihang);
		
		listPaihang = (ListView) findViewById(R.id.list_paihang);
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		
		// The list is fetched only here, not in onResume, so returning to this screen keeps what
		// was loaded.
		if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getPaiHangBang();
		}else {
			Toast.makeText(PaiHangActivity.this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			// Retries only while the text shows the failure prefix set by the error listener; the
			// loading and empty texts do nothing.
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				getPaiHangBang();
			}
			break;
		}
	}
	
	private void getPaiHangBang() {
		// Asks for the first page of 10 entries, sending the member id, token and imei inherited
		// from AllianceActivity.
		String JSONDateUrl = "https://api.example/Api/Rankings/index.html?"
				+ "member_id="
				+ member_id
				+ "&numPerPage=10&pageNum=1"
				+ "&token="
				+ token
				+ "&imei="
				+ imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response="+response);
						PaiHangResponse paiHangResponse = AllianceTools.getJsonObjectToBean(response, PaiHangResponse.class);
						if(paiHangResponse.getStatus()==0){
							// At least one entry fills the list and hides the loading layout;
							// otherwise the layout stays visible with a no-messages text.
							if(paiHangResponse.getList().size()>0){
								PaiHangListAdapter adapter = new PaiHangListAdapter(PaiHangActivity.this,paiHangResponse.getList());
								listPaihang.setAdapter(adapter);
								
								layoutLoading.setVisibility(View.GONE);
							}else {
								layoutLoading.setVisibility(View.VISIBLE);
								tvLoading.setText("当前无消息");
							}
						}else{
							Toast.makeText(PaiHangActivity.this, paiHangResponse.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
							// This exact prefix is what onClick checks before retrying.
							tvLoading.setText("加载失败.点击重试");
							tvLoading.setClickable(true);
							layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		// Caching is off so a retry always reaches the server.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can measure time on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

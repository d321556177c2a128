/*
 * Shows the member's income in a list after fetching it from the server. onCreate wires the views
 * and, only when a network connection exists, calls getIncome, which queues an uncached GET on the
 * application's shared request queue. A successful reply fills the list with the day, month and
 * total figures. A failed request turns the loading label into a tap-to-retry control that onClick
 * routes back into getIncome.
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
import com.google.android.alliance.adapter.IncomeListAdapter;
import com.google.android.alliance.bean.IncomeBean;
import com.google.android.alliance.response.IncomeResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IncomeActivity extends AllianceActivity {

	/**
	 * Replaced with a new adapter each time a load succeeds, so the list always shows the latest
	 * reply.
	 */
	private IncomeListAdapter adapter = null;
	
	private ListView listIncome;

	/**
	 * Loading panel: hidden once data arrives, and shown again on a non-zero status or a request
	 * failure.
	 */
	private LinearLayout layoutLoading;
	private TextView tvLoading;

	private TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		
		listIncome = (ListView) findViewById(R.id.list_income);
		
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		

		// Without a connection no request is made, and tapping the loading label does nothing,
		// because its text never reaches the failure prefix that onClick checks.
		if (AllianceApplication.getInstance().mNetWorkUtils
				.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getIncome();
		} else {
			Toast.makeText(IncomeActivity.this, "当前网络不可用,请检查",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			// A retry is allowed only after the error listener has set the failure text, so taps
			// while a load is pending do not queue duplicate requests.
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				getIncome();
			}
			break;
		default:
			break;
		}
	}

	// 获取收益
	private void getIncome() {
		// member_id, token and imei are appended as query parameters of the GET.
		String JSONDateUrl = "https://media-api.example/Api/Lower/income.html?member_id="
				+ member_id + "&token=" + token + "&imei=" + imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				JSONDateUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						IncomeResponse incomeResponse = AllianceTools.getJsonObjectToBean(response,
	  						      IncomeResponse.class);
						// Status 0 means success; any other status keeps the loading panel visible
						// and shows the server's message.
						if (incomeResponse.getStatus() == 0) {
							layoutLoading.setVisibility(View.GONE);
							// The list handed to the adapter always holds exactly three entries,
							// in the order day, month, total.
							List<IncomeBean> lists = new ArrayList<IncomeBean>();
							lists.add(incomeResponse.getDay());
							lists.add(incomeResponse.getMonth());
							lists.add(incomeResponse.getTotal());
							
							adapter = new IncomeListAdapter(IncomeActivity.this, lists);
							listIncome.setAdapter(adapter);
						} else {
							layoutLoading.setVisibility(View.VISIBLE);
							Toast.makeText(IncomeActivity.this,
									incomeResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and parse failures land here; the text set here is the prefix
						// onClick looks for before retrying.
						tvLoading.setText("加载失败");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});

		// With caching off, every load reaches the server instead of reusing a stored reply.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue
				.add(jsonObjectRequest);
	}
}

/*
 * Landing page for the member's downline. It loads a summary from the lower-index endpoint, caches
 * and shows the invitation URL, and fills a grid with the returned downline entries plus one
 * appended earnings cell. Tapping a grid cell opens the detail list for that level, passing the
 * 1-based position as CMD; the fourth cell opens IncomeActivity instead. The load runs once at the
 * end of initView, and onClick runs it again on refresh or on the loading text after a failure.
 * Each run shows the loading overlay first. Resume and pause are reported to the analytics agent.
 */
package com.google.android.alliance.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.google.android.alliance.adapter.MyOffLineAdapter;
import com.google.android.alliance.bean.MyOffLineIndexBean;
import com.google.android.alliance.response.MyIndexResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.google.android.alliance.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 拉下线页
 */
public class MyOffLineActivity extends AllianceActivity {

	private LinearLayout layoutLoading;

	private TextView tvLoading;

	private TextView btnPaihang;

	private TextView btnLaren;

	private MyGridView grid_offline;

	private MyOffLineAdapter adapter = null;

	private TextView offline_url;

	private Button btnCopy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		initView();
	}

	private void initView() {
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		btnLaren = (TextView) findViewById(R.id.btn_laren);
		btnLaren.setOnClickListener(this);
		btnPaihang = (TextView) findViewById(R.id.btn_paihangbang);
		btnPaihang.setOnClickListener(this);

		grid_offline = (MyGridView) findViewById(R.id.grid_offline);
		grid_offline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions become 1-based: position 0 sends CMD 1, position 2 sends CMD 3, and
				// position 3 matches case 4.
				switch (position+1) {
				case 4:
					startActivity(new Intent(MyOffLineActivity.this, IncomeActivity.class));
					break;

				default:
					Intent offLineIntent = new Intent(MyOffLineActivity.this, MyOffLineInfoActivity.class);
					// The receiving activity reads CMD to pick the level title and the request
					// type.
					offLineIntent.putExtra("CMD", position + 1);
					startActivity(offLineIntent);
					break;
				}
			}
		});
		offline_url = (TextView) findViewById(R.id.offline_url);
		btnCopy = (Button) findViewById(R.id.btn_copy);
		btnCopy.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Copies whatever the URL view currently shows, which stays empty until a
				// successful load fills it.
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(offline_url.getText().toString());
				Toast.makeText(MyOffLineActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.tv_refresh).setOnClickListener(this);
		// The first load starts only after every view above is bound, since the callbacks touch
		// the grid, URL text and overlay.
		initData();
	}

	private void initData() {
		if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getMyOffLine();
		} else {
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_loading:
			// Retries only after a failure; the loading and empty-downline texts lack this prefix,
			// so taps on them do nothing.
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				initData();
			}
			break;
		case R.id.tv_refresh:
			// Refresh reloads unconditionally, even while a previous request may still be pending.
			initData();
			break;
		case R.id.btn_laren:
			Intent larenIntent = new Intent(this, LaRenActivity.class);
			startActivity(larenIntent);
			break;
		case R.id.btn_paihangbang:
			Intent aboutIntent = new Intent(this, HtmlActivity.class);
			// The strategy page's address and title go to HtmlActivity as extras.
			aboutIntent.putExtra("WEB_URL", "https://api.example/Wap/AppHtml/gonglue.html");
			aboutIntent.putExtra("WEB_TITLE", "拉下线攻略");
			startActivity(aboutIntent);
			break;
		default:
			break;
		}
	}

	private void getMyOffLine() {
		// The overlay shows before the request, and its loading text does not match the retry
		// prefix.
		layoutLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("加载中...");
		String JSONDateUrl = "https://api.example/Api/Lower/index.html?member_id=" + member_id + "&token=" + token + "&imei="
				+ imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response=" + response);
				// The whole response maps onto MyIndexResponse; status, invitation URL, lower list
				// and money all come from that one object.
				MyIndexResponse bean = AllianceTools.getJsonObjectToBean(response, MyIndexResponse.class);
				if (bean.getStatus() == 0) {
					layoutLoading.setVisibility(View.GONE);
					// The invitation URL is saved before the list check, so it is cached and shown
					// even when there is no downline yet.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("OFF_LINE_URL", bean.getInvitation_url());
					editor.commit();
					offline_url.setText(bean.getInvitation_url());
					// A null or empty list shows the invite prompt and leaves any earlier adapter
					// in place.
					if (bean.getLower() != null && bean.getLower().size() > 0) {
						MyOffLineIndexBean myOffLineIndexBean = new MyOffLineIndexBean();
						// Day, month and total earnings fill number, commission and bonus; without
						// a money object, all three read "0".
						if (bean.getMoney() != null) {
							myOffLineIndexBean.setNumber(bean.getMoney().getDay());
							myOffLineIndexBean.setCommission(bean.getMoney().getMonth());
							myOffLineIndexBean.setBonus(bean.getMoney().getTotal());
						} else {
							myOffLineIndexBean.setNumber("0");
							myOffLineIndexBean.setCommission("0");
							myOffLineIndexBean.setBonus("0");
						}
						// The summary cell goes last, at index equal to the list size. With three
						// entries returned it lands at position 3, which the click handler sends
						// to IncomeActivity.
						bean.getLower().add(myOffLineIndexBean);
						adapter = new MyOffLineAdapter(MyOffLineActivity.this, bean.getLower());
						grid_offline.setAdapter(adapter);
					} else {
						tvLoading.setText("您还没有下线，快去拉人吧");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				} else {
					// This text starts with 加载失败, so onClick treats a tap on it as a retry.
					tvLoading.setText("加载失败." + "点击重试");
					tvLoading.setClickable(true);
					layoutLoading.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				tvLoading.setText("加载失败." + "点击重试");
				tvLoading.setClickable(true);
				layoutLoading.setVisibility(View.VISIBLE);
			}
		});
		// Caching is off, so refresh and retry always re-query the server.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume is paired with an onPause call below so the analytics agent can measure
		// time on this page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

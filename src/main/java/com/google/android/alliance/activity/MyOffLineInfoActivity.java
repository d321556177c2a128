/*
 * Lists the members of one downline level. The level comes from the CMD extra the grid page
 * passes, and is 0 when absent. onCreate reads the level before initView, so the title, the
 * commission text and the request type all use it. Each load shows the overlay and requests up to
 * 1000 members in one page. On success the list goes to a new MyOffLineListAdapter, or an
 * empty-downline message shows instead. Refresh always reloads; tapping the loading text reloads
 * only after a failure.
 */
package com.google.android.alliance.activity;

import android.content.SharedPreferences;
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
import com.google.android.alliance.adapter.MyOffLineListAdapter;
import com.google.android.alliance.bean.MyOffLineBean;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MyOffLineInfoActivity extends AllianceActivity {

	private LinearLayout layoutLoading;

	private TextView tvLoading;

	private ListView myOffLine;

	private MyOffLineListAdapter adapter = null;

	private TextView tvTitle;

	private TextView tvExplain;

	private TextView tv_refresh;

	/**
	 * Expected to be 1, 2 or 3; it is sent as the type parameter of every request.
	 */
	private int cmd = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_info);
		cmd = getIntent().getIntExtra("CMD", 0);
		initView();
	}

	private void initView() {

		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		myOffLine = (ListView) findViewById(R.id.my_offline);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvExplain = (TextView) findViewById(R.id.tv_explain);
		// Levels 1 to 3 set the title and the 5%, 2% or 1% commission note; any other value keeps
		// the layout's default text.
		switch (cmd) {
		case 1:
			tvTitle.setText("一级下线");
			tvExplain.setText("直接通过你注册的下线,每笔订单有你5%提成");
			break;
		case 2:
			tvTitle.setText("二级下线");
			tvExplain.setText("通过你下线拉的下线，每笔订单有你2%提成");
			break;
		case 3:
			tvTitle.setText("三级下线");
			tvExplain.setText("通过你下线的下线拉的下线，每笔订单有你1%提成");
			break;

		default:
			break;
		}
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_refresh).setOnClickListener(this);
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
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				initData();
			}
			break;
		case R.id.tv_refresh:
			initData();
			break;
		default:
			break;
		}
	}

	private void getMyOffLine() {
		layoutLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("加载中...");
		String JSONDateUrl = "https://api.example/Api/Lower/member.html?member_id=" + member_id + "&token=" + token
				+ "&numPerPage=1000&pageNum=1&type=" + cmd;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response=" + response);
				MyOffLineBean bean = AllianceTools.getJsonObjectToBean(response, MyOffLineBean.class);
				if (bean.getStatus() == 0) {
					layoutLoading.setVisibility(View.GONE);
					// The invitation URL is cached here too, overwriting the value the grid page
					// stored under the same key.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("OFF_LINE_URL", bean.getInvitation_url());
					editor.commit();
					// A null or empty list shows the invite prompt instead of replacing the
					// adapter.
					if (bean.getList() != null && bean.getList().size() > 0) {
						adapter = new MyOffLineListAdapter(MyOffLineInfoActivity.this, bean.getList());
						myOffLine.setAdapter(adapter);
					} else {
						tvLoading.setText("您还没有下线，快去拉人吧");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				} else {
					// The failure text begins with the prefix onClick checks, so a tap on it
					// reloads.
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
		// Caching is off, so each refresh queries the server again.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported in pairs so the analytics agent can time this page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

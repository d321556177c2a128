/*
 * Shows the member's ad orders in two tabs, current and history, each filled by a Volley GET
 * request whose JSON is parsed into AdOrderResponse. onResume re-reads the token and member id
 * from preferences, then isTokenNull either sends the user to the welcome or registration screens
 * or loads the active tab. CURRENT_OR_HISTORY records which tab is active; onResume and the retry
 * tap read it to pick which list to load. Tapping a tab slides the triangle indicator, swaps which
 * list is visible and refetches. A network error turns the loading text into a tap-to-retry
 * prompt, and an OK result from order details reloads the current list.
 */
package com.google.android.alliance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.google.android.alliance.adapter.OrderListAdapter;
import com.google.android.alliance.bean.AdOrder;
import com.google.android.alliance.response.AdOrderResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 订单列表
 * 
 */
public class OrderActivity extends AllianceActivity {

	/**
	 * Rows behind listOne; item clicks index into it by position, so it is replaced together with
	 * that list's adapter.
	 */
	private List<AdOrder> currentOrder = null;
	/**
	 * Rows behind listTwo; isTokenNull treats null or empty as "not loaded yet" and only then
	 * fetches history.
	 */
	private List<AdOrder> historyOrder = null;
	private OrderListAdapter currentAdapter = null;
	private OrderListAdapter historyAdapter = null;
	/**
	 * True while the current tab is active and false for history.
	 */
	private boolean CURRENT_OR_HISTORY = true;

	private TextView orderCurrent, orderHistory;
	private DisplayMetrics dm;
	private Animation animation;
	private ImageView triangleIndex;
	private ListView listOne, listTwo;
	private ProgressDialog dialog;
	private TextView tvLoading;
	/**
	 * Holds the status text; it stays visible whenever the active list has no data, and is hidden
	 * once rows arrive.
	 */
	private LinearLayout layoutNullToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);

		layoutNullToken = (LinearLayout) findViewById(R.id.layout_null_token);

		dm = getResources().getDisplayMetrics();
		initTriangleIndex();
		initOrderBtn();
		initListView();
		initLoading();
		UmengUpdateAgent.update(this);
	}

	private void initListView() {
		listOne = (ListView) findViewById(R.id.list_one);
		listTwo = (ListView) findViewById(R.id.list_two);

		listOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A current order opens its details with request code 100, which onActivityResult
				// answers by reloading this list.
				Intent intentAdInfo = new Intent(OrderActivity.this,
						OrderInfoActivity.class);
				intentAdInfo.putExtra("ORDER_ID", currentOrder.get(position)
						.getId());
				startActivityForResult(intentAdInfo, 100);
			}
		});

		listTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// History rows use request code 101, which onActivityResult does not act on.
				Intent intentAdInfo = new Intent(OrderActivity.this,
						HistoryOrderInfoActivity.class);
				intentAdInfo.putExtra("ORDER_ID", historyOrder.get(position)
						.getId());
				startActivityForResult(intentAdInfo, 101);
			}
		});
	}

	private void initLoading() {
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		// Taps go to this activity's onClick, which retries only after a failure.
		tvLoading.setOnClickListener(this);
	}

	/**
	 * Routes by login state. An empty or missing token opens WelcomeActivity. An unfinished
	 * registration opens a registration screen. Otherwise, if a network is available, it loads the
	 * active tab.
	 */
	private void isTokenNull() {
		if (token == null || "".equals(token)) {
			startActivity(new Intent(OrderActivity.this, WelcomeActivity.class));
		} else {
			// IS_FINISH false means registration is incomplete; NEW_OR_WEB then picks the native
			// form over the HTML one.
			if (!sp.getBoolean("IS_FINISH", false)) {
				if (sp.getBoolean("NEW_OR_WEB", false)) {
					startActivity(new Intent(this, RegisterActivity.class));
				} else {
					startActivity(new Intent(this, HtmlRegisterActivity.class));
				}
			} else {
				if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
					if(token!=null&&!"".equals(token)){
						// The current list is refetched on every resume, while history is fetched
						// only when nothing is loaded yet, so coming back keeps the existing
						// history rows.
						if (CURRENT_OR_HISTORY) {
							getNewOrder(1);
						} else {
							if (historyOrder == null
									|| historyOrder.size() == 0) {
								getHistoryOrder();
							}
						}
					}
					
				} else {
					Toast.makeText(OrderActivity.this, "当前网络不可用,请检查",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void initTriangleIndex() {
		triangleIndex = (ImageView) findViewById(R.id.triangle_index);
		// Slides from 0 to a quarter of the screen width, under the current tab. For example, a
		// width of 1080 gives 270. setFillAfter keeps the triangle there after the 500 ms run.
		animation = new TranslateAnimation(0, dm.widthPixels / 4, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		triangleIndex.startAnimation(animation);
	}

	private void initOrderBtn() {
		orderCurrent = (TextView) findViewById(R.id.order_current);
		orderCurrent.setOnClickListener(this);
		orderHistory = (TextView) findViewById(R.id.order_history);
		orderHistory.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_loading:
			// Only the error text starts with "加载失败", so taps while loading or on an empty-list
			// message do nothing.
			if(tvLoading.getText().toString().startsWith("加载失败")){
				if(CURRENT_OR_HISTORY){
					getNewOrder(1);
				}else{
					getHistoryOrder();
				}
			}
			break;
		case R.id.order_current:
			// Moves the triangle from three quarters back to one quarter of the width. Integer
			// division at 1080 px gives 1080/4*3 = 810 and 1080/4 = 270.
			animation = new TranslateAnimation(dm.widthPixels / 4 * 3,
					dm.widthPixels / 4, 0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			triangleIndex.startAnimation(animation);

			// The active tab is made unclickable so tapping it again does not refetch; the other
			// tab is re-enabled.
			orderCurrent.setClickable(false);
			orderCurrent.setTextColor(Color.BLACK);
			orderHistory.setClickable(true);
			orderHistory.setTextColor(Color.GRAY);
			listOne.setVisibility(View.VISIBLE);
			listTwo.setVisibility(View.GONE);
			
			// The status layout is shown until the fetch fills the list.
			layoutNullToken.setVisibility(View.VISIBLE);

			if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
				getNewOrder(1);
			} else {
				Toast.makeText(OrderActivity.this, "当前网络不可用,请检查",
						Toast.LENGTH_SHORT).show();
			}
			CURRENT_OR_HISTORY = true;
			break;
		case R.id.order_history:
			animation = new TranslateAnimation(dm.widthPixels / 4,
					dm.widthPixels / 4 * 3, 0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			triangleIndex.startAnimation(animation);

			orderCurrent.setClickable(true);
			orderCurrent.setTextColor(Color.GRAY);
			orderHistory.setClickable(false);
			orderHistory.setTextColor(Color.BLACK);
			listOne.setVisibility(View.GONE);
			listTwo.setVisibility(View.VISIBLE);
			
			layoutNullToken.setVisibility(View.VISIBLE);
			// Resets the text so an earlier failure or empty message from the other tab is not
			// shown while loading.
			tvLoading.setText("加载中...");

			if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
				getHistoryOrder();
			} else {
				Toast.makeText(OrderActivity.this, "当前网络不可用,请检查",
						Toast.LENGTH_SHORT).show();
			}
			CURRENT_OR_HISTORY = false;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume, so a login or logout done on another screen takes effect before
		// isTokenNull checks the token.
		token = sp.getString("USER_TOKEN", null);
		member_id = sp.getString("USER_ID", null);

		isTokenNull();
	}

	/**
	 * 获得最新的广告订单信息
	 */
	private void getNewOrder(int pageNum) {
		// Shows "加载中..." until the callback either hides the layout or replaces the text.
		layoutNullToken.setVisibility(View.VISIBLE);
		tvLoading.setText("加载中...");
		// The query carries the member id and token from preferences and asks for 10 rows from
		// page 1.
		String JSONDateUrl = "https://api.example/Api/AdMember/news.html?" + "member_id="
				+ member_id + "&token=" + token+"&numPerPage=10&pageNum=1";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response="+response);
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						AdOrderResponse adOrderResponse = AllianceTools
								.getJsonObjectToBean(response,
										AdOrderResponse.class);
						// Status 0 means success, and an empty or null list shows a no-orders
						// message. Any other status shows the server's message, and status 103
						// also opens LoginActivity.
						if (adOrderResponse.getStatus() == 0) {
							if (adOrderResponse.getList() != null
									&& adOrderResponse.getList().size() > 0) {
								// List and adapter are replaced together so click positions match
								// the rows shown.
								currentOrder = adOrderResponse.getList();
								currentAdapter = new OrderListAdapter(
										OrderActivity.this, currentOrder);
								listOne.setAdapter(currentAdapter);
								
								layoutNullToken.setVisibility(View.GONE);
							} else {
								tvLoading.setText("当前没有可接受的订单");
								currentAdapter = null;
								layoutNullToken.setVisibility(View.VISIBLE);
							}

						} else {
							Toast.makeText(OrderActivity.this,
									adOrderResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
							if (adOrderResponse.getStatus() == 103) {
								startActivity(new Intent(OrderActivity.this,
										LoginActivity.class));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						// This exact prefix is what onClick checks before retrying.
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutNullToken.setVisibility(View.VISIBLE);
					}
				});
		// Caching is off so each reload reaches the server instead of returning an earlier
		// response.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 获得历史的广告订单信息
	 */
	private void getHistoryOrder() {
		// Same as the current-order query, with the device imei added.
		String JSONDateUrl = "https://api.example/Api/AdMember/history.html?" + "member_id="
				+ member_id + "&numPerPage=10&pageNum=1" + "&token=" + token
				+ "&imei=" + imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response="+response);
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						AdOrderResponse adOrderResponse = AllianceTools
								.getJsonObjectToBean(response,
										AdOrderResponse.class);
						if (adOrderResponse.getStatus() == 0) {
							if (adOrderResponse.getList() != null
									&& adOrderResponse.getList().size() > 0) {
								
								// Stored so listTwo clicks can look up order ids and isTokenNull
								// can skip refetching.
								historyOrder = adOrderResponse.getList();
								OrderListAdapter adapter = new OrderListAdapter(
										OrderActivity.this,
										adOrderResponse.getList());
								listTwo.setAdapter(adapter);
								
								layoutNullToken.setVisibility(View.GONE);
							} else {
								layoutNullToken.setVisibility(View.VISIBLE);
								tvLoading.setText("当前无历史订单");
							}

						} else {
							Toast.makeText(OrderActivity.this,
									adOrderResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
							if (adOrderResponse.getStatus() == 103) {
								startActivity(new Intent(OrderActivity.this,
										LoginActivity.class));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutNullToken.setVisibility(View.VISIBLE);
					}
				});
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 100 reloads. The adapter and currentOrder are cleared
		// first, so old rows cannot be tapped while the new request runs.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
					listOne.setAdapter(null);
					currentOrder = null;
					getNewOrder(1);
				} else {
					Toast.makeText(OrderActivity.this, "当前网络不可用,请检查",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

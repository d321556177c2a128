/*
 * Shows the details of one past order, as fetched from the server. onCreate builds an image loader
 * over the shared request queue and cache, binds every view, then initNetWork reads the order id
 * from the intent and, if any connection exists, getOrderInfoByID sends an uncached GET whose
 * callback fills the views. Views must be bound before the request goes out because both callbacks
 * write straight into these fields. On a bad status or a network error the loading layout becomes
 * a tap-to-retry prompt, and onClick re-sends the request only while that failure text is showing.
 */
package com.google.android.alliance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.adapter.GridViewAdapter;
import com.google.android.alliance.response.OrderInfoResponse;
import com.google.android.alliance.tools.AllianceCache;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.google.android.alliance.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 历史订单详情页面
 */

public class HistoryOrderInfoActivity extends AllianceActivity {

	/**
	 * 返回
	 */
	private TextView tvBack;

	/**
	 * 加载提示
	 */
	private TextView tvLoading;

	/**
	 * 加载布局
	 */
	private LinearLayout layoutLoading;

	/**
	 * The "-1" default is replaced in initNetWork before it is checked, so it blocks the request
	 * only when the intent itself carries "-1".
	 */
	private String orderId = "-1";

	/**
	 * 订单名称
	 */
	private TextView orderName;

	/**
	 * 开始时间
	 */
	private TextView startTime;

	/**
	 * 结束时间
	 */
	private TextView endTime;

	/**
	 * 订单价格
	 */
	private TextView orderPrice;

	/**
	 * 订单状态
	 */
	private TextView orderStatus;

	/**
	 * 任务链接 (文本类型)
	 */
	private TextView targetUrl;

	/**
	 * 广告类型
	 */
	private TextView orderForm;

	/**
	 * 反馈图片1
	 */
	private NetworkImageView imgFirstOne;

	/**
	 * 反馈图片2
	 */
	private NetworkImageView imgFirstTwo;

	/**
	 * 反馈图片3
	 */
	private NetworkImageView imgFirstThree;

	/**
	 * 验证图片1
	 */
	private NetworkImageView imgSecondOne;

	/**
	 * 验证图片2
	 */
	private NetworkImageView imgSecondTwo;

	/**
	 * 验证图片3
	 */
	private NetworkImageView imgSecondThree;

	/**
	 * 图片列表 (图片类型)
	 */
	private MyGridView gridImage;

	/**
	 * 分享文字
	 */
	private TextView tvShareText;

	/**
	 * 备注文字
	 */
	private TextView tvBeizhu;

	/**
	 * Caption above the image grid, hidden until an image-type ad arrives.
	 */
	private TextView lable;

	/**
	 * One loader is shared by the six feedback and verify image views and by the grid adapter, so
	 * they all read through the same AllianceCache.
	 */
	private ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyorder_info);

		// The cache is set up with this context before the ImageLoader below takes it as its image
		// cache.
		AllianceCache.getInstance().initilize(this);
		imageLoader = new ImageLoader(
				AllianceApplication.getInstance().requestQueue,
				AllianceCache.getInstance());

		// initView must run first: the response callbacks started by initNetWork dereference the
		// view fields.
		initView();
		initNetWork();
	}

	private void initView() {
		initLoading();

		orderName = (TextView) findViewById(R.id.order_name);
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);

		orderPrice = (TextView) findViewById(R.id.order_price);
		orderStatus = (TextView) findViewById(R.id.order_status);
		orderForm = (TextView) findViewById(R.id.order_form);
		targetUrl = (TextView) findViewById(R.id.target_url);

		tvShareText = (TextView) findViewById(R.id.tv_share_text);
		tvBeizhu = (TextView) findViewById(R.id.tv_beizhu);

		imgFirstOne = (NetworkImageView) findViewById(R.id.img_first_one);
		imgFirstTwo = (NetworkImageView) findViewById(R.id.img_first_two);
		imgFirstThree = (NetworkImageView) findViewById(R.id.img_first_three);

		imgSecondOne = (NetworkImageView) findViewById(R.id.img_second_one);
		imgSecondTwo = (NetworkImageView) findViewById(R.id.img_second_two);
		imgSecondThree = (NetworkImageView) findViewById(R.id.img_second_three);

		initGridView();
	}

	private void initLoading() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		// The activity is the listener, and onClick tells the back and loading views apart by id.
		tvBack.setOnClickListener(this);

		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		// Taps here retry only when the text shows a failure; see onClick.
		tvLoading.setOnClickListener(this);

	}

	private void initGridView() {
		lable = (TextView) findViewById(R.id.lable);
		// The caption and grid start hidden and are shown only when the ad type is not "1".
		lable.setVisibility(View.GONE);
		gridImage = (MyGridView) findViewById(R.id.grid_image);
		gridImage.setVisibility(View.GONE);

	}

	/**
	 * 初始化网络
	 */
	private void initNetWork() {
		orderId = getIntent().getStringExtra("ORDER_ID");

		// 判断网络
		if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			// The fetch is skipped only for the "-1" sentinel id.
			if (!"-1".equals(orderId)) {
				getOrderInfoByID();
			}
		} else {
			// Without a connection only a toast appears; no retry prompt is set, so the user must
			// reopen the page.
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			// The prefix must match the text set in both failure paths, otherwise tapping never
			// retries.
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				getOrderInfoByID();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查看订单信息
	 */
	private void getOrderInfoByID() {

		RequestQueue requestQueue = AllianceApplication.getInstance().requestQueue;
		// The id and the inherited member_id, token and imei are appended without URL encoding, so
		// they are expected to be plain values.
		String JSONDateUrl = "https://api.example/Api/Ad/info.html?id=" + orderId
				+ "&member_id=" + member_id + "&token=" + token + "&imei="
				+ imei;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				JSONDateUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						OrderInfoResponse r = AllianceTools.getJsonObjectToBean(response, OrderInfoResponse.class);

						// Status 0 is success; any other status gets the same retry prompt as a
						// transport error.
						if (r.getStatus() == 0) {
							layoutLoading.setVisibility(View.GONE);
							// 设置标题
							orderName.setText(r.getAd().getName());
							// 时间转换 (秒转毫秒)
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd  HH:mm");

							// The server sends seconds as a string. They are scaled to
							// milliseconds, for example "60" becomes 60000L, and formatted in the
							// device's default time zone. A non-numeric value throws
							// NumberFormatException inside the callback.
							String sTime = format.format(new Date(Long.parseLong(r.getAd().getStart_time())*1000L));
							String eTime = format.format(new Date(Long.parseLong(r.getAd().getEnd_time())*1000L));

							startTime.setText("起始时间：" + sTime);
							endTime.setText("结束时间：" + eTime);

							// Html font tags give the label in gray and the price in red.
							orderPrice.setText(Html
									.fromHtml("<font color = #808080>订单价格："
											+ "</font><font color=#FF0000>"
											+ r.getMember().getPrice()
											+ "</font>"));

							// Any take_status other than "0" is shown as accepted; only "0" counts
							// as a new order.
							if (!r.getMember().getTake_status().equals("0")) {
								orderStatus.setText(Html
										.fromHtml("<font color = #808080>订单状态："
												+ "</font><font color=#008000>已接单"
												+ "</font>"));
							} else {
								orderStatus.setText(Html
										.fromHtml("<font color = #808080>订单状态："
												+ "</font><font color=#008000>新订单"
												+ "</font>"));
							}
							// 反馈图片
							if (r.getMember().getFeedback_image() != null && r.getMember().getFeedback_image().size() > 0) {
								// Each case shows its view and hides the ones after it. With two
								// URLs, case 0 shows One and hides Two and Three, then case 1
								// shows Two and keeps Three hidden. Entries past index 2 match no
								// case and are ignored.
								for (int i = 0; i < r.getMember().getFeedback_image().size(); i++) {
									switch (i) {
									case 0:
										imgFirstOne
												.setImageUrl(
														r.getMember()
																.getFeedback_image()
																.get(i),
														imageLoader);
										imgFirstOne.setVisibility(View.VISIBLE);
										imgFirstTwo.setVisibility(View.GONE);
										imgFirstThree.setVisibility(View.GONE);
										break;

									case 1:
										imgFirstTwo
												.setImageUrl(
														r.getMember()
																.getFeedback_image()
																.get(i),
														imageLoader);
										imgFirstTwo.setVisibility(View.VISIBLE);
										imgFirstThree.setVisibility(View.GONE);
										break;

									case 2:
										imgFirstThree.setImageUrl(
												r.getMember()
														.getFeedback_image()
														.get(i), imageLoader);
										imgFirstThree
												.setVisibility(View.VISIBLE);
										break;
									}
								}
							} else {
								// A null or empty list hides all three feedback views.
								imgFirstOne.setVisibility(View.GONE);
								imgFirstTwo.setVisibility(View.GONE);
								imgFirstThree.setVisibility(View.GONE);

							}

							// 验证图片
							if (r.getMember().getVerify_image() != null && r.getMember().getVerify_image().size() > 0) {
								// Verify images use the same show-this, hide-later scheme for up
								// to three views.
								for (int i = 0; i < r.getMember().getVerify_image().size(); i++) {
									switch (i) {
									case 0:
										imgSecondOne
												.setImageUrl(
														r.getMember()
																.getVerify_image()
																.get(i),
														imageLoader);
										imgSecondOne
												.setVisibility(View.VISIBLE);
										imgSecondTwo.setVisibility(View.GONE);
										imgSecondThree.setVisibility(View.GONE);
										break;

									case 1:
										imgSecondTwo.setImageUrl(
												r.getMember()
														.getVerify_image()
														.get(i), imageLoader);
										imgSecondTwo.setVisibility(View.VISIBLE);
										imgSecondThree.setVisibility(View.GONE);
										break;

									case 2:
										imgSecondThree.setImageUrl(
												r.getMember()
														.getVerify_image()
														.get(i), imageLoader);
										imgSecondThree
												.setVisibility(View.VISIBLE);
										break;
									}
								}
							} else {
								imgSecondOne.setVisibility(View.GONE);
								imgSecondTwo.setVisibility(View.GONE);
								imgSecondThree.setVisibility(View.GONE);

							}
							// 设置广告类型
							orderForm.setText("广告类型："
									+ r.getStep().getForm());

							// 判断是图片类型还是文字类型
							if (r.getAd().getAd_type().equals("1")) {

								// Ad type "1" is the link kind: only the share URL is shown and
								// the grid stays hidden.
								targetUrl.setText("分享网址："+r.getAd().getContent().getUrl());

								targetUrl.setVisibility(View.VISIBLE);

							} else {
								// Any other type is treated as the image kind: the URL is hidden
								// and the caption and grid are shown.
								targetUrl.setVisibility(View.GONE);
								lable.setVisibility(View.VISIBLE);
								gridImage.setVisibility(View.VISIBLE);

								if (r.getAd() != null
										&& r.getAd().getContent() != null) {
									// The adapter is set only for a non-empty list, so an empty
									// list leaves the grid visible but without an adapter.
									if (r.getAd().getContent().getImage()
											.size() > 0) {
										
										GridViewAdapter adapter = new GridViewAdapter(
												HistoryOrderInfoActivity.this,
												r.getAd().getContent()
														.getImage(),
												imageLoader);
										gridImage.setAdapter(adapter);

									}
								}
							}
							// 分享文字
							if (r.getAd().getShare() != null && r.getAd().getShare().size() >0) {
								// Only the first share phrase is shown; the others are not
								// displayed.
								tvShareText.setText("分  享  语：" + r.getAd().getShare().get(0));
							}

							// 备注
							if (r.getAd().getAttention() != null) {
								// If attention is null, the remark keeps its layout text.
								tvBeizhu.setText("备注：" + r.getAd().getAttention());
							}
						} else {
							// This text starts with the prefix onClick checks, so it is what turns
							// the loading view into a retry button.
							tvLoading.setText("加载失败.点击重试");
							tvLoading.setClickable(true);
							layoutLoading.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and parse errors from Volley lead to the same retryable prompt.
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		// Caching is off, so every retry reaches the server and gets the current order state.
		jsonObjectRequest.setShouldCache(false);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session tracking calls are paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows the member's balance figures, takes a typed amount and posts it to the server as a cash
 * request to the bound Alipay account. onResume reloads credentials and calls initData, which
 * fetches the figures through getTotalMoney into the shared bean field. The commit button checks
 * the typed amount against that bean before commitTixian posts it. A successful post subtracts the
 * amount from the bean locally instead of fetching again. The bind link opens BindAliPayActivity
 * for a result, and the next onResume fetches the figures again.
 */
package com.google.android.alliance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.bean.FinanceBean;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TiXianActivity extends AllianceActivity {

	/**
	 * Created anew for each submission; both request listeners in commitTixian dismiss it.
	 */
	private ProgressDialog dialog = null;
	private EditText et_money;
	private TextView tvCan;
	private TextView tvIng;
	private TextView tvCant;
	/**
	 * Last finance reply; null until getTotalMoney gets its first response, which is why the
	 * commit branch does nothing before then. Each fetch replaces it, and a successful submission
	 * adjusts it in place.
	 */
	private FinanceBean bean;
	private boolean IS_HAVE_POINT = false;
	private LinearLayout layoutLoading;
	private TextView tvLoading;
	private TextView tvBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		initView();
	}

	private void initView() {
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.tv_look_log).setOnClickListener(this);

		et_money = (EditText) findViewById(R.id.et_money);
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Normalise the amount: leading "." becomes "0.", no leading zeros, at most two decimals
				String content = et_money.getText().toString();
				// Each setText in this method fires onTextChanged again, so the next pass sees the
				// text already fixed and these checks stop there.
				if (content.length() == 1 && content.equals(".")) {
					et_money.setText("0.");
					et_money.setSelection(2);
				}
				// Strips one leading zero per pass, so through the re-entry "007" becomes "07" and
				// then "7". "0." is exempt so that amounts below one can still be typed.
				if (content.length() > 1 && content.startsWith("0")
						&& !content.startsWith("0.")) {
					et_money.setText(content.substring(1));
					et_money.setSelection(content.substring(1).length());
				}
				// Keeps two digits after the point: in "12.345" the point is at index 2 and 6 - 1
				// - 2 = 3 decimals, so it is cut to substring(0, 5) = "12.34".
				if (content.contains(".")
						&& content.length() - 1 - content.toString().indexOf(".") > 2) {
					content = content.subSequence(0,
							content.toString().indexOf(".") + 3).toString();
					et_money.setText(content);
					et_money.setSelection(content.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tvCan = (TextView) findViewById(R.id.tv_can);
		tvIng = (TextView) findViewById(R.id.tv_ing);
		tvCant = (TextView) findViewById(R.id.tv_cant);
		tvBind = (TextView) findViewById(R.id.tv_bind);
		tvBind.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Credentials are read again on each resume, so the request URLs use what is stored now,
		// and the figures refresh after coming back from the bind or log screens.
		token = sp.getString("USER_TOKEN", null);
		member_id = sp.getString("USER_ID", null);
		initData();
	}

	private void initData() {
		if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getTotalMoney();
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
			// Only retries after a failure; the error listener in getTotalMoney writes the text
			// this prefix matches, so the two strings must change together.
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				initData();
			}
			break;
		case R.id.btn_commit:
			if (bean == null) {
				break; // 余额还未加载成功,上方显示加载状态
			}
			String money = et_money.getText().toString();
			// Checks run in order: non-empty input, a bound Alipay account, then the amount rules.
			// Input that does not parse as a number lands in the catch and shows the format
			// message.
			if (money != null && !money.equals("")) {
				if (bean.getAlipay_email() != null
						&& !bean.getAlipay_email().equals("")) {
					try {
						if (Double.valueOf(money) == 0) {
							Toast.makeText(this, "提现金额不能是0",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The limit is the bean's money figure, not the balance shown in tvCan.
						// With money "5", an input of "5.01" is refused.
						if (Double.valueOf(money) > Double.valueOf(bean
								.getMoney())) {
							Toast.makeText(this, "提现金额不能大于可提现金额",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Refuses amounts between zero and 1; zero already got its own message
						// above.
						if (Double.valueOf(money) < 1) {
							Toast.makeText(this, "提现金额不能低于1元",
									Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Toast.makeText(this, "提现金额格式输入错误",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Connectivity is checked again at submit time, since it may have changed
					// after the figures loaded.
					if (AllianceApplication.getInstance().mNetWorkUtils
							.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
						commitTixian(money);
					} else {
						Toast.makeText(this, "当前网络不可用,请检查",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请先绑定支付宝", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_look_log:
			startActivity(new Intent(this, TixianLogActivity.class));
			break;
		case R.id.tv_bind:
			startActivityForResult(new Intent(this, BindAliPayActivity.class),
					100);
			break;
		}
	}

	private void getTotalMoney() {
		String JSONDateUrl = "https://api.example"
				+ "/Api/MemberFinance/finance.html?"
				+ "member_id=" + member_id + "&token=" + token + "&"
				+ "imei=" + imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						bean = AllianceTools.getJsonObjectToBean(response,
								FinanceBean.class);
						// Status 0 is the only success case; any other status leaves the loading
						// layout as it was and just shows the server message.
						if (bean.getStatus() == 0) {
							layoutLoading.setVisibility(View.GONE);
							tvCan.setText(bean.getBalance());
							tvIng.setText(bean.getCashing() + "");
							tvCant.setText(bean.getExamine() + "");
							// A null or empty email counts as unbound, the same test the commit
							// branch uses before it allows a submission.
							if (bean.getAlipay_email() != null
									&& !bean.getAlipay_email().equals("")) {
								tvBind.setText(Html
										.fromHtml("<font color = #000000>"
												+ "已绑定支付宝帐号：" + bean.getAlipay_email()
												+ "</font>"
												+ "<font color=#FF0000>"
												+ "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp;"
												+ "修改?</font>"));
							} else {
								tvBind.setText("未绑定支付宝帐号，点击绑定");
							}
						} else {
							Toast.makeText(TiXianActivity.this,
									bean.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Sets the text the tv_loading retry check looks for and shows the layout
						// so the user can tap it.
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		// Caching is off so each resume gets current figures from the server, not a stored reply.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	private void commitTixian(final String money) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交提现申请");
		// The user cannot dismiss the dialog, so the screen stays blocked until one of the
		// listeners below dismisses it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		String JSONDateUrl = "https://api.example"
				+ "/Api/MemberFinance/cash.html";
		StringRequest stringRequest = new StringRequest(Method.POST,
				JSONDateUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("response=" + response);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						BaseResponse base = AllianceTools.getJsonDataToBean(
								response, BaseResponse.class);
						// On success the figures change locally instead of being fetched again.
						// With balance "10.00" and input "1.5", the difference 8.50 goes through
						// floatValue and is stored as "8.5", so trailing zeros drop.
						if (base.getStatus() == 0) {
							bean.setBalance(String.valueOf(new BigDecimal(bean
									.getBalance())
									.subtract(
											new BigDecimal(et_money.getText()
													.toString())).floatValue()));
							// Lowers the limit the commit check uses by the submitted amount, so a
							// second request is checked against what remains.
							bean.setMoney(String.valueOf(new BigDecimal(bean.getMoney())
									.subtract(new BigDecimal(money)).floatValue()));
							tvCan.setText(bean.getBalance());
							// Clearing the field fires the TextWatcher, which leaves an empty
							// string as it is.
							et_money.setText("");
							Toast.makeText(TiXianActivity.this,
									base.getMsg(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TiXianActivity.this,
									base.getMsg(), Toast.LENGTH_SHORT).show();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(TiXianActivity.this, "连接服务器超时",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("money", money);
				map.put("imei", imei);
				map.put("token", token);
				map.put("member_id", member_id);
				return map;
			}
		};
		stringRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(stringRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the bind link in onClick. This runs before onResume, whose
		// fetch later replaces this text with the server's version.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				tvBind.setText("支付宝帐号：" + data.getStringExtra("ALIPAY"));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Lets a signed-in user enter an account, request an SMS code to the stored phone number, and
 * submit both to bind the account. Each click first checks connectivity. A successful SMS request
 * starts a 60-second countdown that keeps the send button unclickable. Both requests share one
 * dialog field and the app-wide Volley queue, and treat status 0 as success.
 */
package com.google.android.alliance.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.AllianceConstant;
import com.google.android.alliance.R;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.response.BindAlipayResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *用户绑定支付宝账号
 *
 */
public class BindAliPayActivity extends AllianceActivity{
	private Button btn_submit, btn_sendsmscode;
	private EditText et_phonenumber, et_smscode;
	private TextView tvPhoneNumber;
	/**
	 * Captured on submit and read later by getParams and the success listener, so the request
	 * sends the values present at click time.
	 */
	private String alipay;
	private String smsCode;
	/**
	 * Each request reassigns this, and the listeners dismiss whichever dialog the field holds when
	 * the reply arrives.
	 */
	private ProgressDialog dialog;
	/**
	 * Set by initTimer, and cancelled when the countdown reaches zero or in onDestroy.
	 */
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_alipay);
	    et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_smscode = (EditText) findViewById(R.id.et_smscode);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_sendsmscode = (Button) findViewById(R.id.btn_sendsmscode);
		btn_sendsmscode.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		tvPhoneNumber=(TextView) findViewById(R.id.tv_phone_number);
		tvPhoneNumber.setText("绑定支付宝的账号：："+phoneNumber);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sendsmscode:
			//发送验证码
			if(AllianceApplication.getInstance().mNetWorkUtils.getConnectState() == NetWorkUtils.NetWorkState.NONE){
				Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
			}else{
				// The code is sent to the stored phoneNumber, not to the text typed in
				// et_phonenumber.
				sendSmsCode();//发送短信验证码
			}
			break;
		case R.id.btn_submit:
			//提交支付宝账号
			alipay = et_phonenumber.getText().toString().trim();
			smsCode = et_smscode.getText().toString().trim();
			// Only an account that is empty after trimming stops the submit. smsCode is sent even
			// when empty.
			if(alipay==null)
			{
				Toast.makeText(this, "支付宝帐号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if("".equals(alipay)) {
				Toast.makeText(this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(AllianceApplication.getInstance().mNetWorkUtils.getConnectState() == NetWorkUtils.NetWorkState.NONE){
				Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
			}else{
				bindAliPay();
			}
			break;
		}
	}

	/**
	 * 提交绑定支付宝账号
	 */
	private void bindAliPay(){
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		String JSONDateUrl = AllianceConstant.API_BIND_ALIPAY;
		StringRequest bindAlipayRequest = new StringRequest(
				Request.Method.POST, JSONDateUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				System.out.println("response=" + s);
				// Dismissed first so the dialog closes on both branches below.
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
				BindAlipayResponse base = AllianceTools.getJsonDataToBean(s,
						BindAlipayResponse.class);
				// Status 0 means success. Any other status shows the server's msg and keeps the
				// screen open.
				if (base.getStatus() == 0) {
					Intent intent = new Intent();
					// A caller that used startActivityForResult reads the bound account from the
					// ALIPAY extra.
					intent.putExtra("ALIPAY", alipay);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(BindAliPayActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
				Toast.makeText(BindAliPayActivity.this, "连接服务器超时", Toast.LENGTH_SHORT).show();
			}
		}) {
			// Volley encodes this map as the POST form body. token and member_id are the session
			// values loaded in AllianceActivity.onCreate.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("alipay_email", alipay);
				map.put("code", smsCode);
				map.put("imei", imei);
				map.put("token", token);
				map.put("member_id", member_id);
				return map;
			}
		};
		bindAlipayRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(bindAlipayRequest);
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode(){
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在请求短信验证码...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue requestQueue = AllianceApplication.getInstance().requestQueue;
		String JSONDateUrl = AllianceConstant.API_SEND_SMS+"?phone="+phoneNumber;
		//请求读取服务器json文件
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						System.out.println("response=" + jsonObject);
						if(dialog != null && dialog.isShowing()) dialog.dismiss();
						// Status 0 starts the countdown. Otherwise the server's msg is shown and
						// the button stays usable.
						BaseResponse baseResponse = AllianceTools.getJsonObjectToBean(jsonObject, BaseResponse.class);
						//拿到请求反馈内容
						if (baseResponse.getStatus() == 0) {
							Toast.makeText(BindAliPayActivity.this, "已发送到您" + phoneNumber + "手机号，请注意查收", Toast.LENGTH_SHORT).show();
							initTimer();
						}else{
							Toast.makeText(BindAliPayActivity.this, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				System.out.println("对不起，有问题");
				if(dialog != null && dialog.isShowing()) dialog.dismiss();
				Toast.makeText(BindAliPayActivity.this, "连接服务器超时", Toast.LENGTH_SHORT).show();
			}
		});
		jsonObjectRequest.setShouldCache(false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 初始化计时器
	 */
	private void initTimer(){
		// Created here on the main thread, since Volley delivers replies there. That lets
		// handleMessage change the button while the Timer thread only posts messages.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 runs 59, 58, … 0. At 0 the timer stops and the button becomes clickable
				// again with the resend label.
				if (msg.arg1 == 0) {
					timer.cancel();
					btn_sendsmscode.setText("重新发送");
					btn_sendsmscode.setClickable(true);
					btn_sendsmscode.setTextColor(Color.BLACK);
				}else{
					btn_sendsmscode.setText(msg.arg1 + "\"后重新发送");
				}
			}
		};
		//创建一个计时器，60秒钟后会重新启用请求验证码功能
		TimerTask timerTask = new TimerTask() {
			int time = 60;
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// Decremented before sending, so the first tick, one second in, shows 59, and the
				// sixtieth tick, at 60 seconds, sends 0.
				message.arg1 = --time;
				handler.sendMessage(message);
			}
		};
		btn_sendsmscode.setClickable(false);
		// A daemon timer. The first run comes after 1000 ms, then it repeats every 1000 ms.
		timer = new Timer(true);
		timer.schedule(timerTask, 1000,1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from reaching the button after the screen is destroyed.
		if (timer != null) timer.cancel();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟在此方法内调用
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Paired with the MobclickAgent.onResume call in onResume.
		super.onPause();
		//友盟在此方法内调用
		MobclickAgent.onPause(this);
	}
}

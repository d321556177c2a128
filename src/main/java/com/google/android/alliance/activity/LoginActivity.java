/*
 * Logs a user in with a phone number and an SMS code. onCreate wires the buttons and reads a
 * location. onClick validates the input and checks connectivity before calling sendSmsCode or
 * validatePhoneNumber. sendSmsCode asks the server to text a code and, on success, starts a
 * 60-second countdown on the send button through initTimer, whose timer thread hands each tick to
 * a main-thread Handler. validatePhoneNumber posts the phone, code, imei and push client id
 * through NormalPostRequest, stores the returned token, member id and phone in shared preferences,
 * then picks the next screen from the profile field.
 */
package com.google.android.alliance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.response.RegisterResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆验证界面
 * */
public class LoginActivity extends AllianceActivity {

	/**
	 * Captured from the trimmed input on each click and read again inside the response callbacks,
	 * for the success toast and for USER_PHONE.
	 */
	private String phoneNumber;
	private EditText et_phonenumber;

	private String smsCode;
	private EditText et_smscode;

	private Button btn_submit;

	private Button btn_sendsmscode;

	private TextView tvBack;

	/**
	 * Shared by both requests: each call creates a new dialog, and its callbacks dismiss whichever
	 * dialog the field holds at that moment.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Holds the running countdown so the Handler and onDestroy can cancel it; stays null until a
	 * code has been sent successfully.
	 */
	private Timer timer = null;
	
	/**
	 * Latitude and longitude as strings; both stay empty when no location is returned.
	 */
	private String lat="";
    private String lng="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_smscode = (EditText) findViewById(R.id.et_smscode);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		btn_sendsmscode = (Button) findViewById(R.id.btn_sendsmscode);
		btn_sendsmscode.setOnClickListener(this);

		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		
		
		AllianceTools.getCityName(this);
		Location location = AllianceTools.getLacation(this);
		if(location != null){
        	lat = String.valueOf(location.getLatitude());
        	lng = String.valueOf(location.getLongitude());
        }
 
					
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sendsmscode:
			phoneNumber = et_phonenumber.getText().toString().trim();
			if (phoneNumber != null) {
				if ("".equals(phoneNumber)) {
					Toast.makeText(LoginActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a minimum length is enforced: a 10-digit entry is rejected, while 11 or
				// more digits pass.
				if (phoneNumber.length() < 11) {
					Toast.makeText(LoginActivity.this, "手机号码不能小于11位",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// After trimming the padding spaces that initTimer puts back, the label equals
				// 发送验证码 only when no countdown is running. During a countdown it reads, for
				// example, 42"后重新发送, so the click is ignored.
				if(btn_sendsmscode.getText().toString().trim().equals("发送验证码")){
					if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
						sendSmsCode();
					} else {
						Toast.makeText(LoginActivity.this, "当前网络不可用,请检查",
								Toast.LENGTH_SHORT).show();
					}
				}
				
			} else {
				Toast.makeText(LoginActivity.this, "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			}

			
			break;
		case R.id.btn_submit:
			phoneNumber = et_phonenumber.getText().toString().trim();
			smsCode = et_smscode.getText().toString().trim();
			if (phoneNumber != null && smsCode != null) {
				if ("".equals(phoneNumber)) {
					Toast.makeText(LoginActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (phoneNumber.length() < 11) {
					Toast.makeText(LoginActivity.this, "手机号码不能小于11位",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(smsCode)) {
					Toast.makeText(LoginActivity.this, "验证码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (smsCode.length() > 6) {
					Toast.makeText(LoginActivity.this, "验证码不能小于6位",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The checks run in the order phone empty, phone length, code empty, code length,
				// then connectivity, and the first one that fails shows its toast and returns.
				if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
					validatePhoneNumber();
				} else {
					Toast.makeText(LoginActivity.this, "当前网络不可用,请检查",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(LoginActivity.this, "数据不能为空",
						Toast.LENGTH_SHORT).show();
			}

			
			break;
		default:
			break;
		}
		
	}

	// 发送验证码
	private void sendSmsCode() {
		dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在请求短信验证码...");
		dialog.setCancelable(false);// 用户不能通过按返回取消对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The phone number goes into the query string of a GET; caching is turned off below so
		// each tap reaches the server.
		String JSONDateUrl = "https://media-api.example/Api/Login/send_sms.html"
				+ "?phone=" + phoneNumber;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				JSONDateUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						BaseResponse baseResponse = AllianceTools.getJsonObjectToBean(response,
	  						      BaseResponse.class);
						// Status 0 means the code was sent; only then does the countdown start, so
						// a rejected request leaves the button usable at once.
						if (baseResponse.getStatus() == 0) {
							Toast.makeText(LoginActivity.this,
									"已发送到您"+phoneNumber+"手机号，请注意查收", Toast.LENGTH_SHORT)
									.show();
							initTimer();

						} else {
							Toast.makeText(LoginActivity.this,
									baseResponse.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("对不起，有问题");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(LoginActivity.this, "连接服务器超时", Toast.LENGTH_SHORT).show();
					}
				});
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);

	}

	private void validatePhoneNumber(){
		dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在验证手机号...");
		dialog.setCancelable(false);// 用户不能通过按返回取消对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// Form fields for the login POST. device is fixed at "2", and getui_id is the push client
		// id from PushManager. The map is handed to NormalPostRequest, whose getParams returns it
		// as the request body.
		Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("code", smsCode);
        params.put("imei", imei);
        params.put("getui_id", PushManager.getInstance().getClientid(this));
		params.put("device", "2");
		
		
		NormalPostRequest normalPostRequest = new NormalPostRequest(
				"https://media-api.example/Api/Login/login.html",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						RegisterResponse registerResponse = AllianceTools.getJsonObjectToBean(response,
	  						      RegisterResponse.class);
						// On status 0, the token, member id and phone are committed before any
						// navigation, so the next screen can already read them from sp.
						if (registerResponse.getStatus() == 0) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("USER_TOKEN",
									registerResponse.getToken());
							editor.putString("USER_ID", registerResponse
									.getMember_id());
							editor.putString("USER_PHONE", phoneNumber);
							editor.commit();
							
							Toast.makeText(LoginActivity.this,
									registerResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
							// Profile "0" opens RegisterActivity, and "1" opens
							// HtmlRegisterActivity with the SEX, AGE and WX_NAME extras. Any other
							// value sets IS_FINISH to true and only closes this screen. Every
							// branch finishes LoginActivity.
							if(registerResponse.getProfile().equals("0")){
								//显示基础信息界面
								startActivity(new Intent(LoginActivity.this,
										RegisterActivity.class));
								finish();
							} else if(registerResponse.getProfile().equals("1")){
								Intent htmlIntent = new Intent(LoginActivity.this, HtmlRegisterActivity.class);
								htmlIntent.putExtra("SEX", registerResponse.getSex());
								htmlIntent.putExtra("AGE", registerResponse.getAge());
								htmlIntent.putExtra("WX_NAME", registerResponse.getWeixinname());
								startActivity(htmlIntent);
								finish();
							} else {
								SharedPreferences.Editor editor1 = sp.edit();
								editor1.putBoolean("IS_FINISH",
										true);
								editor1.commit();
								finish();
							}


						} else {
							Toast.makeText(LoginActivity.this,
									registerResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The full stack trace is captured as text and passed to writetLog
						// together with the endpoint path.
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						error.printStackTrace(pw);
						writetLog(sw.toString(), "/Api/Login/login.html");
						Toast.makeText(LoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
					}
				}, params);

		normalPostRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue
				.add(normalPostRequest);
	
	}
	
	// 验证手机号码
	private void validatePhoneNumber1() {
		dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage("正在验证手机号...");
		dialog.setCancelable(false);// 用户不能通过按返回取消对话框
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		String JSONDateUrl = "https://media-api.example/Api/Login/login.html";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, JSONDateUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response=" + response);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						RegisterResponse registerResponse = AllianceTools
								.getJsonDataToBean(response, RegisterResponse.class);
						if (registerResponse.getStatus() == 0) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("USER_TOKEN",
									registerResponse.getToken());
							editor.putString("USER_ID", registerResponse
									.getMember_id());
							editor.putString("USER_PHONE", phoneNumber);
							editor.commit();
							
							Toast.makeText(LoginActivity.this,
									registerResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
							if(registerResponse.getProfile().equals("0")){
								//显示基础信息界面
								startActivity(new Intent(LoginActivity.this,
										RegisterActivity.class));
								finish();
							} else if(registerResponse.getProfile().equals("1")){
								Intent htmlIntent = new Intent(LoginActivity.this, HtmlRegisterActivity.class);
								htmlIntent.putExtra("SEX", registerResponse.getSex());
								htmlIntent.putExtra("AGE", registerResponse.getAge());
								htmlIntent.putExtra("WX_NAME", registerResponse.getWeixinname());
								startActivity(htmlIntent);
								finish();
							} else {
								SharedPreferences.Editor editor1 = sp.edit();
								editor1.putBoolean("IS_FINISH",
										true);
								editor1.commit();
								finish();
							}


						} else {
							Toast.makeText(LoginActivity.this,
									registerResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(LoginActivity.this, "连接服务器超时",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneNumber);
				params.put("code", smsCode);
				params.put("imei", imei);
				params.put("getui_id", PushManager.getInstance().getClientid(LoginActivity.this));
				params.put("device", "2");
				params.put("lat", lat);
				params.put("lng", lng);
				return params;
			}

			
		};

		stringRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue
				.add(stringRequest);
	}
	
	/**
	 * Counts down from 60 in one-second steps. The TimerTask runs on the timer's background
	 * thread, so it only posts the remaining seconds in arg1. A Handler created here updates the
	 * button; this method runs from a Volley response callback, which Volley delivers on the main
	 * thread. Trace: the first tick, after 1 s, posts 59; the sixtieth posts 0, which cancels the
	 * timer and restores the label that onClick checks.
	 */
	private void initTimer() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Zero ends the countdown. The negative branch covers a tick that fires before the
				// main thread has handled the zero and cancelled the timer.
				if (msg.arg1 == 0) {
					timer.cancel();
					btn_sendsmscode.setText("  发送验证码  ");
					btn_sendsmscode.setClickable(true);
				} else if (msg.arg1 < 0) {
					timer.cancel();
					btn_sendsmscode.setText("  发送验证码  ");
					btn_sendsmscode.setClickable(true);
				} else {
					// Shows the remaining seconds, for example 59"后重新发送.
					btn_sendsmscode.setText(msg.arg1 + "\"后重新发送");
				}

			}
		};

		TimerTask timerTask = new TimerTask() {
			// The counter is decremented before each send, so the first value posted is 59, not
			// 60.
			int time = 60;

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				time--;
				message.arg1 = time;
				handler.sendMessage(message);
			}
		};

		// A daemon timer, so its thread does not keep the process alive; the first run comes after
		// 1000 ms, then one every 1000 ms.
		timer = new Timer(true);
		timer.schedule(timerTask, 1000, 1000);
	}
	
	/**
	 * A Volley request that sends the given map as POST form parameters and parses the reply body
	 * as a JSONObject for the success listener.
	 */
	private class NormalPostRequest extends Request<JSONObject> {
        /**
         * post请求参数
         */
        private Map<String, String> mMap;
        /**
         * 成功回调
         */
        private Response.Listener<JSONObject> mListener;

        /**
         * 因为这个例子是请求JSONObject类型的响应 所以在这里也可以规定了其数据类型
         */
        public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener, Map<String, String> map) {
            super(Method.POST, url, errorListener);
            this.mListener = listener;
            this.mMap = map;
        }

        /**
         * 重写getParams()设置post请求参数
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mMap;
        }

        /**
         * 重写parseNetworkResponse作一些数据的预处理， 比如你的响应数据是一段加密的字符串，你可以在这里进行解密操作
         */
        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        	Response<JSONObject> result;
            try {
                // The body bytes are decoded with the charset named in the response headers, then
                // parsed; the cache headers are passed along to Volley.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                result = Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            } catch (Exception e) {
                result = Response.error(new ParseError(e));
            }
            
            return result;
        }

        /**
         * 重写deliverResponse将解析好的数据传递给监听器
         */
        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this with the parsed object on the main thread, so the listener can
            // safely update views.
            mListener.onResponse(response);
        }
    }
	
	/**
	 * Umeng session tracking needs onResume and onPause to be reported in pairs.
	 */
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more ticks are posted to the Handler once the activity is
        // gone.
        if (timer != null) timer.cancel();
    }

    protected void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }
	

}

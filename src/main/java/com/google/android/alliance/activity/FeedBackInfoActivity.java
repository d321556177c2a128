/*
 * Shows one feedback conversation and lets the user add a follow-up message to it. onCreate reads
 * the feedback id from the intent, wires the views and, when a connection exists, sends a GET
 * through the application's shared Volley queue. The returned list becomes both the beans field
 * and the list behind a ChatMsgViewAdapter. Sending posts the typed text with the id and the
 * base-class member_id, token and imei, and on success adds a locally built entry to that same
 * list. The send button's label serves as an in-flight flag between onClick and the response
 * callbacks.
 */
package com.google.android.alliance.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.R;
import com.google.android.alliance.adapter.ChatMsgViewAdapter;
import com.google.android.alliance.bean.FeedBackBean;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.response.FeedBackResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackInfoActivity extends AllianceActivity {

	private TextView tvLoading;
	private LinearLayout layoutLoading;
	/**
	 * Conversation id from the FEEDBACK_ID extra, sent as a query parameter when loading and as
	 * the id field when adding a message; a missing extra replaces the empty default with null.
	 */
	private String feedBackID = "";
	private Button btnSend;
	private EditText etContent;
	private ListView listChat;
	/**
	 * Stays null until the first successful load, as does beans; appendFeed checks both, so a
	 * message sent before the conversation arrives is not added to the screen.
	 */
	private ChatMsgViewAdapter adapter = null;
	private List<FeedBackBean> beans = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_info);

		feedBackID = getIntent().getStringExtra("FEEDBACK_ID");

		// The back text, the retry text and the send button all use this activity as listener, and
		// onClick tells them apart by view id.
		findViewById(R.id.tv_back).setOnClickListener(this);
		listChat = (ListView)findViewById(R.id.list_chat);
		btnSend = (Button)findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		etContent = (EditText)findViewById(R.id.et_sendmessage);
		initLoading();
		initData();
	}
	private void initLoading(){
		layoutLoading = (LinearLayout)findViewById(R.id.layout_loading);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
	}
	private void initData(){
		// Only checks that some connection exists; with none, a toast is shown, no request is sent
		// and the loading layout is left as it is.
		if(AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE){
			getFeedBackInfo();
		}else{
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取反馈内容信息
	 */
	private void getFeedBackInfo(){
		JsonObjectRequest jsonObjectRequest;

		// The GET query is built by string concatenation from the base-class fields plus the
		// feedback id.
		String JSONDateUrl =  "https://feedback-api.example/Api/Feedback/info.html" + "?member_id=" 
				+ member_id + "&token=" + token + "&imei=" 
				+ imei + "&id=" + feedBackID;	
		jsonObjectRequest = new JsonObjectRequest(Method.GET,JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response="+response);
						FeedBackResponse feedBackResponse = AllianceTools.getJsonObjectToBean(response, FeedBackResponse.class);
						// Status 0 counts as success; any other status puts the server message in
						// the loading layout and also shows it as a toast.
						if(feedBackResponse.getStatus() == 0){
							// The response list itself is kept, so a later beans.add in appendFeed
							// changes what the adapter shows.
							beans = feedBackResponse.getList();
							adapter = new ChatMsgViewAdapter(FeedBackInfoActivity.this, beans);
							listChat.setAdapter(adapter);
							listChat.setSelection(listChat.getBottom());
						}else{
							layoutLoading.setVisibility(View.VISIBLE);
							tvLoading.setText(feedBackResponse.getMsg());
							Toast.makeText(FeedBackInfoActivity.this, feedBackResponse.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The failure label set here is what onClick matches by prefix to decide
						// whether a tap retries, so the two strings must stay in step.
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		// Caching is off so each load fetches the current conversation.
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_loading:
			// A tap reloads only when the text starts with the failure prefix; a server message
			// placed there on a non-zero status does not trigger a retry.
			if (tvLoading.getText().toString().startsWith("加载失败")) {
				initData();
			}
			break;
		case R.id.btn_send:
			// While the label reads the sending text a request is in flight and taps are ignored;
			// every callback in appendFeed restores the label, which allows sending again. Empty
			// input is ignored without a message.
			if(!btnSend.getText().equals("发送中...")){
				if(etContent.getText().toString() != null && !"".equals(etContent.getText().toString())){
					if(AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE){
						// The label changes right after queuing; Volley delivers callbacks on the
						// main thread, so no callback can run before this click handler returns.
						appendFeed();
						btnSend.setText("发送中...");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
					}else{
						Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 追加问题
	 */
	private void appendFeed(){
		RequestQueue requestQueue = AllianceApplication.getInstance().requestQueue;
		String JSONDateUrl =  "https://feedback-api.example/Api/Feedback/addfeedback.html";
		StringRequest stringRequest = new StringRequest(Method.POST, JSONDateUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("response="+response);
				BaseResponse base = AllianceTools.getJsonDataToBean(response, BaseResponse.class);
				if(base.getStatus() == 0){
					btnSend.setText("追加提问");
					FeedBackBean bean = new FeedBackBean();
					// create_time is in whole seconds: 5500 ms becomes "5".
					bean.setCreate_time(String.valueOf(System.currentTimeMillis()/1000));
					bean.setContent(etContent.getText().toString());
					// Marks the entry with "1" in isuseroradmin, the value this activity gives to
					// entries it adds itself.
					bean.setIsuseroradmin("1");
					// the list is only there once the conversation has loaded
					if(beans != null && adapter != null){
						beans.add(bean);
						adapter.notifyDataSetChanged();
					}
					listChat.setSelection(listChat.getBottom());
					// The field is cleared only after its text is copied into the new entry;
					// clearing it earlier would add an empty message.
					etContent.setText("");
					Toast.makeText(FeedBackInfoActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
				}else{
					// A non-zero status keeps the typed text in place so the user can send it
					// again.
					btnSend.setText("追加提问");
					Toast.makeText(FeedBackInfoActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btnSend.setText("追加提问");
				Toast.makeText(FeedBackInfoActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley asks for these parameters when it encodes the body, so the content sent
				// is whatever the field holds at that moment.
				Map<String,String> params = new HashMap<String,String>();
				params.put("id", feedBackID);
				params.put("content", etContent.getText().toString());
				params.put("imei", imei);
				params.put("token", token);
				params.put("member_id", member_id);
				return params;
			}
		};
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
}

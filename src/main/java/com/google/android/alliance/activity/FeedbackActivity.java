/*
 * Lists the user's feedback threads and offers a second tab for writing a new one. onCreate wires
 * the views, slides the triangle indicator under the list tab and loads the list when a connection
 * exists and a token is set. onResume re-reads token and member_id from sp before each visible
 * phase. The two tabs swap which of the list and the new-feedback form is shown, and tapping a row
 * opens FeedBackInfoActivity with that thread's id. beans holds the last non-empty list, and row
 * clicks index into it.
 */
package com.google.android.alliance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.alliance.adapter.FeedBackListAdapter;
import com.google.android.alliance.bean.FeedBackBean;
import com.google.android.alliance.response.BaseResponse;
import com.google.android.alliance.response.FeedBackResponse;
import com.google.android.alliance.tools.AllianceTools;
import com.google.android.alliance.tools.NetWorkUtils;
import com.google.android.alliance.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends AllianceActivity implements XListView.IXListViewListener{

	private TextView tvBack;
	private TextView tvLoading;
	private TextView tvNewFeed;
	private LinearLayout layoutNewfeed;
	private TextView tvFeedList;
	private LinearLayout layoutLoading;
	private Button btnSubmit;
	private XListView listFeedBack;
	private boolean LIST_OR_NEW_FEED = true;
	private ImageView triangleIndex;
	private DisplayMetrics dm;
	private Animation animation;
	private ProgressDialog dialog;
	private EditText et_question;
	/**
	 * Null until a load returns a non-empty list, and it keeps the previous list when a later load
	 * comes back empty; row clicks and the list tab's reload decision both depend on it.
	 */
	private List<FeedBackBean> beans = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		et_question = (EditText)findViewById(R.id.et_question);
		layoutNewfeed = (LinearLayout)findViewById(R.id.layout_newfeed);
		// The form starts hidden so the list tab shows first.
		layoutNewfeed.setVisibility(View.GONE);
		initList();
		initTriangleIndex();
		initFeedBtn();
		initLoading();
		initData();
	}

	private void initList(){
		listFeedBack = (XListView)findViewById(R.id.list_feedback);
		listFeedBack.setXListViewListener(this);
		// Only pull-to-refresh is used; load-more is disabled and onLoadMore is empty.
		listFeedBack.setPullLoadEnable(false);
		listFeedBack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(FeedbackActivity.this,FeedBackInfoActivity.class);
				// The click position is reduced by one before indexing beans, so position 1 opens
				// the first thread; an adapter exists only after beans was set from the same list.
				String feedBackId = beans.get(position-1).getId();
				intent.putExtra("FEEDBACK_ID", feedBackId);
				startActivity(intent);
			}
		});
	}
	private void initData(){
		if(AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE){
			// A null or empty token means no login, so only a toast is shown and nothing is sent.
			if(token != null && !"".equals(token)){
				getFeedBackList();
			}else{
				Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}

	}
	private void initFeedBtn(){
		tvFeedList = (TextView)findViewById(R.id.tv_feedlist);
		tvFeedList.setOnClickListener(this);
		tvNewFeed = (TextView)findViewById(R.id.tv_newfeed);
		tvNewFeed.setOnClickListener(this);
	}
	private void initLoading(){
		layoutLoading = (LinearLayout)findViewById(R.id.layout_loading);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		
		tvBack = (TextView)findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
	}
	private void initTriangleIndex(){
		dm = getResources().getDisplayMetrics();

		triangleIndex = (ImageView)findViewById(R.id.triangle_index);
		// Moves the indicator from 0 to a quarter of the screen width and keeps it there; on a
		// 1080-pixel screen that is 270 pixels, and the tab switch uses 1080/4*3 = 810 for the
		// other tab.
		animation = new TranslateAnimation(0,dm.widthPixels/4, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		triangleIndex.startAnimation(animation);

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
		case R.id.btn_submit://提交问题
			// Empty input only shows a long toast; text made of spaces passes and is submitted.
			if(et_question.getText().toString() != null && !"".equals(et_question.getText().toString())){
				submitFeedBack();
			}else{
				Toast.makeText(this, "您还有填写意见呢！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_feedlist:
			animation = new TranslateAnimation(dm.widthPixels/4*3,dm.widthPixels/4, 0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			triangleIndex.startAnimation(animation);
			// Each tab makes itself unclickable and the other clickable, so tapping the active tab
			// again does not replay the slide.
			tvFeedList.setClickable(false);
			tvFeedList.setTextColor(Color.BLACK);
			tvNewFeed.setClickable(true);
			tvNewFeed.setTextColor(Color.GRAY);
			listFeedBack.setVisibility(View.VISIBLE);
			layoutNewfeed.setVisibility(View.GONE);
			LIST_OR_NEW_FEED = true;
			// Reuses an already loaded list; otherwise shows the loading layout and reloads, which
			// again needs a connection and a token.
			if(beans != null && beans.size()>0){
				layoutLoading.setVisibility(View.GONE);
			}else{
				layoutLoading.setVisibility(View.VISIBLE);
				initData();
			}
			break;
		case R.id.tv_newfeed:
			animation = new TranslateAnimation(dm.widthPixels/4,dm.widthPixels/4*3, 0, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			triangleIndex.startAnimation(animation);

			tvFeedList.setClickable(true);
			tvFeedList.setTextColor(Color.GRAY);
			tvNewFeed.setClickable(false);
			tvNewFeed.setTextColor(Color.BLACK);

			// The form tab also hides the loading layout so an empty-list or failure message does
			// not cover the form.
			layoutLoading.setVisibility(View.GONE);
			listFeedBack.setVisibility(View.GONE);
			layoutNewfeed.setVisibility(View.VISIBLE);
			LIST_OR_NEW_FEED = false;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reading both values again on every resume means requests after returning to this screen
		// use whatever sp holds now.
		token = sp.getString("USER_TOKEN", null);
		member_id = sp.getString("USER_ID", null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 提交意见
	 */
	private void submitFeedBack(){
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交...");
		// The dialog cannot be cancelled, so the form stays blocked until a callback dismisses it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue requestQueue = AllianceApplication.getInstance().requestQueue;
		String JSONDateUrl =  "https://feedback-api.example/Api/Feedback/addfeedback.html";
		StringRequest stringRequest = new StringRequest(Method.POST, JSONDateUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("response="+response);
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				BaseResponse base = AllianceTools.getJsonDataToBean(response, BaseResponse.class);
				// On success only the question field is cleared; the list is not reloaded, so the
				// new thread shows after a pull-to-refresh.
				if(base.getStatus() == 0){
					et_question.setText("");
					Toast.makeText(FeedbackActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FeedbackActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String,String>();
				// Unlike the follow-up request, no id is sent here, which is what sets this apart
				// as a new thread.
				params.put("content", et_question.getText().toString());
				params.put("imei", imei);
				params.put("token", token);
				params.put("member_id", member_id);
				return params;
			}
		};
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
	private void getFeedBackList(){
		JsonObjectRequest jsonObjectRequest;
		// Asks for a single page of up to 100 threads; with paging disabled, threads beyond the
		// first 100 are never fetched.
		String JSONDateUrl =  "https://feedback-api.example/Api/Feedback/feedbacklist.html" + "?member_id=" 
				+ member_id + "&numPerPage=100&pageNum=1&token=" + token + "&imei=" + imei;	
		jsonObjectRequest = new JsonObjectRequest(Method.GET,JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response="+response);
						FeedBackResponse feedBackResponse = AllianceTools.getJsonObjectToBean(response, FeedBackResponse.class);
						if(feedBackResponse.getStatus() == 0){
							// An empty list shows the no-questions text and leaves beans and the
							// current adapter unchanged; that text lacks the failure prefix, so
							// tapping it does not retry.
							if(feedBackResponse.getList().size()>0){
								beans = feedBackResponse.getList();
								// Each successful load builds a new adapter over the response
								// list, the same object now held in beans.
								FeedBackListAdapter adapter = new FeedBackListAdapter(FeedbackActivity.this, feedBackResponse.getList());
								listFeedBack.setAdapter(adapter);
								layoutLoading.setVisibility(View.GONE);
							}else{
								layoutLoading.setVisibility(View.VISIBLE);
								tvLoading.setText("当前无问题");
							}
						}else{
							// A non-zero status only shows a toast; the loading layout keeps
							// whatever it showed before.
							Toast.makeText(FeedbackActivity.this, feedBackResponse.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// onClick retries only when the loading text starts with this failure
						// label's prefix.
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		jsonObjectRequest.setShouldCache(false);
		AllianceApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}
	@Override
	public void onRefresh() {
		getFeedBackList();
		// Called right after the request is queued, so the refresh header stops before the
		// response arrives.
		onLoad();
	}
	@Override
	public void onLoadMore() {
		
	}
	private void onLoad() {
		listFeedBack.stopRefresh();
		listFeedBack.stopLoadMore();
		listFeedBack.setRefreshTime("刚刚");
	}
}

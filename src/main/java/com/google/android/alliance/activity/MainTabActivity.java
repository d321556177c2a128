/*
 * Hub screen that binds six views to one click handler, each of which starts a separate activity
 * with a plain Intent and no extras.
 */
package com.google.android.alliance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：底部六个标签
 */
public class MainTabActivity extends AllianceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs);
		findViewById(R.id.tv_ad).setOnClickListener(this);
		findViewById(R.id.my_offline).setOnClickListener(this);
		findViewById(R.id.tv_tixian).setOnClickListener(this);
		findViewById(R.id.btn_paihangbang).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_my).setOnClickListener(this);
	}

	/**
	 * Each case starts the activity bound to that view id, and unknown ids fall to default and do
	 * nothing. No case calls finish(), so pressing back in any target screen returns here.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_ad:
			startActivity(new Intent(this, OrderActivity.class));
			break;
		case R.id.my_offline:
			startActivity(new Intent(this, MyOffLineActivity.class));
			break;
		case R.id.tv_tixian:
			startActivity(new Intent(this, TiXianActivity.class));
			break;
		case R.id.btn_paihangbang:
			startActivity(new Intent(this, PaiHangActivity.class));
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.tv_my:
			startActivity(new Intent(this, MyInfoActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Session reporting to MobclickAgent, kept paired between onResume and onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
